package alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Choice list of waste types for a dialog, one row per map showing its "name".
 */
public class SimpleListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<Map<String, Object>> mList;

    public SimpleListAdapter(Context context, ArrayList<Map<String, Object>> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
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
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = convertView.findViewById(android.R.id.text1);
        text.setText(mList.get(position).get("name") + "");
        return convertView;
    }
}
