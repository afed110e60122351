/*
 * Renders each contract map built by HeTongActivity (contractTypeName, contractAmount,
 * auditAmount, acceptanceTime) as a he_tong_adapter row. Inflated rows are reused through a
 * Hondler stored in the view tag. The list reference starts out shared with the activity, and
 * setList swaps it for a refreshed or filtered list, after which callers call
 * notifyDataSetChanged.
 */
package alrino.org.earhospital.activity.Main.catch9.hetong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.util.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * 合同适配器
 */
public class HeTongAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final Context mContext;
	private List<Map<String, Object>> mList;
	private final SimpleDateFormat fament;
	private final SimpleDateFormat fament1;
	private final SimpleDateFormat fament3;

	public HeTongAdapter(Context mContext, List<Map<String, Object>> list) {
		this.mContext = mContext;
		fament = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		fament1 = new SimpleDateFormat("yyyy-MM-dd");
		fament3 = new SimpleDateFormat("HH:mm");
		this.mList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		// A null or empty list reports 0 rows, so getItem and getView are not reached for a null
		// list.
		if (mList != null && mList.size() != 0) {
			return mList.size();
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Hondler hondler;
		// Inflates and looks up the views only for new rows; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			hondler = new Hondler();
			convertView = mInflater.inflate(R.layout.he_tong_adapter, null);
			hondler.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			hondler.hetong_money = (TextView) convertView.findViewById(R.id.hetong_money);
			hondler.hetong_weikuan = (TextView) convertView.findViewById(R.id.hetong_weikuan);
			hondler.tv_nian = (TextView) convertView.findViewById(R.id.tv_nian);
			hondler.tv_yue_ri = (TextView) convertView.findViewById(R.id.tv_yue_ri);
			convertView.setTag(hondler);
		} else {
			hondler = (Hondler) convertView.getTag();
		}
		Map<String, Object> map = mList.get(position);
		// String concatenation turns a missing value into the text "null", which is four
		// characters long and so is shown unsplit below.
		String str = map.get("acceptanceTime")+"";
		// Blank strings or strings of ten characters or fewer go into both date views unchanged.
		// For a longer value in the "yyyy-MM-dd HH:mm:ss" shape, the first five characters
		// ("yyyy-") go to tv_nian and the next five ("MM-dd") go to tv_yue_ri.
		if (ObjectUtil.isBlank(str)||str.length()<=10){
			hondler.tv_nian.setText(str);
			hondler.tv_yue_ri.setText(str);
		}else {
			hondler.tv_nian.setText(str.substring(0,5));
			hondler.tv_yue_ri.setText(str.substring(5,10));
		}

		hondler.tv_content.setText(map.get("contractTypeName")+"");
		// A missing amount shows as "null" after the label.
		hondler.hetong_money.setText("合同金额:"+map.get("contractAmount"));
		hondler.hetong_weikuan.setText("审计金额:"+map.get("auditAmount"));
		return convertView;
	}

	public class Hondler {
		public TextView tv_nian;
		public TextView tv_yue_ri;
		public TextView tv_content;
		public TextView hetong_money;
		public TextView hetong_weikuan;
	}

	/**
	 * Only replaces the reference; the rows do not change until notifyDataSetChanged is called.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.mList = list;
	}
}
