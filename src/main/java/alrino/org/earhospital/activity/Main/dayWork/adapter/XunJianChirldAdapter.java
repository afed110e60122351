/*
 * Binds a list of string-keyed maps to rows of xunjian_chirld_lst_adapter, one row per map.
 * getView reuses recycled rows through the Hondler stored as each view's tag, then fills the row
 * from the keys equipmentName, exceptionStr, log_time and isException. The SimpleDateFormat fields
 * are built once and shared by every getView call: fament parses log_time and fament3 formats it.
 * setList swaps the backing list, and the caller must then call notifyDataSetChanged.
 */
package alrino.org.earhospital.activity.Main.dayWork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class XunJianChirldAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<Map<String,Object>> mList;
    private Intent mIntent;
    private final SimpleDateFormat fament;
    private final SimpleDateFormat fament1;
    private final SimpleDateFormat fament3;



    public XunJianChirldAdapter(Context context, List<Map<String,Object>> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
        this.fament =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.fament1 =new SimpleDateFormat("yyyy-MM-dd");
        this.fament3 =new SimpleDateFormat("HH:mm");

    }


    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows, so no rows are requested.
        if(mList!=null&&mList.size()!=0){
            return mList.size();
        }
        return 0;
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
        View view = null;
        // New rows are inflated with a null parent, and their child views are looked up once into
        // a Hondler kept as the tag. Recycled rows reuse that tag, so every field set below must
        // be set on both paths, or a previous row's content shows through.
        if (convertView==null){
            hondler = new Hondler();
            view = mInflater.inflate(R.layout.xunjian_chirld_lst_adapter,null);
            hondler.time = (TextView)view.findViewById(R.id.time);
            hondler.shebei = (TextView)view.findViewById(R.id.shebei);
            hondler.iv_1 = (ImageView)view.findViewById(R.id.iv_1);
            hondler.tv_error = (TextView)view.findViewById(R.id.tv_error);
            hondler.iv_state = (ImageView)view.findViewById(R.id.iv_state);
            view.setTag(hondler);
        }else {
            hondler = (Hondler) convertView.getTag();
            view = convertView;
        }
        // iv_1's background cycles through four drawables by position. For example, position 5
        // gives 5 % 4 = 1, which selects x_shijianzhou_2.
        switch (position%4){
            case 0:
                hondler.iv_1.setBackgroundResource(R.drawable.x_shijianzhou_1);
                break;
            case 1:
                hondler.iv_1.setBackgroundResource(R.drawable.x_shijianzhou_2);
                break;
            case 2:
                hondler.iv_1.setBackgroundResource(R.drawable.x_shijianzhou_3);
                break;
            case 3:
                hondler.iv_1.setBackgroundResource(R.drawable.x_shijianzhou_4);
                break;
        }
        Map<String,Object> map = mList.get(position);
        hondler.shebei.setText(map.get("equipmentName")+"");
        String exceptions = map.get("exceptionStr")+"";
        if(ObjectUtil.isBlank(exceptions)){
            hondler.tv_error.setText("");
        }else{
            // Four spaces follow each comma-separated part, so "a,b" is shown as "a    b    ",
            // including the trailing spaces.
            String[] s = exceptions.split(",");
            String et = "";
            for (int i = 0; i < s.length; i++) {
                et = et+s[i];
                et = et+"    ";
            }
            hondler.tv_error.setText(et);
        }

        // A blank log_time hides the time and shows the x_saoyisao icon. Otherwise the time is
        // shown, along with an icon chosen by isException.
        String log_time = map.get("log_time")+"";
        if(ObjectUtil.isBlank(log_time)){
            hondler.time.setVisibility(View.INVISIBLE);
            hondler.iv_state.setBackgroundResource(R.drawable.x_saoyisao);
        }else{
            hondler.time.setVisibility(View.VISIBLE);
            try {
                // Only hour and minute are kept, so a time part of 14:07:09 shows as 14:07. Text
                // that does not match yyyy-MM-dd HH:mm:ss hides the time, but the state icon below
                // is still set.
                Date date = fament.parse(log_time);
                String time = fament3.format(date);
                hondler.time.setText(time);

            } catch (ParseException e) {
                e.printStackTrace();
                hondler.time.setVisibility(View.INVISIBLE);
            }
            // The cast needs isException to be stored as an Integer. A value of 0 selects
            // x_zhengchang, and any other value selects x_yichang.
            if((int)map.get("isException")==0){
                hondler.iv_state.setBackgroundResource(R.drawable.x_zhengchang);
            }else{
                hondler.iv_state.setBackgroundResource(R.drawable.x_yichang);
            }
        }

        return view;
    }

    /**
     * Only replaces the reference and does not refresh the rows.
     */
    public void setList(ArrayList<Map<String,Object>> list){
        this.mList = list;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated.
     */
    public class Hondler{
        public TextView time;
        public TextView shebei;
        public ImageView iv_1;
        public TextView tv_error;
        public ImageView iv_state;
    }
}
