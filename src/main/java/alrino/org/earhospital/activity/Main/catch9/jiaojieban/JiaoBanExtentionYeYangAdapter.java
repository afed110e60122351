/*
 * Feeds an expandable list where each group header shows a group map's "oname" and each child row
 * shows a person's "uname" with a tap-to-toggle selection icon. Group i's children are
 * listItems.get(i), so the two lists must stay parallel in index and length, and setData replaces
 * both together. Tapping a child's icon flips the "isSelector" Boolean inside the caller's own map
 * and calls notifyDataSetChanged. The choice therefore lives in the shared data, survives redraws,
 * and can be read back through getList.
 */
package alrino.org.earhospital.activity.Main.catch9.jiaojieban;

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

public class JiaoBanExtentionYeYangAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<List<Map<String, Object>>> listItems;
	private List<Map<String, String>> listItemsGroup;
	private LayoutInflater listContainer;
	private int[] selectIndex = new int[2];
	private int currentSelection;
	private final SimpleDateFormat formate;

	/**
	 * 实例化Adapter
	 * 
	 * @param mContext
	 * @param mData5
	 * @param mData4
	 */
	@SuppressLint("SimpleDateFormat")
	public JiaoBanExtentionYeYangAdapter(Context mContext,
			List<List<Map<String, Object>>> mData5,
			List<Map<String, String>> mData4) {
		this.context = mContext;
		listContainer = LayoutInflater.from(mContext); // 创建视图容器并设置上下文
		this.formate = new SimpleDateFormat("HH:mm:ss");
		listItems = mData5;
		listItemsGroup = mData4;
	}

	/**
	 * 刷新数据用的
	 * 
	 * @param mData5
	 * @param mData4
	 */
	public void setData(List<List<Map<String, Object>>> mData5,
			List<Map<String, String>> mData4) {
		// Both lists are taken by reference and replace the old ones; the caller still has to call
		// notifyDataSetChanged to redraw.
		listItems = mData5;
		listItemsGroup = mData4;
	}

	public int getGroupCount() {
		return listItemsGroup.size();
	}

	public int getChildrenCount(int groupPosition) {
		return listItems.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return listItemsGroup.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return listItems.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// For example, group 2, child 3 gives the id 23.
		return groupPosition * 10 + childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup viewGroup) {

		String oname = listItemsGroup.get(groupPosition).get("oname");

		// A fresh header is inflated on every call and convertView is ignored, so colour and arrow
		// always come from the current isExpanded.
		convertView = listContainer.inflate(R.layout.jiao_ban_parat_adapter, null);
		try {
			TextView textGroup = (TextView) convertView
					.findViewById(R.id.tv_title);
			textGroup.setText(oname);
			ImageView iv_sanjao = (ImageView) convertView
					.findViewById(R.id.iv_check);
			// Expanded headers get blue text and a down triangle; collapsed ones get grey text and
			// an up triangle.
			if (isExpanded) {
				textGroup.setTextColor(Color.parseColor("#329CFF"));
				iv_sanjao.setBackgroundResource(R.drawable.sanjiao_down);
			} else {
				textGroup.setTextColor(Color.parseColor("#666666"));
				iv_sanjao.setBackgroundResource(R.drawable.sanjiao_up);

			}
		} catch (Exception e) {
			// Any failure while binding is shown as a short toast, and the inflated view is still
			// returned so the list can draw.
			Toast.makeText(context, "您的请求有误，请重试！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return convertView;

	}

	@SuppressLint("ClickableViewAccessibility")
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup viewGroup) {

		final ListItemView holder = new ListItemView();
		// Child rows are also inflated anew each call, so a new click listener is bound every time
		// with the current group and child positions.
		convertView = listContainer
				.inflate(R.layout.jiao_ban_adapter_item_3, null);
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		holder.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
		holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
		Map<String, Object> map = listItems.get(groupPosition)
				.get(childPosition);
		holder.iv_check.setVisibility(View.VISIBLE);
		holder.tv_title.setText(map.get("uname") + "");

		if ((Boolean) map.get("isSelector")) {
			holder.iv_check.setImageResource(R.drawable.select_renyuan);
		} else {
			holder.iv_check.setImageResource(R.drawable.no_select_renyuan);
		}
		// 点击切换选中状态
		holder.iv_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The map is looked up again at click time, so the flag flipped is the one the
				// list holds under these positions at that moment.
				if ((Boolean) listItems.get(groupPosition).get(childPosition)
						.get("isSelector")) {
					listItems.get(groupPosition).get(childPosition)
							.put("isSelector", false);
				} else {
					listItems.get(groupPosition).get(childPosition)
							.put("isSelector", true);
				}
				// Redrawing reruns getChildView, which reads the flipped flag and picks
				// select_renyuan or no_select_renyuan.
				notifyDataSetChanged();

			}
		});
		return convertView;
	}

	public List<List<Map<String, Object>>> getList() {
		return listItems;
	}

	public List<Map<String, String>> getGroupList() {
		return listItemsGroup;
	}

	/**
	 * Rows report themselves as not selectable, so selection happens only through the icon's own
	 * click listener.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public final class ListItemView { // 自定义控件集合
		public TextView tv_title;
		public ImageView iv_line;
		public ImageView iv_check;
	}
}
