/*
 * Binds a list of repair orders to ListView rows. Each order is a map with string keys, and each
 * row shows a report side (number, reporter, description, time, photos) and a repair side
 * (repairer, fault analysis, time, photos). getView reuses a Hondler of cached views for each row
 * and fills in text, a status label and visibility from the map. It hands the two photo grids to
 * setBaoXiu and setLocation. Taps on the detail toggles and the one-key button go back to the
 * IAdapterClick given at construction, while a tap on a photo opens PictureDisplayActivityTwo
 * directly; the adapter only reads each row's "isOpen" flag and never sets it.
 */
package alrino.org.earhospital.activity.Main.shortWork;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivityTwo;
import alrino.org.earhospital.adapter.ImageDataAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration3;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.IAdapterClick;
import alrino.org.earhospital.util.ObjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyBaoXiuAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Backing rows. When this is null, getCount reports zero; getItem and getView index it without
     * a null check.
     */
    private List<Map<String,Object>> mList;
    private final Context mContext;
    /**
     * Receives row clicks: the boolean is true for either detail toggle and false for the one-key
     * button.
     */
    private IAdapterClick mItem;
    /**
     * Prefix read once in the constructor and put in front of every image name taken from
     * "report_img" and "repair_img".
     */
    private final String imageURL;


    public MyBaoXiuAdapter(Context context, IAdapterClick item, List<Map<String,Object>> list){
        mContext = context;
        mList = list;
        mItem = item;
        mInflater = LayoutInflater.from(context);
        imageURL = new Common().getImageRequstUrl();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so an id points to a different order after setList changes
        // the data.
        return position;
    }

    @SuppressLint({"SetTextI18n", "WrongConstant"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Hondler hondler;
        // All child views are inflated and looked up only for a fresh row. A recycled convertView
        // already carries its Hondler as its tag, so the code below must reset every view state it
        // changes.
        if (convertView == null){
            hondler = new Hondler();
            convertView = mInflater.inflate(R.layout.my_bao_xiu_adapter, null);
            hondler.tv_bianhao = convertView.findViewById(R.id.tv_bianhao);
            hondler.tv_name = convertView.findViewById(R.id.tv_name);
            hondler.tv_content = convertView.findViewById(R.id.tv_content);
            hondler.tv_weixiu_phone = convertView.findViewById(R.id.tv_weixiu_phone);//维修人电话
            hondler.tv_baoxiu_phone = convertView.findViewById(R.id.tv_baoxiu_phone);//报修人电话
            hondler.tv_time = convertView.findViewById(R.id.tv_time);//时间
            hondler.tv_state = convertView.findViewById(R.id.tv_state);
            hondler.btn_yijian = convertView.findViewById(R.id.btn_yijian);
            hondler.set_detail = convertView.findViewById(R.id.set_detail);
            hondler.baoxiu_menuRecyclerView = convertView.findViewById(R.id.baoxiu_menuRecyclerView);
            hondler.ll_baoxiu_image = convertView.findViewById(R.id.ll_baoxiu_image);
            hondler.ll_detail2 = convertView.findViewById(R.id.ll_detail2);
            hondler.set_location_detail = convertView.findViewById(R.id.set_location_detail);
            hondler.tv_baoxiu_images = convertView.findViewById(R.id.tv_baoxiu_images);
            hondler.tv_location_images = convertView.findViewById(R.id.tv_location_images);
            hondler.tv_wu2 = convertView.findViewById(R.id.tv_wu2);
            hondler.tv_wu = convertView.findViewById(R.id.tv_wu);
            hondler.tv_locattion_name = convertView.findViewById(R.id.tv_locattion_name);
            hondler.tv_location_content = convertView.findViewById(R.id.tv_location_content);

            hondler.location_menuRecyclerView = convertView.findViewById(R.id.location_menuRecyclerView);

            hondler.tv_location_time = convertView.findViewById(R.id.tv_location_time);
            convertView.setTag(hondler);
        }else {
            hondler = (Hondler) convertView.getTag();
        }

        // "static" must hold an Integer, which is unboxed directly; only the value 1 shows the
        // one-key button.
        int statics = (Integer) mList.get(position).get("static");
        if (statics == 1){
            hondler.btn_yijian.setVisibility(View.VISIBLE);
        }else {
            hondler.btn_yijian.setVisibility(View.GONE);
        }

        // "isOpen" must hold a Boolean. True reveals the report photo grid, its label row and the
        // repair detail block.
        if ((Boolean) mList.get(position).get("isOpen")){
            hondler.baoxiu_menuRecyclerView.setVisibility(View.VISIBLE);
            hondler.ll_baoxiu_image.setVisibility(View.VISIBLE);
            hondler.ll_detail2.setVisibility(View.VISIBLE);
        }else {
            hondler.baoxiu_menuRecyclerView.setVisibility(View.GONE);
            hondler.ll_baoxiu_image.setVisibility(View.GONE);
            hondler.ll_detail2.setVisibility(View.GONE);
        }

        // When a row is expanded, the report-side toggle is made INVISIBLE rather than GONE so it
        // keeps its space, and the repair-side toggle shows the close text. Collapsed rows show
        // the view-details text on both toggles.
        if ((Boolean) mList.get(position).get("isOpen")){
            hondler.set_location_detail.setText("关闭详情");
            hondler.set_detail.setText("关闭详情");
            hondler.set_detail.setVisibility(View.INVISIBLE);
        }else {
            hondler.set_location_detail.setText("查看详情");
            hondler.set_detail.setText("查看详情");
            hondler.set_detail.setVisibility(View.VISIBLE);
        }
        // setBaoXiu runs after the isOpen block and sets the report grid's visibility again from
        // whether "report_img" is blank, so that later setting is the one that stays.
        setBaoXiu(hondler,position);
        setLocation(hondler,position);
        // Listeners are set on every bind so the captured position matches the row now shown in a
        // recycled view. Both detail toggles report true.
        hondler.set_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItem.onItemClick(position,true);
            }
        });
        hondler.set_location_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItem.onItemClick(position,true);
            }
        });

        hondler.btn_yijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItem.onItemClick(position,false);
            }
        });

        // The status code is compared as text, so an Integer 1 and a String "1" both map to the
        // in-repair label. A code outside 0–10 leaves the label empty.
        String check_state = mList.get(position).get("check_state") + "";
        String tv_state = "";
        switch (check_state) {
            case "0":
                tv_state = "未处理";
                break;

            case "10":
                tv_state = "已退单，待分配";
                break;

            case "1":
                tv_state = "维修中";
                break;
            case "2":
                tv_state = "维修完成";
                break;
            case "3":
                tv_state = "已验收";
                break;
            case "4":
                tv_state = "验收未通过";
                break;
            case "5":
                tv_state = "已忽略";
                break;
            case "6":
                tv_state = "未完成,待分配";
                break;
            case "7":
                tv_state = "已反馈";
                break;
            case "8":
                tv_state = "未分配";
                break;

            case "9":
                tv_state = "已分配";
                break;
        }
        hondler.tv_state.setText(tv_state);

        String content = mList.get(position).get("content") + "";
        // A blank description, fault analysis or order number is shown as the "none" placeholder
        // text.
        if (ObjectUtil.isBlank(content)){
            content = "无";
        }
        hondler.tv_content.setText(content);

        String fault_analysis = mList.get(position).get("fault_analysis") + "";
        if (ObjectUtil.isBlank(fault_analysis)){
            fault_analysis = "无";
        }
        hondler.tv_location_content.setText(fault_analysis);

        String reportTel = mList.get(position).get("reportTel") + "";

        String repair_no = mList.get(position).get("repair_no") + "";
        if (ObjectUtil.isBlank(repair_no)){
            repair_no = "无";
        }
        hondler.tv_bianhao.setText(repair_no); //编号
        hondler.tv_name.setText(mList.get(position).get("report_man") + ""); //报修
        hondler.tv_locattion_name.setText(mList.get(position).get("repair_man") + "");//维修
        String report_time = mList.get(position).get("report_time") + "";//报修时间
        // Keeps only the first 10 characters, so a value shaped like yyyy-MM-dd HH:mm:ss shows as
        // yyyy-MM-dd. Shorter or blank values pass through unchanged.
        if (!ObjectUtil.isBlank(report_time)) {
            if (report_time.length()>10){
                report_time = report_time.substring(0,10);
            }
        }
        hondler.tv_time.setText(report_time);

        String repair_time = mList.get(position).get("repair_time") + ""; //维修时间
        // Trimmed to 10 characters in the same way as the report time.
        if (!ObjectUtil.isBlank(repair_time)) {
            if (repair_time.length()>10){
                repair_time = repair_time.substring(0,10);
            }
        }
        hondler.tv_location_time.setText(repair_time);

        return convertView;
    }

    @SuppressLint("WrongConstant")
    private void setLocation(Hondler hondler, int position) {
        // A new layout manager and adapter are attached on each bind, replacing whatever a
        // recycled row still holds.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);  //设置为垂直布局，这也是默认的
        hondler.location_menuRecyclerView.setLayoutManager(layoutManager);
        // 复用的列表项只添加一次分隔装饰
        if (hondler.location_menuRecyclerView.getItemDecorationCount() == 0) {
            hondler.location_menuRecyclerView.addItemDecoration(new MyItemDecoration3());
        }
        String repair_img = mList.get(position).get("repair_img") + "";
        // A blank "repair_img" hides the grid and shows the tv_wu2 placeholder instead.
        if (ObjectUtil.isBlank(repair_img)){
            hondler.location_menuRecyclerView.setVisibility(View.GONE);
            hondler.tv_wu2.setVisibility(View.VISIBLE);
        }else {
            hondler.tv_wu2.setVisibility(View.GONE);
            hondler.location_menuRecyclerView.setVisibility(View.VISIBLE);
        }
        // For example, "a.jpg,b.jpg" gives imageURL + "a.jpg" and imageURL + "b.jpg". An empty
        // string still splits into one element, so the list is built even while the grid is
        // hidden.
        String[] split = repair_img.split(",");
        List<String> baoxiuList = new ArrayList<>();
        for (String s : split) {
            baoxiuList.add(imageURL + s);
        }


        final ImageDataAdapter images = new ImageDataAdapter(baoxiuList);

        hondler.location_menuRecyclerView.setAdapter(images);  //给网格布局绑定的适配器
        images.setOnItemClickListener(new ImageDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos) {
                // The viewer receives the tapped entry as a file Uri string under "img_url", its
                // index, deletion turned off, and a copy of the whole list under "uris".
                String s = baoxiuList.get(pos);
                Uri uri = Uri.fromFile(new File(s));
                Intent intent = new Intent(mContext, PictureDisplayActivityTwo.class);
                intent.putExtra("img_url", uri + "");
                intent.putExtra("index", pos);
                intent.putExtra("isCanDelete", false);
                try {
                    intent.putStringArrayListExtra("uris", new ArrayList<String>(baoxiuList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mContext.startActivity(intent);
            }

            @Override
            public void onLongClick(int position) {
            }
        });

    }

    @SuppressLint("WrongConstant")
    private void setBaoXiu(Hondler hondler, int position){
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);  //设置为垂直布局，这也是默认的
        hondler.baoxiu_menuRecyclerView.setLayoutManager(layoutManager);
        // 复用的列表项只添加一次分隔装饰
        if (hondler.baoxiu_menuRecyclerView.getItemDecorationCount() == 0) {
            hondler.baoxiu_menuRecyclerView.addItemDecoration(new MyItemDecoration3());
        }
        String report_img = mList.get(position).get("report_img") + "";
        if (ObjectUtil.isBlank(report_img)){
            hondler.baoxiu_menuRecyclerView.setVisibility(View.GONE);
            hondler.tv_wu.setVisibility(View.VISIBLE);
        }else {
            hondler.tv_wu.setVisibility(View.GONE);
            hondler.baoxiu_menuRecyclerView.setVisibility(View.VISIBLE);
        }
        String[] split = report_img.split(",");
        List<String>  baoxiuList = new ArrayList<>();
        for (String s : split) {
            baoxiuList.add(imageURL + s);
        }

        final ImageDataAdapter images = new ImageDataAdapter(baoxiuList);
        hondler.baoxiu_menuRecyclerView.setAdapter(images);
        /**
         * 列表图片点击
         */
        images.setOnItemClickListener(new ImageDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos) {
                String s = baoxiuList.get(pos);
                Uri uri = Uri.fromFile(new File(s));
                Intent intent = new Intent(mContext, PictureDisplayActivityTwo.class);
                intent.putExtra("img_url", uri + "");
                intent.putExtra("index", pos);
                intent.putExtra("isCanDelete", false);
                try {
                    intent.putStringArrayListExtra("uris", new ArrayList<String>(baoxiuList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mContext.startActivity(intent);
            }

            /**
             * 长按
             */
            @Override
            public void onLongClick(int position) {
            }
        });

    }

    /**
     * View references found once per inflated row and kept as the row's tag, so getView skips
     * repeated findViewById calls.
     */
    public class  Hondler{
        public TextView tv_bianhao; //工单编号
        public TextView tv_name; //报修人
        public TextView tv_content; //问题描述
        public TextView tv_state; //状态
        public TextView tv_weixiu_phone; //维修人电话
        public TextView tv_baoxiu_phone; //报修人电话
        public TextView tv_locattion_name; //维修人
        public TextView tv_location_content; //维修描述
        public TextView tv_location_state;
        public TextView tv_time; //报修时间
        public TextView tv_location_time; //维修时间
        public TextView set_detail; //详情
        public TextView set_location_detail; //维修详情
        public ImageButton btn_yijian; //报修一键
        public TextView tv_baoxiu_images;  //报修图片
        public TextView tv_location_images;  //维修图片
        public TextView tv_wu2;
        public TextView tv_wu;
        public View ll_baoxiu_image;
        public LinearLayout ll_detail2;
        public RecyclerView baoxiu_menuRecyclerView;
        public RecyclerView location_menuRecyclerView; //维修图片列表
    }

    /**
     * Swaps the backing list without notifying; the ListView shows the new data only after the
     * caller calls notifyDataSetChanged.
     */
    public void setList(List<Map<String, Object>> list){
        mList = list;
    }
}
