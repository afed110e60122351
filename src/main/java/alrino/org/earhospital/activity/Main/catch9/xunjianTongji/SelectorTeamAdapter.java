/*
 * Backs a two-level expandable list in which one group or one child can be marked at a time.
 * Groups are string maps with "name" and "isSelector" set to "true" or "false". Children are
 * object maps whose "isSelector" holds a Boolean. Tapping a group's or a child's select icon
 * clears the flag on every group and child, sets it on the tapped one and redraws. Callers read
 * the outcome back through getList and getGroupList, which return the same lists the adapter
 * changes.
 */
package alrino.org.earhospital.activity.Main.catch9.xunjianTongji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import alrino.org.earhospital.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class SelectorTeamAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater listContainer; // 视图容器
    private final SimpleDateFormat formate;
    /**
     * Index i here must hold the children of group i in listItemsGroup, because the clear loops
     * index both lists with the same i.
     */
    private List<List<Map<String, Object>>> listItems; // 组列表对应的子列表
    private int currentSelection;
    private List<Map<String, String>> listItemsGroup;
    private int[] selectIndex = new int[2];

    @SuppressLint("SimpleDateFormat")
    public SelectorTeamAdapter(Context context, List<List<Map<String, Object>>> listItems, List<Map<String, String>> listItemsGroup) {
        this.context = context;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        formate = new SimpleDateFormat("HH:mm:ss");

        this.listItems = listItems;
        this.listItemsGroup = listItemsGroup;
    }

    /**
     * Only swaps the references; the list redraws once notifyDataSetChanged is called.
     */
    public void setData(List<List<Map<String, Object>>> listItems, List<Map<String, String>> listItemsGroup) {
        this.listItems = listItems;
        this.listItemsGroup = listItemsGroup;
    }

    @Override
    public int getGroupCount() {

        return listItemsGroup.size();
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
    public Object getChild(int groupPosition, int childPosition) {
        return listItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // For example, group 2, child 3 gives id 23.
        return (groupPosition * 10 + childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String type = listItemsGroup.get(groupPosition).get("name");
        // A fresh row is inflated on every call, and convertView is not reused.
        convertView = listContainer.inflate(R.layout.select_team_adapter,
                null);
        try {
            final TextView txt_title = convertView
                    .findViewById(R.id.tv_title);
            txt_title.setText(type);
            ImageView ivCheckGroup = convertView
                    .findViewById(R.id.iv_check);
            ImageView iv_select = convertView.findViewById(R.id.iv_select);
            String select = listItemsGroup.get(groupPosition).get("isSelector");
            if ("true".equals(select)) {
                iv_select.setImageResource(R.drawable.blue_xuanzhong);
            } else {
                iv_select.setImageResource(R.drawable.blue_weixuanzhong);
            }
            // Gives single selection across the whole tree: every group and child is cleared
            // before this group is set to "true".
            iv_select.setOnClickListener(v -> {
                // 取消所有组和子项的选中状态
                for (int i = 0; i < listItems.size(); i++) { // 组
                    listItemsGroup.get(i).put("isSelector", "false");
                    if (listItems.get(i).size() > 0) {
                        for (int j = 0; j < listItems.get(i).size(); j++) { // 子项
                            listItems.get(i).get(j).put("isSelector", false);
                        }
                    }
                }
                listItemsGroup.get(groupPosition).put("isSelector", "true");
                notifyDataSetChanged();
            });
            // Expanded groups get a blue title and a down arrow; collapsed groups get a grey title
            // and an up arrow.
            if (isExpanded) {
                txt_title.setTextColor(Color.parseColor("#329CFF"));
                ivCheckGroup.setBackgroundResource(R.drawable.sanjiao_down);
            } else {
                txt_title.setTextColor(Color.parseColor("#666666"));
                ivCheckGroup.setBackgroundResource(R.drawable.sanjiao_up);
            }
        } catch (Exception E) {
            // Any failure while binding the row shows a retry toast, and the row is still
            // returned.
            Toast.makeText(context, "您的请求有误，请重试！", Toast.LENGTH_SHORT).show();
            E.printStackTrace();
        }
        return convertView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ListItemView listItemView = new ListItemView();
        convertView = listContainer.inflate(R.layout.select_team_item, null);
        listItemView.tv_title = convertView.findViewById(R.id.tv_title);
        listItemView.iv_line = convertView.findViewById(R.id.iv_line);
        listItemView.iv_check =convertView.findViewById(R.id.iv_check);

        Map<String, Object> map = listItems.get(groupPosition).get(childPosition);
        listItemView.iv_check.setVisibility(View.VISIBLE);
        listItemView.tv_title.setText(map.get("name") + "");
        // The unboxing cast needs a non-null Boolean under "isSelector" in every child map.
        if ((boolean) map.get("isSelector")) {
            listItemView.iv_check.setImageResource(R.drawable.blue_xuanzhong);
        } else {
            listItemView.iv_check.setImageResource(R.drawable.blue_weixuanzhong);
        }
        // Same clear-then-set rule as the group icon, so picking a child also clears any selected
        // group.
        listItemView.iv_check.setOnClickListener(v -> {
            // 取消所有组和子项的选中状态
            for (int i = 0; i < listItems.size(); i++) { // 组
                listItemsGroup.get(i).put("isSelector", "false");
                if (listItems.get(i).size() > 0) {
                    for (int j = 0; j < listItems.get(i).size(); j++) { // 子项
                        listItems.get(i).get(j).put("isSelector", false);
                    }
                }
            }
            listItems.get(groupPosition).get(childPosition).put("isSelector", true);
            notifyDataSetChanged();
        });
        return convertView;

    }

    /**
     * Returns the live lists, so they reflect the selection made through the click listeners.
     */
    public List<List<Map<String, Object>>> getList() {
        return listItems;
    }

    public List<Map<String, String>> getGroupList() {
        return listItemsGroup;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children never take item clicks; the only way to select them is the iv_check listener.
        return false;
    }

    public final class ListItemView { // 自定义控件集合
        public TextView tv_title;
        public ImageView iv_line;
        public ImageView iv_check;
    }

}
