/*
 * Lists read-only result pairs, where each map supplies a title from target_name and a result text
 * from target_result. Every getView inflates a fresh row, and nothing is written back to the maps.
 */
package alrino.org.earhospital.activity.Main.dayWork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alrino.org.earhospital.R;

import java.util.List;
import java.util.Map;

public class XuJianExcptionAdapter extends BaseAdapter {

	private List<Map<String, Object>> mList;
	private final Context mContext;
	private XJItemAdapter adapter;
	private final LayoutInflater mInflater;
	private boolean isToast = true;
	
	public XuJianExcptionAdapter(Context mContex, List<Map<String, Object>> mList) {
		mContext = mContex;
		this.mList = mList;
		mInflater = LayoutInflater.from(mContext);
	}


	@Override
	public int getCount() {
		if (mList == null || mList.size() == 0)
			return 0;
		else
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

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hondler holder = new Hondler();
		View view = mInflater.inflate(R.layout.xunjian_exception_adapter, null);

		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
		Map<String, Object> map = mList.get(position);
		String alarmDescribe = "" + map.get("target_name");
		holder.tv_title.setText(alarmDescribe);
		// A missing key shows as the text null, because the value is concatenated with an empty
		// string.
		String value = "" + map.get("target_result");				
		holder.tv_type.setText(value);
		
		return view;
	}
	
	/**
	 * Replacing the list does not refresh the view, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setList(List<Map<String, Object>> mList) {
		this.mList = mList;
	}
	public class Hondler {
		public TextView tv_title;
		public TextView tv_type;
	}
}
