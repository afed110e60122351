/*
 * Binds each record map to a row that shows its recovery number, creation day and count. The list
 * it reads is the activity's own list, shared by reference, so after a notify it shows whatever
 * the activity last put in it.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DaiBanAdapter extends BaseAdapter {

    private final Context context;
    private List<Map<String, Object>> mList;
    private final LayoutInflater inflater;

    /**
     * sdf1 parses the stored creation time, which includes seconds, and sdf2 reformats it to the
     * date alone. Both are used only inside getView.
     */
    private final SimpleDateFormat sdf1;
    private final SimpleDateFormat sdf2;

    public DaiBanAdapter(Context context, List<Map<String, Object>> mList) {
        this.context = context;
        this.mList = mList;
        sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so rows have no stable id.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once for each new row and kept in its tag, and a recycled row reuses
        // them.
        Hodler hodler = null;
        if (convertView == null) {
            hodler = new Hodler();
            convertView = inflater.inflate(R.layout.dai_ban_adapter, null);
            hodler.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
            hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            hodler.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            convertView.setTag(hodler);
        } else {
            hodler = (Hodler) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);
        try {
            // A value in the form year-month-day hours:minutes:seconds becomes year-month-day. A
            // missing value becomes the text null, fails to parse, and fixed error text is shown
            // instead.
            Date date = sdf1.parse("" + map.get("create_date"));
            String time = sdf2.format(date);
            hodler.tv_time.setText(time);
        } catch (Exception e) {
            e.printStackTrace();
            hodler.tv_time.setText("时间格式有误");
        }

        hodler.tv_order_id.setText("" + map.get("recovery_no"));

        hodler.tv_number.setText("" + map.get("count"));

        return convertView;
    }

    /**
     * Only the reference is replaced, so callers must still call notifyDataSetChanged.
     */
    public void setList(List<Map<String, Object>> mList) {
        this.mList = mList;
    }

    class Hodler {
        public TextView tv_order_id;
        public TextView tv_time;
        public TextView tv_number;
    }
}
