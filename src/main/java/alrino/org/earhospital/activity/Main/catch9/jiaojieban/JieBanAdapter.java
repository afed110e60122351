/*
 * Shows a list of strings, one per row of the jie_ban_adapter layout, with a Hondler tag caching
 * each row's views so recycled rows skip the lookups. JieBanActivity owns the list, refills it in
 * place, and then calls notifyDataSetChanged; setList only swaps the reference.
 */
package alrino.org.earhospital.activity.Main.catch9.jiaojieban;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.util.ArrayList;
import java.util.List;

public class JieBanAdapter extends BaseAdapter {

	private List<String> mList;
	private Context mContent;
	private LayoutInflater mInflater;

	public JieBanAdapter(Context mContent, List<String> mList) {
		this.mContent = mContent;
		this.mList = mList;
		mInflater = LayoutInflater.from(mContent);
	}

	@Override
	public int getCount() {
		// A null list counts as no rows, so nothing is drawn before data arrives.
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
			convertView = mInflater.inflate(R.layout.jie_ban_adapter, null);
			hondler.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			hondler.tv_check = (TextView) convertView
					.findViewById(R.id.iv_check);
			convertView.setTag(hondler);
		} else {
			// A recycled row keeps its Hondler, so only the title text is reset for the new
			// position.
			hondler = (Hondler) convertView.getTag();
		}
		hondler.tv_title.setText(mList.get(position));
		return convertView;
	}

	public void setList(ArrayList<String> mList) {
		this.mList = mList;
	}

	class Hondler {
		public TextView tv_title;
		public TextView tv_check;
	}
}
