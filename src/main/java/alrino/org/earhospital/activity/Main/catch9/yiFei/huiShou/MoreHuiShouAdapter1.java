/*
 * Shows a list of maps as striped rows with a code, a number and an item-type label. getView
 * reuses rows through a Hondler kept in each view's tag, stripes them by position parity and hides
 * the divider under the last row. The label comes from the row's "typeName" value or, when that is
 * blank, from the RubbishType.Type entry whose typeID equals the row's numeric "type". The type
 * field set by the constructor or setType is read only through getType and does not affect
 * rendering.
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
import alrino.org.earhospital.activity.Main.catch9.yiFei.util.RubbishType;
import alrino.org.earhospital.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreHuiShouAdapter1 extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<Map<String, Object>> mList;
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MoreHuiShouAdapter1(Context context, List<Map<String, Object>> mList , String type) {
        this.context = context;
        this.mList = mList;
        inflater = LayoutInflater.from(context);
        this.type = type;
    }

    /**
     * Leaves type null; getType returns null until setType is called.
     */
    public MoreHuiShouAdapter1(Context context, List<Map<String, Object>> mList) {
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

        Hondler hondler = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.more_huishou_adapter_1, null);
            hondler = new Hondler();
            hondler.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            // 项目类型
            hondler.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            hondler.re_1 = convertView.findViewById(R.id.re_1);
            hondler.tv_timeno = (TextView) convertView.findViewById(R.id.tv_timeno);
            hondler.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);

            convertView.setTag(hondler);
        } else {
            hondler = (Hondler) convertView.getTag();

        }

        // Position 0 gets bg_fc_color, 1 gets white, 2 gets bg_fc_color, and so on. Both branches
        // are needed because a recycled row keeps its old colour.
        if(position%2==0){

            hondler.re_1.setBackgroundColor(context.getResources().getColor(R.color.bg_fc_color));
        }else {
            hondler.re_1.setBackgroundColor(context.getResources().getColor(R.color.white_color));
        }

        // Resetting to VISIBLE undoes a GONE left on a recycled view that used to be the last row.
        if(position==mList.size()-1){

            hondler.iv_line.setVisibility(View.GONE);
        }else {
            hondler.iv_line.setVisibility(View.VISIBLE);

        }

        hondler.tv_timeno.setText(""+mList.get(position).get("code"));
        // A missing key becomes the text "null" here, because of the concatenation with "".
        String typeName =""+mList.get(position).get("typeName");
        if(ObjectUtil.isBlank(typeName)){
            // Throws NumberFormatException when "type" is absent or not an integer, since "null"
            // or other text cannot be parsed. For example, "3" gives 3 and is then matched against
            // each typeID.
            int type =Integer.parseInt(""+mList.get(position).get("type"));
            RubbishType.Type[] values = RubbishType.Type.values();
            // The loop does not stop at a match, so the last matching typeID wins. When nothing
            // matches, tv_type is left empty.
            hondler.tv_type.setText("");
            for(RubbishType.Type type1 : values){
                if(type1.typeID == type){
                    hondler.tv_type.setText(type1.name);
                }
            }
        }else {
            hondler.tv_type.setText(typeName);
        }
        hondler.tv_number.setText(""+mList.get(position).get("number"));

        return convertView;
    }


    class Hondler {
        public TextView tv_number;

        public TextView tv_type;

        public TextView tv_timeno;
        /**
         * 线
         */
        public ImageView iv_line;

        public View re_1;
    }



    /**
     * Set only by setList, so it stays null until then. After that it points to the same list as
     * mList.
     */
    private ArrayList<Map<String, Object>> list;

    /**
     * Updates both references so that getList and the rows read the same list. It does not notify
     * the list view.
     */
    public void setList(ArrayList<Map<String, Object>> list) {
        this.list = list;
        this.mList = list;
    }

    /**
     * Returns null if only a constructor has set the data, because constructors assign mList but
     * not list.
     */
    public ArrayList<Map<String, Object>> getList() {
        return list;
    }
    @Override
    public long getItemId(int position) {

        return position;
    }

}
