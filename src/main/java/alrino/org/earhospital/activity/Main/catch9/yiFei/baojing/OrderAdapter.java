/*
 * Adapts a list of maps for a ListView, where each row shows the map's "codeNum" value and a
 * divider image. getView reuses recycled rows through a Hodler stored in the view's tag, so
 * findViewById runs only when a row is first inflated. setList only swaps the list reference, so
 * the caller must call notifyDataSetChanged afterwards.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.baojing;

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

public class OrderAdapter extends BaseAdapter {
    private final LayoutInflater infalter;
    private final Context context;
    /**
     * This is not final, because setList replaces it. All reads go through this reference.
     */
    private List<Map<String, Object>> list;

    public OrderAdapter(Context context, List<Map<String, Object>> list) {

        this.context = context;
        this.list = list;
        infalter = LayoutInflater.from(context);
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
        // The id is simply the position, so ids are not stable if the list is reordered.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hodler hodler;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is cached in the tag.
        if (convertView == null) {
            hodler = new Hodler();
            convertView = infalter.inflate(R.layout.order_adapter, null);
            hodler.tv_order = (TextView) convertView.findViewById(R.id.tv_order);
            hodler.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
            convertView.setTag(hodler);
        } else {
            hodler = (Hodler) convertView.getTag();
        }
        // The "" prefix turns a missing key into the text "null" and a number into its decimal
        // text.
        hodler.tv_order.setText("" + list.get(position).get("codeNum"));
        // The divider is hidden only under the last row. INVISIBLE still keeps its space, so every
        // row measures the same height.
        if (position == (list.size() - 1)) {
            hodler.iv_line.setVisibility(View.INVISIBLE);
        } else {
            hodler.iv_line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * This stores the given list, not a copy. OrderYiShiActivity passes its own mList, so later
     * changes to that list show up after a notify.
     */
    public void setList(ArrayList<Map<String, Object>> list) {
        this.list = list;
    }

    class Hodler {
        public TextView tv_order;
        public ImageView iv_line;
    }
}
