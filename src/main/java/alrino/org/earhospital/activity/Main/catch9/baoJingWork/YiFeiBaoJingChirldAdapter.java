/*
 * Adapts the alarm row maps built by BaoJingWorkChiledActivity into list rows, showing code
 * number, content, and the hour and minute of the log time. Row views are recycled through a
 * Hondler stored as the view tag. The state button forwards a tap to the item-click interface only
 * while the row has no log time. The activity replaces the rows with setList and then calls
 * notifyDataSetChanged itself.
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

public class YiFeiBaoJingChirldAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private Intent mIntent;
    private List<Map<String, Object>> mList;
    private final BaoJingChirldAdapter.IOnItemClick items;
    /**
     * fament parses stored log times in the full date-time form; fament3 reformats them as
     * hour:minute for display.
     */
    private final SimpleDateFormat fament;
    private final SimpleDateFormat fament1;
    private final SimpleDateFormat fament3;

    public YiFeiBaoJingChirldAdapter(Context context, BaoJingChirldAdapter.IOnItemClick items, List<Map<String, Object>> list) {
        this.mContext = context;
        this.mList = list;
        this.items = items;
        mInflater = LayoutInflater.from(context);
        fament = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fament1 = new SimpleDateFormat("yyyy-MM-dd");
        fament3 = new SimpleDateFormat("HH:mm");
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows nothing instead of failing before setList
        // is called.
        if (mList == null || mList.size() == 0) {
            return 0;
        } else {
            return mList.size();
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    /**
     * 获取View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        Hondler hondler = null;
        View view = null;
        // A new row view is inflated and its children cached in a Hondler only when no recycled
        // view is offered; otherwise the cached holder is reused.
        if (convertView == null) {
            hondler = new Hondler();
            view = mInflater.inflate(R.layout.bao_jing_chirld_lst_adapter, null);
            hondler.time = view.findViewById(R.id.time);
            hondler.shebei = view.findViewById(R.id.shebei);
            hondler.iv_1 = view.findViewById(R.id.iv_1);
            hondler.tv_error = view.findViewById(R.id.tv_error);
            hondler.iv_state = view.findViewById(R.id.iv_state);
            view.setTag(hondler);
        } else {
            view = convertView;
            hondler = (Hondler) convertView.getTag();
        }

        //直接取模
        switch (position % 4) {
            // The timeline image cycles through four drawables by row index; for example, position
            // 5 gives 5 % 4 = 1 and uses the second drawable.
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

        Map<String, Object> objectMap = mList.get(position);
        hondler.shebei.setText("" + objectMap.get("code_num"));
        String content = "" + objectMap.get("content");
        hondler.tv_error.setText(content);
        String logTime = "" + objectMap.get("log_time");
        // The flag goes through text before parsing, so a missing key ("null") or any value other
        // than "true" counts as not accepted.
        boolean is_jiedan = Boolean.parseBoolean("" + objectMap.get("is_jiedan"));

        if (is_jiedan) {
            hondler.iv_state.setTextColor(mContext.getResources().getColor(R.color.gray_color));
            hondler.iv_state.setText("已接单");
            hondler.iv_state.setBackgroundResource(R.drawable.e3_content);
            hondler.iv_state.setClickable(false);

        } else {
            hondler.iv_state.setTextColor(mContext.getResources().getColor(R.color.white_color));
            hondler.iv_state.setText("接单");
            hondler.iv_state.setBackgroundResource(R.drawable.cheng_shape);
            hondler.iv_state.setClickable(true);
        }


        // The click target follows log_time rather than is_jiedan: only rows with a blank log time
        // call OnItemClicked with their own position.
        if (ObjectUtil.isBlank(logTime)) {
            hondler.time.setVisibility(View.INVISIBLE);
            hondler.iv_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    items.OnItemClicked(position);
                }
            });
        } else {
            hondler.time.setVisibility(View.VISIBLE);
            try {
                // The stored time must match the full date-time pattern; a value that fails to
                // parse hides the time field instead of showing partial text.
                Date parse = fament.parse(logTime);
                String timeFormater = fament3.format(parse);
                hondler.time.setText(timeFormater);
            } catch (ParseException e) {
                e.printStackTrace();
                hondler.time.setVisibility(View.INVISIBLE);
            }
            // An empty listener replaces any listener left from the row this recycled view showed
            // before, so an accepted row cannot trigger a click.
            hondler.iv_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        return view;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the change to
     * show.
     */
    public void setList(ArrayList<Map<String, Object>> list) {
        this.mList = list;
    }

    /**
     * Holds the row's child views so a recycled row skips repeated findViewById lookups.
     */
    public class Hondler {
        public TextView time, shebei, tv_error;
        public ImageView iv_1;
        public Button iv_state;
    }

    /**
     * The constructor takes BaoJingChirldAdapter.IOnItemClick as its callback type, not this
     * interface.
     */
    public interface IOnItemClick {
        void OnItemClicked(int position);
    }
}
