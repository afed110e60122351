/*
 * Binds a list of string-keyed maps into a RecyclerView, one row per map, showing a selected or
 * unselected icon from the boolean under "isSelect" and the text under "title". Rows are aligned
 * in a repeating three-column pattern by position. Each item view carries its bound position as a
 * tag, and the adapter itself is the click listener, so a click becomes a call on whatever
 * listener was set through setOnItemClickListener.
 */
package alrino.org.earhospital.activity.Main.catch9.baoXiu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;

import java.util.ArrayList;
import java.util.Map;

public class DuoBaoRecycleViewAdapter extends RecyclerView.Adapter<DuoBaoRecycleViewAdapter.MyViewHoler> implements View.OnClickListener {
    private Context mContext;
    /**
     * Held by reference, so changes to this list or a new list from setList only show after the
     * caller notifies the adapter.
     */
    private ArrayList<Map<String, Object>> mList;
    private OnRecycleViewItemClickListener mOnItemClickListener;
    /**
     * Layout inflated for every row; it must contain views with the ids iv_select, tv_title and
     * ll_top, which the holder looks up.
     */
    private int ResourceID;

    public DuoBaoRecycleViewAdapter(Context context, int resourceID, ArrayList<Map<String, Object>> list) {
        this.mContext = context;
        this.mList = list;
        this.ResourceID = resourceID;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public MyViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root layout params of the item layout are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(ResourceID, null);
        view.setOnClickListener(this);
        MyViewHoler holder = new MyViewHoler(view);
        return holder;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onBindViewHolder(final MyViewHoler holer, final int position) {
        //进行数据的赋值
        Map<String, Object> map = mList.get(position);

        // The cast unboxes the value, so each map needs a non-null Boolean under "isSelect"; a
        // missing key throws a NullPointerException here.
        boolean select = (boolean) map.get("isSelect");
        if (select) {
            holer.iv_select.setImageResource(R.drawable.blue_xuanzhong);
        } else {
            holer.iv_select.setImageResource(R.drawable.blue_weixuanzhong);
        }

        //设置gravity 1.俩边靠左,中间时居中,2.右边居右
        int p = position % 3;
        // Position modulo 3 picks the alignment: position 3 gives 0 and aligns left, position 4
        // gives 1 and centers, position 5 gives 2 and aligns right.
        if (p == 0) {
            holer.ll_top.setGravity(Gravity.LEFT | Gravity.CENTER);
        } else if (p == 1) {
            holer.ll_top.setGravity(Gravity.CENTER);
        } else {
            holer.ll_top.setGravity(Gravity.RIGHT | Gravity.CENTER);
        }

        // Concatenating with an empty string means a missing title shows as the text "null"
        // instead of failing.
        holer.tv_title.setText("" + map.get("title"));

        // The tag is rewritten on every bind, so a recycled view reports its current row to
        // onClick rather than the row it held before.
        holer.itemView.setTag(position);
        holer.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    //创建ViewHolder
    class MyViewHoler extends RecyclerView.ViewHolder {
        private final ImageView iv_select;
        private final TextView tv_title;
        private final LinearLayout ll_top;

        public MyViewHoler(View itemView) {
            super(itemView);
            //子项创建
            iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            ll_top = itemView.findViewById(R.id.ll_top);

        }
    }

    //定义点击的回调接口
    public static interface OnRecycleViewItemClickListener {
        void OnItemClick(View view, int position);
    }

    //设置点击监听
    public void setOnItemClickListener(OnRecycleViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Only swaps the reference; no notify call is made, so the caller has to trigger the refresh.
     */
    public void setList(ArrayList<Map<String, Object>> list) {
        this.mList = list;
    }
}
