/*
 * Shows one text row per map from a list given at construction. The reference is kept, so changes
 * to that list appear after notifyDataSetChanged.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.util.List;
import java.util.Map;

/**
 * Drop-down list of choices (alarm types, companies), one row per map showing its "name".
 */
public class ResultAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * The wildcard lets callers pass lists of maps with any value type, such as the Map<String,
     * Object> lists of SimpleListAdapter.
     */
    private final List<? extends Map<String, ?>> mList;

    public ResultAdapter(Context context, List<? extends Map<String, ?>> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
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
            convertView = mInflater.inflate(R.layout.popup_adapter, parent, false);
        }
        // There is no holder, so the TextView is looked up again on every bind.
        TextView tv_title = convertView.findViewById(R.id.tv_title);
        // Concatenating with "" turns a missing name into the text "null".
        tv_title.setText(mList.get(position).get("name") + "");
        return convertView;
    }
}
