/*
 * Builds a medical-waste menu screen from a comma-separated list of page codes passed in by the
 * launching intent. onCreate first asks the server for shared settings, and the handler saves the
 * sign, in/out and recovery values to MyApplication's preferences before it calls initData.
 * initData sends codes 16 to 18 to three header buttons and all other codes to a three-column grid
 * whose items open the matching screens. The one-key outbound item chains two requests: a check
 * for pending waste, then, when the answer is "1", a request for an outbound number that opens the
 * confirmation screen. Network callbacks only post Messages, so every UI change happens in the
 * handler.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.baojing.FeiBaoJingListActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.chuKu.ChuKuActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.chuKu.OneChuKuConfirmActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.chukuDan.ChuKuDanActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou.MoreHuiShouActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou.SimpleHuiShouActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.huishouDan.HuiShouDanActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.ruKu.RuKuActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.rukuDan.RuKuDanActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.tongji.FeiTongJiActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun.MoreZanCunActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.zhuizong.ZhuiZongActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.adapter.MenuGridDataAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration2;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeiWuActivity extends AppCompatActivity {
	//菜单项对应的页码
	private static final int HUISHOU_INDEX = 19;
	/**
	 * Codes as they appear in menuMedical; setList compares them as strings (via + "") while the
	 * click listener compares them as parsed ints.
	 */
	private static final int ZANCUNDIAN_INDEX = 20;
	private static final int RUKU_INDEX = 21;
	private static final int CHUKU_INDEX = 22;
	private static final int BAOJING_INDEX = 23;
	private static final int ZHUIZONG_INDEX = 24;
	private static final int TONGJI_INDEX = 25;
	private static final int CHUKUDAN_INDEX = 26;

	/**
	 * Header container and its three buttons, shown or hidden only by setHeather according to
	 * codes 16, 17 and 18.
	 */
	private View topMenu, btn_chuku, btn_ruku, btn_huishou;
	private Intent mIntent;
	private MenuGridDataAdapter adapter;
	private CustomProgressDialog progress;
	/**
	 * Comma-separated page codes from the "menuMedical" extra; initData calls replaceAll and split
	 * on it, so the extra must be present.
	 */
	private String menuMedical;
	/**
	 * 错误Message
	 */
	private final int SEND_HTTP_ERROR = 1;

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_TYPE_SUCCESS) {
				String result = msg.obj + "";
				// The raw body goes through SendUtil.receive before parsing, the counterpart of
				// the SendUtil.send applied to the token.
				result = SendUtil.receive(result);
				try {
					JSONObject json = new JSONObject(result);
					// getString also returns a nested object as JSON text, so "data" may arrive as
					// either a string or an object; it must hold sign.value, inOut.value,
					// recovery.value and recovery.type.
					String data = json.getString("data");
					JSONObject json2 = new JSONObject(data);
					String sign_type = json2.getJSONObject("sign").getString("value");
					String inOutState = json2.getJSONObject("inOut").getString("value");
					String recovery_state = json2.getJSONObject("recovery").getString("value");
					String recovery_type = json2.getJSONObject("recovery").getString("type");
					MyApplication.editor.putString("sign_type", sign_type);
					MyApplication.editor.putString("inOutState", inOutState);
					MyApplication.editor.putString("recovery_state", recovery_state);
					MyApplication.editor.putString("recovery_type", recovery_type);
					// Saved before initData so that initData and the click listener read the new
					// recovery_state and recovery_type.
					MyApplication.editor.commit();
					initData();
				} catch (JSONException e) {
					e.printStackTrace();
					initData();
				}
			}
			// obj is either a message string or, from getYiFeiType's onFailure, the IOException
			// itself; the toast shows its text.
			if (msg.what == SEND_HTTP_ERROR) {
				progress.dismiss();
				Toast.makeText(FeiWuActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
			}
			// Expects {"status":0,"data":outboundNo}; any other status or a parse error shows the
			// same failure toast and opens nothing.
			if (msg.what == SUBMIT_SUCCESS) {//点击一键出库生成出库单后
				progress.stopProgressDialog();
				String result = msg.obj.toString();
				result = SendUtil.receive(result);
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					if (status == 0) {
						String recoveryNo = json.getString("data");
						mIntent = new Intent(getApplicationContext(), OneChuKuConfirmActivity.class);
						mIntent.putExtra("recoveryNo", recoveryNo);
						startActivity(mIntent);
					} else {
						Toast.makeText(FeiWuActivity.this, "获取出库单号失败，请检查接口", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FeiWuActivity.this, "获取出库单号失败，请检查接口", Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.what == OUT_BOUND_NUM_SUCCESS) {//获取出库数据统计之后
				progress.stopProgressDialog();
				String result = msg.obj.toString();
				result = SendUtil.receive(result);
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					if (status == 0) {
						String data = json.getString("data");
						// Any value other than "0" or "1" only closes the dialog.
						if (data.equals("0")) {
							Toast.makeText(FeiWuActivity.this, "没有要出库的医废信息", Toast.LENGTH_SHORT).show();
						} else if (data.equals("1")) {
							submitByHTTP();
						}
					} else {
						Toast.makeText(FeiWuActivity.this, "获取出库单号失败，请检查接口", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FeiWuActivity.this, "获取出库单号失败，请检查接口", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fei_wu);
		// Created before any request so the handler always has a dialog to stop or dismiss.
		progress = CustomProgressDialog.createDialog(this);
		menuMedical = getIntent().getStringExtra("menuMedical");
		topMenu = findViewById(R.id.topMenu);
		btn_huishou = findViewById(R.id.btn_huishou);
		btn_ruku = findViewById(R.id.btn_ruku);
		btn_chuku = findViewById(R.id.btn_chuku);
		// The menu is built only once this request succeeds; after a network or HTTP error only a
		// toast appears and the grid stays empty.
		getYiFeiType();
	}

	/**
	 * 获取医废公共信息
	 */
	private int GET_TYPE_SUCCESS = 123;

	private void getYiFeiType() {
		Map<String, Object> map = new HashMap<>();
		// The token falls back to "无" when none is stored, and it is still sent through
		// SendUtil.send.
		map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
		OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "communal/getCommonRole", map, new Callback() {

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
				if (arg1.isSuccessful()) {//回调的方法执行在子线程。
					// The body is read on the worker thread, and only the resulting string crosses
					// to the handler.
					String htmlStr = arg1.body().string();
					try {
						Message message = handler.obtainMessage(GET_TYPE_SUCCESS, htmlStr);
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						Message message = handler.obtainMessage(SEND_HTTP_ERROR, "请求失败");
						handler.sendMessage(message);
					}
				} else {
					// Closing the unsuccessful response releases its connection, because its body
					// is never read.
					arg1.close();
					Message message = handler.obtainMessage(SEND_HTTP_ERROR, "请求失败");
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(Call arg0,IOException arg1) {
				arg1.printStackTrace();
				System.out.println("getTimeNO onFailure！");
				Message message = handler.obtainMessage(SEND_HTTP_ERROR, arg1);
				handler.sendMessage(message);
			}
		});
	}// getYiFeiType

	@SuppressLint("WrongConstant")
	private void initData() {
		// When the saved recovery state equals this fixed id, code 20 (temporary storage point) is
		// removed before the menu is built.
		if (MyApplication.mSettings.getString("recovery_state", "").equals("456fba3585d84c5b91214bbbc231b910")) {
			// The entry is removed wherever it stands, so "19,20,21" becomes "19,21" and "19,20" becomes "19,".
			menuMedical = menuMedical.replaceAll("20(,|$)", "");
		}
		// setList also toggles the header buttons, so it relies on the views found in onCreate.
		list = setList(menuMedical.split(","));
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.menuRecyclerView);
		// Three columns, the same width setList pads to.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
		gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.addItemDecoration(new MyItemDecoration2());
		adapter = new MenuGridDataAdapter(list, 0);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new MenuGridDataAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				// Padding cells have no "pageIndex", so get returns null, "null" fails to parse,
				// pageIndex stays 100 and the default branch does nothing.
				int pageIndex = 100;
				try {
					pageIndex = Integer.parseInt(list.get(position).get("pageIndex") + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				switch (pageIndex) {
					case HUISHOU_INDEX:
						// With a debugger attached, the multi-item screen always opens; otherwise
						// recovery_type "1" selects MoreHuiShouActivity and any other value
						// selects SimpleHuiShouActivity.
						if (Debug.isDebuggerConnected()) {
							mIntent = new Intent(getApplicationContext(), MoreHuiShouActivity.class);
							startActivity(mIntent);
						} else {
							if ("1".equals(MyApplication.mSettings.getString("recovery_type", ""))) {
								mIntent = new Intent(getApplicationContext(), MoreHuiShouActivity.class);
								startActivity(mIntent);
							} else {
								mIntent = new Intent(getApplicationContext(), SimpleHuiShouActivity.class);
								startActivity(mIntent);
							}
						}
						break;
					case RUKU_INDEX:
						mIntent = new Intent(getApplicationContext(), RuKuActivity.class);
						startActivity(mIntent);
						break;
					case CHUKU_INDEX:
						mIntent = new Intent(getApplicationContext(), ChuKuActivity.class);
						startActivity(mIntent);
						break;
					case BAOJING_INDEX:
						mIntent = new Intent(getApplicationContext(), FeiBaoJingListActivity.class);
						startActivity(mIntent);
						break;
					case ZHUIZONG_INDEX:
						mIntent = new Intent(getApplicationContext(), ZhuiZongActivity.class);
						startActivity(mIntent);
						break;
					case TONGJI_INDEX:
						mIntent = new Intent(getApplicationContext(), FeiTongJiActivity.class);
						startActivity(mIntent);
						break;
					case ZANCUNDIAN_INDEX:
						mIntent = new Intent(getApplicationContext(), MoreZanCunActivity.class);
						startActivity(mIntent);
						break;
					case CHUKUDAN_INDEX:
						// Opens no screen directly; it starts the check-then-number request chain,
						// which ends in OneChuKuConfirmActivity.
						outboundNum();
						break;
					default:
						break;
				}
			}

			@Override
			public void onLongClick(int position) {

			}
		});
	}// initData

	/**
	 * 点击一键出库
	 */
	private final int SUBMIT_SUCCESS = 2;

	//点击一键出库，获取是否要出库，0没有，1要
	private final int OUT_BOUND_NUM_SUCCESS = 859;

	private void outboundNum() {
		// The dialog stays up until the handler receives OUT_BOUND_NUM_SUCCESS or SEND_HTTP_ERROR.
		progress.startProgressDialog();
		Map<String, Object> map = new HashMap<>();
		map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
		OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "outbound/CheckOneKeyOutboundNum", map, new Callback() {

			@Override
			public void onFailure(Call call, IOException arg1) {
				Log.d("Rowan", "IOException:" + call.request().body().toString());
				Message message = new Message();
				message.what = SEND_HTTP_ERROR;
				message.obj = "请求网络出现错误，请重试！";
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
				if (arg1.isSuccessful()) {
					String resp = arg1.body().string();
					Message message = new Message();
					message.what = OUT_BOUND_NUM_SUCCESS;
					message.obj = resp;
					// The raw body goes to the handler, which expects "data" to be "0" (nothing to
					// send out) or "1" (waste pending).
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = SEND_HTTP_ERROR;
					message.obj = "请求网络出现错误，请重试！";
					Log.d("response", arg1.body().toString());
					arg1.close();
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Called only from the handler after the check returned "1"; its result arrives as
	 * SUBMIT_SUCCESS.
	 */
	private void submitByHTTP() {
		progress.startProgressDialog();
		Map<String, Object> map = new HashMap<>();
		map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
		OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "communal/getOutNo", map, new Callback() {

			@Override
			public void onFailure(Call call, IOException arg1) {
				Log.d("Rowan", "IOException:" + call.request().body().toString());
				Message message = new Message();
				message.what = SEND_HTTP_ERROR;
				message.obj = "获取出库单号失败，请重试！";
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
				if (arg1.isSuccessful()) {
					String resp = arg1.body().string();
					Message message = new Message();
					message.what = SUBMIT_SUCCESS;
					message.obj = resp;
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = SEND_HTTP_ERROR;
					message.obj = "获取出库单号失败，请重试";
					Log.d("response", arg1.body().toString());
					arg1.close();
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Replaced by initData with setList's result; the click listener uses the clicked position as
	 * an index into this list.
	 */
	List<Map<String, Object>> list = new ArrayList<>();

	private List<Map<String, Object>> setList(String[] strArr) {
		// An empty menuMedical splits to [""], so this returns an empty grid and leaves the header
		// views as they were in the layout.
		if (ObjectUtil.isBlank(strArr[0])) {
			return new ArrayList<>();
		}
		List<Map<String, Object>> list = new ArrayList<>();
		List<String> strList1 = new ArrayList<>();
		List<String> strList2 = new ArrayList<>();
		for (int i = 0; i < strArr.length; i++) {
			// Codes 16 to 18 go to the header and every other code goes to the grid, including
			// unknown codes.
			if ("16".equals(strArr[i]) || "17".equals(strArr[i]) || "18".equals(strArr[i])) {
				strList1.add(strArr[i]);
			} else {
				strList2.add(strArr[i]);
			}
		}
		setHeather(strList1);

		//标签数据
		for (int i = 0; i < strList2.size(); i++) {
			Map<String, Object> map = new HashMap<>();
			map.put("pageIndex", strList2.get(i));
			switch (strList2.get(i)) {
				case RUKU_INDEX + "":
					map.put("title", "垃圾入库");
					map.put("image", R.mipmap.fei_menu_ruku + "");
					break;
				case CHUKU_INDEX + "":
					map.put("title", "垃圾出库");
					map.put("image", R.mipmap.fei_menu_chuku + "");
					break;
				case BAOJING_INDEX + "":
					map.put("title", "报警信息");
					map.put("image", R.mipmap.fei_menu_baojing + "");
					break;
				case TONGJI_INDEX + "":
					map.put("title", "数据统计");
					map.put("image", R.mipmap.fei_menu_tongji + "");
					break;
				case ZHUIZONG_INDEX + "":
					map.put("title", "垃圾追踪");
					map.put("image", R.mipmap.fei_menu_zhuizong + "");
					break;
				case ZANCUNDIAN_INDEX + "":
					map.put("title", "暂存点");
					map.put("image", R.mipmap.fei_menu_zancundian + "");
					break;
				case CHUKUDAN_INDEX + "":
					map.put("title", "一键出库");
					map.put("image", R.mipmap.fei_menu_chukudan + "");
					break;
				case HUISHOU_INDEX + "":
					map.put("title", "垃圾回收");
					map.put("image", R.mipmap.fei_menu_huishou + "");
					break;
				default:
					break;
			}
			// Unknown codes are still added, carrying only pageIndex with no title or image.
			list.add(map);
		}

		//顶部头部图标设置完成后，下方布局未占满整行时，填充空白。
		int count = 3 - list.size() % 3;
		if (count != 3) {
			for (int i = 0; i < count; i++) {
				Map<String, Object> emptyMap = new HashMap<>();
				emptyMap.put("title", "");
				emptyMap.put("image", R.drawable.x_add_image + "");
				list.add(emptyMap);
			}
		}

		return list;
	}

	/**
	 * 取有多少个头部文件并赋值
	 *
	 * @param strList
	 */
	private void setHeather(List<String> strList) {
		// With no header codes, the container and all three buttons are hidden.
		if (strList == null || strList.size() == 0) {
			topMenu.setVisibility(View.GONE);
			btn_huishou.setVisibility(View.GONE);
			btn_ruku.setVisibility(View.GONE);
			btn_chuku.setVisibility(View.GONE);
			return;
		}

		topMenu.setVisibility(View.VISIBLE);
		// Three header codes show every button, even if they repeat, as "16,16,16" does.
		if (strList.size() == 3) {
			topMenu.setVisibility(View.VISIBLE);
			btn_huishou.setVisibility(View.VISIBLE);
			btn_ruku.setVisibility(View.VISIBLE);
			btn_chuku.setVisibility(View.VISIBLE);
			return;
		}

		// Otherwise all buttons are hidden first, then only those whose code appears are shown
		// again, so each missing code stays hidden.
		btn_huishou.setVisibility(View.GONE);
		btn_chuku.setVisibility(View.GONE);
		btn_ruku.setVisibility(View.GONE);
		for (String str : strList) {
			switch (str) {
				case "16":
					btn_huishou.setVisibility(View.VISIBLE);
					break;
				case "17":
					btn_ruku.setVisibility(View.VISIBLE);
					break;
				case "18":
					btn_chuku.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Back finishes the screen; the three header buttons open HuiShouDanActivity, RuKuDanActivity
	 * and ChuKuDanActivity respectively, and other ids are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imgBack:
				finish();
				break;
			case R.id.btn_huishou:
				mIntent = new Intent(FeiWuActivity.this, HuiShouDanActivity.class);
				startActivity(mIntent);
				break;
			case R.id.btn_ruku:
				mIntent = new Intent(FeiWuActivity.this, RuKuDanActivity.class);
				startActivity(mIntent);
				break;
			case R.id.btn_chuku:
				mIntent = new Intent(FeiWuActivity.this, ChuKuDanActivity.class);
				startActivity(mIntent);
				break;
			default:
				break;
		}
	}
}
