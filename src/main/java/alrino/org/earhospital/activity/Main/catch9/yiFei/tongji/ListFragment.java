/*
 * Shows waste statistics for one office over a date range: a total count and weight, plus an
 * expandable list with one group per update date and one row per type and weight. The range and
 * office are chosen by the user, sent as JSON to the statistics endpoint, and the reply arrives
 * through OkHttp callbacks that post messages to a shared Handler. The Handler parses the reply,
 * rebuilds the group and child lists and installs a fresh adapter. Picking an office loads the
 * office list once into keShiBeans, opens a picker activity, and refetches in onActivityResult.
 * The date dialog checks its six fields on each edit and enables its OK button only for a valid
 * range, then refetches.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.tongji;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.jiaojieban.SelectorPeosensActivity;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.Main.shortWork.CityBean;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.parentView.WrapperExpandableListAdapter;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.view.PieChartView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表-图表公用的fragment [数据统计]
 */
public class ListFragment extends Fragment {
	/**
	 * Inflated once and reused, so later onCreateView calls return the same tree without reloading
	 * data.
	 */
	private View view;
	private PieChartView piechart;
	private TextView tv_number, tv_weight, tv_keshi;
	private TextView tv_time;
	private SimpleDateFormat formater;
	protected TongJiListAdapter adapter;
	protected String orderMsgString;
	protected int position;
	protected String time;
	private WrapperExpandableListAdapter wrapperAdapter;

