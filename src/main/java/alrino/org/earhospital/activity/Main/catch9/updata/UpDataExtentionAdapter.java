/*
 * Feeds an ExpandableListView with update records grouped under string headers. listItemsGroup
 * gives one title per group, and listItems, indexed in parallel, gives each group's UpData
 * entries. Group rows show the title and an arrow matching the expanded state; child rows show the
 * entry's title and its time as HH:mm:ss. setData only replaces both list references and does not
 * notify observers, so the caller triggers the redraw.
 */
package alrino.org.earhospital.activity.Main.catch9.updata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import alrino.org.earhospital.R;
import alrino.org.earhospital.util.UpData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpDataExtentionAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater listContainer;           //视图容器  获得一个LayoutInfalter对象
    /**
     * One formatter is reused for every child row; the HH:mm:ss pattern drops the date, so entries
     * from different days show only their clock time.
     */
    final private SimpleDateFormat formate;
    /**
     * The outer index is the group position and must line up with listItemsGroup, because
     * getGroupCount reads that list while getChildrenCount and getChild index this one.
     */
    private List<List<UpData>> listItems;
    private List<String> listItemsGroup;
    public void setData(List<List<UpData>> listItems,List<String> listItemsGroup){
        this.listItems=listItems;
        this.listItemsGroup=listItemsGroup;
    }
    @SuppressLint("SimpleDateFormat")
    public UpDataExtentionAdapter(Context context, List<List<UpData>>  listItems,List<String> listItemsGroup) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        formate = new SimpleDateFormat("HH:mm:ss");
        this.listItems=listItems;
        this.listItemsGroup=listItemsGroup;
    }
    //组的数目
    @Override
    public int getGroupCount() {
        return listItemsGroup.size();
    }
    //子项list内项的数目
    @Override
    public int getChildrenCount(int groupPosition) {
        return listItems.get(groupPosition).size();
    }

    //组的Object对象
    @Override
    public Object getGroup(int groupPosition) {
        return listItemsGroup.get(groupPosition);
    }

    //子项的Object对象
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listItems.get(groupPosition).get(childPosition);
    }
    //获取组的视图
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A recycled header view is reused as is; only a null convertView costs an inflation.
        if(convertView == null){
            convertView = listContainer.inflate(R.layout.bd_listitem_groupheader, null);
        }
        // Any Exception while binding, such as an out-of-range position or a missing view id, is
        // caught, shown as a short toast and logged, and the header view is still returned.
        try{
            String strGroup = listItemsGroup.get(groupPosition);
            TextView titleBtn = (TextView) convertView.findViewById(R.id.textsaishi);  //取title文字栏备用
            ImageView viewup_dawn = (ImageView) convertView.findViewById(R.id.iv_up_dawn);  //根据booean状态设定右侧图片的方向
            // The arrow drawable follows isExpanded on every bind, so a recycled header never
            // keeps the previous group's direction.
            if(isExpanded)
                viewup_dawn.setBackgroundResource(R.drawable.btn_hemai_up);        //根据booean状态设定右侧图片的方向
            else
                viewup_dawn.setBackgroundResource(R.drawable.btn_hemai_down);      //根据booean状态设定右侧图片的方向
            titleBtn.setText(strGroup);
        }catch (Exception e) {
            Toast.makeText(context, "您的请求有误，请重试！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return convertView;
    }
    //获取每一个子项的view
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ListItemView listItemViewOne = null;
        // View-holder pattern: the first inflation looks up both TextViews once and stores them in
        // the tag, and recycled rows fetch them from the tag instead of searching again.
        if(convertView == null){
            listItemViewOne = new ListItemView();
            //获取布局文件的视图
            convertView = listContainer.inflate(R.layout.up_data_item, null);
            //获取控件对象
            listItemViewOne.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            listItemViewOne.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            //设置控件集到convertView
            convertView.setTag(listItemViewOne);
        }else {
            listItemViewOne = (ListItemView)convertView.getTag();
        }
        // These early returns leave a recycled row showing whatever texts it last held.
        if(null==listItems){
            return convertView;
        }
        if(null==listItems.get(groupPosition).get(childPosition)){
            return convertView;
        }
        UpData entity=listItems.get(groupPosition).get(childPosition);
        // getUpdataTime must be epoch milliseconds as decimal text; for example "60000" is one
        // minute after the epoch, rendered in the device's default time zone.
        String time=formate.format(new Date(Long.parseLong(entity.getUpdataTime())));
        //设置文字
        listItemViewOne.tv_time.setText(time);
        listItemViewOne.tv_title.setText(entity.getTitle());
        return convertView;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids combine both positions; group 2, child 3 gives 2 * 10 + 3 = 23.
        return groupPosition * 10 + childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // With false, the list view does not rely on these ids to keep expansion or selection
        // across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false leaves every child row disabled, so child rows take no clicks.
        return false;
    }
    /**
     * Holder kept in each child row's tag by getChildView.
     */
    public final class ListItemView{                //自定义控件集合
        public TextView tv_time;
        public TextView tv_title;

    }

}
