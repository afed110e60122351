/*
 * Renders each JieBan as a row with its handover value and its creation time formatted as
 * "yyyy-MM-dd HH:mm:ss", and hides the divider under the final row. Rows are recycled through a
 * Holder stored in the view's tag.
 */
package alrino.org.earhospital.activity.Main.catch9.jiaojieban;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.util.JieBan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JieBanListAdapter extends BaseAdapter {
    private ArrayList<JieBan> mList;
    private final LayoutInflater inflater;
    private final Context context;
    private final SimpleDateFormat sdf;//数据转化

    public JieBanListAdapter(Context context, ArrayList<JieBan> mList) {
        this.context = context;
        this.mList = mList;
        inflater = LayoutInflater.from(this.context);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so getView is not asked for any.
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.jie_ban_list_adapter, null);
            holder.name = view.findViewById(R.id.name);
            holder.time = view.findViewById(R.id.time);
            holder.iv_line = view.findViewById(R.id.iv_line);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Visibility is set in both branches because a recycled view may come from the former last
        // row with its divider already hidden.
        if (i == mList.size() - 1) {
            holder.iv_line.setVisibility(View.GONE);
        } else {
            holder.iv_line.setVisibility(View.VISIBLE);
        }
        try {
            holder.name.setText(mList.get(i).getHandover());
            // create_date is treated as milliseconds since the epoch.
            long ld = mList.get(i).getCreate_date();
            String cd = sdf.format(new Date(ld));
            holder.time.setText(cd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public class Holder {
        public TextView name;
        public TextView time;
        public ImageView iv_line;
    }

    /**
     * Only swaps the reference; callers must call notifyDataSetChanged afterwards for the ListView
     * to redraw.
     */
    public void setList(ArrayList<JieBan> mList) {
        this.mList = mList;
    }
}
