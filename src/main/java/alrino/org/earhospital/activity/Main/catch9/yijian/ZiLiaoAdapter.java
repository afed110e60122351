/*
 * Shows ZhiLiaoBean items as rows of content text and apply time, reading from a list object
 * shared with the fragments that fill it. setList replaces that list, and notifyDataSetChanged
 * must follow before the view refreshes. Rows are recycled through a Honder kept as the view's
 * tag. A row that fails to bind shows a toast instead of throwing.
 */
package alrino.org.earhospital.activity.Main.catch9.yijian;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import alrino.org.earhospital.R;
import alrino.org.earhospital.parentView.AdapterListView;
import alrino.org.earhospital.util.Common;

import java.util.List;

public class ZiLiaoAdapter extends BaseAdapter {
    private List<ZhiLiaoBean> list;


    private LayoutInflater inflater;
    private Context context;
    protected int idInt;
    private String sPlayName;
    private final String url;

    public void setList(List<ZhiLiaoBean> list) {
        this.list = list;
    }

    public ZiLiaoAdapter(Context context, List<ZhiLiaoBean> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        Common common = new Common();
        url = common.getRequstUrl();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the adapter may be created before data arrives.
        return list == null || list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the bean, so click handlers look the bean up in their own
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Honder honder = new Honder();
        // Views are looked up only when a row is first inflated. Recycled rows take the cached
        // holder from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.zi_liao_adapter, null);
            honder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            honder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(honder);
        } else {
            honder = (Honder) convertView.getTag();
        }
        // During an AdapterListView measure pass, the row is returned without binding data.
        if (parent instanceof AdapterListView) {
            if (((AdapterListView) parent).isOnMeasure) {
                return convertView;
            }
        }

        try {
            // Content is the joined spare-part text built by the fragment. The apply time is shown
            // exactly as received.
            honder.tv_content.setText(list.get(position).getContent());
            honder.tv_time.setText(list.get(position).getApply_time());
        } catch (Exception e) {
            Toast.makeText(context, "您的请求有误，请重试！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return convertView;
    }

    public class Honder {

        public TextView tv_content;
        public TextView tv_time;

    }
}
