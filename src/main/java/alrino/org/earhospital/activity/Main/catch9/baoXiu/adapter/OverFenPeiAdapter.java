/*
 * Feeds a list widget from string-keyed maps through the over_fenpei_item layout, showing each
 * map's "title" value and its "time" value. A row is inflated only when no recycled view is given,
 * and its TextViews are cached in a Hould set as the row's tag, which later calls read back
 * instead of searching the row again.
 */
package alrino.org.earhospital.activity.Main.catch9.baoXiu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.util.List;
import java.util.Map;

public class OverFenPeiAdapter extends BaseAdapter {

    private final Context mCentext;
    private final List<Map<String, Object>> mList;
    private final LayoutInflater inflater;

    public OverFenPeiAdapter(Context mActivity, List<Map<String, Object>> list) {
        this.mCentext = mActivity;
        this.mList = list;
        this.inflater = LayoutInflater.from(mCentext);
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
        // The position is used as the id, so ids are not stable across list changes.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hould hould;
        if (convertView == null) {
            hould = new Hould();
            convertView = inflater.inflate(R.layout.over_fenpei_item, null);
            hould.tv_title = convertView.findViewById(R.id.tv_title);
            hould.tv_fenpei = convertView.findViewById(R.id.tv_fenpei);
            convertView.setTag(hould);
        } else {
            // The recycled row must have been built by this adapter so that its tag casts to this
            // Hould.
            hould = (OverFenPeiAdapter.Hould) convertView.getTag();
        }

        // The "time" value is shown in tv_fenpei; concatenation turns a missing key into the text
        // "null".
        hould.tv_fenpei.setText("" + mList.get(position).get("time"));
        hould.tv_title.setText("" + mList.get(position).get("title"));
        return convertView;
    }

    class Hould {
        public TextView tv_title;
        TextView tv_fenpei;
    }
}
