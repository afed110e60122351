/*
 * Draws rows of a list of maps, each with "code", "weight" and "isSelector", in one of two modes.
 * In multi-select mode an unweighed row ("未称重") shows a checkbox, while a weighed row reads "已称重"
 * and its checkbox is hidden. Otherwise the actual weight is shown with a right arrow and no
 * checkbox. setMore switches mode but does not redraw, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.ruKu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreRuKuAdapter extends BaseAdapter {

	private final Context context;
	private final List<Map<String, Object>> mList;
	private final LayoutInflater inflater;
	private boolean isMore;
	/**
	 * Only stored and returned through setList and getList; getView reads mList instead.
	 */
	private ArrayList<Map<String, Object>> list;

	public MoreRuKuAdapter(Context context2,
			List<Map<String, Object>> mList2, boolean isMore) {
		this.context = context2;
		this.mList = mList2;
		inflater = LayoutInflater.from(context);
		this.isMore = isMore;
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

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hondler hondler;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.more_ruku_adapter, null);
			hondler = new Hondler();
			hondler.tv_weight = (TextView) convertView
					.findViewById(R.id.tv_weight);
			hondler.tv_timeno = (TextView) convertView
					.findViewById(R.id.tv_timeno);
			hondler.iv_checkBox = (ImageView) convertView
					.findViewById(R.id.iv_checkBox);
			hondler.iv_right = (ImageView) convertView
					.findViewById(R.id.iv_right);
			hondler.iv_line = (ImageView) convertView
					.findViewById(R.id.iv_line);
			hondler.ll_set_bg = (View) convertView
					.findViewById(R.id.ll_set_bg);

			convertView.setTag(hondler);
		} else {
			hondler = (Hondler) convertView.getTag();

		}

		// Alternating stripes: position 0 gets bg_fc_color, position 1 white, and so on.
		if (position % 2 == 0) {
			hondler.ll_set_bg.setBackgroundColor(context.getResources()
					.getColor(R.color.bg_fc_color));
		} else {
			hondler.ll_set_bg.setBackgroundColor(context.getResources()
					.getColor(R.color.white_color));
		}

		// The divider is hidden only under the last row.
		if (position == mList.size() - 1) {

			hondler.iv_line.setVisibility(View.GONE);
		} else {
			hondler.iv_line.setVisibility(View.VISIBLE);
		}

		hondler.tv_timeno.setText("" + mList.get(position).get("code"));

		// A missing weight becomes "null", which does not equal "未称重", so it counts as weighed and
		// in single mode shows "null".
		String weight = mList.get(position).get("weight") + "";
		if (isMore) { // 多选模式

			if (weight.equals("未称重")) {
				hondler.tv_weight.setText("未称重");
				hondler.iv_checkBox.setVisibility(View.VISIBLE);
				hondler.tv_weight.setTextColor(context.getResources().getColor(
						R.color.gray_color));
			} else {
				hondler.tv_weight.setText("已称重");
				// INVISIBLE keeps the checkbox's space so row content stays aligned with rows that
				// show one.
				hondler.iv_checkBox.setVisibility(View.INVISIBLE);
				hondler.tv_weight.setTextColor(context.getResources().getColor(
						R.color.green_color2));
			}

			hondler.iv_right.setVisibility(View.GONE);
		} else {

			if (weight.equals("未称重")) {
				hondler.tv_weight.setText("未称重");
				hondler.tv_weight.setTextColor(context.getResources().getColor(
						R.color.gray_color));
			} else {
				hondler.tv_weight.setText(weight);
				hondler.tv_weight.setTextColor(context.getResources().getColor(
						R.color.copy_color));
			}
			hondler.iv_checkBox.setVisibility(View.GONE);
			hondler.iv_right.setVisibility(View.VISIBLE);
		}

		// The cast unboxes, so each map needs a Boolean "isSelector". The image is set even when
		// the checkbox is hidden, so it is already correct when the mode changes.
		boolean isSelector = (boolean) mList.get(position).get("isSelector");

		if (isSelector) {
			hondler.iv_checkBox.setBackgroundResource(R.mipmap.fei_xuanzhong);
		} else {
			hondler.iv_checkBox.setBackgroundResource(R.mipmap.fei_weixuanzhong);
		}

		return convertView;
	}

	public void setList(ArrayList<Map<String, Object>> list2) {
		this.list = list2;
	}

	public ArrayList<Map<String, Object>> getList() {
		return list;
	}

	public void setMore(boolean b) {
		this.isMore = b;
	}

	/**
	 * Caches one inflated row's views in its tag so they are looked up only once.
	 */
	class Hondler {

		public TextView tv_weight;
		public TextView tv_timeno;
		public ImageView iv_checkBox;
		public ImageView iv_right;
		public ImageView iv_line;
		public View ll_set_bg;

	}

}
