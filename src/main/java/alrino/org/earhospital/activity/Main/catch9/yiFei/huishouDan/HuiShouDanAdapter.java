/*
 * Binds a list of maps to rows of a ListView, one inflated row per entry, showing each map's "no",
 * a date-only form of its "time", and its "num". Rows are recycled through a holder stored as the
 * view tag. setList swaps the backing list without refreshing, so callers notify the adapter
 * afterwards.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.huishouDan;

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

public class HuiShouDanAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing rows. getView reads each map by key, and string concatenation turns a missing key
     * into the text "null".
     */
    private List<Map<String, Object>> mList;
    private LayoutInflater inflater;
    class Hodler {
        public TextView tv_order_id;
        public TextView tv_time;
        public TextView tv_number;
    }
    private SimpleDateFormat sdf1;
    private SimpleDateFormat sdf2;
    public  HuiShouDanAdapter(Context context,List<Map<String, Object>> list){
        this.context = context;
        this.mList = list;
        inflater = LayoutInflater.from(context);
        // sdf1 parses the incoming timestamp and sdf2 re-prints it as the date alone, dropping
        // hours, minutes and seconds.
        sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf2 = new SimpleDateFormat("yyyy-MM-dd");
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hodler hodler;
        // A recycled row already carries its Hodler in the tag, so findViewById runs only when a
        // new row is inflated.
        if (convertView == null) {
            hodler = new Hodler();
            convertView = inflater.inflate(R.layout.hui_shou_dan_adapter, null);
            hodler.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
            hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            hodler.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            convertView.setTag(hodler);
        }else {
            hodler = (Hodler) convertView.getTag();
        }
        Map<String, Object> map = mList.get(position);
        hodler.tv_order_id.setText(""+map.get("no"));
        String time = ""+map.get("time");
        try {
            Date mDate = sdf1.parse(time);
            String s = sdf2.format(mDate);
            hodler.tv_time.setText(s);
        } catch (Exception e) {
            e.printStackTrace();
            hodler.tv_time.setText("");
        }
        hodler.tv_number.setText(""+map.get("num"));
        return convertView;
    }
    /**
     * Replaces the list reference only; the caller must call notifyDataSetChanged for the ListView
     * to redraw.
     */
    public void setList(List<Map<String, Object>> list){
        this.mList = list;
    }
}
