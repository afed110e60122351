/*
 * Shows a fixed array of option strings as a plain list, one text row per string, and serves as
 * the picker inside an inspection row.
 */
package alrino.org.earhospital.activity.Main.dayWork.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alrino.org.earhospital.R;

public class XJItemAdapter extends BaseAdapter {

	private String[] mList;
	private final Context mContext;
	private final LayoutInflater mInflater;
	
	public XJItemAdapter(Context mContex, String[] mList) {
		mContext = mContex;
		this.mList = mList;
		mInflater = LayoutInflater.from(mContext);
	}


	@Override
	public int getCount() {
		Log.d("Dong",mList.length+"");
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and the array set in the constructor is never
		// replaced.
		View view = mInflater.inflate(R.layout.xunjian_item_adapter, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(mList[position]);
		
		return view;
	}
}
