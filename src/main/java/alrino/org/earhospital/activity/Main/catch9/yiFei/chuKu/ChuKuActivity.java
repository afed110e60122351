/*
 * Builds one outbound batch of scanned medical-waste bags and hands it to a confirmation screen.
 * On creation it asks the server for an outbound number. Codes from the camera scanner (activity
 * result) or a hardware-scanner broadcast go to sendHttpGetKeShi, and the handler turns each reply
 * into a row of mList. Rows are weighed one at a time or in batches through
 * YiFeiChuKuWeightActivity, and onActivityResult folds the weights back into the rows. Once every
 * row is weighed, the submit button opens ChuKuConfirmActivity, and a confirm result clears the
 * list and fetches a fresh number.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.chuKu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.scanner.IScanInterface;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.ruKu.MoreRuKuAdapter;
import alrino.org.earhospital.activity.Main.catch9.yiFei.util.RubbishType;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医废出库扫码页面
 */

public class ChuKuActivity extends AppCompatActivity {
	/**
	 * Comma-joined names of the distinct waste types in mList, rebuilt after every scan reply and
	 * passed on as the "types"/"type" extra.
	 */
	private String types;
	/**
	 * Comma-joined distinct department names of the scanned bags; office_id holds the matching ids
	 * in the same order.
	 */
	private String office_name;
	private String office_id;
	/**
	 * Number of rows in mList after the last scan reply, whether weighed or not.
	 */
	private int totleNumber;
	/**
	 * Total weight shown in all_weight; batch weighing adds to it, while single weighing
	 * recomputes it from every row.
	 */
	private double mWeight;
	private RelativeLayout re_1;
	private ListView listView;
	private TextView all_weight, all_number,tv_no;
	/**
	 * One map per scanned bag: "weight" stays "未称重" until weighed, "isSelector" is a Boolean used
	 * for batch selection, and new bags are inserted at index 0.
	 */
	protected ArrayList<Map<String, Object>> mList;
	private final int SUBMIT = 2;
	private final int ONCRETA = 1;
	/**
	 * Outbound number from communal/getOutNo; a blank value means none has been obtained yet.
	 */
	private String recoveryNo;
	private final int WEIGHT_CODE = 12;
	private Button btn_all;
	private boolean isMore = false;
	private int CONFIRM_CODE = 112;
	private TextView tv_keshi;
	/**
	 * Selection state given to newly scanned rows and toggled by btn_all; starting true means new
	 * scans arrive preselected.
	 */
	private boolean isAll = true;
	private int sub_type = 0;//1.初始化-获取出库单号，2.提交-获取出库单号后进入确认页
	/**
	 * Read from the "inOutState" setting; when it lacks "1", batch mode is forced on and
	 * single-row weighing is refused.
	 */
	private String recoverType ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chu_ku);
		progress = CustomProgressDialog.createDialog(this);
		config = new ZxingConfig();
		config.setPlayBeep(true);                   //是否播放扫描声音
		config.setShake(true);                      //是否震动
		config.setDecodeBarCode(true);              //是否扫描条形码
		config.setReactColor(R.color.blue_color);   //设置扫描框四个角的颜色
		config.setFrameLineColor(R.color.white_color);//设置扫描框边框颜色
		config.setFullScreenScan(false);            //是否全屏扫描，设为false则只会在扫描框中扫描
		config.setShowFlashLight(true);				//是否闪光按钮
		config.setShowAlbum(true);					//是否展示相册按钮
		config.setShowbottomLayout(false);          //是否改为展示bottom栏（闪光按钮和相册按钮）
		// Must be read before initUI, which checks it; a missing setting gives "", which does not
		// contain "1", so batch mode is switched on.
		recoverType= MyApplication.mSettings.getString("inOutState", "");
		initUI();
		// ONCRETA routes the reply to ONCREATE_SUCCESS, which only stores the number and opens no
		// screen.
		sub_type=ONCRETA;
		submitByHTTP(sub_type);
		// Paired with unregisterReceiver in onDestroy, so scanner broadcasts are handled only
		// while this activity exists.
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private ZxingConfig config;
	private static final int REQUEST_CODE_SCAN = 15;      // 扫码请求码

	/**
	 * The hardware scanner delivers each decoded code as a broadcast with this action, carrying
	 * the text under the "data" extra.
	 */
	private void registerReceiver() {
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction(ACTION_DATA_CODE_RECEIVED);
		registerReceiver(receiver, intFilter);
	}

	private void initUI() {
		tv_no=(TextView) findViewById(R.id.tv_no);
		btn_all = (Button) findViewById(R.id.btn_all);
		tv_keshi = (TextView) findViewById(R.id.tv_keshi);
		all_weight = (TextView) findViewById(R.id.all_weight);
		all_number = (TextView) findViewById(R.id.all_number);
		listView = (ListView) findViewById(R.id.listView);
		re_1 = (RelativeLayout) findViewById(R.id.re_1);
		mList = new ArrayList<>();
		re_1.setVisibility(View.VISIBLE);
		if(!recoverType.contains("1")){
			isMore = true;
			btn_all.setVisibility(View.VISIBLE);
		}
		// With isAll true the button first offers "反选" (invert), since new rows start selected.
		isAll=true;
		btn_all.setText("反选");
		mAdapter = new MoreRuKuAdapter(this, mList, isMore);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				// Kept so the single-weighing branch of onActivityResult knows which row to update
				// with the returned weight.
				position = i;
				if (isMore) {
					// In batch mode a tap only toggles the row's selection; every row built by the
					// handler carries a Boolean "isSelector".
					if ((Boolean) mList.get(i).get("isSelector")) {
						mList.get(i).put("isSelector", false);
					} else {
						mList.get(i).put("isSelector", true);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					String code_num = (String) mList.get(i).get("code_num");
					String officeName = (String) mList.get(i).get("officeName");
					String type= (String)mList.get(i).get("type");
					if(!"未称重".equals(""+mList.get(i).get("weight"))){
						Toast.makeText(ChuKuActivity.this,"此件已称重！",Toast.LENGTH_SHORT).show();
					}else{
						if(!recoverType.contains("1")){
							Toast.makeText(ChuKuActivity.this,"请选择批量称重！",Toast.LENGTH_SHORT).show();
						}else{
							mIntent = new Intent(ChuKuActivity.this, YiFeiChuKuWeightActivity.class);
							mIntent.putExtra("timeno",code_num);
							try {
								// Maps the numeric type code to a RubbishType name; a non-numeric
								// code makes parseInt throw, so "其他" is sent, and a code with no
								// match sends no "types" extra.
								for (RubbishType.Type aType : RubbishType.Type.values()) {
									if (aType.typeID == Integer.parseInt(type)) {
										mIntent.putExtra("types", aType.name);
										break;
									}
								}
							}catch (Exception e){
								e.printStackTrace();
								mIntent.putExtra("types", "其他");
							}
							// The single row is wrapped in the same list container that batch mode
							// uses, so the weighing screen receives one shape either way.
							ArrayBeanUtil mArrayBeanUtil = new ArrayBeanUtil();
							List<Map<String, Object>> mmList = new ArrayList<>();
							mmList.add(mList.get(i));
							mArrayBeanUtil.setmList(mmList);
							mIntent.putExtra("list", mArrayBeanUtil);
							mIntent.putExtra("isMore",false);
							mIntent.putExtra("recoveryNo",recoveryNo);
							mIntent.putExtra("keshi", officeName);
							startActivityForResult(mIntent,WEIGHT_CODE);
						}
					}
				}
			}
		});
	}

	/**
	 * Measures each row with unspecified size (0, 0), sums the heights and sets that as the list
	 * height, so the ListView is as tall as all its rows; call it again after the list changes.
	 */
	public void setHeight(BaseAdapter adapter) {
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				listView.getLayoutParams());
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * Handles clicks for the view ids listed below.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imgBack:
				finish();
				break;
			case R.id.ib_check:
				// Toggling batch mode changes only the button's visibility and the adapter mode;
				// existing selections are kept.
				isMore = !isMore;
				if (isMore) {
					btn_all.setVisibility(View.VISIBLE);
				} else {
					btn_all.setVisibility(View.INVISIBLE);
				}
				mAdapter.setMore(isMore);
				mAdapter.notifyDataSetChanged();
				break;
			// Both views open the camera scanner; its result returns under REQUEST_CODE_SCAN.
			case R.id.tv_no:
			case R.id.tv_keshi:
				/*ZxingConfig是配置类
				 *可以设置是否显示底部布局，闪光灯，相册，
				 * 是否播放提示音  震动
				 * 设置扫描框颜色等
				 * */
				mIntent = new Intent(getApplicationContext(), CaptureActivity.class);
				mIntent.putExtra("zxingConfig", config);
				mIntent.putExtra("toZxingID", "空");
				startActivityForResult(mIntent, REQUEST_CODE_SCAN);
				break;
			case R.id.btn_all:
				// Flips isAll and writes it into every row: when all rows are selected, one press
				// deselects them all and relabels the button "全选".
				isAll=!isAll;
				if(isAll){
					btn_all.setText("反选");
				}else{
					btn_all.setText("全选");
				}
				for(int i=0;i<mList.size();i++){
					mList.get(i).put("isSelector",isAll);
				}
				mAdapter.setList(mList);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_smt:
				int count=0;
				for(int i=0;i<mList.size();i++){
					if((Boolean) mList.get(i).get("isSelector")){
						count++;
					}
				}
				// The batch path runs only in batch mode with at least one row selected; otherwise
				// the press falls through to the submit path.
				if (isMore&&count!=0) {
					ArrayBeanUtil mArrayBeanUtil = new ArrayBeanUtil();
					List<Map<String, Object>> mmList = new ArrayList<>();
					for (int i = 0; i < mList.size(); i++) {
						if ((Boolean) (mList.get(i).get("isSelector"))) {
							mmList.add(mList.get(i));
						}
					}
					// A single already weighed row among the selection blocks the whole batch.
					boolean hasWeighed = false;
					for (int i = 0; i < mmList.size(); i++) {
						if(!"未称重".equals(""+mmList.get(i).get("weight"))){
							hasWeighed = true;
						}
					}
					if(hasWeighed){
						Toast.makeText(ChuKuActivity.this,"此件已称重！",Toast.LENGTH_SHORT).show();
					}else {
						mIntent = new Intent(ChuKuActivity.this, YiFeiChuKuWeightActivity.class);
						// In batch mode "timeno" carries the outbound number, whereas single
						// weighing passes the bag's own code_num.
						mIntent.putExtra("timeno",recoveryNo);
						mArrayBeanUtil.setmList(mmList);
						mIntent.putExtra("list", mArrayBeanUtil);
						mIntent.putExtra("keshi", office_name);
						mIntent.putExtra("isMore",true);
						mIntent.putExtra("types", types);
						mIntent.putExtra("recoveryNo", recoveryNo);
						startActivityForResult(mIntent, WEIGHT_CODE);
					}
				} else {
					// With no number yet, it is requested again with SUBMIT, so the SUBMIT_SUCCESS
					// branch repeats these checks and opens the confirmation screen once a number
					// arrives.
					if(ObjectUtil.isBlank(recoveryNo)){
						Toast.makeText(this,"未获取到出库单号",Toast.LENGTH_SHORT).show();
						sub_type=SUBMIT;
						submitByHTTP(sub_type);
					}else{
						if(mList.size()==0){
							Toast.makeText(this,"请先扫码称重",Toast.LENGTH_SHORT).show();
						}else{
							//判断是否有未称重的，有提示退出
							for (int i = 0; i < mList.size(); i++) {
								// Any row still marked "未称重" stops the submit.
								if ("未称重".equals(mList.get(i).get("weight"))) {
									Toast.makeText(this,"请称重完成后重试",Toast.LENGTH_SHORT).show();
									return;
								}
							}
							mIntent = new Intent(this, ChuKuConfirmActivity.class);
							ArrayBeanUtil mArrayBeanUtil = new ArrayBeanUtil();
							mArrayBeanUtil.setmList(mList);
							mIntent.putExtra("list", mArrayBeanUtil);
							mIntent.putExtra("keshi", office_name);
							mIntent.putExtra("keshi_id", office_id);
							mIntent.putExtra("type", types);
							mIntent.putExtra("souce", "chuku");
							mIntent.putExtra("recoveryNo", recoveryNo);
							BigDecimal decimal = new BigDecimal(mWeight);
							mIntent.putExtra("totalWeight", ObjectUtil.formatMoney(decimal));
							// The item count is passed as a string.
							mIntent.putExtra("allNumber",""+totleNumber);
							startActivityForResult(mIntent, CONFIRM_CODE);
						}
					}

				}
				break;
		}
	}

	/**
	 * SEND_HTTP_ERROR is used for scan lookups and SEND_HTTP_ERROR_1 for outbound-number requests;
	 * the handler treats both alike.
	 */
	private final int SEND_HTTP_ERROR = 41;
	private final int GET_DATA_SUCCESS = 42;
	private final int SUBMIT_SUCCESS = 43;
	private final int ONCREATE_SUCCESS = 44;
	private final int SEND_HTTP_ERROR_1 = 46;
	private CustomProgressDialog progress;

	private Intent mIntent;
	private MoreRuKuAdapter mAdapter;
	/**
	 * Static, so it is shared by all instances of this activity.
	 */
	private static int position;

	//获取出库单号   1.初始化，2.提交后进入确认页
	private void submitByHTTP(final int sub_type) {
		Map<String, String> params = new HashMap<>();
		params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
		String url = new Common().getRequstUrl() + "communal/getOutNo";
		// The callbacks only build Messages; all parsing and view changes happen in handler.
		OkHttp3Utils.doSynPost(url, params, new Callback() {
			@Override
			public void onFailure(Call arg0, IOException e) {
				Log.d("Dong", "IOException:"+arg0.request().body().toString());
				Message message=new Message();
				message.what=SEND_HTTP_ERROR_1;
				message.obj="请求网络错误，请重试！";
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
				if (arg1.isSuccessful()) {
					// The raw body is read once here and decoded later with SendUtil.receive in
					// the handler.
					String res = arg1.body().string();
					if (sub_type == ONCRETA) {
						Message message = new Message();
						message.what = ONCREATE_SUCCESS;
						message.obj = res;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = SUBMIT_SUCCESS;
						message.obj = res;
						handler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.what = SEND_HTTP_ERROR_1;
					message.obj = "请求网络错误，请重试！";
					Log.d("response",arg1.body().toString());
					arg1.close();
					handler.sendMessage(message);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == ONCREATE_SUCCESS) {
				progress.stopProgressDialog();
				String response = SendUtil.receive(msg.obj.toString());
				JSONObject jso = null;
				try {
					jso = new JSONObject(response);
					int status = jso.getInt("status");
					// Status 0 means success; any other status on this path is ignored without a
					// message.
					if (status == 0) {
						recoveryNo=jso.getString("data");
						if(ObjectUtil.isBlank(recoveryNo)){
							Toast.makeText(ChuKuActivity.this,"未获取到出库单号",Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//提交当前数据
			if (msg.what == SUBMIT_SUCCESS) {
				progress.stopProgressDialog();
				String response = SendUtil.receive(msg.obj.toString());
				JSONObject jso = null;
				try {
					jso = new JSONObject(response);
					int status = jso.getInt("status");
					// Repeats the submit button's checks in the same order (blank number, empty
					// list, any unweighed row) before opening the confirmation screen; a non-zero
					// status or a parse error shows the missing-number toast.
					if (status == 0) {
						recoveryNo=jso.getString("data");
						if(ObjectUtil.isBlank(recoveryNo)){
							Toast.makeText(ChuKuActivity.this,"未获取到出库单号",Toast.LENGTH_SHORT).show();
						}else if(mList.size()==0){
							Toast.makeText(ChuKuActivity.this,"请先扫码称重",Toast.LENGTH_SHORT).show();
						}else{
							for (int i = 0; i < mList.size(); i++) {
								if ("未称重".equals(mList.get(i).get("weight"))) {
									Toast.makeText(ChuKuActivity.this,"请称重完成后重试",Toast.LENGTH_SHORT).show();
									return;
								}
							}
							mIntent = new Intent(ChuKuActivity.this, ChuKuConfirmActivity.class);
							ArrayBeanUtil mArrayBeanUtil = new ArrayBeanUtil();
							mArrayBeanUtil.setmList(mList);
							mIntent.putExtra("list", mArrayBeanUtil);
							mIntent.putExtra("keshi", office_name);
							mIntent.putExtra("keshi_id", office_id);
							mIntent.putExtra("type", types);
							mIntent.putExtra("souce", "chuku");
							mIntent.putExtra("recoveryNo", recoveryNo);
							BigDecimal decimal = new BigDecimal(mWeight);
							mIntent.putExtra("totalWeight", ObjectUtil.formatMoney(decimal));
							mIntent.putExtra("allNumber",""+totleNumber);
							startActivityForResult(mIntent, CONFIRM_CODE);
						}
					}else{
						Toast.makeText(ChuKuActivity.this,"未获取到出库单号",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ChuKuActivity.this,"未获取到出库单号",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			// A failed scan lookup shows the message that the callback put in msg.obj.
			if (msg.what == SEND_HTTP_ERROR) {
				progress.stopProgressDialog();
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
			}
			// A failed outbound-number request is reported the same way.
			if (msg.what == SEND_HTTP_ERROR_1) {
				progress.stopProgressDialog();
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
			}
			//扫码获取医废信息后放进列表
			if (msg.what == GET_DATA_SUCCESS) {
				progress.stopProgressDialog();
				String response = SendUtil.receive(msg.obj.toString());
				JSONObject jso = null;
				try {
					jso = new JSONObject(response);
					int status = jso.getInt("status");
					if (status == 0) {
						String data = jso.getString("data");
						JSONObject mmJso = new JSONObject(data);
						Map<String, Object> map = new HashMap<>();
						map.put("status", mmJso.getString("status"));
						map.put("remarks", mmJso.getString("remarks"));
						map.put("code_id", mmJso.getString("code_id"));
						map.put("code_num", mmJso.getString("code_num"));
						map.put("code", mmJso.getString("code_num"));
						JSONArray jsonArray = mmJso.getJSONArray("mwDetail");
						List<Map<String, Object>> mmList = new ArrayList<>();
						// These record whether any detail record has frequency "3" or "4"; they
						// decide below whether the bag may be added.
						boolean isThree = false,isFour=false;
						for (int index = 0; index < jsonArray.length(); index++) {
							JSONObject mmmJson = jsonArray.getJSONObject(index);
							Map<String, Object> mmMap = new HashMap<>();
							mmMap.put("num", mmmJson.getString("num"));
							mmMap.put("weight", mmmJson.getString("weight"));
							mmMap.put("signPeoTwo", mmmJson.getString("signPeoTwo"));
							mmMap.put("frequency", mmmJson.getString("frequency"));
							if("4".equals(mmmJson.getString("frequency"))){
								isFour=true;
							}
							if("3".equals(mmmJson.getString("frequency"))){
								isThree=true;
							}
							mmMap.put("imgUrl", mmmJson.getString("imgUrl"));
							mmMap.put("isLose", mmmJson.getString("isLose"));
							mmMap.put("isWorn", mmmJson.getString("isWorn"));
							mmMap.put("weightTime", mmmJson.getString("weightTime"));
							mmList.add(mmMap);
						}
						map.put("mwDetail", mmList);
						// A new row always starts as "未称重", whatever weights its detail records
						// hold.
						map.put("weight", "未称重");
						map.put("office.id", mmJso.getString("office_id"));
						map.put("updateDate", mmJso.getString("update_date"));
						map.put("updateDate", mmJso.getString("update_date"));
						map.put("id", mmJso.getString("id"));
						map.put("type", mmJso.getString("type"));
						map.put("officeName", mmJso.getString("office_name"));
						map.put("createBy.id", mmJso.getString("create_by"));
						map.put("createDate", mmJso.getString("create_date"));
						map.put("delFlag", mmJso.getString("del_flag"));
						// The new row follows the current select-all state.
						map.put("isSelector", isAll);
						String losestatus=mmJso.getString("lose_status");
						// weightTime is the device's scan time, formatted as yyyy-MM-dd HH:mm:ss.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
						String format1 = df.format(new Date());
						map.put("weightTime", format1);
						//判断是否有重复数据
						boolean isSame = false;
						for (int i = 0; i < mList.size(); i++) {
							if ((map.get("code_num") + "").equals(mList.get(i).get("code_num"))) {
								isSame = true;
							}
						}
						if (isSame) {
							Toast.makeText(ChuKuActivity.this, "重复单号，此带已扫过",Toast.LENGTH_SHORT).show();
						} else {
							//判断是否已出库
							if(!isFour){
								if(isThree){
									//判断是否丢失
									if(losestatus.equals("0")){
										mList.add(0, map);
									}else{
										Toast.makeText(ChuKuActivity.this, "此医废已经丢失，无法进行出库操作！",Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(ChuKuActivity.this, "请先入库后重试！",Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(ChuKuActivity.this, "此件已出库", Toast.LENGTH_SHORT).show();
							}
						}

						// The summaries are rebuilt from the whole list on every successful reply,
						// even when no row was added.
						StringBuilder keshi = new StringBuilder();
						StringBuilder keshi_id = new StringBuilder();
						StringBuilder code_num = new StringBuilder();
						types = "";
						StringBuilder type = new StringBuilder();
						for (int index = 0; index < mList.size(); index++) {
							// Wrapping both sides in "、" matches whole codes only: with type
							// "1、11、", checking 11 tests "、1、11、" for "、11、" (found), and type 1
							// is not confused with 11.
							if (!("、" + type.toString()).contains("、" + mList.get(index).get("type") + "、")) {
								type.append(mList.get(index).get("type"));
								type.append("、");
								for (RubbishType.Type aType : RubbishType.Type.values()) {
									if (aType.typeID == Integer.parseInt("" + mList.get(index).get("type"))) {
										types += aType.name;
										types += ",";
									}
								}
							}
							// Uses the same bounded match on department names; keshi_id and
							// code_num are appended only for a new department, so tv_no lists the
							// first code met per department rather than every code.
							if (!("," + keshi.toString()).contains("," + mList.get(index).get("officeName") + ",")) {
								keshi.append(mList.get(index).get("officeName"));
								keshi.append(",");

								keshi_id.append(mList.get(index).get("office.id"));
								keshi_id.append(",");

								code_num.append(mList.get(index).get("code_num"));
								code_num.append(",");
							}
						}
						// Drops the trailing comma.
						if (types != null && types.length() > 0){
							types = types.substring(0, types.length() - 1);
						}
						// Strips the trailing separators when any name exists; the else branch
						// covers an empty list, leaving empty text.
						if (!ObjectUtil.isBlank(keshi.toString())&&keshi.toString().length()>1) {
							office_name = keshi.substring(0, keshi.length() - 1);
							office_id = keshi_id.substring(0, keshi_id.length() - 1);
							tv_keshi.setText(office_name);
							tv_no.setText(code_num.substring(0, code_num.length() - 1));
						} else {
							office_name = keshi.toString();
							office_id = keshi_id.toString();
							tv_keshi.setText(keshi.toString());
							tv_no.setText(code_num.toString());
						}
						// Counts every row, including ones not yet weighed.
						totleNumber=mList.size();
						all_number.setText(totleNumber + "");
						mAdapter.setList(mList);
						mAdapter.notifyDataSetChanged();
						setHeight(mAdapter);
					} else {
						Toast.makeText(getApplicationContext(), jso.getString("msg"), Toast.LENGTH_SHORT).show();
						// This specific failure message also opens the login screen; this activity
						// stays open underneath.
						if ("用户信息验证失败".equals(jso.getString("msg"))) {
							Intent mIntent = new Intent(getApplicationContext(), LonginActivity.class);
							startActivity(mIntent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		;
	};
	/**
	 * Broadcast action sent by the hardware scanner; DATA is the extra key that holds the decoded
	 * text.
	 */
	private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
	private static final String DATA = "data";
	/**
	 * Set and cleared by conn when the scanner service connects or disconnects.
	 */
	private IScanInterface scanInterface;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After confirmation the totals, list and labels are reset, and a new outbound number is
		// fetched with ONCRETA.
		if (requestCode == CONFIRM_CODE && resultCode == CONFIRM_CODE) {
			mWeight=0;
			all_weight.setText("0.00");
			all_number.setText("0");
			mList.clear();
			mAdapter.setList(mList);
			mAdapter.notifyDataSetChanged();
			sub_type=ONCRETA;
			submitByHTTP(sub_type);
			setHeight(mAdapter);
			tv_keshi.setText("");
			tv_no.setText("");
		}
		if (requestCode == WEIGHT_CODE && resultCode == WEIGHT_CODE) {
			String weightText = data.getStringExtra("weight");
			String number = data.getStringExtra("number");
			// In batch mode weightText is the total for all selected rows and is added to mWeight
			// as a whole; i counts the selected rows.
			if (isMore) {
				double weight1 = Double.parseDouble(weightText);
				mWeight += weight1;
				int i = 0;
				for (int j = 0; j < mList.size(); j++) {
					if ((Boolean) mList.get(j).get("isSelector")) {
						i++;
					}
				}
				// Each selected row is deselected. It gets the last positive detail weight if one
				// exists; otherwise it gets an equal share, so 3 rows with 6.0 returned get 2.0
				// each. Rows with no detail records keep "未称重".
				for (int w = 0; w < mList.size(); w++) {
					if ((Boolean) mList.get(w).get("isSelector")) {
						try {
							mList.get(w).put("isSelector", false);
							List<Map<String, Object>> mList1 = (List<Map<String, Object>>) mList.get(w).get("mwDetail");
							if (mList1.size() > 0) {
								double mm = 0.0;
								for (int m = 0; m < mList1.size(); m++) {
									try {
										double weight = Double.parseDouble("" + mList1.get(m).get("weight"));
										if (weight > 0) {
											mm = Double.parseDouble("" + mList1.get(m).get("weight"));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (mm != 0) {
									mList.get(w).put("weight", ObjectUtil.formatMoney(new BigDecimal(mm)));
								} else {
									double v = weight1 / (double) i;
									mList.get(w).put("weight", ObjectUtil.formatMoney(new BigDecimal(v)));
								}
								// The row's number comes from its last detail record's "num".
								mList.get(w).put("number", "" + mList1.get(mList1.size() - 1).get("num"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// Single mode updates the tapped row, then re-sums every row: "未称重" fails to parse
				// and is skipped, so "1.50", "未称重", "2.25" give 3.75.
				mList.get(position).put("weight", weightText);
				mList.get(position).put("number", number);
				mList.get(position).put("isSelector", false);
				mWeight = 0.00;
				for (int m = 0; m < mList.size(); m++) {
					String weight = "" + mList.get(m).get("weight");
					try {
						double weight1 = Double.parseDouble(weight);
						mWeight += weight1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			all_weight.setText(ObjectUtil.formatMoney(new BigDecimal(mWeight)));
			mAdapter.setList(mList);
			mAdapter.notifyDataSetChanged();
			setHeight(mAdapter);
		}
		//扫码结果
		if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String codedContent = bundle.getString("codedContent");
				sendHttpGetKeShi(codedContent);
			}
		}
	}

	//根据扫到的码获取医废信息
	private void sendHttpGetKeShi(String codedContent) {
		progress.startProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", codedContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("data", SendUtil.send(jsonObject.toString()));
		String url = new Common().getRequstUrl() + "communal/getMwInfo";
		OkHttp3Utils.doSynPost(url, params, new Callback() {
			@Override
			public void onFailure(Call arg0, IOException e) {
				Log.d("Dong", "IOException:"+arg0.request().body().toString());
				Message message=new Message();
				message.what=SEND_HTTP_ERROR;
				message.obj="请求网络错误，请重试！";
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
				if (arg1.isSuccessful()) {
					String res = arg1.body().string();
					Message message = new Message();
					message.what = GET_DATA_SUCCESS;
					message.obj = res;
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = SEND_HTTP_ERROR;
					message.obj = "请求网络错误，请重试！";
					Log.d("response",arg1.body().toString());
					arg1.close();
					handler.sendMessage(message);
				}
			}
		});
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Null or empty scan text is ignored; anything else triggers a lookup.
			String data = intent.getStringExtra(DATA);
			if (data != null && !data.isEmpty()) {
				sendHttpGetKeShi(data);
			}
		}
	};
	/**
	 * On connect it wraps the binder and starts a scan at once; on disconnect it stops scanning
	 * and clears scanInterface.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e("setting", "Scanner Service Disconnected!");
			try {
				scanInterface.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			scanInterface = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			scanInterface = IScanInterface.Stub.asInterface(service);
			try {
				scanInterface.scan();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			Log.i("setting", "Scanner Service Connected!");
		}
	};
}
