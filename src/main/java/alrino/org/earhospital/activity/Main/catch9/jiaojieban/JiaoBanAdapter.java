/*
 * Binds a list of maps to rows of the jiao_ban_adapter layout, showing each map's "label" as text
 * and its "isSelector" flag as a checked or unchecked icon. Rows are recycled through a Hondler
 * stored as the view tag, so the view lookups run once per inflated row. The list is held by
 * reference, so callers change it or swap it with setList and then call notifyDataSetChanged for
 * the change to show.
 */
package alrino.org.earhospital.activity.Main.catch9.jiaojieban;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.util.List;
import java.util.Map;

public class JiaoBanAdapter extends BaseAdapter {

	private List<Map<String, Object>> mList;
	private Context mContent;
	private LayoutInflater mInflater;

	public JiaoBanAdapter(Context mContent, List<Map<String, Object>> mList) {
		this.mContent = mContent;
		this.mList = mList;
		mInflater = LayoutInflater.from(mContent);
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so nothing is drawn before data is set.
		if (mList == null || mList.size() == 0) {
			return 0;
		}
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hondler hondler = null;
		if (convertView == null) {
			hondler = new Hondler();
			convertView = mInflater.inflate(R.layout.jiao_ban_adapter, null);
			hondler.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			hondler.iv_check = (ImageView) convertView
					.findViewById(R.id.iv_check);
			convertView.setTag(hondler);
		} else {
			hondler = (Hondler) convertView.getTag();
		}
		Map<String, Object> map = mList.get(position);
		// The cast unboxes the flag, so every map must hold a Boolean under "isSelector".
		if ((Boolean) map.get("isSelector")) {
			hondler.iv_check.setBackgroundResource(R.drawable.check_selector);
		} else {
			hondler.iv_check.setBackgroundResource(R.drawable.check_no_selector);
		}
		String value = map.get("value") + "";
		// The value is turned into text first, so both the string "-100" and the number -100
		// match; a match hides the icon but keeps its space in the row.
		if ("-100".equals(value)) {
			hondler.iv_check.setVisibility(View.INVISIBLE);
		} else {
			hondler.iv_check.setVisibility(View.VISIBLE);
		}
		hondler.tv_title.setText(map.get("label") + "");
		return convertView;
	}

	public List<Map<String, Object>> getmList() {
		return mList;
	}

	public void setList(List<Map<String, Object>> mList) {
		this.mList = mList;
	}

	public class Hondler {
		public TextView tv_title;
		public ImageView iv_check;
	}
}