	private Intent mIntent;
	/**
	 * SEND_HTTP_SUCCESS and SEND_HTTP_ERROR_2 belong to the statistics request; SEND_HTTP_ERROR
	 * and GET_KESHI_SUCCESS belong to the office-list request.
	 */
	private final int SEND_HTTP_SUCCESS = 12;
	private final int SEND_HTTP_ERROR = 13;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, and the
	 * network callbacks post here instead of touching views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// An office-list failure only hides the progress dialog; it has no pull-to-refresh
				// to end.
				if (msg.what == SEND_HTTP_ERROR) {// 网络错误
					Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
					progress.stopProgressDialog();
				}
				// A statistics failure must also end the refresh animation, marked as failed, or
				// the header keeps spinning.
				if (msg.what == SEND_HTTP_ERROR_2) {// 网络错误
					progress.stopProgressDialog();
					refreshLayout.finishRefresh(false);
					Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == GET_KESHI_SUCCESS) {// 获取科室名的数据
					progress.stopProgressDialog();
					// Replies pass through SendUtil.receive before JSON parsing, the counterpart
					// of the SendUtil.send applied to outgoing values.
					String result = SendUtil.receive(msg.obj.toString());
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						// Status 0 is success; any other status shows the server's msg text.
						if (status == 0) {// 请求操作成功
							String datalist = jsonObject.getString("data");
							JSONArray array = new JSONArray(datalist);
							// The list is cleared first, so a repeated load replaces the offices
							// rather than appending duplicates.
							keShiBeans.clear();
							for (int i = 0; i < array.length(); i++) {
								CityBean cityBean = new CityBean();
								cityBean.setCityName(array.getJSONObject(i).getString("name"));
								cityBean.setSelector(false);
								cityBean.setNameSort("");
								cityBean.setPersionID(array.getJSONObject(i).getString("id"));
								keShiBeans.add(cityBean);
							}

							// The picker opens only after the list is filled, which completes the
							// re_1 click that had to load offices first.
							startActivity();
						} else {
							Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							// When the message equals the user-verification-failed text, the login
							// screen is opened on top of this one.
							if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
								Intent reLongin = new Intent(getActivity(), LonginActivity.class);
								startActivity(reLongin);
							}
						}
					} catch (Exception e) {
						// Any parse failure, including a missing name or id field, ends here with
						// a toast and no picker.
						Toast.makeText(getActivity(), "保存失败！", Toast.LENGTH_SHORT).show();
					}
				}
				// Fills the summary views and rebuilds both list structures from the "data"
				// object.
				if (msg.what == SEND_HTTP_SUCCESS) {
					String string = msg.obj.toString();
					String result = SendUtil.receive(string);
					progress.stopProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						if (status == 0) {// 请求操作成功
							refreshLayout.finishRefresh(true);
							String data = jsonObject.getString("data");
							JSONObject jo_data = new JSONObject(data);
							// Count and weight come from the nested "total" object; a missing key
							// throws and falls into the JSONException branch.
							int num = jo_data.getJSONObject("total").getInt("num");
							double weight = jo_data.getJSONObject("total").getDouble("weight");

							tv_number.setText(num + "");
							tv_weight.setText(weight + "");
							String officeName = jo_data.getString("officeName");
							tv_keshi.setText(officeName);// 更新当前的科室名

							// Both lists are cleared before refilling, so each response fully
							// replaces what is shown.
							JSONArray ja_listdata = jo_data.getJSONArray("dataList");
							listItems1.clear();
							listItemsGroup.clear();
							// Collects every row's updateDate, duplicates included, before they
							// are removed below.
							for (int i = 0; i < ja_listdata.length(); i++) {
								String updateDate = ja_listdata.getJSONObject(i).getString("updateDate");
								listItemsGroup.add(updateDate);
							}
							// Removes later duplicates in place and steps j2 back after each
							// removal so the element shifted into that slot is checked too; for
							// example A, B, A, B becomes A, B, keeping first-seen order.
							for (int j = 0; j < listItemsGroup.size(); j++) {
								for (int j2 = j + 1; j2 < listItemsGroup.size(); j2++) {
									if (listItemsGroup.get(j).equals(listItemsGroup.get(j2))) {
										if (listItemsGroup.size() >= j2) {
											listItemsGroup.remove(j2);
										}
										j2--;
									}
								}
							}
							// Builds one child list per distinct date by scanning all rows again,
							// so rows with the same updateDate land in the same group in server
							// order.
							for (int j = 0; j < listItemsGroup.size(); j++) {
								List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < ja_listdata.length(); i++) {
									// A header row of column titles is inserted only at the top of
									// the first group, so it sits once above all data; an empty
									// dataList yields no groups and no header.
									if (j == 0 && i == 0) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("typeName", "类型");
										map.put("weight", "重量（KG）");
										map.put("num", "数量");
										listItem.add(map);
									}
									// Each child map keeps the raw string values of its row, which
									// the adapter reads by these keys.
									if (listItemsGroup.get(j).equals(ja_listdata.getJSONObject(i).getString("updateDate"))) {
										Map<String, Object> map = new HashMap<String, Object>();
										JSONObject jsonObject2 = ja_listdata.getJSONObject(i);
										map.put("typeName", jsonObject2.getString("typeName"));
										map.put("id", jsonObject2.getString("id"));
										map.put("num", jsonObject2.getString("num"));
										map.put("weight", jsonObject2.getString("weight"));
										map.put("msInfoId", jsonObject2.getString("msInfoId"));
										map.put("type", jsonObject2.getString("type"));
										map.put("updateDate", jsonObject2.getString("updateDate"));
										listItem.add(map);
									}
								}
								listItems1.add(listItem);
							}
							// A new adapter is built on each response instead of updating the old
							// one, and wrapped so the list view receives the wrapper.
							adapter = new TongJiListAdapter(getActivity(), listItems1, listItemsGroup);
							wrapperAdapter = new WrapperExpandableListAdapter(adapter);
							// The default group arrow is hidden again because setting a new
							// adapter follows this call.
							listView.setGroupIndicator(null);
							listView.setAdapter(wrapperAdapter);

							// Every group is expanded so all dates show their rows without a tap.
							for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
								listView.expandGroup(i);
							}
							adapter.notifyDataSetChanged();
						} else {
							// A non-zero status also ends the refresh as failed before the message
							// is shown.
							refreshLayout.finishRefresh(false);
							Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
								Intent reLongin = new Intent(getActivity(), LonginActivity.class);
								startActivity(reLongin);
							}
						}
					} catch (JSONException e) {
						// A malformed statistics reply leaves the old list and totals on screen
						// and only stops the refresh.
						e.printStackTrace();
						refreshLayout.finishRefresh(false);
					}
				}
			} catch (Exception e) {
				// Catches anything else thrown while handling a message, such as a view used
				// before it was bound.
				refreshLayout.finishRefresh(false);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Base request URL from Common; each endpoint path is appended to it.
	 */
	private String url;
	private CustomProgressDialog progress;
	/**
	 * Office list cached after the first successful load; while it is non-empty the re_1 click
	 * reuses it without a request.
	 */
	private ArrayList<CityBean> keShiBeans = new ArrayList<CityBean>();
	/**
	 * Sent as officeId; it stays empty until an office is picked and becomes "-1" when the picker
	 * returns no bean.
	 */
	private String keShiID = "";
	/**
	 * Used as both request code and expected result code, so onActivityResult acts only when the
	 * picker finishes with this same value.
	 */
	private int KE_SHI_CODE = 256;
	private AlertDialog alertDialog;
	private Button btnOk, btn_one_month;
	private Button btn_two_day;
	private Button btn_seven_day;
	private Button btn_three_month;
	private EditText et_start_yean;
	private EditText et_start_month;
	private EditText et_start_day;
	private EditText et_end_yean;
	private EditText et_end_month;
	private EditText et_end_day;
	private int mStartYear;
	private int mStartMonth;
	private int mStartDay;
	private int mStopYear;
	private int mStopMonth;
	private int mStopDay;
	/**
	 * Start and end dates as yyyy-MM-dd strings from getDay; setTimes splits them on "-" and
	 * expects exactly three parts.
	 */
	private String startDays;// 开始时间
	private String stopDays;
	/**
	 * One child list per entry of listItemsGroup, in the same order; the two lists must stay the
	 * same length for the adapter.
	 */
	private List<List<Map<String, Object>>> listItems1 = new ArrayList<List<Map<String, Object>>>();
	private final int SEND_HTTP_ERROR_2 = 85247;
	private RefreshLayout refreshLayout;
	private ExpandableListView listView;
	/**
	 * Tracks the last preset chosen in the dialog, so reopening it highlights that preset: 0 two
	 * days, 1 seven days, 2 one month, 3 three months, -1 none.
	 */
	private int playType = -1;
	/**
	 * Distinct update dates that head the expandable groups.
	 */
	private ArrayList<String> listItemsGroup = new ArrayList<String>();
	private final int GET_KESHI_SUCCESS = 152; // 获取科室数据的成功标记
	private int monthType = -1;

	/**
	 * This no-argument overload opens the office picker and is separate from the framework's
	 * startActivity(Intent).
	 */
	private void startActivity() {
		mIntent = new Intent(getActivity(), SelectorPeosensActivity.class);
		Bundle mBundle = new Bundle();
		ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
		arrayBeanUtil.setBeans(keShiBeans);
		// The picker gets the offices wrapped in the serializable ArrayBeanUtil under "bean", plus
		// a source tag, a title and a flag to offer an "all" entry.
		mIntent.putExtra("souce", "keshi");
		mIntent.putExtra("title", "选择科室");
		mIntent.putExtra("isShowAll", true);
		mBundle.putSerializable("bean", arrayBeanUtil);
		mIntent.putExtras(mBundle);
		// The result arrives in onActivityResult under KE_SHI_CODE.
		startActivityForResult(mIntent, KE_SHI_CODE);
	}

	/**
	 * Prepares the endpoint base, the progress dialog and a date formatter before any view exists,
	 * so the first request can use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure here leaves url or progress null, and later requests would then fail in the
		// outer catch blocks.
		try {
			url = new Common().getRequstUrl();
			progress = CustomProgressDialog.createDialog(getActivity());
			formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} catch (Exception e) {
			Toast.makeText(getActivity(), "您的请求有误，请重试！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * 向服务器发送数据获取数据
	 */
	protected void sendHttpGetData() {
		// Sends the current office and date range to the statistics endpoint; the result is
		// handled in the Handler under SEND_HTTP_SUCCESS or SEND_HTTP_ERROR_2.
		progress.startProgressDialog("");
		Map<String, String> parms = new HashMap<String, String>();
		// The stored token, or the placeholder default when none is saved, passes through
		// SendUtil.send before it is posted.
		String string = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
		String token = SendUtil.send(string);

		JSONObject jsonObject = new JSONObject();
		try {
			// officeId, startDate and endDate are taken from the fields at call time, so callers
			// must update them before calling.
			jsonObject.put("officeId", keShiID);
			jsonObject.put("startDate", startDays);
			jsonObject.put("endDate", stopDays);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parms.put("token", token);

		// The whole JSON payload goes as one encoded "data" form value beside the token.
		parms.put("data", SendUtil.send(jsonObject.toString()));

		// Both callbacks hand their results to the Handler instead of updating views from the
		// network thread.
		OkHttp3Utils.doSynPost(url + "statistics/getTypeCount", parms, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// Transport failures and non-2xx replies both map to SEND_HTTP_ERROR_2, so the
				// user sees the same failure toast.
				Log.d("Dong", "IOException:" + call.request().body().toString());
				Message msg = new Message();
				msg.what = SEND_HTTP_ERROR_2;
				msg.obj = Common.REQUST_ERROR;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read to a string here because an OkHttp body can be consumed only
				// once.
				if (response.isSuccessful()) {
					String string = response.body().string();
					Message msg = new Message();
					msg.what = SEND_HTTP_SUCCESS;
					msg.obj = string;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = SEND_HTTP_ERROR_2;
					msg.obj = Common.REQUST_ERROR;
					Log.d("response", response.body().toString());
					// The unread response is closed explicitly so its connection is released.
					response.close();
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Builds the view on the first call only; later calls detach the cached view from its old
	 * parent, which is needed before it can be attached again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		try {
			if (view != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null) {
					parent.removeView(view);
				}
			} else {
				// Everything below, including the first fetch, runs once per fragment instance.
				view = inflater.inflate(R.layout.list_fragment, null);
				tv_keshi = (TextView) view.findViewById(R.id.tv_keshi);
				tv_weight = (TextView) view.findViewById(R.id.tv_weight);
				tv_number = (TextView) view.findViewById(R.id.tv_number);

				// Until the server replies, the office label shows the name saved in settings, or
				// the placeholder default.
				tv_keshi.setText(MyApplication.mSettings.getString("officeName", "无"));
				tv_time = ((TextView) view.findViewById(R.id.tv_time));

				// Calendar.MONTH is zero-based, and getDay adds one when formatting.
				Calendar calendar = Calendar.getInstance();
				mStopDay = calendar.get(Calendar.DAY_OF_MONTH);
				mStopMonth = calendar.get(Calendar.MONTH);
				mStopYear = calendar.get(Calendar.YEAR);
				// 得到系统的日期
				stopDays = getDay(mStopYear, mStopMonth, mStopDay);

				// The initial range runs from the first of the current month to today.
				mStartDay = 1;
				mStartMonth = calendar.get(Calendar.MONTH);
				mStartYear = calendar.get(Calendar.YEAR);
				// 本月第一天
				startDays = getDay(mStartYear, mStartMonth, mStartDay);
				tv_time.setText(startDays + "  至  " + stopDays);

				((RelativeLayout) view.findViewById(R.id.re_date)).setOnClickListener(new OnClickListener() {

					// Opens the date dialog, which builds new field and button bindings each time.
					@Override
					public void onClick(View v) {
						showCustomAlertDialog();
					}
				});
				((RelativeLayout) view.findViewById(R.id.re_1)).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Loads the office list only when it is still empty; otherwise the picker
						// opens at once.
						if (keShiBeans.size() > 0) {
							startActivity();
						} else {
							getKeShiByHttp();
						}
					}
				});

				refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
				//下拉刷新
				refreshLayout.setOnRefreshListener((l) -> {
					// Pull-to-refresh reruns the statistics request with the current office and
					// range.
					sendHttpGetData();
				});
				// The load-more callback does nothing, so the list has no paging.
				refreshLayout.setOnLoadmoreListener((l) -> {
					//上拉加载
				});

				listView = (ExpandableListView) view.findViewById(R.id.list_wlbet);
				Drawable drawable1 = getResources().getDrawable(R.drawable.list_divider_1);// 画子List的分界线
				listView.setChildDivider(drawable1);// 子item分割线
				Drawable drawable = getResources().getDrawable(R.drawable.list_divider);
				listView.setDivider(drawable);// 父item分割线
				// The divider height is one dip converted to pixels for this screen.
				listView.setDividerHeight(ObjectUtil.dip2px(getActivity(), 1));
				listView.setGroupIndicator(null);
				// First fetch uses the default range and an empty office id.
				sendHttpGetData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	// 通过http请求取得科室数据
	private void getKeShiByHttp() {
		// Posts only the token to the office-list endpoint; success arrives as GET_KESHI_SUCCESS
		// and both failure cases as SEND_HTTP_ERROR.
		progress.startProgressDialog();
		String string = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
		String token = SendUtil.send(string);

		Map<String, String> parms = new HashMap<String, String>();
		parms.put("token", token);

		OkHttp3Utils.doSynPost(url + "communal/getOfficeList", parms, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("Dong", "IOException:" + call.request().body().toString());
				Message msg = new Message();
				msg.what = SEND_HTTP_ERROR;
				msg.obj = "请求网络错误，请重试！";
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					String string = response.body().string();
					Message msg = new Message();
					msg.what = GET_KESHI_SUCCESS;
					msg.obj = string;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = SEND_HTTP_ERROR;
					msg.obj = "请求网络错误，请重试！";
					Log.d("response", response.body().toString());
					response.close();
					handler.sendMessage(msg);
				}
			}
		});

	}

	// 从对应java日期中取得年月日,并重新格式化成对应服务器日期
	private String getDay(int year, int month, int day) {

		// Turns a zero-based Calendar month into yyyy-MM-dd by adding one and zero-padding month
		// and day to two digits; month 8 and day 3 give "-09-03" after the year.
		int mon = month + 1;

		String date = "";

		// The four branches cover every padding mix of month and day; the year is appended as
		// given without padding.
		if (mon < 10 && day < 10) {

			date = new StringBuffer().append(year).append("-").append("0").append(mon).append("-").append("0").append(day).toString();

		} else if (mon < 10 && day >= 10) {
			date = new StringBuffer().append(year).append("-").append("0").append(mon).append("-").append(day).toString();

		} else if (mon >= 10 && day < 10) {
			date = new StringBuffer().append(year).append("-").append(mon).append("-").append("0").append(day).toString();
		} else {

			date = new StringBuffer().append(year).append("-").append(mon).append("-").append(day).toString();

		}

		return date;

	}

	/**
	 * A new dialog view is inflated each time, so field and button references are rebound by
	 * setView.
	 */
	private void showCustomAlertDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.tu_biao_dialog, null);
		alertDialog = new AlertDialog.Builder(getActivity()).setView(view).create();
		setView(view);
		alertDialog.show();
	}

	/**
	 * Binds the dialog widgets, fills the fields from the current range, and wires the preset
	 * buttons and OK.
	 */
	private void setView(View view) {
		btn_two_day = (Button) view.findViewById(R.id.btn_two_day);
		btn_seven_day = (Button) view.findViewById(R.id.btn_seven_day);
		btn_one_month = (Button) view.findViewById(R.id.btn_one_month);
		btn_three_month = (Button) view.findViewById(R.id.btn_three_month);
		// setBtn is called before the fields are bound because it only touches the four preset
		// buttons found just above.
		setBtn(monthType);
		et_start_yean = (EditText) view.findViewById(R.id.et_start_yean);
		et_start_month = (EditText) view.findViewById(R.id.et_start_month);
		et_start_day = (EditText) view.findViewById(R.id.et_start_day);
		et_end_yean = (EditText) view.findViewById(R.id.et_end_yean);
		et_end_month = (EditText) view.findViewById(R.id.et_end_month);
		et_end_day = (EditText) view.findViewById(R.id.et_end_day);
		ImageView iv_yean_line = (ImageView) view.findViewById(R.id.iv_yean_line);
		ImageView iv_month_line = (ImageView) view.findViewById(R.id.iv_month_line);
		ImageView iv_day_line = (ImageView) view.findViewById(R.id.iv_day_line);
		ImageView iv_end_yean_line = (ImageView) view.findViewById(R.id.iv_end_yean_line);
		ImageView iv_end_month_line = (ImageView) view.findViewById(R.id.iv_end_month_line);
		ImageView iv_end_day_line = (ImageView) view.findViewById(R.id.iv_end_day_line);

		// The two arrays line up by index, so each field is paired with the underline below it.
		ImageView[] ivLines = { iv_yean_line, iv_month_line, iv_day_line, iv_end_yean_line, iv_end_month_line, iv_end_day_line };
		EditText[] ets = { et_start_yean, et_start_month, et_start_day, et_end_yean, et_end_month, et_end_day };

		// The fields are filled before setFoces adds text watchers, so this first fill does not
		// run chekEdit.
		setTimes(startDays, stopDays);
		btnOk = (Button) view.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before parsing, so a parse failure still leaves it closed.
				alertDialog.dismiss();

				// Parsing relies on chekEdit having kept OK clickable only when all six fields are
				// filled with digits of the right length.
				mStopDay = Integer.parseInt(et_end_day.getText().toString());
				// The typed month is one-based; subtracting one matches Calendar's convention that
				// getDay expects.
				mStopMonth = Integer.parseInt(et_end_month.getText().toString()) - 1;
				mStopYear = Integer.parseInt(et_end_yean.getText().toString());
				stopDays = getDay(mStopYear, mStopMonth, mStopDay);

				mStartDay = Integer.parseInt(et_start_day.getText().toString());
				mStartMonth = Integer.parseInt(et_start_month.getText().toString()) - 1;
				mStartYear = Integer.parseInt(et_start_yean.getText().toString());
				startDays = getDay(mStartYear, mStartMonth, mStartDay);
				// The label and fields are refreshed from the reformatted strings before the new
				// request goes out.
				tv_time.setText(startDays + "  至  " + stopDays);
				setTimes(startDays, stopDays);
				sendHttpGetData();

			}
		});
		// From here on each edit of any field reruns chekEdit, including edits made by setTimes.
		setFoces(ets, ivLines);
		// OK starts enabled because the prefilled range comes from getDay in the valid format.
		setSubmitIsClickable(true);
		btn_three_month.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Presets only change the range and the fields; nothing is fetched until OK is
				// pressed.
				monthType = 3;
				setBtn(monthType);
				setSubmitIsClickable(true);
				// The end is today, and the start is found by moving the same Calendar back, so
				// month and year roll over on their own.
				Calendar calendar = Calendar.getInstance();
				mStopDay = calendar.get(Calendar.DAY_OF_MONTH);
				mStopMonth = calendar.get(Calendar.MONTH);
				mStopYear = calendar.get(Calendar.YEAR);
				// 得当系统时间
				stopDays = getDay(mStopYear, mStopMonth, mStopDay);

				// Calendar.add clamps the day when the target month is shorter, so three months
				// back from the 31st lands on that month's last day.
				calendar.add(Calendar.MONTH, -3);

				mStartDay = calendar.get(Calendar.DAY_OF_MONTH);
				mStartMonth = calendar.get(Calendar.MONTH);
				mStartYear = calendar.get(Calendar.YEAR);
				// 三个月前的日期
				startDays = getDay(mStartYear, mStartMonth, mStartDay);
				tv_time.setText(startDays + "  至  " + stopDays);
				setTimes(startDays, stopDays);

			}
		});
		// Same flow as the three-month preset, one month back.
		btn_one_month.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				monthType = 2;
				setBtn(monthType);

				setSubmitIsClickable(true);
				Calendar calendar = Calendar.getInstance();
				mStopDay = calendar.get(Calendar.DAY_OF_MONTH);
				mStopMonth = calendar.get(Calendar.MONTH);
				mStopYear = calendar.get(Calendar.YEAR);
				// 得到系统的日期
				stopDays = getDay(mStopYear, mStopMonth, mStopDay);

				// One month back from the 31st of a month after a 30-day month becomes the 30th.
				calendar.add(Calendar.MONTH, -1);

				mStartDay = calendar.get(Calendar.DAY_OF_MONTH);
				mStartMonth = calendar.get(Calendar.MONTH);
				mStartYear = calendar.get(Calendar.YEAR);
				// 一个月前的日期
				startDays = getDay(mStartYear, mStartMonth, mStartDay);
				tv_time.setText(startDays + "  至  " + stopDays);
				setTimes(startDays, stopDays);
			}
		});
		// 7天
		btn_seven_day.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow, seven days back.
				monthType = 1;
				setBtn(monthType);

				setSubmitIsClickable(true);
				Calendar calendar = Calendar.getInstance();
				mStopDay = calendar.get(Calendar.DAY_OF_MONTH);
				mStopMonth = calendar.get(Calendar.MONTH);
				mStopYear = calendar.get(Calendar.YEAR);
				// 得到系统的日期
				stopDays = getDay(mStopYear, mStopMonth, mStopDay);

				// Going back by days crosses month ends; seven days before the 3rd falls late in
				// the previous month.
				calendar.add(Calendar.DATE, -7);
				mStartDay = calendar.get(Calendar.DAY_OF_MONTH);
				mStartMonth = calendar.get(Calendar.MONTH);
				mStartYear = calendar.get(Calendar.YEAR);
				// 7天前的日期
				startDays = getDay(mStartYear, mStartMonth, mStartDay);
				tv_time.setText(startDays + "  至  " + stopDays);
				setTimes(startDays, stopDays);
			}
		});
		// 2天
		btn_two_day.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow, two days back.
				monthType = 0;
				setBtn(monthType);
				setSubmitIsClickable(true);
				Calendar calendar = Calendar.getInstance();
				mStopDay = calendar.get(Calendar.DAY_OF_MONTH);
				mStopMonth = calendar.get(Calendar.MONTH);
				mStopYear = calendar.get(Calendar.YEAR);
				// 得到系统的日期
				stopDays = getDay(mStopYear, mStopMonth, mStopDay);

				// The start is two days before today, so the range spans three calendar dates
				// counting both ends.
				calendar.add(Calendar.DATE, -2);
				mStartDay = calendar.get(Calendar.DAY_OF_MONTH);
				mStartMonth = calendar.get(Calendar.MONTH);
				mStartYear = calendar.get(Calendar.YEAR);
				// 2天前的日期
				startDays = getDay(mStartYear, mStartMonth, mStartDay);
				tv_time.setText(startDays + "  至  " + stopDays);
				setTimes(startDays, stopDays);
			}
		});

	}

	/**
	 * Resets all four presets to the plain style, then highlights the one matching type; any other
	 * value, such as -1, leaves none highlighted.
	 */
	private void setBtn(int type) {
		// Resetting first means only one preset is highlighted at a time.
		btn_one_month.setTextColor(Color.parseColor("#909090"));
		btn_one_month.setBackgroundResource(R.drawable.e3_content);
		btn_two_day.setTextColor(Color.parseColor("#909090"));
		btn_two_day.setBackgroundResource(R.drawable.e3_content);
		btn_seven_day.setTextColor(Color.parseColor("#909090"));
		btn_seven_day.setBackgroundResource(R.drawable.e3_content);
		btn_three_month.setTextColor(Color.parseColor("#909090"));
		btn_three_month.setBackgroundResource(R.drawable.e3_content);
		if (type == 2) {
			btn_one_month.setTextColor(Color.WHITE);
			btn_one_month.setBackgroundResource(R.drawable.blue_76adff_shape);

		} else if (type == 0) {
			btn_two_day.setTextColor(Color.WHITE);
			btn_two_day.setBackgroundResource(R.drawable.blue_76adff_shape);

		} else if (type == 1) {
			btn_seven_day.setTextColor(Color.WHITE);
			btn_seven_day.setBackgroundResource(R.drawable.blue_76adff_shape);

		} else if (type == 3) {
			btn_three_month.setTextColor(Color.WHITE);
			btn_three_month.setBackgroundResource(R.drawable.blue_76adff_shape);
		}

	}

	// 设置提交按钮是否可点击
	private void setSubmitIsClickable(boolean enable) {
		// Clickability and style change together, so a disabled OK also looks gray.
		if (enable) {
			btnOk.setClickable(true);
			btnOk.setTextColor(getResources().getColor(R.color.white_color));
			btnOk.setBackgroundResource(R.drawable.w_f45239_shap);
		} else {
			btnOk.setClickable(false);
			btnOk.setTextColor(getResources().getColor(R.color.gray_color));
			btnOk.setBackgroundResource(R.drawable.e3_content);
		}
	}

	// 编辑框焦点变化监听
	private void setFoces(EditText[] ets, ImageView[] ivLines) {
		// finalI copies the loop index so each listener refers to its own field and underline.
		for (int i = 0; i < ets.length; i++) {
			// Any text change in any field rechecks the whole form, not just that field.
			final int finalI = i;
			ets[i].addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// 检测是否有空的
					chekEdit();
				}
			});

			ets[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The focused field and its underline turn blue; losing focus returns that
					// field to gray.
					if (hasFocus) {
						ets[finalI].setTextColor(Color.parseColor("#76adff"));
						ivLines[finalI].setBackgroundColor(Color.parseColor("#76adff"));
					} else {
						// Each pass recolors only the field that lost focus, so the other fields
						// keep their colors.
						for (int j = 0; j < ets.length; j++) {
							if (finalI != j) {
								ets[finalI].setTextColor(Color.parseColor("#666666"));
								ivLines[finalI].setBackgroundColor(Color.parseColor("#bebebe"));
							}
						}
					}
				}
			});
		}

	}

	// 检测年月日的设置是否合理
	private void chekEdit() {
		// A blank or missing field disables OK before any parsing, which keeps the parseInt calls
		// below from seeing empty text.
		if (et_start_yean.getText() == null || et_start_month.getText() == null || et_start_day.getText() == null || et_end_yean.getText() == null
				|| et_end_month.getText() == null || et_end_day.getText() == null
				|| (ObjectUtil.isBlank(et_start_yean.getText().toString()) || ObjectUtil.isBlank(et_start_month.getText().toString())
						|| ObjectUtil.isBlank(et_start_day.getText().toString()))
				|| (ObjectUtil.isBlank(et_end_yean.getText().toString()) || ObjectUtil.isBlank(et_end_month.getText().toString())
						|| ObjectUtil.isBlank(et_end_day.getText().toString()))) {

			setSubmitIsClickable(false);
			return;
		}

		// Requires four-digit years and two-digit months and days, so a month typed as "5" keeps
		// OK disabled until it reads "05".
		if (!(et_start_yean.getText().toString().length() == 4 && et_end_yean.getText().toString().length() == 4
				&& et_start_day.getText().toString().length() == 2 && et_end_day.getText().toString().length() == 2
				&& et_start_month.getText().toString().length() == 2 && et_end_month.getText().toString().length() == 2)) {

			setSubmitIsClickable(false);
			return;
		}

		// 总结开始输入的年月日和结束输入的年月日,确定时间的正确性
		if (!(et_start_yean.getText().toString().length() == 4 && et_end_yean.getText().toString().length() == 4
				&& et_start_day.getText().toString().length() == 2 && et_end_day.getText().toString().length() == 2
				&& et_start_month.getText().toString().length() == 2 && et_end_month.getText().toString().length() == 2)) {// 限定年只能输入4位,限定日月只能输入2位
			setSubmitIsClickable(false);
			return;
		}

		// Each field here has its exact length; parseInt still throws on a non-digit character.
		int startYean = Integer.parseInt(et_start_yean.getText().toString());
		int endYean = Integer.parseInt(et_end_yean.getText().toString());
		int startDay = Integer.parseInt(et_start_day.getText().toString());
		int endDay = Integer.parseInt(et_end_day.getText().toString());
		int startMonth = Integer.parseInt(et_start_month.getText().toString());
		int endMonth = Integer.parseInt(et_end_month.getText().toString());

		// The end year may not exceed the current year, and the two years may be at most 10 apart.
		// Months must be 1–12 and days 1–31; per-month day limits are checked below.
		if (endYean > Calendar.getInstance().get(Calendar.YEAR) || endYean - startYean > 10 || startMonth == 0 || startMonth > 12 || endMonth == 0 || endMonth > 12
				|| startDay > 31 || startDay == 0 || endDay > 31 || endDay == 0) {

			// Failing this range check disables OK and skips the later checks.
			setSubmitIsClickable(false);
			return;
		}

		// February allows at most the 28th, or the 29th in a leap year, at both the start and the end.
		if (startMonth == 2 && startDay > (ObjectUtil.isLeapYear(startYean) ? 29 : 28)) {// 2月份最多28天
			// The check stops at the first rule that fails, so the order of these checks only
			// changes which one disables OK.
			setSubmitIsClickable(false);
			return;
		} else if (endMonth == 2 && endDay > (ObjectUtil.isLeapYear(endYean) ? 29 : 28)) {
			setSubmitIsClickable(false);
			return;
		}

		// This 30-day cap is applied to both dates, and a start later than the end is rejected.
		if (endMonth == 2 || endMonth == 4 || endMonth == 6 || endMonth == 9 || endMonth == 11) {
			// End months 2, 4, 6, 9 and 11 are capped at 30 here; February is held to 28 or 29 by
			// the earlier check.
			if (endDay > 30) {// 小月大月
				setSubmitIsClickable(false);
				return;
			}
		}
		// Packing a date as year×10000+month×100+day keeps calendar order because month and day
		// fit in two digits; in one year month 3 day 1 gives 301, above 228 for month 2 day 28, so
		// that range is rejected.
		if (((startMonth == 4 || startMonth == 6 || startMonth == 9 || startMonth == 11) && startDay > 30)
				|| startYean * 10000 + startMonth * 100 + startDay > endYean * 10000 + endMonth * 100 + endDay) {
			setSubmitIsClickable(false);
			return;
		}
		// OK is enabled again only after every rule passes.
		setSubmitIsClickable(true);

	}

	/**
	 * Handles only the office picker's reply, where the request and result codes both equal
	 * KE_SHI_CODE.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == KE_SHI_CODE && resultCode == KE_SHI_CODE) {
			// A missing "cityBean" extra means the "all" entry was chosen: the label shows "全部",
			// and the id becomes "-1".
			Serializable serializableExtra = data.getSerializableExtra("cityBean");
			if (serializableExtra == null) {
				tv_keshi.setText("全部");
				keShiID = "-1";
				sendHttpGetData();
				return;
			}
			// Otherwise the picked bean supplies both the office id and the label text, and the
			// statistics are fetched again.
			CityBean city = (CityBean) serializableExtra;
			keShiID = city.getPersionID();
			tv_keshi.setText(city.getCityName());
			sendHttpGetData();

		}
	}

	/**
	 * Splits the yyyy-MM-dd strings into their three parts and fills the start and end fields in
	 * year, month, day order.
	 */
	private void setTimes(String startTimes, String stopTimes) {
		// Each setText here fires the field's watcher once setFoces has run, so chekEdit runs for
		// every field changed.
		String[] list = startTimes.split("-");
		et_start_yean.setText(list[0]);
		et_start_month.setText(list[1]);
		et_start_day.setText(list[2]);

		// The end fields are filled after the start fields, so the final chekEdit sees both dates
		// complete.
		String[] list3 = stopTimes.split("-");
		et_end_yean.setText(list3[0]);
		et_end_month.setText(list3[1]);
		et_end_day.setText(list3[2]);
	}
}
