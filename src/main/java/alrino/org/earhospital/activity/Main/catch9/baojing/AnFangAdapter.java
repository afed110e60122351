/*
 * Shows alarm records, each a string-keyed map, in rows built from the an_fang_adapter layout,
 * with the "alarmName" value and the "alarmLastOccureTime" value cut down to hours and minutes.
 * Two views in each row report back through the IAdapterClick given to the constructor, passing
 * the row position plus false for tv_xiangying or true for tv_hulve. Rows are recycled through a
 * Hondler kept as the view's tag, and setList swaps the data without notifying the widget.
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
import alrino.org.earhospital.util.IAdapterClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AnFangAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * May be null; getCount then returns zero, so the widget asks for no rows.
     */
    private List<Map<String, Object>> mList;
    private Intent mIntent;
    private final LayoutInflater mInflater;
    private final IAdapterClick mBlock;
    /**
     * fament parses the incoming full date-time text and fament3 formats the shown time;
     * SimpleDateFormat is not thread-safe, so both should only be used from the thread that calls
     * getView.
     */
    private final SimpleDateFormat fament3;
    private final SimpleDateFormat fament;

    public AnFangAdapter(Context context, IAdapterClick block, List<Map<String, Object>> list) {
        this.mContext = context;
        this.mList = list;
        this.mBlock = block;
        mInflater = LayoutInflater.from(context);
        // Both use the default time zone, so parsing and formatting cancel out and the shown hour
        // matches the hour in the text.
        fament3 = new SimpleDateFormat("HH:mm");
        fament = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public int getCount() {
        // Covers both a null list and an empty one with the same zero count.
        if (mList != null && mList.size() != 0) {
            return mList.size();
        } else {
            return 0;
        }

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Hondler hondler;
        if (convertView == null) {
            hondler = new Hondler();
            convertView = mInflater.inflate(R.layout.an_fang_adapter, null);
            hondler.re_bg = convertView.findViewById(R.id.re_bg);
            hondler.iv_biao = convertView.findViewById(R.id.iv_biao);

            hondler.tv_name1 = convertView.findViewById(R.id.tv_name1);
            hondler.tv_name = convertView.findViewById(R.id.tv_name);

            hondler.tv_last1 = convertView.findViewById(R.id.tv_last1);
            hondler.tv_last = convertView.findViewById(R.id.tv_last);

            hondler.ll_1 = convertView.findViewById(R.id.ll_1);
            hondler.tv_hulve_content = convertView.findViewById(R.id.tv_hulve_content);
            hondler.tv_jianshu = convertView.findViewById(R.id.tv_jianshu);
            hondler.tv_jianshu1 = convertView.findViewById(R.id.tv_jianshu1);

            hondler.tv_time = convertView.findViewById(R.id.tv_time);
            hondler.ll_btns = convertView.findViewById(R.id.ll_btns);
            hondler.tv_xiangying = convertView.findViewById(R.id.tv_xiangying);
            hondler.tv_hulve = convertView.findViewById(R.id.tv_hulve);
            convertView.setTag(hondler);
        } else {
            hondler = (Hondler) convertView.getTag();
        }
        // Read after the holder setup so the same binding runs for fresh and recycled rows.
        Map<String, Object> map = mList.get(position);

        //name
        hondler.tv_name.setText("" + map.get("alarmName"));

        // A new listener is attached on every bind, replacing the one from the row's earlier
        // position, so the captured position always matches the data shown.
        hondler.tv_xiangying.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // false tells the callback this came from tv_xiangying; the tv_hulve listener
                // below passes true for the same position.
                mBlock.onItemClick(position, false);
            }
        });
        hondler.tv_hulve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBlock.onItemClick(position, true);
            }
        });

        //开始时间
        String alarmTime = "" + map.get("alarmLastOccureTime");
        // A value in the yyyy-MM-dd HH:mm:ss pattern with the time 14:07:30 is shown as 14:07; a
        // missing key yields the string "null", which fails to parse and hides the time view.
        try {
            Date parse = fament.parse(alarmTime);
            String text = fament3.format(parse);
            hondler.tv_time.setText(text);
            // Set back to visible on success because a recycled row may have been hidden by an
            // earlier failed parse.
            hondler.tv_time.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            e.printStackTrace();
            // INVISIBLE rather than GONE keeps the time view's space, so the row layout does not
            // shift.
            hondler.tv_time.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Replaces the list reference only; the caller must call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void setList(List<Map<String, Object>> data) {
        this.mList = data;
    }


    /**
     * Holds the row's views, looked up once when the row is inflated and reused through the view
     * tag on later binds.
     */
    public class Hondler {

        public TextView tv_name1;
        public RelativeLayout re_bg;
        public ImageView iv_biao;
        public TextView tv_hulve;
        public TextView tv_xiangying;
        public TextView tv_time;
        public LinearLayout ll_btns;
        public TextView tv_jianshu1;
        public TextView tv_hulve_content;
        public TextView tv_name;
        public TextView tv_jianshu;
        public TextView tv_last1;
        public TextView tv_last;
        public LinearLayout ll_1;

    }
}
