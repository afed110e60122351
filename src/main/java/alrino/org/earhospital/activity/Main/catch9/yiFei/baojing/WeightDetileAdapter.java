/*
 * Shows one row per weighing step. frequency 1 to 4 chooses the labels for the time and person
 * fields, and isLose decides whether real values or a fixed overdue text appear. Rows are recycled
 * through the Hondler tag, and setList only replaces the backing list.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.baojing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class WeightDetileAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final SimpleDateFormat fament3;
    private final SimpleDateFormat fament;
    private final SimpleDateFormat fament2;
    private List<Map<String, Object>> mList;
    private Intent mIntent;

    public WeightDetileAdapter(Context context, List<Map<String, Object>> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
        this.fament3 = new SimpleDateFormat("HH:mm");
        this.fament = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.fament2 = new SimpleDateFormat("yyyy-MM-dd");
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return this.mList == null || this.mList.size() == 0 ? 0 : this.mList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hondler hondler;
        if (convertView == null) {
            hondler = new Hondler();
            convertView = this.mInflater.inflate(R.layout.weight_detile_adapter, null);
            hondler.tv_time_name = (TextView) convertView.findViewById(R.id.tv_time_name);
            hondler.tv_weight_time = (TextView) convertView.findViewById(R.id.tv_weight_time);
            hondler.tv_weight_name = (TextView) convertView.findViewById(R.id.tv_weight_name);
            hondler.tv_weight_peple = (TextView) convertView.findViewById(R.id.tv_weight_peple);
            convertView.setTag(hondler);
        } else {
            hondler = (Hondler) convertView.getTag();
        }
        Map<String, Object> map = this.mList.get(position);
        // There is no default branch, so a frequency outside 1 to 4 leaves the layout's labels on
        // a new row, or the previous row's labels on a recycled one.
        switch (map.get("frequency") + ""){
            case "1":
                hondler.tv_time_name.setText("科室称重时间");
                hondler.tv_weight_name.setText("科室称重人");
                break;
            case "2"://暂存
                hondler.tv_time_name.setText("暂存称重时间");
                hondler.tv_weight_name.setText("暂存称重人");
                break;
            case "3":
                hondler.tv_time_name.setText("入库称重时间");
                hondler.tv_weight_name.setText("入库称重人");
                break;
            case "4":
                hondler.tv_time_name.setText("出库称重时间");
                hondler.tv_weight_name.setText("出库称重人");
                break;
        }
        // An isLose of "1" replaces the time with a fixed overdue message in red and the person
        // with a placeholder. Otherwise weightTime and signPeoTwo are shown, and the time goes
        // back to black for recycled rows. Missing keys print as "null".
        if ("1".equals(map.get("isLose") + "")){
            hondler.tv_weight_time.setText("超过24小时未称重");
            hondler.tv_weight_peple.setText("暂无");
            hondler.tv_weight_time.setTextColor(mContext.getResources().getColor(R.color.red_color));
        }else{
            hondler.tv_weight_time.setText(map.get("weightTime") + "");
            hondler.tv_weight_time.setTextColor(mContext.getResources().getColor(R.color.black_color));
            hondler.tv_weight_peple.setText(map.get("signPeoTwo") + "");
        }
        return convertView;
    }

    /**
     * Replaces only the reference; call notifyDataSetChanged afterwards to redraw.
     */
    public void setList(List<Map<String, Object>> list) {
        this.mList = list;
    }

    /**
     * Holds the row's four TextViews, kept as the view's tag so recycled rows skip findViewById.
     */
    public class Hondler {
        public TextView tv_time_name;
        public TextView tv_weight_time;
        public TextView tv_weight_name;
        public TextView tv_weight_peple;
    }
}
