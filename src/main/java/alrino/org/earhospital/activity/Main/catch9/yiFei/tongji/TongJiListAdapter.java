/*
 * Adapter that shows office groups and their record rows in an ExpandableListView. It reads two
 * index-aligned lists by reference: group i takes its title from listItemsGroup and its rows from
 * listItems.get(i). Each row is a map whose typeName, weight and num values are shown as text.
 * Child rows reuse a ViewHolder stored as the view's tag, while group views are reused but looked
 * up again on every bind.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.tongji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.util.List;
import java.util.Map;

public class TongJiListAdapter extends BaseExpandableListAdapter {
    /**
     * Kept by reference, so changes to the caller's lists appear after notifyDataSetChanged.
     */
    private List<List<Map<String, Object>>> listItems;
    private List<String> listItemsGroup;
    private final LayoutInflater listContainer;
    private final Context context;

    public TongJiListAdapter(Context context, List<List<Map<String, Object>>> listItems, List<String> listItemsGroup) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.listItemsGroup = listItemsGroup;
    }

    /**
     * Holder stored as the row's tag so that recycled child rows skip the findViewById calls.
     */
    public final class ListItemView {
        public TextView tv_number;
        public TextView tv_type;
        public TextView tv_weight;
        public ImageView iv_line;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listItems.get(groupPosition).get(childPosition);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ListItemView listItemView;
        if (convertView == null) {
            listItemView = new ListItemView();// 获取list_item布局文件的视图
            convertView = listContainer.inflate(R.layout.tongji_adapter, null);
            listItemView.tv_type = convertView.findViewById(R.id.tv_type);
            listItemView.tv_weight = convertView.findViewById(R.id.tv_weight);
            listItemView.tv_number = convertView.findViewById(R.id.tv_number);
            listItemView.iv_line = convertView.findViewById(R.id.iv_line);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        Map<String,Object> stringObjectMap = listItems.get(groupPosition).get(childPosition);
        // Values are joined to an empty string, so a missing key shows the text null instead of
        // throwing.
        listItemView.tv_weight.setText("" + stringObjectMap.get("weight"));
        listItemView.tv_number.setText("" + stringObjectMap.get("num"));
        listItemView.tv_type.setText(""+stringObjectMap.get("typeName"));
        // The divider's layout params are changed in place on every bind, so each branch below
        // must set its own margins for recycled rows.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listItemView.iv_line.getLayoutParams();
        params.setMargins(0,0,0,0);
        // The last row of a group gets a full-width darker line that marks the end of the group;
        // other rows get a lighter line inset by 24 pixels on each side.
        if (childPosition == listItems.get(groupPosition).size() - 1){
            params.setMargins(0,0,0,0);
            listItemView.iv_line.setBackgroundColor(Color.parseColor("#bebebe"));

        }else {
            params.setMargins(24,0,24,0);
            listItemView.iv_line.setBackgroundColor(Color.parseColor("#e3e3e3"));
        }
        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions and hasStableIds returns false, so ids carry no row identity across
        // data changes.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listItemsGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listItemsGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Expanded groups show the up icon and their line; collapsed groups show the other icon and
     * hide the line. A lookup failure is printed, and the layout is returned as it is.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        View layout = null;

        if (convertView == null) {
            layout = listContainer.inflate(R.layout.bd_listitem_groupheader_1, null);
        } else {
            layout = convertView;
        }
        try {
            TextView textView = (TextView) layout.findViewById(R.id.textsaishi);
            ImageView iv_line = layout.findViewById(R.id.iv_line);
            ImageView iv_up_dawn = layout.findViewById(R.id.iv_up_dawn);

            if (isExpanded){
                iv_up_dawn.setBackgroundResource(R.mipmap.up);
                iv_line.setVisibility(View.VISIBLE);
            }else {
                iv_up_dawn.setBackgroundResource(R.mipmap.dang);
                iv_line.setVisibility(View.GONE);
            }
            textView.setText(listItemsGroup.get(groupPosition).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are display-only, so child taps are not selectable.
        return false;
    }

}
