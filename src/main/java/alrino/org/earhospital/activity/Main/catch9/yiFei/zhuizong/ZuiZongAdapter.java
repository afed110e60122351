/*
 * Draws one expandable row per weighing entry from the list of maps given to its constructor. The
 * detail screen appends to that same list. getView reuses a view holder and labels the row by its
 * handling stage. It shows the weigher, date, lost-or-normal state and weight. When either header
 * control is clicked, it flips the isExtent flag in the shared map and redraws. In the expanded
 * area, the comma-separated image names are prefixed with the image base URL and shown in a
 * four-column grid. Tapping an image opens the picture viewer on the full set.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.zhuizong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivityTwo;
import alrino.org.earhospital.adapter.ImageDataAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration3;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ZuiZongAdapter extends BaseAdapter {
    private final LayoutInflater infalter;
    private final Context context;
    /**
     * Set through setList and returned by getList. getCount, getItem and getView all read mList
     * instead.
     */
    private List<Map<String, Object>> list;
    private final List<Map<String, Object>> mList;
    /**
     * Base URL read once at construction and prefixed to every image name.
     */
    private final String imageUrl;
    /**
     * Holds only the image adapter of the most recently bound row. Each row's grid keeps its own
     * adapter through setAdapter.
     */
    private ImageDataAdapter baseDataAdapter;


    public ZuiZongAdapter(Context context, List<Map<String, Object>> mList) {
        this.context = context;

        this.mList = mList;

        infalter = LayoutInflater.from(context);

        imageUrl = new Common().getImageRequstUrl();
    }

    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }

    public List<Map<String, Object>> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id.
        return i;
    }

    @SuppressLint({"SetTextI18n", "WrongConstant"})
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        Hodler hodler = null;
        // A new row view is inflated and its children looked up only once. The holder stored as
        // the tag saves those lookups when ListView hands back a recycled view.
        if (convertView == null) {
            hodler = new Hodler();
            convertView = infalter.inflate(R.layout.zhui_zong_adapter, null);

            hodler.tv_time_1 = (TextView) convertView.findViewById(R.id.tv_time_1);
            hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            hodler.tv_bumen = (TextView) convertView.findViewById(R.id.tv_bumen);
            hodler.tv_bumen_name = (TextView) convertView.findViewById(R.id.tv_bumen_name);

            hodler.tv_leixing = (TextView) convertView.findViewById(R.id.tv_leixing);
            hodler.tv_leixing_no = (TextView) convertView.findViewById(R.id.tv_leixing_no);
            hodler.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
            hodler.tv_weight_no = (TextView) convertView.findViewById(R.id.tv_weight_no);
            hodler.ll_12 = (LinearLayout) convertView.findViewById(R.id.ll_12);


            hodler.tv_images = (TextView) convertView.findViewById(R.id.tv_images);

            hodler.isVisable = (LinearLayout) convertView.findViewById(R.id.isVisable);

            hodler.menuRecyclerView = (RecyclerView) convertView.findViewById(R.id.menuRecyclerView);
            hodler.btnVisableOrGone = (LinearLayout) convertView.findViewById(R.id.btnVisableOrGone);
            hodler.iv_last_tianchong = (ImageView) convertView.findViewById(R.id.iv_last_tianchong);
            hodler.iv_iszhankai = (ImageView) convertView.findViewById(R.id.iv_iszhankai);

            convertView.setTag(hodler);
        } else {
            hodler = (Hodler) convertView.getTag();
        }

        // Reads from the shared list, so any flag change made by the click listeners below shows
        // up on the next bind.
        Map<String, Object> map = mList.get(position);

        String str = "";

        // frequency is read through its string form, so an Integer or numeric text both parse, and
        // non-numeric text throws. Values 1 to 5 pick the stage word. Any other value leaves it
        // empty, so the labels appear with no prefix. For example, frequency 3 gives the stock-in
        // weighing time label.
        int frequency = Integer.parseInt(map.get("frequency") + "");
        switch (frequency) {
            case 1:
                str = "回收";
                break;
            case 2:
                str = "暂存";
                break;
            case 3:
                str = "入库";
                break;
            case 4:
                str = "出库";
                break;
            case 5:
                str = "回收公司";
                break;
        }
        hodler.tv_time_1.setText(str + "称重时间");
        hodler.tv_images.setText(str + "称重图片信息");
        hodler.tv_bumen.setText(str + "称重人");
        hodler.tv_weight.setText(str + "重量（KG）");

        // String concatenation turns a missing value into the text "null" rather than throwing.
        hodler.tv_bumen_name.setText(map.get("signPeoTwo") + "");
        hodler.tv_time.setText(map.get("weightTime") + "");


        // A lose_status of "1" is shown as lost in red. Other values are shown
        // as normal.
        if ("1".equals(map.get("lose_status") + "")) {
            hodler.tv_leixing_no.setText("丢失");
            hodler.tv_leixing_no.setTextColor(context.getResources().getColor(R.color.red_color));
        } else {
            hodler.tv_leixing_no.setText("正常");
            hodler.tv_leixing_no.setTextColor(context.getResources().getColor(R.color.blue_color_2));
        }
        hodler.tv_weight_no.setText(map.get("weight") + "");

        // Only the last row shows the trailing filler image. Because views are recycled, the
        // visibility is set in both directions on every bind.
        int lastPosition = mList.size() - 1;
        if (position == lastPosition) {
            hodler.iv_last_tianchong.setVisibility(View.VISIBLE);
        } else {
            hodler.iv_last_tianchong.setVisibility(View.GONE);
        }

        // The cast expects a Boolean. Rows built by the detail screen start with false.
        if ((Boolean) map.get("isExtent")) {
            hodler.isVisable.setVisibility(View.VISIBLE);
            hodler.iv_iszhankai.setBackgroundResource(R.mipmap.fei_shouqi);
        } else {
            hodler.isVisable.setVisibility(View.GONE);

            hodler.iv_iszhankai.setBackgroundResource(R.mipmap.fei_zhankai);
        }
        // The header area and the toggle button flip the same flag. The change lives in the shared
        // map, so it survives view recycling, and notifyDataSetChanged redraws the row.
        hodler.ll_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((Boolean) mList.get(position).get("isExtent")) {
                    mList.get(position).put("isExtent", false);
                } else {
                    mList.get(position).put("isExtent", true);
                }
                notifyDataSetChanged();
            }
        });
        hodler.btnVisableOrGone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) mList.get(position).get("isExtent")) {
                    mList.get(position).put("isExtent", false);
                } else {
                    mList.get(position).put("isExtent", true);
                }
                notifyDataSetChanged();
            }
        });

        // A new four-column layout manager is set on every bind. The decoration is added only when
        // none exists, because decorations would otherwise pile up on a recycled view.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        hodler.menuRecyclerView.setLayoutManager(gridLayoutManager);
        if (hodler.menuRecyclerView.getItemDecorationCount() == 0) {
            hodler.menuRecyclerView.addItemDecoration(new MyItemDecoration3());
        }
        // Clearing the adapter first keeps a recycled row from showing another row's images when
        // this row has none.
        hodler.menuRecyclerView.setAdapter(null);

        String imgUrl = map.get("imgUrl") + "";
        // Blank image text ends the bind with an empty grid.
        if (ObjectUtil.isBlank(imgUrl)) {
            return convertView;
        }

        // String.split drops trailing empty strings, so "a.jpg,b.jpg," gives two names. A string
        // made only of commas gives length 0, which the next check handles.
        String[] split = imgUrl.split(",");

        if (split.length == 0) {
            return convertView;
        }
        // split is rewritten in place to full URLs. The tap handler below captures the same array,
        // so it sees full URLs too.
        for (int i = 0; i < split.length; i++) {
            split[i] = imageUrl + split[i];
        }
        List<String> strings = new ArrayList<String>(Arrays.asList(split));

        baseDataAdapter = new ImageDataAdapter(strings);
        hodler.menuRecyclerView.setAdapter(baseDataAdapter);

        baseDataAdapter.setOnItemClickListener(new ImageDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position2) {
                // A fresh ArrayList is built on each tap so it can be cast and passed as the
                // "uris" extra.
                List<String> strings = new ArrayList<String>(Arrays.asList(split));

                String s = strings.get(position2);

                Intent intent = new Intent(context, PictureDisplayActivityTwo.class);
                intent.putExtra("img_url", s + "");
                // The viewer gets the tapped URL, its index in the full list, and deletion turned
                // off.
                intent.putExtra("index", position2);
                intent.putExtra("isCanDelete", false);

                try {
                    intent.putStringArrayListExtra("uris", (ArrayList<String>) strings);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                context.startActivity(intent);
            }

            @Override
            public void onLongClick(int position) {
            }
        });

        return convertView;

    }

    /**
     * Caches one row's child views so that a recycled row can be rebound without calling
     * findViewById again.
     */
    class Hodler {
        public TextView tv_time_1;
        public TextView tv_time;
        public TextView tv_bumen;
        public TextView tv_leixing_no;
        public TextView tv_weight_no;
        public TextView tv_bumen_name;
        public TextView tv_leixing;
        public TextView tv_weight;
        public RecyclerView menuRecyclerView;
        public TextView tv_images;
        public LinearLayout isVisable;
        public LinearLayout btnVisableOrGone;
        public ImageView iv_last_tianchong;
        public ImageView iv_iszhankai;
        public LinearLayout ll_12;
    }

}
