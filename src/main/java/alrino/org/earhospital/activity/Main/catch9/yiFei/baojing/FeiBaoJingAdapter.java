/*
 * Binds a list of alarm records to rows of the fei_baojing_adapter layout, each record being a map
 * of strings keyed by server field names. getView inflates a row or reuses a recycled one, and
 * caches the row's views in a Hondler stored as the view tag. It then fills in the name, category
 * and code, turns the first-occurrence timestamp into a date, and switches the row's layout on the
 * confirmation status string. The respond button passes its row position back through the
 * IAdapterClick given to the constructor, so the owner decides what responding does. setList swaps
 * the backing list without redrawing, so the caller must call notifyDataSetChanged afterwards.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.baojing;

import android.annotation.SuppressLint;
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
import alrino.org.earhospital.util.IAdapterClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 报警列表的适配器
 */
public class FeiBaoJingAdapter extends BaseAdapter {

    private Intent mIntent;

    /**
     * The list is held by reference and not copied. The owning activity clears and refills this
     * same list, and the changes appear once notifyDataSetChanged is called.
     */
    private List<Map<String,Object>> mList;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final IAdapterClick mBlock;
    /**
     * Server timestamps are parsed with dateTimeFormat and shown either through timeFormat (hours
     * and minutes) or through dateFormat (date only). All three patterns use the device's default
     * locale and time zone.
     */
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dateTimeFormat;
    private final SimpleDateFormat dateFormat;

