/*
 * Feeds the two-level roster to an ExpandableListView: group headers come from listItemsGroup and
 * member rows from listItems, matched by index. Each row shows the "name" value of its map and
 * picks the checked or unchecked icon from its "isSelector" flag. Taps on either check icon change
 * nothing here. They are reported through IExtentionAdapterClick with the requested new state, and
 * the listener edits the maps and calls notifyDataSetChanged, which redraws the rows.
 */
package alrino.org.earhospital.activity.Main.catch9.baojing;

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

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class SelectorNameExpandabaleAdapter extends BaseExpandableListAdapter {
    private List<Map<String, Object>> listItemsGroup;
    private List<List<Map<String, Object>>> listItems;
    private Context context;
    private final IExtentionAdapterClick clock;
    private LayoutInflater listContainer;//视图容器
    private final SimpleDateFormat formate;

    /**
     * Replaces both list references without notifying the list; callers must call
     * notifyDataSetChanged afterwards, as onItemClick does.
     */
    public void setData(List<List<Map<String, Object>>> listItems, List<Map<String, Object>> listItemsGroup) {
        this.listItems = listItems;
        this.listItemsGroup = listItemsGroup;
    }

    //自定义接口
    public interface IExtentionAdapterClick {
        /**
         * isSelected is the state the tap asks for, the opposite of the flag shown. When
         * isGroupItemClick is true only groupPosition matters, and chidPosition is passed as 0.
         */
        public void onItemClick(int groupPosition, int chidPosition, boolean isSelected, boolean isGroupItemClick);
    }

    @SuppressLint("SimpleDateFormat")
    public SelectorNameExpandabaleAdapter(Context context, IExtentionAdapterClick clock, List<List<Map<String, Object>>> listItems, List<Map<String, Object>> listItemsGroup) {
        listContainer = LayoutInflater.from(context);//创建视图容器并设置上下文
        formate = new SimpleDateFormat("HH:mm:ss");
        this.context = context;
        this.listItems = listItems;
        this.clock = clock;
        this.listItemsGroup = listItemsGroup;
    }

    @Override
    public int getGroupCount() {
        return listItemsGroup.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Assumes listItems has an entry for every group index, so both lists must stay the same
        // length.
        return listItems.get(i).size();
    }

    @Override
    public Object getGroup(int i) {
        return listItemsGroup.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return listItems.get(i).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Child ids combine positions as group * 10 + child, e.g. group 2, child 4 gives 24;
        // hasStableIds returning false tells the list not to rely on ids across data changes.
        return (i * 10) + i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        // Recycled header views are reused as they are; with no holder tagged, the three child
        // views are looked up again on every bind.
        if (view == null) {
            view = listContainer.inflate(R.layout.selector_groupheader, null);
        }
        try {
            Map<String, Object> push = listItemsGroup.get(groupPosition);
            TextView textsaishi = (TextView) view.findViewById(R.id.textsaishi);
            ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_selector);
            ImageView ivUpDown = (ImageView) view.findViewById(R.id.iv_up_dawn);
            // b is the expanded state supplied by the list and selects the up or down arrow.
            if (b) {
                ivUpDown.setBackgroundResource(R.drawable.btn_hemai_up);
            } else {
                ivUpDown.setBackgroundResource(R.drawable.btn_hemai_down);
            }
            textsaishi.setText(push.get("name") + "");
            // The flag is captured at bind time and the listener asks for its opposite; each
            // change ends in notifyDataSetChanged, which rebinds the header with the new flag.
            final Boolean isSelector = (Boolean) push.get("isSelector");
            if (isSelector) {
                ivCheck.setBackgroundResource(R.drawable.check_selector);
            } else {
                ivCheck.setBackgroundResource(R.drawable.check_no_selector);
            }
            ivCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clock.onItemClick(groupPosition, 0, !isSelector, true);
                }
            });
        } catch (Exception e) {
            Toast.makeText(context, "您的请求有误，请重试！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Holder stored as the tag of each child row, so a recycled row skips findViewById.
     */
    public final class ListItemView {//自定义控件集合
        public TextView tv_title;
        public ImageView iv_selctor;

    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        final ListItemView listItemView;
        if (view == null) {
            listItemView = new ListItemView();
            //获取list_item布局文件的视图
            view = listContainer.inflate(R.layout.selector_name_adapter, null);

            //获取自定义控件
            listItemView.tv_title = (TextView) view.findViewById(R.id.tv_title);
            listItemView.iv_selctor = (ImageView) view.findViewById(R.id.iv_selctor);

            //设置控件集到view
            view.setTag(listItemView);
        } else {
            listItemView = (ListItemView) view.getTag();
        }
        if (listItems == null) {
            return view;
        }
        if (listItems.get(groupPosition).get(childPosition) == null) {
            return view;
        }
        final Map<String, Object> push = listItems.get(groupPosition).get(childPosition);

        //生成内容
        listItemView.tv_title.setText(push.get("name") + "");
        //选中状态
        boolean isSelector = (boolean) push.get("isSelector");
        if (isSelector) {
            listItemView.iv_selctor.setBackgroundResource(R.drawable.check_selector);
        } else {
            listItemView.iv_selctor.setBackgroundResource(R.drawable.check_no_selector);

        }
        listItemView.iv_selctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the header listener, this one reads the flag from the map at tap time and
                // asks for the opposite of the stored state.
                clock.onItemClick(groupPosition, childPosition, !(boolean) push.get("isSelector"), false);
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // The list itself never selects child rows; selection changes arrive only through the
        // check-icon listeners.
        return false;
    }


}
