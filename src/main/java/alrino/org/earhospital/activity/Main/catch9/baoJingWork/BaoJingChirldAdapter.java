/*
 * Binds a list of key-value records to list rows, each showing an equipment name, the exception
 * text, a short time and an accept button. getView reuses inflated rows through a Hondler kept in
 * the view's tag. It picks one of four timeline images by position and styles the button from the
 * is_jiedan flag. Only rows with a blank log_time forward button clicks, with the row position, to
 * the IOnItemClick callback. setList swaps the backing list.
 */
package alrino.org.earhospital.activity.Main.catch9.baoJingWork;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.util.ObjectUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BaoJingChirldAdapter extends BaseAdapter {
    private final Context mContext;
    private final IOnItemClick items ;

    /**
     * Shared by getCount, getItem and getView; it may be null, which getCount reports as zero
     * rows.
     */
    private List<Map<String, Object>> mList;
    private final LayoutInflater mInflater;//装在LayoutInflater对象
    /**
     * Parses log_time values; shortTimeFormat then renders only the hour and minute.
     */
    private final SimpleDateFormat fullTimeFormat;
    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat shortTimeFormat;
    private Intent mIntent;

    public BaoJingChirldAdapter(Context context,IOnItemClick iOnItemClick, List<Map<String, Object>> list) {
        this.mContext = context;
        this.mList = list;
        this.items = iOnItemClick;
        mInflater = LayoutInflater.from(context);
        fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        shortTimeFormat = new SimpleDateFormat("HH:mm");
    }

    /**
     * A null or empty list both give 0, so the list view draws no rows instead of failing.
     */
    public int getCount() {
        if (mList != null && mList.size() != 0) {
            return mList.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every field of a recycled row is set again below, so no value from the row's previous item
     * remains visible.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
       Hondler viewHolder;
        //检测显示的view是否为空
        if (convertView == null) {
            //获取Hondler对象
            viewHolder = new Hondler();
            //由于在不同的界面有不同的布局，那么在此我们需要获取当前视图对应的布局
            convertView = mInflater.inflate(R.layout.bao_jing_chirld_lst_adapter, null);
            viewHolder.time=(TextView)convertView.findViewById(R.id.time);
            viewHolder.shebei = (TextView) convertView.findViewById(R.id. shebei);
            viewHolder.iv_1=(ImageView)convertView.findViewById(R.id.iv_1);
            viewHolder.tv_error = (TextView)convertView.findViewById(R.id.tv_error);
            viewHolder.iv_state = (Button) convertView.findViewById(R.id.iv_state);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Hondler) convertView.getTag();
        }
        // The image repeats every four rows: positions 0, 4, 8 get the first image and position 5
        // gets the second.
        int j=position%4;
        switch (j) {
            case 0:
                //这里这4个图片数据是写死的
                viewHolder.iv_1.setBackgroundResource(R.drawable.x_shijianzhou_1);
                break;
            case 1:
                viewHolder.iv_1.setBackgroundResource(R.drawable.x_shijianzhou_2);
                break;
            case 2:
                viewHolder.iv_1.setBackgroundResource(R.drawable.x_shijianzhou_3);
                break;
            case 3:
                viewHolder.iv_1.setBackgroundResource(R.drawable.x_shijianzhou_4);
                break;
        }

        Map<String, Object> map = mList.get(position);

            // String concatenation turns a missing value into the text "null" rather than
            // throwing.
            viewHolder.shebei.setText(map.get("equipmentName")+"");  // 设备（name）
        String ex = "" + map.get("exceptionStr");
        if (ObjectUtil.isBlank(ex)) {
            viewHolder.tv_error.setText("");
        } else {
            // Each comma-separated part is followed by four spaces, so "a,b" is shown as "a    b
            // ".
            String[] a = ex.split(",");
            String b = "";

            for (int i = 0; i < a.length; i++) {
                b += a[i];
                b += "    ";
            }
            viewHolder.tv_error.setText(b);
        }

        String s = "" + map.get("log_time");
        String al="" + map.get("is_jiedan");
        // Only the text "true", in any letter case, counts as accepted; a missing key becomes
        // "null" and parses as false.
        boolean c = Boolean.parseBoolean(al);
        if (c) {
            viewHolder.iv_state.setTextColor(mContext.getResources().getColor(R.color.gray_color));
            viewHolder.iv_state.setText("已接单");
            viewHolder.iv_state.setBackgroundResource(R.drawable.e3_content);
            // Makes an accepted row's button unclickable; the listener set further down can change
            // this again.
            viewHolder.iv_state.setClickable(false);
        } else {
            viewHolder.iv_state.setTextColor(mContext.getResources().getColor(R.color.white_color));
            viewHolder.iv_state.setText("接单");
            viewHolder.iv_state.setBackgroundResource(R.drawable.cheng_shape);
            viewHolder.iv_state.setClickable(true);
        }
        // A blank log_time hides the time and is the only case where the button is wired to the
        // callback.
        if (ObjectUtil.isBlank(s)) {

            viewHolder.time.setVisibility(View.INVISIBLE);
            viewHolder.iv_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    items.OnItemClicked(position);

                }
            });
            // setOnClickListener marks the view clickable, so the state from is_jiedan has to be
            // applied again afterwards.
            viewHolder.iv_state.setClickable(!c);

        } else {
            viewHolder.time.setVisibility(View.VISIBLE);
            Date date = null;
            try {
                // A value whose time part is 14:05:30 is shown as 14:05.
                date = fullTimeFormat.parse(s);
                String time=shortTimeFormat.format(date);
                viewHolder.time.setText(time);
            } catch (ParseException e) {
                e.printStackTrace();
                // A value that does not match the full pattern hides the time instead of showing
                // stale text.
                viewHolder.time.setVisibility(View.INVISIBLE);
            }

            // Replaces any callback listener left on a recycled row, so clicks here do nothing.
            viewHolder.iv_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        return convertView;
    }

    public interface  IOnItemClick{
        void OnItemClicked(int position);
    }

    /**
     * Only replaces the reference; setList does not call notifyDataSetChanged itself.
     */
    public void setList(ArrayList<Map<String,Object>> list){
        this.mList=list;

    }
   /**
    * Caches the row's child views so findViewById runs only when a row is first inflated.
    */
   public class Hondler{
       public TextView time;
       public  ImageView iv_1 ;
        public TextView shebei;
        public TextView tv_error;
        public Button iv_state;


    }



}