    public FeiBaoJingAdapter(Context context, List<Map<String, Object>> list, IAdapterClick block) {
        mContext=context;
        mList=list;
        mBlock = block;
        mInflater=LayoutInflater.from(context);
        timeFormat = new SimpleDateFormat("HH:mm"); //10:20
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list, so the ListView shows no rows while no data has
        // arrived yet.
        return mList!=null&&mList.size()!=0?mList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check here, so a position outside the list throws
        // IndexOutOfBoundsException from the list itself.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled, so each status branch below has to set every view property it depends on.
     * Any property left unset keeps the state of the alarm the row showed before.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Hondler hondler;

        if (convertView==null){
            hondler=new Hondler();
            convertView=mInflater.inflate(R.layout.fei_baojing_adapter,null);
            hondler.re_bg=(RelativeLayout)convertView.findViewById(R.id.re_bg);
            hondler.iv_biao=(ImageView)convertView.findViewById(R.id.iv_biao);
            hondler.tv_name1=(TextView)convertView.findViewById(R.id.tv_name1);
            hondler.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
            hondler.tv_id=(TextView)convertView.findViewById(R.id.tv_id);
            hondler.tv_last1=(TextView)convertView.findViewById(R.id.tv_last1);
            hondler.tv_type=(TextView)convertView.findViewById(R.id.tv_type);
            hondler.ll_1=(LinearLayout)convertView.findViewById(R.id.ll_1);
            hondler.tv_hulve_content=(TextView)convertView.findViewById(R.id.tv_hulve_content);
            hondler.tv_jianshu=(TextView)convertView.findViewById(R.id.tv_jianshu);
            hondler.tv_jianshu1=(TextView)convertView.findViewById(R.id.tv_jianshu1);
            hondler.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
            hondler.ll_btns=(LinearLayout) convertView.findViewById(R.id.ll_btns);
            hondler.tv_xiangying=(TextView)convertView.findViewById(R.id.tv_xiangying);
            // Keeping the holder in the tag lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(hondler);
        }else {
            hondler=(Hondler)convertView.getTag();
        }
        Map<String,Object> map=mList.get(position);
        // String concatenation turns a missing key into the text "null" rather than throwing.
        hondler.tv_name.setText(""+map.get("alarmName"));//报警的名称，报警信息
        hondler.tv_type.setText(""+map.get("categoryName"));//报警类型
        hondler.tv_id.setText(""+map.get("codeName"));//报警编号

        // Only the yyyy-MM-dd part of the first-occurrence time is shown. A value that does not
        // match the full pattern, including the "null" text from a missing key, throws
        // ParseException and shows 未知 instead.
        try {
            String kaishiTime=""+map.get("alarmFirstOccureTime");
            Date parse = dateTimeFormat.parse(kaishiTime);
            String time = dateFormat.format(parse);
            hondler.tv_jianshu.setText(time);
        } catch (ParseException e) {
            e.printStackTrace();
            hondler.tv_jianshu.setText("未知");
        }

        // Only the three exact status strings are handled. Any other value matches no case, so the
        // row keeps the visibility and marker from its previous binding.
        String statusStr = ""+map.get("alarmConfirmStatus");
        switch (statusStr){
            // An unconfirmed alarm shows the button row and a red marker, and hides both the
            // ignore-cause block and the time.
            case "未确认":
                hondler.ll_1.setVisibility(View.GONE);
                hondler.ll_btns.setVisibility(View.VISIBLE);
                hondler.tv_time.setVisibility(View.GONE);
                hondler.iv_biao.setBackgroundResource(R.drawable.red_shap);
                break;
            case "已确认":
                hondler.ll_1.setVisibility(View.GONE);
                hondler.ll_btns.setVisibility(View.GONE);
                hondler.tv_time.setVisibility(View.VISIBLE);
                hondler.iv_biao.setBackgroundResource(R.drawable.green_shap);
                try {
                    String shijian=""+map.get("alarmConfirmDt");
                    Date parse = dateTimeFormat.parse(shijian);
                    // The confirm timestamp is cut to HH:mm, so a value ending in 14:05:30 is
                    // shown as 响应时间：14:05.
                    String time = timeFormat.format(parse);
                    hondler.tv_time.setText("响应时间："+time);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // INVISIBLE is used rather than GONE so the time slot keeps its space in the
                    // layout when the timestamp cannot be parsed.
                    hondler.tv_time.setVisibility(View.INVISIBLE);
                }
                break;
            // An ignored alarm reuses alarmConfirmDt as its ignore time and also shows the ignore
            // cause. The activity fills that cause with 无 when the server sent none.
            case "已忽略":
                hondler.ll_btns.setVisibility(View.GONE);
                hondler.ll_1.setVisibility(View.VISIBLE);
                hondler.tv_time.setVisibility(View.VISIBLE);
                hondler.iv_biao.setBackgroundResource(R.drawable.green_shap);
                try {
                    String shijian=""+map.get("alarmConfirmDt");
                    Date parse = dateTimeFormat.parse(shijian);
                    String time = timeFormat.format(parse);
                    hondler.tv_time.setText("忽略时间："+time);
                } catch (ParseException e) {
                    e.printStackTrace();
                    hondler.tv_time.setVisibility(View.INVISIBLE);
                }

                hondler.tv_hulve_content.setText(""+map.get("ignoreCause"));
                break;
        }
        // A new listener is set on every bind so that a recycled row reports its current position.
        // The false flag tells the owner to respond to the alarm directly rather than open the
        // ignore dialog.
        hondler.tv_xiangying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBlock.onItemClick(position,false);
            }
        });
        return convertView;
    }
    /**
     * Replaces the backing list without refreshing the view; the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setList(List<Map<String,Object>> list){
        mList=list;
    }

    /**
     * View holder cached in each row's tag, with one field per view id looked up once when the row
     * is inflated.
     */
    public class Hondler{
        public ImageView iv_biao;
        public TextView  tv_name1;
        public TextView tv_name;//报警信息
        public TextView tv_id;//报警编号
        public TextView tv_last1;//持续时间
        public TextView tv_type;//报警类型
        public LinearLayout ll_1;
        public TextView tv_hulve_content;
        public TextView tv_jianshu;
        public TextView tv_jianshu1;
        public TextView tv_time;

        public RelativeLayout re_bg;
        public LinearLayout ll_btns;
        public TextView tv_xiangying;

    }

}
