/*
 * Turns a list of string-keyed maps into rows that show a title, content text, a time label and a
 * tappable picture. The list comes in at construction or through setList. For each position,
 * getView reads "image", "title", "content", "update_date" and "state" from the map. Rows are
 * recycled through a Honder holder kept in the row view's tag. Any failure while filling a row is
 * caught and reported with a toast, so one bad row does not stop the list.
 */
package alrino.org.earhospital.activity.Main.catch9.yijian;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivityTwo;
import alrino.org.earhospital.parentView.AdapterListView;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class YiJianAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;

    private final String url;
    private final String imageUrl;
    private LayoutInflater inflater;
    private Context context;
    protected int idInt;
    private String sPlayName;
    private final SimpleDateFormat formater;

    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }

    public YiJianAdapter(Context context, List<Map<String, Object>> list) {
        this.list = list;

        this.context = context;
        inflater = LayoutInflater.from(context);
        formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Common common = new Common();
        // Both base addresses come from Common. imageUrl is the prefix that is later joined with
        // each row's "image" value.
        url = common.getRequstUrl();
        imageUrl = common.getImageRequstUrl();

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data has arrived.
        return list == null || list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row map, so callers must read row data from
        // their own copy of the list.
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
        // A new row inflates the layout once and caches its four views in a Honder stored as the
        // tag. A recycled row takes that tag back, so findViewById runs only when a row is first
        // created.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.jie_jue_adapter, null);
            honder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            honder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            honder.iv_tu = (SimpleDraweeView) convertView.findViewById(R.id.iv_tu);
            honder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(honder);
        } else {
            honder = (Honder) convertView.getTag();
        }
        // While an AdapterListView is measuring, the row is returned without binding data, so
        // measuring uses only the inflated layout.
        if (parent instanceof AdapterListView) {
            if (((AdapterListView) parent).isOnMeasure) {
                return convertView;
            }
        }

        try {
            // Concatenating with "" turns the map value into its text form before the blank check,
            // so a value that is not a string is tested by that text.
            if (ObjectUtil.isBlank("" + list.get(position).get("image"))) {
                honder.iv_tu.setImageResource(R.drawable.no_image);
                // The empty listener replaces any listener left over on a recycled row, so tapping
                // the placeholder image does nothing.
                honder.iv_tu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else {
                // The stored path is appended to the image base: an "image" of "a/b.jpg" loads
                // imageUrl followed by "a/b.jpg". The local is final so the click listener can
                // capture it.
                final String url = imageUrl + list.get(position).get("image");
                honder.iv_tu.setImageURI(url);
                honder.iv_tu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the viewer on this single picture, at index 0, with deleting
                        // turned off.
                        Intent intent = new Intent(context,
                                PictureDisplayActivityTwo.class);
                        intent.putExtra("img_url", url);
                        intent.putExtra("index",0);
                        intent.putExtra("isCanDelete",false);
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(url);
                        context.startActivity(intent);
                    }
                });
            }
            honder.tv_content.setText(list.get(position).get("content") + "");

            honder.tv_title.setText(list.get(position).get("title") + "");


            // The cast needs a Long in the map. Any other type throws here and ends in the catch
            // below, which shows the toast and leaves the time text as it was.
            long lcc = ((long) list.get(position).get("update_date"));
            Date dates = new java.util.Date(lcc);
            String sdate = formater.format(dates);
            long lct = ((long) list.get(position).get("update_date"));
            Date datet = new java.util.Date(lct);
            String sdatet = formater.format(datet);
            // equals matches only the String "0", so a numeric state value takes the second label.
            // Both labels show text formatted from update_date.
            if ("0".equals(list.get(position).get("state"))) {
                honder.tv_time.setText("反馈时间：" + sdate);
            } else {
                honder.tv_time.setText("解决时间：" + sdatet);
            }

        } catch (Exception e) {
            Toast.makeText(context, "您的请求有误，请重试！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds one row's views. It is created in getView and kept as the row view's tag.
     */
    public class Honder {

        public TextView tv_title;
        public TextView tv_content;
        public TextView tv_time;
        public SimpleDraweeView iv_tu;
    }
}
