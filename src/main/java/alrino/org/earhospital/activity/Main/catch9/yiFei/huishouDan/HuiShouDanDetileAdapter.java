/*
 * Turns a list of per-stage maps into expandable ListView rows. Each row reads the integer stage
 * code under "frequency", which picks a label prefix and the map key the signer name is read from,
 * then fills the text fields from the same map. The "isExtent" flag in each map decides whether
 * the detail section is open; both click targets flip it in the caller's list and call
 * notifyDataSetChanged so getView redraws the row. The comma-separated "imgUrl" value becomes full
 * image URLs shown in a four-column grid, and tapping one opens PictureDisplayActivityTwo on the
 * whole list.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.huishouDan;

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

public class HuiShouDanDetileAdapter extends BaseAdapter {

	private final Context context;
	private final List<Map<String, Object>> mList;
	private final LayoutInflater infalter;
	/**
	 * Replaced on every bind that has images, so it holds only the grid adapter built most
	 * recently.
	 */
	private ImageDataAdapter baseDataAdapter;
	/**
	 * Base prefix read once at construction and put in front of every relative image path.
	 */
	private final String imgUrl;
	private final String createTime;

	public HuiShouDanDetileAdapter(Context mContext,
			List<Map<String, Object>> mList2, String createTime) {
		this.context = mContext;
		this.mList = mList2;
		infalter = LayoutInflater.from(context);
		this.createTime = createTime;
		imgUrl = new Common().getImageRequstUrl();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "SetTextI18n", "WrongConstant" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hodler hodler;
		String name = "";
		// View holder pattern: views are looked up only when a row is first inflated, then cached
		// in the tag so recycled rows skip findViewById.
		if (convertView == null) {
			hodler = new Hodler();
			convertView = infalter.inflate(
					R.layout.hui_shou_dan_detile_adapter, null);
			hodler.tv_no = (TextView) convertView.findViewById(R.id.tv_no);// 单号
			hodler.tv_no_1 = (TextView) convertView.findViewById(R.id.tv_no_1);
			hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			hodler.tv_name_1 = (TextView) convertView
					.findViewById(R.id.tv_name_1);
			hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.tv_weight_time_1 = (TextView) convertView
					.findViewById(R.id.tv_weight_time_1);
			hodler.tv_weight_time = (TextView) convertView
					.findViewById(R.id.tv_weight_time);
			hodler.tv_weight = (TextView) convertView
					.findViewById(R.id.tv_weight);
			hodler.tv_weight_no = (TextView) convertView
					.findViewById(R.id.tv_weight_no);
			hodler.tv_images = (TextView) convertView
					.findViewById(R.id.tv_images);
			hodler.iv_last_tianchong = (ImageView) convertView
					.findViewById(R.id.iv_last_tianchong);
			hodler.isVisable = (LinearLayout) convertView
					.findViewById(R.id.isVisable);
			hodler.iv_iszhankai = (ImageView) convertView
					.findViewById(R.id.iv_iszhankai);
			hodler.ll_12 = (LinearLayout) convertView.findViewById(R.id.ll_12);
			hodler.btnVisableOrGone = (LinearLayout) convertView
					.findViewById(R.id.btnVisableOrGone);
			hodler.menuRecyclerView = (RecyclerView) convertView
					.findViewById(R.id.menuRecyclerView);

			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);

		// Prepending "" turns a missing value into "null", which parseInt rejects with
		// NumberFormatException, so every map needs "frequency". For example, 4 gives prefix "出库"
		// and reads the name from "signPeo" instead of "signPeoTwo". Any code outside 1 to 5
		// leaves the prefix empty and leaves tv_name as a recycled view last set it.
		switch (Integer.parseInt("" + map.get("frequency"))) {
		case 1:
			name = "回收";
			hodler.tv_name.setText("" + map.get("signPeoTwo"));

			break;
		case 2:
			name = "暂存";
			hodler.tv_name.setText("" + map.get("signPeoTwo"));
			break;
		case 3:
			name = "入库";
			hodler.tv_name.setText("" + map.get("signPeoTwo"));
			break;
		case 4:
			name = "出库";
			hodler.tv_name.setText("" + map.get("signPeo"));
			break;
		case 5:
			name = "回收公司";
			hodler.tv_name.setText("" + map.get("signPeoTwo"));
			break;
		default:
			break;
		}

		// Labels are the prefix plus a fixed suffix, so frequency 2 yields "暂存称重时间".
		hodler.tv_weight_time_1.setText(name + "称重时间");
		hodler.tv_images.setText(name + "称重图片信息");
		hodler.tv_name_1.setText(name + "称重人");
		hodler.tv_no_1.setText(name + "单号");
		hodler.tv_weight.setText(name + "重量（KG）");

		// String concatenation shows absent keys as the text "null".
		hodler.tv_time.setText("" + map.get("createDate"));
		hodler.tv_weight_time.setText("" + map.get("weightTime"));
		hodler.tv_no.setText("" + map.get("ticket"));
		hodler.tv_weight_no.setText("" + map.get("weight"));

		// Only the last row shows the filler image; both branches set visibility because a
		// recycled view keeps its old state.
		if (position == mList.size() - 1) {
			hodler.iv_last_tianchong.setVisibility(View.VISIBLE);
		} else {

			hodler.iv_last_tianchong.setVisibility(View.GONE);

		}

		// The cast unboxes, so a missing "isExtent" throws NullPointerException. Expanded rows
		// show the detail section with the fei_shouqi icon, collapsed rows hide it and show
		// fei_zhankai.
		if ((boolean) map.get("isExtent")) {
			hodler.isVisable.setVisibility(View.VISIBLE);
			hodler.iv_iszhankai.setBackgroundResource(R.mipmap.fei_shouqi);
		} else {
			hodler.isVisable.setVisibility(View.GONE);
			hodler.iv_iszhankai.setBackgroundResource(R.mipmap.fei_zhankai);

		}
		// Listeners are set again on each bind so the captured position matches the row now shown;
		// ll_12 and btnVisableOrGone perform the same toggle.
		hodler.ll_12.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((boolean) mList.get(position).get("isExtent")) {
					mList.get(position).put("isExtent", false);
				} else {
					mList.get(position).put("isExtent", true);
				}

				// The flag lives only in the map, so a full refresh is what makes the new state
				// visible.
				notifyDataSetChanged();
			}
		});
		hodler.btnVisableOrGone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((boolean) mList.get(position).get("isExtent")) {
					mList.get(position).put("isExtent", false);
				} else {
					mList.get(position).put("isExtent", true);
				}

				notifyDataSetChanged();
			}
		});

		GridLayoutManager gridlayoutmanager = new GridLayoutManager(context, 4);
		gridlayoutmanager.setOrientation(GridLayoutManager.VERTICAL);
		hodler.menuRecyclerView.setLayoutManager(gridlayoutmanager);
		// Guard so a recycled RecyclerView does not collect one more decoration on every bind.
		if (hodler.menuRecyclerView.getItemDecorationCount() == 0) {
			MyItemDecoration3 itemDecoration3 = new MyItemDecoration3();
			hodler.menuRecyclerView.addItemDecoration(itemDecoration3);
		}
		// Cleared first so a row without images does not keep the previous row's grid when its
		// view is reused.
		hodler.menuRecyclerView.setAdapter(null);

		String url = "" + map.get("imgUrl");
		if (ObjectUtil.isBlank(url)) {

			return convertView;
		}
		// String.split drops trailing empty strings, so a value made only of commas, such as ",,",
		// gives length 0 and the row returns with an empty grid.
		if (url.split(",").length == 0) {
			return convertView;
		}
		String[] split = url.split(",");

		// For example "a.jpg,b.jpg" becomes imgUrl + "a.jpg" and imgUrl + "b.jpg".
		for (int i = 0; i < split.length; i++) {
			split[i] = imgUrl + split[i];
		}
		// Copied into an ArrayList so the later cast to ArrayList for putStringArrayListExtra
		// holds.
		List<String> list = new ArrayList<String>(Arrays.asList(split));
		baseDataAdapter = new ImageDataAdapter(list);
		hodler.menuRecyclerView.setAdapter(baseDataAdapter);
		// 点击图片打开大图浏览
		baseDataAdapter
				.setOnItemClickListener(new ImageDataAdapter.OnItemClickListener() {

					@Override
					public void onLongClick(int position) {

					}

					@Override
					public void onClick(int position) {
						// This position is the image index within the grid, shadowing the row
						// position of getView.
						String img_url = list.get(position);

						Intent intent = new Intent(context,
								PictureDisplayActivityTwo.class);
						intent.putExtra("img_url", "" + img_url);
						intent.putExtra("index", position);
						// The viewer gets the full URL list and start index, with deletion turned
						// off.
						intent.putExtra("isCanDelete", false);
						try {
							intent.putStringArrayListExtra("uris",
									(ArrayList<String>) list);
						} catch (Exception e) {
							e.printStackTrace();
						}
						context.startActivity(intent);
					}
				});
		return convertView;
	}

	class Hodler {
		public LinearLayout btnVisableOrGone;
		public LinearLayout isVisable;
		public ImageView iv_last_tianchong;
		public TextView tv_no;
		public TextView tv_time;
		public TextView tv_weight;
		public TextView tv_name;
		public TextView tv_images;
		public TextView tv_weight_time;
		public TextView tv_weight_no;
		public TextView tv_no_1;
		public TextView tv_name_1;
		public TextView tv_weight_time_1;

		public ImageView iv_iszhankai;
		public LinearLayout ll_12;
		public RecyclerView menuRecyclerView;
	}

}
