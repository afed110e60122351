/*
 * Binds a list of repair records, each a map of field names to values, into the rows of a list
 * view. getView reuses recycled rows through a view holder kept in the row's tag. It fills text
 * fields with a placeholder wherever a value is blank. The numeric check state decides which of
 * three status indicators a row shows. Each row's scan button reports its position to the
 * IItemClick callback given to the constructor, and setList swaps the backing list.
 */
package alrino.org.earhospital.activity.Main.WeiXiuWorking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.util.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class WeiXiuWorkAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContent;
	/**
	 * Each map holds one record. getView reads the keys content, repair_no, report_time,
	 * report_man, report_tel, check_state and remarks.
	 */
	private List<Map<String, Object>> mList;
	/**
	 * Receives the position of the row whose scan button was pressed.
	 */
	private IItemClick item;

	@SuppressLint("SimpleDateFormat")
	public WeiXiuWorkAdapter(Context mContent,IItemClick item, List<Map<String, Object>> mList) {
		this.mContent = mContent;
		this.mList = mList;
		this.item = item;
	    this.mInflater = LayoutInflater.from(mContent);
	    fament = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    fament1 = new SimpleDateFormat("yyyy-MM-dd");
	    fament3 = new SimpleDateFormat("HH:mm");

	}
	
	@Override
	public int getCount() {
		// A null or empty list yields no rows instead of failing on size().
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
	private final SimpleDateFormat fament;
	private final SimpleDateFormat fament1;
	private final SimpleDateFormat fament3;

	@SuppressLint("SetTextI18n")
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		Hondler hondler;
	
		// The holder is built only when a fresh row is inflated, and it is stored as the view tag.
		// Recycled rows therefore skip the findViewById lookups.
		if (convertView == null) {
			hondler = new Hondler();
			view = mInflater.inflate(R.layout.weixiu_lst_adapter, null);
			hondler.tv_bianhao = (TextView) view.findViewById(R.id.tv_bianhao);
			hondler.btn_saoyisao = (Button) view.findViewById(R.id.iv_saoyisao);
			hondler.tv_time = (TextView) view.findViewById(R.id.tv_time);
			hondler.tv_beizhu = (TextView )view.findViewById(R.id.tv_beizhu);
			hondler.tv_huluo = (TextView) view.findViewById(R.id.tv_huluo);
			hondler.iv_type = (ImageView)view.findViewById(R.id.iv_type);
			hondler.baoxiuren_name = (TextView)view.findViewById(R.id.baoxiuren_name);
			hondler.phone_num = (TextView)view.findViewById(R.id.phone_num);
			hondler.iv_weixiu_state = (ImageView) view.findViewById(R.id.iv_weixiu_state);
			hondler.iv_type = (ImageView) view.findViewById(R.id.iv_type);

			view.setTag(hondler);
		} else {
			view = convertView;
			hondler = (Hondler) view.getTag();
		}
		Map<String, Object> map = mList.get(position);
		// Concatenating with "" turns each value, null included, into text before the blank check,
		// so a missing key is tested as the string "null".
		hondler.tv_beizhu.setText("维修内容："+ (ObjectUtil.isBlank(map.get("content") + "") ? "暂无" 
				: (map.get("content") + "")));	
		hondler.tv_bianhao.setText(ObjectUtil.isBlank(map.get("repair_no") + "") ? "暂无" :(map.get("repair_no") + ""));//任务编号
		hondler.tv_time.setText(ObjectUtil.isBlank(map.get("report_time") + "") ? "暂无" :(map.get("report_time") + ""));//申请时间
		hondler.baoxiuren_name.setText(ObjectUtil.isBlank(map.get("report_man") + "") ? "暂无" :(map.get("report_man") + ""));
		// The listener is set on every bind because a recycled row may now show a different
		// position, and the callback must receive the current one.
		hondler.btn_saoyisao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.onItemClick1(position);
			}
		});
		hondler.phone_num.setText(ObjectUtil.isBlank(map.get("report_tel") + "") ? "暂无" : (map.get("report_tel") + ""));
		// The check state is cast straight to int, so the map must hold an Integer under this key.
		// Each branch sets the visibility of all three indicators, which clears whatever a
		// recycled row showed for its previous record.
		switch ((int) map.get("check_state")) {
			// States 0, 7, 8 and 9 show no indicator at all.
			case 0:
			case 7:
			case 8:
			case 9:
				//不显示
				hondler.tv_huluo.setVisibility(View.GONE);
				hondler.iv_type.setVisibility(View.GONE);
				hondler.iv_weixiu_state.setVisibility(View.GONE);
				break;
			case 1:
				//维修中
				hondler.tv_huluo.setVisibility(View.GONE);
				hondler.iv_type.setVisibility(View.GONE);
				// States 1, 2 and 4 share this pattern: only the state badge shows, with a
				// different drawable for each state.
				hondler.iv_weixiu_state.setVisibility(View.VISIBLE);
				hondler.iv_weixiu_state.setBackgroundResource(R.drawable.w_weixiuzhong);
				break;
			case 2:
				//待验收
				hondler.tv_huluo.setVisibility(View.GONE);
				hondler.iv_type.setVisibility(View.GONE);
				hondler.iv_weixiu_state.setVisibility(View.VISIBLE);
				hondler.iv_weixiu_state.setBackgroundResource(R.drawable.w_daiyanshou);
				break;
			case 3:
				//完成
				hondler.tv_huluo.setVisibility(View.GONE);
				// State 3 is the only case that uses the type image instead of the state badge.
				hondler.iv_type.setVisibility(View.VISIBLE);
				hondler.iv_type.setBackgroundResource(R.drawable.w_yiyanshou);
				hondler.iv_weixiu_state.setVisibility(View.GONE);
				break;
			case 4:
				//未通过
				hondler.tv_huluo.setVisibility(View.GONE);
				hondler.iv_type.setVisibility(View.GONE);
				hondler.iv_weixiu_state.setVisibility(View.VISIBLE);
				hondler.iv_weixiu_state.setBackgroundResource(R.drawable.w_weitongguo);
				break;
			case 5:
				//跳过
				hondler.tv_huluo.setVisibility(View.VISIBLE);
				hondler.iv_type.setVisibility(View.GONE);
				hondler.iv_weixiu_state.setVisibility(View.GONE);
				hondler.tv_huluo.setText("忽略任务原因："+(ObjectUtil.isBlank(map.get("remarks") + "") ? "暂无" : (map.get("remarks") + "")));
				break;
			default:
				//没完成任务
				hondler.tv_huluo.setVisibility(View.VISIBLE);
				hondler.iv_type.setVisibility(View.GONE);
				hondler.iv_weixiu_state.setVisibility(View.GONE);
				hondler.tv_huluo.setText("未完成任务原因："+(ObjectUtil.isBlank(map.get("remarks") + "") ? "暂无" : (map.get("remarks") + "")));
				break;
		}
		return view;
	}

	/**
	 * Caches one row's child views so that rebinding sets their fields directly.
	 */
	class Hondler {
		public TextView tv_beizhu;
		public TextView tv_bianhao;
		public TextView tv_time;
		public Button btn_saoyisao;
		public TextView tv_huluo;
		public ImageView iv_type;
		public ImageView iv_weixiu_state;
		public TextView baoxiuren_name;
		public TextView phone_num;
	}

	//回调接口
	interface IItemClick {
		/**
		 * Invoked with the adapter position, which the implementer can pass to getItem.
		 */
		void onItemClick1(int i);

	}

	public void setList(List<Map<String, Object>> list){
		// Only the reference changes, and this method itself notifies no observers.
		this.mList = list;
		
	}
	
	
}
