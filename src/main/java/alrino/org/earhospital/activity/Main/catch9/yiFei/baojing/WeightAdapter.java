/*
 * Shows one row per map, made of a weighing label and a weight value; the weight turns red when
 * the row is flagged. getView reuses recycled rows through the Hondler tag. setList swaps the
 * backing list, and the change appears after notifyDataSetChanged.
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

public class WeightAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final SimpleDateFormat fament3;
    private final SimpleDateFormat fament;
    private final SimpleDateFormat fament2;
    private List<Map<String, Object>> mList;
    private Intent mIntent;

    public WeightAdapter(Context context, List<Map<String, Object>> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
        this.fament3 = new SimpleDateFormat("HH:mm");
        this.fament = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.fament2 = new SimpleDateFormat("yyyy-MM-dd");
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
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
            convertView = this.mInflater.inflate(R.layout.weight_adapter, null);
            hondler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            hondler.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
            convertView.setTag(hondler);
        } else {
            hondler = (Hondler) convertView.getTag();
        }
        Map<String, Object> map = this.mList.get(position);
        hondler.tv_name.setText(map.get("name") + "");
        switch (map.get("frequency") + ""){
            case "1":
                hondler.tv_name.setText("科室称重（kg）");
                break;
            case "2"://暂存
                hondler.tv_name.setText("暂存称重（kg）");
                break;
            case "3":
                hondler.tv_name.setText("入库称重（kg）");
                break;
            case "4":
                hondler.tv_name.setText("出库称重（kg）");
                break;
        }
        // An isWorn of "1", as a string or a number, turns the weight red. Anything else resets it
        // to black, which matters because recycled rows keep their last colour.
        if ("1".equals(map.get("isWorn") + "")){
            hondler.tv_weight.setTextColor(mContext.getResources().getColor(R.color.red_color));
        }else{
            hondler.tv_weight.setTextColor(mContext.getResources().getColor(R.color.black_color));
        }
        hondler.tv_weight.setText(map.get("weight") + "");
        return convertView;
    }

    /**
     * Replaces only the reference; notifyDataSetChanged must follow before the list redraws.
     */
    public void setList(List<Map<String, Object>> list) {
        this.mList = list;
    }

    /**
     * Holds the row's two TextViews, kept as the view's tag so recycled rows skip findViewById.
     */
    public class Hondler {
        public TextView tv_name;
        public TextView tv_weight;
    }
}
