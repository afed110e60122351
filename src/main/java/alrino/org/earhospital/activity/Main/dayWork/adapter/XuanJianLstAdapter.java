/*
 * Shows task rows with name, count, date, time span, duration and remarks, choosing labels by type
 * and the icon and time fields by state. Rows are recycled through convertView, with their views
 * held in a Hondler tag. Each bind parses the start and end timestamps once and reformats them
 * into a date, a start time, an end time and a duration in hours kept to one decimal.
 */
package alrino.org.earhospital.activity.Main.dayWork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.util.ObjectUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class XuanJianLstAdapter extends BaseAdapter {

	private List<Map<String, Object>> mList;
	private final Context mContext;

	private final LayoutInflater mInflater;

	/**
	 * fament parses the stored timestamps; fament1 and fament3 produce the date and hour:minute
	 * parts that are shown.
	 */
	private final SimpleDateFormat fament;
	private final SimpleDateFormat fament1;
	private final SimpleDateFormat fament3;
	
	private final int socue;
	
	public XuanJianLstAdapter(Context mContex, List<Map<String, Object>> mList,int socue) {
		this.socue = socue;
		mContext = mContex;
		this.mList = mList;
		mInflater = LayoutInflater.from(mContext);
		
		fament = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		fament1 = new SimpleDateFormat("yyyy-MM-dd");
		fament3 = new SimpleDateFormat("HH:mm");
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

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hondler holder;
		View view;
		// Only a fresh inflate looks up the views. A recycled row reuses the holder stored in its
		// tag, so every field must be set again below.
		if (convertView == null) {
			holder = new Hondler();
			view = mInflater.inflate(R.layout.xunjian_lst_adapter, null);

			holder.renwuName = (TextView) view.findViewById(R.id.renwu_1);
			holder.shebeiName = (TextView) view.findViewById(R.id.shebei_1);
			holder.overTime = (TextView) view.findViewById(R.id.overTime_1);
			holder.beizhu = (TextView) view.findViewById(R.id.beizhu_1);

			holder.renwu = (TextView) view.findViewById(R.id.renwu);
			holder.shebei = (TextView) view.findViewById(R.id.shebei);
			
			holder.renwu_time = (TextView) view.findViewById(R.id.renwu_time);
			
			holder.renwu_time1 = (TextView) view.findViewById(R.id.renwu_time1);
			holder.renwu_time2 = (TextView) view.findViewById(R.id.renwu_time2);
			holder.renwu_time3 = (TextView) view.findViewById(R.id.renwu_time3);
			holder.renwu_time4 = (TextView) view.findViewById(R.id.renwu_time4);
			
			holder.iv_type = (ImageView) view.findViewById(R.id.iv_type);
			view.setTag(holder);
		} else {
			holder = (Hondler) convertView.getTag();
			view = convertView;
		}

		Map<String, Object> map = mList.get(position);
		
		String type= "" + map.get("type");
		// Type 7 rows are alarm tasks and get alarm labels; all other types get device-count and
		// task-name labels.
		if(type.equals("7")){
			holder.shebei.setText("报警数量：");
			holder.renwu.setText("报警任务：");
		}else{
			holder.shebei.setText("设备数量：");
			holder.renwu.setText("任务名称：");
		}
		
		String taskName = "" + map.get("task_name");
		holder.renwuName.setText("" + taskName);
		
		String count = ""+ map.get("count");
		holder.shebeiName.setText(""+ count);
		
		//开始时间
		String executeStartTime= "" + map.get("execute_start_time");
		//结束时间
		String executeEndTime = "" + map.get("execute_end_time");
		
		String startOrEnd = "";
		String startTime = "";
		String endTime = "";
		String times = "";
		
		// If a timestamp fails to parse, the later fields keep their empty defaults. A start that
		// parses with a bad end still fills the date and start time.
		try {
			Date d1 = fament.parse(executeStartTime);
			startTime = fament1.format(d1);
			startOrEnd = fament3.format(d1);
			
			Date d2 = fament.parse(executeEndTime);
			endTime = fament3.format(d2);
			
			// Integer division makes the minutes whole, and hours then become a double: 08:00 to
			// 09:45 is 105 minutes, or 1.75 hours.
			long timer = (d2.getTime() - d1.getTime())/1000/60;
			
			double a = timer;
			double b = a/60;
			
			times = String.valueOf(b);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Keeps one digit after the point, so 1.75 becomes "1.7" (cut, not rounded). An empty
		// string from a failed parse has no point and shows as 0.
		if(times.contains(".")){
			int index = times.indexOf(".");
			int length = times.length();
			if(length >= index+2){
				times = times.substring(0, index+2);
			}			
		}else{
			times = "0";
		}
		
		//! 0，待开始  1，进行中   2，已完成  3，失败
		int states = (int) map.get("state");
		// Every branch sets the visibility of all four time views, so a recycled row never keeps
		// fields from its previous state.
		if(states == 0){
			holder.iv_type.setBackgroundResource(R.drawable.x_weikaishi);
			
			holder.renwu_time1.setVisibility(View.VISIBLE);
			holder.renwu_time1.setText("预计时间：");
			holder.renwu_time2.setVisibility(View.VISIBLE);
			holder.renwu_time2.setText(startOrEnd+"-"+endTime);
			holder.renwu_time3.setVisibility(View.GONE);
			holder.renwu_time4.setVisibility(View.GONE);
		}else if (states == 1) {
			holder.iv_type.setBackgroundResource(R.drawable.x_jinxingzhong);
			
			holder.renwu_time1.setVisibility(View.VISIBLE);
			holder.renwu_time2.setVisibility(View.VISIBLE);
			
			holder.renwu_time3.setVisibility(View.GONE);
			holder.renwu_time4.setVisibility(View.GONE);
			
			holder.renwu_time1.setText("开始时间：");
			holder.renwu_time2.setText(startOrEnd);
			
		}else if(states == 2){
			holder.iv_type.setBackgroundResource(R.drawable.x_yiwancheng);
			
			holder.renwu_time1.setVisibility(View.VISIBLE);
			holder.renwu_time2.setVisibility(View.VISIBLE);
			holder.renwu_time3.setVisibility(View.VISIBLE);
			holder.renwu_time4.setVisibility(View.VISIBLE);
			
			
			holder.renwu_time1.setText("开始时间：");
			holder.renwu_time2.setText(startOrEnd);
			holder.renwu_time3.setText("结束时间：");
			holder.renwu_time4.setText(endTime);
			
		}else{
			holder.iv_type.setBackgroundResource(R.drawable.x_shibai);
			holder.renwu_time1.setVisibility(View.VISIBLE);
			holder.renwu_time2.setVisibility(View.VISIBLE);
			
			holder.renwu_time3.setVisibility(View.GONE);
			holder.renwu_time4.setVisibility(View.GONE);
			
			holder.renwu_time1.setText("任务时间：");
			holder.renwu_time2.setText(startOrEnd+"-"+endTime);
		}
		
		holder.overTime.setText(""+times+"小时");
		
		// Missing or blank remarks show 无 instead.
		if(map.get("remarks") != null && !ObjectUtil.isBlank(""+map.get("remarks"))){
			holder.beizhu.setText(""+ map.get("remarks"));
		}else{
			holder.beizhu.setText("无");
		}

		holder.renwu_time.setText(startTime);
		
		return view;
	}

	/**
	 * Does not refresh the view; the caller must call notifyDataSetChanged to show the new list.
	 */
	public void setList(List<Map<String, Object>> mList) {
		this.mList = mList;
	}

	public class Hondler {
		public TextView renwuName;
		public TextView shebeiName;
		public TextView overTime;
		public TextView beizhu;
		
		public TextView renwu_time;
		
		public TextView renwu_time1;
		public TextView renwu_time2;
		public TextView renwu_time3;
		public TextView renwu_time4;

		public TextView renwu;
		public TextView shebei;
		public ImageView iv_type;
	}
}
