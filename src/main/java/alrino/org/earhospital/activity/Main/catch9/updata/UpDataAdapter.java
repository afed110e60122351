/*
 * Renders the pending upload entries as list rows for UpDataActivity, keeping a view holder in
 * each row's tag. Each row shows the title, the record time as a date, and a status area chosen
 * from the entry's state code.
 */
package alrino.org.earhospital.activity.Main.catch9.updata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.util.UpData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UpDataAdapter extends BaseAdapter {
    private List<UpData> mList;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private IUpData iUpData;

    interface IUpData {
        void AdapterUpData(int index);
    }

    /**
     * The list is kept by reference, so the activity's edits to mList show after
     * notifyDataSetChanged without a new adapter.
     */
    public UpDataAdapter(Context context, List<UpData> list, IUpData iUpData) {
        mContext = context;
        mList = list;
        this.iUpData = iUpData;
        mInflater = LayoutInflater.from(mContext);
        fament = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fament1 = new SimpleDateFormat("yyyy-MM-dd");
        fament3 = new SimpleDateFormat("HH:mm");
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null || mList.size() == 0 ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    private final SimpleDateFormat fament;
    private final SimpleDateFormat fament1;
    private final SimpleDateFormat fament3;


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are reused: a recycled view brings its holder back from the tag, so findViewById
        // runs only on first inflation.
        Hondler hondler = null;
        View inflate = null;
        if (view == null) {
            hondler = new Hondler();
            inflate = mInflater.inflate(R.layout.up_data_adapter, null);
            hondler.tv_title = (TextView) inflate.findViewById(R.id.tv_title);
            hondler.tv_time = (TextView) inflate.findViewById(R.id.tv_time);
            hondler.btn_re_up_data = (TextView) inflate.findViewById(R.id.btn_re_up_data);
            hondler.tv_state = (TextView) inflate.findViewById(R.id.tv_state);
            inflate.setTag(hondler);
        } else {
            inflate = view;
            hondler = (Hondler) view.getTag();
        }

        hondler.tv_title.setText(mList.get(i).getTitle());
        String updataTime = mList.get(i).getUpdataTime();

        // The time string is parsed as epoch milliseconds, and a non-numeric value throws
        // NumberFormatException out of getView; only the date part is shown.
        Date date = new Date(Long.parseLong(updataTime));

        String startTime = fament1.format(date);

        hondler.tv_time.setText(startTime);
        String state = mList.get(i).getState();
        // State "0" shows nothing, "2" the uploading label, "4" the waiting label, and any other
        // code, such as "3" for a failure, shows the re-upload control.
        if ("0".equals(state)) {

            hondler.btn_re_up_data.setVisibility(View.GONE);
            hondler.tv_state.setVisibility(View.GONE);
        } else if ("2".equals(state)) {
            hondler.btn_re_up_data.setVisibility(View.GONE);

            hondler.tv_state.setVisibility(View.VISIBLE);
            hondler.tv_state.setText("上传中...");
        } else if ("4".equals(state)) {
            hondler.btn_re_up_data.setVisibility(View.GONE);
            hondler.tv_state.setVisibility(View.VISIBLE);
            hondler.tv_state.setText("等待中...");
        } else {

            hondler.btn_re_up_data.setVisibility(View.VISIBLE);
            hondler.tv_state.setVisibility(View.GONE);
        }

        return inflate;
    }

    class Hondler {
        public TextView tv_title;
        public TextView tv_time;
        public TextView btn_re_up_data;
        public TextView tv_state;
    }

    private void upData(int index) {
        iUpData.AdapterUpData(index);
    }

    /**
     * Swaps the backing list; the caller still has to call notifyDataSetChanged, as the activity
     * does after each call.
     */
    public void setList(ArrayList<UpData> list) {
        mList = list;
    }
}
