/*
 * Binds a list of maps to ListView rows, showing each map's "code" and "weight" values and a
 * button labelled with its "setType" value. getView reuses rows through a Hondler kept in the
 * view's tag. Because of that reuse, each property that varies by position is set again on every
 * call: stripe colour, divider, button shape and click listener. A press on the button is passed,
 * as the row position, to the IOnItemClick given to the constructor. setList swaps the backing
 * list without notifying the ListView.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleHuiShouAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Each map is read by the keys "code", "weight" and "setType". setList replaces this
     * reference.
     */
    private List<Map<String, Object>> mList;
    private final IOnItemClick item;

    public SimpleHuiShouAdapter(Context context, List<Map<String, Object>> mList, IOnItemClick item) {
        this.context = context;
        this.item = item;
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

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever rows are inserted or removed
        // before a given row.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Hondler hondler;
        // A row is inflated only when the ListView has no recycled view to offer. Its child views
        // are then looked up once and cached in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.simple_huishou_adapter, null);
            hondler = new Hondler();
            hondler.tv_weight = view.findViewById(R.id.tv_weight);
            hondler.tv_timeno = view.findViewById(R.id.tv_timeno);

            hondler.iv_line = view.findViewById(R.id.iv_line);
            hondler.btnSetType = view.findViewById(R.id.btnSetType);
            // The background is captured right after inflation, before any shape is applied. A
            // recycled row whose earlier position set a coloured shape can then be restored by the
            // final else branch below.
            hondler.defaultSetTypeBg = hondler.btnSetType.getBackground();

            hondler.ll_set_bg = view.findViewById(R.id.ll_set_bg);

            view.setTag(hondler);
        } else {
            hondler = (Hondler) view.getTag();
        }
        // Both branches must set a colour, because a recycled view keeps the last one. For
        // example, positions 0 and 2 get bg_fc_color and position 1 gets white.
        if (position % 2 == 0) {
            hondler.ll_set_bg.setBackgroundColor(context.getResources().getColor(R.color.bg_fc_color));
        } else {
            hondler.ll_set_bg.setBackgroundColor(context.getResources().getColor(R.color.white_color));
        }

        // Only the last row hides its divider. In a list of 3, position 2 hides it and positions 0
        // and 1 show it.
        if (position == (mList.size() - 1)) {
            hondler.iv_line.setVisibility(View.GONE);
        } else {
            hondler.iv_line.setVisibility(View.VISIBLE);
        }

        // String concatenation turns a missing key or null value into the text "null", not an
        // empty string.
        hondler.tv_timeno.setText(mList.get(position).get("code") + "");
        hondler.tv_weight.setText(mList.get(position).get("weight") + "");
        // A missing setType becomes "null", which matches no label and so keeps the layout's
        // background.
        String setType = mList.get(position).get("setType") + "";
        // "请选择" must match exactly. The other labels match by substring, checked in this order,
        // and the first match wins. A label with none of them gets the button's background from
        // the layout.
        if ("请选择".equals(setType)) {
            hondler.btnSetType.setBackgroundResource(R.drawable.ffc769_yellow_shape);
        } else if (setType.contains("感染")) {
            hondler.btnSetType.setBackgroundResource(R.drawable.blue_1e_b7_shape);
        } else if (setType.contains("化学")) {
            hondler.btnSetType.setBackgroundResource(R.drawable.blue_1e_f3_shape);
        } else if (setType.contains("损伤")) {
            hondler.btnSetType.setBackgroundResource(R.drawable.blue_1e_ff_shape);
        } else if (setType.contains("药物")) {
            hondler.btnSetType.setBackgroundResource(R.drawable.blue_1e_65_shape);
        } else if (setType.contains("病理")) {
            hondler.btnSetType.setBackgroundResource(R.drawable.blue_1e_90_shape);
        } else if (setType.contains("其他")) {
            hondler.btnSetType.setBackgroundResource(R.drawable.blue_other_shape);
        } else {
            hondler.btnSetType.setBackground(hondler.defaultSetTypeBg);
        }
        hondler.btnSetType.setText(setType);
        // The listener is replaced on every bind so a recycled button reports its current
        // position, not the one it was first created for.
        hondler.btnSetType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.OnItemClicked(position);
            }
        });

        return view;
    }


    class Hondler {

        public TextView tv_weight, tv_timeno;
        public ImageView iv_line;
        public Button btnSetType;
        public View ll_set_bg;
        public Drawable defaultSetTypeBg;
    }

    /**
     * No notifyDataSetChanged is called here, so the ListView shows the new list only after the
     * caller notifies it.
     */
    public void  setList(ArrayList<Map<String, Object>> maps) {
        this.mList  =   maps;
    }


    //自定义 点击事件接口
    public interface IOnItemClick {
        /**
         * Receives the adapter position of the row whose button was pressed.
         */
        void OnItemClicked(int position);
    }
}
