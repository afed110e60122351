/*
 * Binds stock-alarm rows, one map per row, to the ku_cun_adapter layout, and reuses row views
 * through a Hondler kept as the view tag. Each text field falls back to a placeholder when blank.
 * updateDate is parsed from a full timestamp and shown as hour and minute only. setList swaps the
 * backing list but does not notify, so the caller must call notifyDataSetChanged afterwards.
 */
package alrino.org.earhospital.activity.Main.catch9.baojing;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.util.ObjectUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class KuCunAdapter extends BaseAdapter {

    private Intent mIntent;
    private final Context mContext;
    private List<Map<String, Object>> mList;
    private final LayoutInflater mInflater;
    /**
     * Output format: hour and minute only.
     */
    private final SimpleDateFormat fament3;
    /**
     * Expected input format of updateDate. Text that does not match it hides the time label.
     */
    private final SimpleDateFormat fament;

    public KuCunAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);

        fament3 = new SimpleDateFormat("HH:mm");

        fament = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows until data is set.
        return mList == null || mList.size() == 0 ? 0 : mList.size();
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
        Hondler hondler;
        // On first use the row is inflated and its views are cached in the tag. A recycled view
        // reuses that cache, so every field is set again below, which keeps text from a previous
        // row from showing.
        if (convertView == null) {
            hondler = new Hondler();
            convertView = mInflater.inflate(R.layout.ku_cun_adapter, null);
            hondler.tv_baojing_time = convertView.findViewById(R.id.tv_baojing_time);
            hondler.tv_name = convertView.findViewById(R.id.tv_name);
            hondler.tv_fenlei = convertView.findViewById(R.id.tv_fenlei);
            hondler.tv_leixing = convertView.findViewById(R.id.tv_leixing);
            hondler.tv_xinghao = convertView.findViewById(R.id.tv_xinghao);
            hondler.tv_fuwushang = convertView.findViewById(R.id.tv_fuwushang);
            hondler.tv_last = convertView.findViewById(R.id.tv_last);
            hondler.tv_jianshu = convertView.findViewById(R.id.tv_jianshu);


            convertView.setTag(hondler);
        } else {
            hondler = (Hondler) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);
        // Adding "" turns a missing key into the text "null" before the blank check. Text fields
        // fall back to "空" and counts to "0". Keys are those KuCunFragment stores.
        hondler.tv_fenlei.setText(ObjectUtil.isBlank(map.get("sparesClassifyName") + "") ? "空" : map.get("sparesClassifyName") + "");
        hondler.tv_leixing.setText(ObjectUtil.isBlank(map.get("sparesTypeName") + "") ? "空" : map.get("sparesTypeName") + "");
        hondler.tv_xinghao.setText(ObjectUtil.isBlank(map.get("sparesModel") + "") ? "空" : map.get("sparesModel") + "");
        hondler.tv_jianshu.setText(ObjectUtil.isBlank(map.get("alarmNumber") + "") ? "0" : map.get("alarmNumber") + "");
        hondler.tv_last.setText(ObjectUtil.isBlank(map.get("sparesNumber") + "") ? "0" : map.get("sparesNumber") + "");
        hondler.tv_fuwushang.setText(ObjectUtil.isBlank(map.get("serviceProviderName") + "") ? "空" : map.get("serviceProviderName") + "");
        // The name line also shows serviceProviderName, so both labels show the same value.
        hondler.tv_name.setText(ObjectUtil.isBlank(map.get("serviceProviderName") + "") ? "空" : map.get("serviceProviderName") + "");

        // A missing key becomes the text "null", which then fails to parse.
        String times = map.get("updateDate") + "";
        try {
            // Example: an updateDate whose time part is 08:30:15 parses here and is shown as
            // 报警时间：08:30.
            Date date1 = fament.parse(times);

            String format = fament3.format(date1);

            hondler.tv_baojing_time.setText("报警时间：" + format);
            hondler.tv_baojing_time.setVisibility(View.VISIBLE);
        } catch (ParseException E) {
            E.printStackTrace();
            // INVISIBLE keeps the label's space, so these rows stay aligned with rows that have a
            // time.
            hondler.tv_baojing_time.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    /**
     * Replaces only the reference; it does not notify the list view.
     */
    public void setList(List<Map<String, Object>> list) {
        this.mList = list;
    }

    /**
     * Per-row cache of views, stored as each row view's tag so getView can skip repeated lookups.
     */
    public class Hondler {

        public ImageView iv_biao;

        public TextView tv_name, tv_fenlei, tv_fuwushang, tv_xinghao;
        public TextView tv_leixing, tv_last, tv_jianshu;
        public TextView tv_hulve, tv_time, tv_hulve_content;
        public TextView tv_last1;
        public TextView tv_name1;
        public TextView tv_xiangying;
        public LinearLayout ll_1;
        public TextView tv_baojing_time;
        public RelativeLayout re_bg;
        public LinearLayout ll_btns;
    }
}
