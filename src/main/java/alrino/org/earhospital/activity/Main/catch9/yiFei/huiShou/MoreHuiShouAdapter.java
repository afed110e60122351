/*
 * Shows a list of maps as striped rows, each row displaying the map's "code" and "weight" values.
 * getView inflates the row layout only when no recycled view is given, caches its child views in a
 * Hondler stored as the view's tag, and then restyles and refills the row on every call. setList
 * swaps the backing list that getCount and getView read.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreHuiShouAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<Map<String, Object>> mList;

    public MoreHuiShouAdapter(Context context, List<Map<String, Object>> mList) {
        this.context = context;
        this.mList = mList;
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The holder saves repeated findViewById lookups: a new row stores its views in the tag,
        // and a recycled row reads them back from it.
        Hondler hondler = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.more_huishou_adapter, null);
            hondler = new Hondler();
            hondler.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
            hondler.tv_timeno = (TextView) convertView.findViewById(R.id.tv_timeno);
            hondler.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);

            hondler.ll_set_bg = convertView.findViewById(R.id.ll_set_bg);

            convertView.setTag(hondler);
        } else {
            hondler = (Hondler) convertView.getTag();

        }

        // Even positions (0, 2, 4…) get bg_fc_color and odd ones get white. Both branches must set
        // a colour, because a recycled row still carries the colour of the position it last
        // showed.
        if(position%2==0){
            hondler.ll_set_bg.setBackgroundColor(context.getResources().getColor(R.color.bg_fc_color));
        }else {
            hondler.ll_set_bg.setBackgroundColor(context.getResources().getColor(R.color.white_color));
        }

        // Only the last row hides its divider. The VISIBLE branch restores it on a recycled view
        // that was the last row before.
        if(position==mList.size()-1){

            hondler.iv_line.setVisibility(View.GONE);
        }else {
            hondler.iv_line.setVisibility(View.VISIBLE);

        }



        // Concatenating with "" turns a missing key into the text "null" instead of throwing.
        hondler.tv_timeno.setText(""+mList.get(position).get("code"));
        hondler.tv_weight.setText(""+mList.get(position).get("weight"));




        return convertView;
    }


    class Hondler {
        public TextView tv_weight;

        public TextView tv_timeno;
        /**
         * 线
         */
        public ImageView iv_line;

        public View ll_set_bg;

    }

    @Override
    public long getItemId(int position) {

        return position;
    }


    /**
     * Only replaces the reference and does not notify the list view; the new data shows on the
     * next layout pass.
     */
    public void setList(ArrayList<Map<String, Object>> list) {
        this.mList = list;
    }
}
