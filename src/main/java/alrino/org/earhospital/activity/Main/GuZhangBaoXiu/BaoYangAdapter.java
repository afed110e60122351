/*
 * Binds a list of string-keyed maps to list rows, one row per map, for a ListView-style parent.
 * getView inflates a row layout only when no recycled view is passed, caches its looked-up child
 * views in a Hondler stored as the view's tag, then fills them from the map's "task_name",
 * "count", "execute_start_time", "state" and "executeUserName" entries. The integer "state"
 * chooses the status icon and whether the bottom section and divider line are shown. setList swaps
 * the backing list without notifying observers, so the caller has to trigger a refresh itself.
 */
package alrino.org.earhospital.activity.Main.GuZhangBaoXiu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class BaoYangAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Map<String, Object>> mList;
    private final LayoutInflater mInflater;

    private final SimpleDateFormat fament;
    private final SimpleDateFormat fament1;
    private final SimpleDateFormat fament3;

    public BaoYangAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);

        fament = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fament1 = new SimpleDateFormat("yyyy-MM-dd");
        fament3 = new SimpleDateFormat("HH:mm");
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so getItem and getView are not asked for
        // positions in that case.
        if (mList == null || mList.size() == 0) {
            return 0;
        }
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hondler hondler = null;
        // A recycled row already carries its Hondler in the tag, which skips inflation and the
        // findViewById lookups; a new row is inflated and its holder attached for later reuse.
        if (convertView == null) {
            hondler = new Hondler();
            convertView = mInflater.inflate(R.layout.baoyang_lst_adapter, null);
            hondler.renwuName = convertView.findViewById(R.id.renwu_1);
            hondler.shebeiNum = convertView.findViewById(R.id.shebei_1);
            hondler.startTime = convertView.findViewById(R.id.startTime_1);

            hondler.baoyang_ren_1 = convertView.findViewById(R.id.baoyang_ren_1);
            hondler.renwu_time = convertView.findViewById(R.id.renwu_time);

            hondler.ll_bottom = convertView.findViewById(R.id.ll_bottom);
            hondler.iv_type = convertView.findViewById(R.id.iv_type);
            hondler.iv_line1 = convertView.findViewById(R.id.iv_line1);
            convertView.setTag(hondler);
        } else {
            hondler = (Hondler) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);
        // Concatenating with an empty string turns a missing key into the text "null" instead of
        // throwing.
        hondler.renwuName.setText("" + map.get("task_name"));
        hondler.shebeiNum.setText("" + map.get("count"));

        String startTime = "" + map.get("execute_start_time");

        // The value must be an Integer: a missing key makes the unboxing comparison below throw
        // NullPointerException, and another type throws ClassCastException.
        Integer state = (Integer) map.get("state");
        // State 0 hides the bottom section and line; states 1 and 2 show them with their own
        // icons; any other value, e.g. 3 or -1, gets the last icon with them shown.
        if (state == 0) {
            hondler.iv_type.setBackgroundResource(R.drawable.x_weikaishi);
            hondler.ll_bottom.setVisibility(View.GONE);
            hondler.iv_line1.setVisibility(View.GONE);
        } else if (state == 1) {
            hondler.iv_type.setBackgroundResource(R.drawable.x_jinxingzhong);
            hondler.ll_bottom.setVisibility(View.VISIBLE);
            hondler.iv_line1.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            hondler.iv_type.setBackgroundResource(R.drawable.x_yiwancheng);
            hondler.ll_bottom.setVisibility(View.VISIBLE);
            hondler.iv_line1.setVisibility(View.VISIBLE);
        } else {
            hondler.iv_type.setBackgroundResource(R.drawable.x_shibai);
            hondler.ll_bottom.setVisibility(View.VISIBLE);
            hondler.iv_line1.setVisibility(View.VISIBLE);
        }
        // The same start time text fills the header field and, after a fixed label, the bottom
        // time field.
        hondler.startTime.setText(startTime);

        hondler.baoyang_ren_1.setText("" + map.get("executeUserName"));
        hondler.renwu_time.setText("保养时间：" + startTime);
        return convertView;
    }

    public void setList(List<Map<String, Object>> list) {
        mList = list;
    }

    /**
     * Holds the row's child views so a recycled row can be refilled without searching its layout
     * again.
     */
    public class Hondler {

        public TextView startTime;
        public TextView renwuName;
        public TextView shebeiNum;

        public TextView baoyang_ren_1;
        public TextView renwu_time;

        public LinearLayout ll_bottom;
        public ImageView iv_type;
        public ImageView iv_line1;

    }
}
