/*
 * List adapter for a flat list of row maps that shows each map's typeName, weight and num, with
 * the divider hidden under the last row. The list is held by reference, and setList swaps it
 * without notifying, so callers must call notifyDataSetChanged afterwards to redraw.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.tongji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.util.List;
import java.util.Map;

public class TuBiaoAdapter extends BaseAdapter{

    private List<Map<String, Object>> list;
    private final LayoutInflater inflater;
    private final Context context;

    public TuBiaoAdapter(Context context1,List<Map<String, Object>> list1){
        this.list = list1;
        this.context = context1;
        this.inflater = LayoutInflater.from(context1);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, so each bind pays
        // for a full inflate.
        view = inflater.inflate(R.layout.tubiao_adapter,null);

        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
        TextView tv_weight = (TextView) view.findViewById(R.id.tv_weight);
        TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
        View iv_line = view.findViewById(R.id.iv_line);

        Map<String, Object> stringObjectMap = list.get(i);
        // A missing key is shown as the text null.
        tv_type.setText(""+stringObjectMap.get("typeName"));
        tv_weight.setText(""+stringObjectMap.get("weight"));
        tv_number.setText(""+stringObjectMap.get("num"));

        if (i == list.size()-1){
            iv_line.setVisibility(View.GONE);
        }else {
            iv_line.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Replaces only the reference; the current rows stay on screen until the list view is
     * notified.
     */
    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }
}
