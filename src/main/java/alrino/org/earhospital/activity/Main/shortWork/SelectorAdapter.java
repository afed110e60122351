/*
 * Shows the "building_name" value of each map in a list as one row of text, reusing row views
 * through a Hondler tag. setList swaps the data without notifying the list view.
 */
package alrino.org.earhospital.activity.Main.shortWork;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.util.List;
import java.util.Map;

public class SelectorAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<Map<String,Object>> mList;
    private final Context mContext;


    public SelectorAdapter(Context context, List<Map<String,Object>> list){
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Both branches of the inner check return the size, so the count is zero for a null or
        // empty list and the size otherwise.
        return mList == null? 0 : mList.size() == 0? 0 : mList.size();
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
        // The title view is inflated and looked up only for a new row; recycled rows carry their
        // Hondler as their tag.
        if (convertView == null){
            hondler = new Hondler();
            convertView = mInflater.inflate(R.layout.popup_adapter, null);
            hondler.tv_title = convertView.findViewById(R.id.tv_title);
            convertView.setTag(hondler);
        }else {
            hondler = (Hondler) convertView.getTag();
        }
        // String concatenation shows a missing name as the text "null".
        hondler.tv_title.setText(mList.get(position).get("building_name") + "");
        return convertView;
    }

    public class Hondler{
        public TextView tv_title;
    }

    public void setList(List<Map<String, Object>> list){
        mList = list;
    }
}
