/*
 * Binds a list of inspection items, each held as a map, to rows that are either a choice picker or
 * a number entry field checked against a bracketed range. Each getView rebuilds a row from its
 * map, and every user action writes back into the map and calls notifyDataSetChanged, so the maps
 * are the only lasting state. The text watcher sets each entry row's isError flag and
 * edit_default_value, and hasError and hasNull later scan those values. The list is held in a
 * static field, so all instances and getmList share whichever list was set last.
 */
package alrino.org.earhospital.activity.Main.dayWork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import alrino.org.earhospital.R;
import alrino.org.earhospital.parentView.MyListView;
import alrino.org.earhospital.util.ObjectUtil;

import java.util.List;
import java.util.Map;

public class XJDetileAdapter extends BaseAdapter {

	/**
	 * Each map needs a Boolean isSelector, and entry rows also need a Boolean isError before
	 * binding, because both are unboxed with casts that throw on null.
	 */
	private static List<Map<String, Object>> mList;
	private final Context mContext;
	private XJItemAdapter adapter;
	private final LayoutInflater mInflater;
	/**
	 * Allows one number-format toast; it is cleared after the toast shows and set again by any
	 * selector click or option pick.
	 */
	private boolean isToast = true;
	
	public XJDetileAdapter(Context mContex, List<Map<String, Object>> mList) {
		mContext = mContex;
		XJDetileAdapter.mList = mList;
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
		// A new row is inflated on every call and convertView is ignored, so each row gets its own
		// watcher and no listener carries over to another position.
		Hondler holder = new Hondler();
		View view = mInflater.inflate(R.layout.xunjian_detile_adapter, null);

		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.et_value = (EditText) view.findViewById(R.id.et_value);
		// The watcher reads the position back from this tag to find which map to update.
		holder.et_value.setTag(position);
		holder.re_show_selector = (RelativeLayout) view
				.findViewById(R.id.re_show_selector);
		holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
		holder.ll_selector = (LinearLayout) view.findViewById(R.id.ll_selector);
		holder.listView = (MyListView) view.findViewById(R.id.listView);		
		// The watcher is attached before the setText below, so binding an entry row runs
		// afterTextChanged with the stored text and recomputes isError for that row.
		holder.et_value.addTextChangedListener(new MyTextWatcher(holder));
		holder.et_value
				.setHint("" + mList.get(position).get("default_value"));
		
		Map<String, Object> map = mList.get(position);
		String alarmDescribe = "" + mList.get(position).get("alarm_describe");
		holder.tv_title.setText(alarmDescribe);

		if ((boolean) mList.get(position).get("isSelector")) {
			holder.ll_selector.setVisibility(View.VISIBLE);
		} else {
			holder.ll_selector.setVisibility(View.GONE);
		}
		String value = "" + map.get("default_value");
		
		// For select rows the flag comes from the chosen text, and only the value 异常 counts as an
		// error.
		if ("select".equals(""+ mList.get(position).get("type"))) {
			
			holder.et_value.setVisibility(View.GONE);
			holder.re_show_selector.setVisibility(View.VISIBLE);
			holder.tv_type.setText("" + value);
			if ("异常".equals(value)) {
				mList.get(position).put("isError", true);
				holder.tv_type.setTextColor(Color.parseColor("#b61e1d"));// 红色
			} else {
				mList.get(position).put("isError", false);
				holder.tv_type.setTextColor(Color.parseColor("#666666"));
			}
			
			// content is a comma-separated option list; for example "a,b" gives two rows in the
			// picker.
			final String[] strs = mList.get(position).get("content").toString().split(",");
			adapter = new XJItemAdapter(mContext, strs);
			holder.listView.setAdapter(adapter);

			holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int whichOne, long id) {
					// Picking an option stores it as default_value and closes the picker, and the
					// rebind then shows it in tv_type and recomputes isError.
					mList.get(position).put("isSelector", false);					
					mList.get(position).put("default_value", strs[whichOne]);
					notifyDataSetChanged();
					isToast = true;
				}
			});
			
		}else {
			holder.et_value.setVisibility(View.VISIBLE);
			holder.re_show_selector.setVisibility(View.GONE);
			
			String edit_default_value = ""+ mList.get(position).get("edit_default_value");
			
			holder.et_value.setText(edit_default_value);
			
			if ((boolean) mList.get(position).get("isError")) {
				holder.et_value.setTextColor(Color.parseColor("#b61e1d"));// 红色
			}else {
				holder.et_value.setTextColor(Color.parseColor("#666666"));
			}
			
		}

		// Toggling isSelector and rebinding is what opens or closes this row's option list.
		holder.re_show_selector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean bool = (boolean) mList.get(position).get("isSelector");
				
				mList.get(position).put("isSelector", !bool);
				notifyDataSetChanged();
				isToast = true;
			}
		});

		return view;
	}
	
	 class MyTextWatcher implements TextWatcher{

		private Hondler holder;
		
		public MyTextWatcher(Hondler holder) {
			this.holder = holder;
		}
		 
		/**
		 * default_value is expected as a bracketed range, e.g. "[10,20]" gives bounds 10 and 20.
		 * Empty input is stored as blank and flags the row as at the start (isError true), and any
		 * parse failure is only logged, leaving isError as it was.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			try{
				int position =  (Integer) holder.et_value.getTag();
				if(s == null || "".equals(s.toString())){
					mList.get(position).put("edit_default_value", "");
					mList.get(position).put("isError", true);
					holder.et_value.setTextColor(Color.parseColor("#b61e1d"));
				}
				if(s != null && !"".equals(s.toString())){
					
					
					mList.get(position).put("edit_default_value", s.toString());	
					
					String value = ""+ mList.get(position).get("default_value");

					// Strips the first and last characters, so "[10,20]" gives s1 "10,20", which
					// splits into "10" and "20".
					String s1 = value.substring(1, value.length() - 1);
					String regex = ",";
					String[] split = s1.split(regex);
					// An open upper bound ("+∞", "∞" or its HTML entity) has no maximum.
					double valueOf2 = split[1].matches("\\+?(∞|&infin;)") ? Double.POSITIVE_INFINITY : Double.parseDouble(split[1]);
					
					// An open lower bound skips the number format check, so negative values pass, but
					// the upper bound is still checked.
					if(split[0].equals("-∞") || split[0].equals("-&infin;")){
						boolean over = Double.parseDouble(s.toString()) > valueOf2;
						holder.et_value.setTextColor(Color.parseColor(over ? "#b61e1d" : "#666666"));
						mList.get(position).put("isError", over);	
						return;
					}						
					double valueOf = Double.parseDouble(split[0]);

					// Text that neither ObjectUtil check accepts is stored and flagged. The toast
					// needs more than one character, so a single keystroke never triggers it.
					if (!ObjectUtil.isPositiveDecimal(s.toString())
							&& !ObjectUtil.isNumericGt0(s.toString())) {
						mList.get(position).put("isError", true);
						holder.et_value.setTextColor(Color.parseColor("#b61e1d"));
						mList.get(position).put("edit_default_value", s.toString());	
						if (isToast && s.toString().length() > 1) {
							Toast.makeText(mContext, "请输入数字格式的字符", Toast.LENGTH_SHORT).show();
							isToast = false;
						}
						return;
					}

					// With [10,20], input 25 or 5 turns the row red and sets isError, and 15
					// clears it. The colour changes only when the flag flips, so it relies on the
					// colour already matching the flag.
					if (Double.parseDouble(s.toString()) < valueOf
							|| Double.parseDouble(s.toString()) > valueOf2) {
						if ((boolean) mList.get(position).get("isError") == false) {
							holder.et_value.setTextColor(Color.parseColor("#b61e1d"));
							mList.get(position).put("isError", true);	
						}
					}else {
						if ((boolean) mList.get(position).get("isError")) {
							holder.et_value.setTextColor(Color.parseColor("#666666"));
							mList.get(position).put("isError", false);	
						}
					}
				}
			}catch(Exception e){
				// By this point edit_default_value already holds the new text, so a bad range
				// still keeps what was typed.
				e.printStackTrace();
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Returns true at the first row whose isError is true; an empty list gives false.
	 */
	public boolean hasError(){
		for(int i = 0;i<mList.size();i++){
			boolean b = (boolean) mList.get(i).get("isError");
			if(b){
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * Only rows of type chart are checked for a blank entered value; other types never make this
	 * return true.
	 */
	public boolean hasNull(){
		for(int i = 0;i<mList.size();i++){
			String edit_default_value = ""+ mList.get(i).get("edit_default_value");
			if("chart".equals(""+ mList.get(i).get("type"))){
				if(ObjectUtil.isBlank(edit_default_value)){
					return true;
				}
			}
		}	
		return false;
	}
	
	public void setList(List<Map<String, Object>> mList) {
		XJDetileAdapter .mList = mList;
	}
	/**
	 * Holds the views of one freshly inflated row; it is never stored as a view tag.
	 */
	public class Hondler {
		public TextView tv_title;
		public TextView tv_type;
		public EditText et_value;
		public LinearLayout ll_selector;
		public RelativeLayout re_show_selector;
		public MyListView listView;
	}

	
	/**
	 * Returns the shared static list, including every edit the rows have written into it.
	 */
	public static List<Map<String, Object>> getmList() {
		return mList;
	}
}
