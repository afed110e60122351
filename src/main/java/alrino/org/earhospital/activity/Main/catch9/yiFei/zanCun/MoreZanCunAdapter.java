/*
 * Shows each row map as a list item with a code, a type name and a weighed count. It reuses views
 * through a holder stored as the view's tag, and shades alternate rows. The count comes from the
 * first detail with frequency "2"; with no such detail, the row shows 未称重 in red.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.util.RubbishType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreZanCunAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map<String, Object>> mList;
    private final LayoutInflater inflater;
    private ArrayList<Map<String,Object>> list;

    /**
     * Keeps the caller's list by reference, so changes to it appear after notifyDataSetChanged.
     */
    public MoreZanCunAdapter(Context context, List<Map<String, Object>> mList) {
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View rootView, ViewGroup parent) {
        MoreZanCunAdapter.Hondler hondler;
        // A new view is inflated only when none is passed in for reuse; a reused view brings its
        // holder back through its tag.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.more_huishou_adapter_1, null);
            hondler = new MoreZanCunAdapter.Hondler();
            hondler.tv_number = (TextView) rootView.findViewById(R.id.tv_number);
            hondler.tv_type = (TextView) rootView.findViewById(R.id.tv_type);
            hondler.re_1 = rootView.findViewById(R.id.re_1);
            hondler.tv_timeno = (TextView) rootView.findViewById(R.id.tv_timeno);
            hondler.iv_line = (ImageView) rootView.findViewById(R.id.iv_line);
            rootView.setTag(hondler);
        } else {
            hondler = (MoreZanCunAdapter.Hondler) rootView.getTag();
        }
        // Even rows get bg_fc_color and odd rows white, starting from row 0.
        if(position % 2 == 0){
            hondler.re_1.setBackgroundColor(context.getResources().getColor(R.color.bg_fc_color));
        }else{
            hondler.re_1.setBackgroundColor(context.getResources().getColor(R.color.white_color));
        }
        // The last row hides its divider line; every other row shows one.
        if(position == mList.size() - 1)
            hondler.iv_line.setVisibility(View.GONE);
        else hondler.iv_line.setVisibility(View.VISIBLE);
        hondler.tv_timeno.setText(mList.get(position).get("codeNum")+"");

        //将数字转变成相对应的中文
        for(RubbishType.Type type: RubbishType.Type.values()){
            // The type value must be numeric text, or parseInt throws here.
            if(type.typeID == Integer.parseInt(mList.get(position).get("type") +"")){
                hondler.tv_type.setText(type.name);
            }
        }
        try {
            List<Map<String, Object>> listMap = (List<Map<String, Object>>) mList.get(position).get("mwDetial");
            if (listMap == null || listMap.size() == 0) {
                hondler.tv_number.setText("未称重");
                hondler.tv_number.setTextColor(Color.parseColor("#b61e1d"));
            } else {
                // -1 means no frequency "2" detail was found. The first matching detail's num is
                // used, and it must be stored as an Integer for the cast to work.
                int num = -1;
                for (int i = 0; i < listMap.size(); i++) {
                    if ("2".equals("" + listMap.get(i).get("frequency"))) {
                        num = (int) listMap.get(i).get("num");
                        break;
                    }
                }
                if (num == -1) {
                    hondler.tv_number.setText("未称重");
                    hondler.tv_number.setTextColor(Color.parseColor("#b61e1d"));
                } else {
                    hondler.tv_number.setTextColor(Color.parseColor("#666666"));
                    hondler.tv_number.setText(num + "");
                }
            }
        }catch (Exception e){e.printStackTrace();}

        return rootView;
    }

    /**
     * Stores a second list that getList returns; getView reads only the list given to the
     * constructor.
     */
    public void setList(ArrayList<Map<String, Object>> list) {
        this.list = list;
    }

    public ArrayList<Map<String, Object>> getList() {
        return list;
    }

    //控件内部类
    class Hondler {
        public ImageView iv_line;
        public View re_1;
        public TextView tv_timeno;
        public TextView tv_type;
        public TextView tv_number;


    }
}
