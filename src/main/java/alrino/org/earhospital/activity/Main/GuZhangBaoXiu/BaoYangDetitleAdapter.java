/*
 * Adapter for a checklist in which each row map holds a "content" text and a Boolean "isSelector".
 * Tapping a row's check area flips that flag in the map and redraws the list, and hasError reports
 * whether any row is still unchecked. The list field is static, so every instance reads whichever
 * list was passed most recently to a constructor or to setList.
 */
package alrino.org.earhospital.activity.Main.GuZhangBaoXiu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.dayWork.adapter.XJItemAdapter;

import java.util.List;
import java.util.Map;

public class BaoYangDetitleAdapter extends BaseAdapter {
    private final Context mContext;
    private XJItemAdapter adapter;
    private final LayoutInflater mInflater;
    private boolean isToast = true;
    /**
     * Static, so it is shared by every instance of this adapter.
     */
    private static List<Map<String, Object>> mList;

    public BaoYangDetitleAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call, and convertView is never reused.
        convertView = mInflater.inflate(R.layout.baoyang_detile_adapter, null);
        TextView tv_content = convertView.findViewById(R.id.tv_content);
        LinearLayout ll_check = convertView.findViewById(R.id.ll_check);
        TextView tv_check = convertView.findViewById(R.id.tv_check);
        Map<String, Object> mItem = mList.get(position);
        String content = "" + mItem.get("content");
        // Unboxing throws NullPointerException if a row has no "isSelector" entry, so every map
        // must carry that Boolean.
        Boolean isSelector = (Boolean) mItem.get("isSelector");
        tv_content.setText(content);
        if (isSelector) {
            tv_check.setBackgroundResource(R.drawable.check_selector);
        } else {
            tv_check.setBackgroundResource(R.drawable.check_no_selector);
        }
        ll_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again from the list when the click happens, so the toggle
                // always uses the current value.
                boolean isSelector1 = (boolean) mList.get(position).get("isSelector");
                mList.get(position).put("isSelector", !isSelector1);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void setList(List<Map<String, Object>> list) {
        mList = list;
    }

    public List<Map<String, Object>> getmList() {
        return mList;
    }

    /**
     * Returns true as soon as one row is unchecked. An empty list returns false.
     */
    public boolean hasError() {
        for (int i = 0; i < mList.size(); i++) {
            boolean isSelector = (boolean) mList.get(i).get("isSelector");
            if (!isSelector) {
                return true;
            }
        }
        return false;
    }
}
