/*
 * Binds a list of record maps to rows with one title, state and time each. getView decides each
 * row's kind by whether its map has target_name. setList replaces the list in place.
 */
package alrino.org.earhospital.activity.Main.catch9.xunjianTongji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Latest records under a statistics chart. Maintenance rows carry target_name and target_result,
 * repair rows task_id and check_state_name; both carry log_time.
 */
public class XJTJAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Not final, so setList can swap it; a null list counts as empty.
     */
    private ArrayList<Map<String, Object>> mList;

    public XJTJAdapter(Context context, ArrayList<Map<String, Object>> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged.
     */
    public void setList(ArrayList<Map<String, Object>> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be attached before any data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here; ListView calls this only for positions below getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are looked up once for each inflated row and kept in its tag, so rows that are
        // reused skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.xjtj_adapter_item, parent, false);
            holder = new Holder();
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_state = convertView.findViewById(R.id.tv_state);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Map<String, Object> map = mList.get(position);
        // containsKey alone decides the kind of row: a map whose target_name value is null still
        // takes this branch and shows "null".
        if (map.containsKey("target_name")) {
            holder.tv_title.setText(map.get("target_name") + "");
            holder.tv_state.setText(map.get("target_result") + "");
        } else {
            holder.tv_title.setText("维修工单 " + map.get("task_id"));
            holder.tv_state.setText(map.get("check_state_name") + "");
        }
        // Both kinds of row show log_time; a missing key shows "null" because of the string
        // concatenation.
        holder.tv_time.setText(map.get("log_time") + "");
        return convertView;
    }

    private static class Holder {
        TextView tv_title, tv_state, tv_time;
    }
}
