/*
 * Feeds a list widget from string-keyed maps, showing each map's "title" and "time" values in the
 * no_over_fenpei_item layout. getView inflates a row only when no recycled view is passed in, and
 * keeps that row's looked-up TextViews in a Hould stored as its tag, so the id lookups run once
 * per inflated row.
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

public class NoOverFenPeiAdapter extends BaseAdapter {

    private final Context mCentext;
    private final List<Map<String, Object>> mList;
    private final LayoutInflater inflater;

    public NoOverFenPeiAdapter(Context mActivity, List<Map<String, Object>> list) {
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
        // The position doubles as the id, so ids shift whenever items are added or removed.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hould hould;
        // With nothing to recycle, a new row is inflated and its holder attached as the tag that
        // the else branch reads back.
        if (convertView == null) {
            hould = new Hould();
            convertView = inflater.inflate(R.layout.no_over_fenpei_item, null);
            hould.tv_title = convertView.findViewById(R.id.tv_title);
            hould.tv_time = convertView.findViewById(R.id.tv_time);
            convertView.setTag(hould);
        } else {
            // A recycled row must come from this adapter, or the tag is not this class's Hould and
            // the cast fails.
            hould = (NoOverFenPeiAdapter.Hould) convertView.getTag();
        }
        // Both values go through string concatenation, so a missing key shows as "null".
        hould.tv_time.setText("" + mList.get(position).get("time"));
        hould.tv_title.setText("" + mList.get(position).get("title"));
        return convertView;
    }

    class Hould {
        public TextView tv_time;
        public TextView tv_title;
    }
}
