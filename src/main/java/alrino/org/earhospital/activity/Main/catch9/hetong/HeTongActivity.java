/*
 * Loads a contract list for the stored token and lets it be filtered by a search term. On creation
 * and on each pull-down it posts the token, encoded by SendUtil.send, to the contractInfo
 * endpoint. The OkHttp callback does no view work itself; it forwards either the response body or
 * an error text to handler, which decodes the body with SendUtil.receive, parses the JSON and
 * fills mList. mList is shared with HeTongAdapter and keeps the last server result, while a search
 * from SouSuoActivity hands the adapter a filtered copy, so every later search starts again from
 * the full list.
 */
package alrino.org.earhospital.activity.Main.catch9.hetong;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.parentView.PullToRefreshBase;
import alrino.org.earhospital.parentView.PullToRefreshListView;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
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
 * 合同查询界面
 */
public class HeTongActivity extends AppCompatActivity {

	private CustomProgressDialog progress;
	private ArrayList<Map<String, Object>> mList;
	private PullToRefreshListView listView;
	private HeTongAdapter mAdapter;
	private ListView lv_orderlist;
	/**
	 * Only -1 (initial load) and 2 (pull-down) are ever assigned here, so handler's index != 1
	 * checks pass on every response in this class, including the first load.
	 */
	private int index = -1;
	/**
	 * Message codes shared between the OkHttp callback and handler; both paths of the callback
	 * pick one of them.
	 */
	private final int SEND_HTTP_ERROR = 1;
	private final int SEND_HTTP_SUCCESS = 2;
	private LinearLayout ll_no_data;

	/**
	 * Labels the pull-to-refresh header with the current month-day and hour:minute after each
	 * response.
	 */
	private void setLastUpdateTime() {
		String text = new SimpleDateFormat("MM-dd HH:mm")
				.format(new Date(System.currentTimeMillis()));
		listView.setLastUpdatedLabel(text);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_he_tong);
		// Created before initData runs, because initData starts the dialog straight away.
		progress = CustomProgressDialog.createDialog(this);
		initUI();
		initData();
	}

	private void initUI() {
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		ll_no_data.setVisibility(View.GONE);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only pull-down refresh is used, which is why onPullUpToRefresh below is empty.
		listView.setPullLoadEnabled(false);
		listView.setScrollLoadEnabled(false);
		// 让控件支持下啦刷新功能，
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Marks the request as a pull-down and reloads the whole list; the response
				// replaces mList rather than adding to it.
				index = 2;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		lv_orderlist = listView.getRefreshableView();
		lv_orderlist.setDividerHeight(0);
		// The same list object is given to the adapter, and handler clears and refills it in
		// place.
		mList = new ArrayList<Map<String, Object>>();
		mAdapter = new HeTongAdapter(this, mList);
		lv_orderlist.setAdapter(mAdapter);
	}

	private void initData() {
		progress.startProgressDialog();
		Map<String, String> map = new HashMap<String, String>();
		// Falls back to the text "无" when no token has been stored, and the request is still sent.
		String token = MyApplication.mSettings.getString(MyApplication.TOKEN,
				"无");
		map.put("token", SendUtil.send(token));
		String url = new Common().getRequstUrl() + "contractInfo";
		// Results are passed through handler rather than applied here, so the progress dialog,
		// list and toasts are only touched from the thread the activity created handler on.
		OkHttp3Utils.doSynPost(url, map, new Callback() {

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
					String str = response.body().string();
					Message msg = new Message();
					msg.what = SEND_HTTP_SUCCESS;
					msg.obj = str;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = SEND_HTTP_ERROR;
					msg.obj = "请求网络错误，请重试！";
					Log.d("response", "" + response.body().toString());
					// The error response is closed explicitly; on success, string() reads the body
					// to the end and closes it.
					response.close();
					handler.sendMessage(msg);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On a network or HTTP error the old rows are left in mList, and the empty-data view
			// is shown over them.
			if (msg.what == SEND_HTTP_ERROR) {
				progress.stopProgressDialog();
				ll_no_data.setVisibility(View.VISIBLE);
				if (index != 1) {
					listView.onPullDownRefreshComplete();
					listView.onPullUpRefreshComplete();
					listView.setHasMoreData(true);
					setLastUpdateTime();
					Toast.makeText(HeTongActivity.this, "刷新失败",
							Toast.LENGTH_SHORT).show();
				}
				Toast.makeText(HeTongActivity.this.getApplicationContext(),
						msg.obj + "", Toast.LENGTH_SHORT).show();
			}
			if (msg.what == SEND_HTTP_SUCCESS) {
				progress.stopProgressDialog();
				if (index != 1) {
					listView.onPullDownRefreshComplete();
					listView.onPullUpRefreshComplete();
					listView.setHasMoreData(true);
					setLastUpdateTime();
				}
				String str = msg.obj.toString();
				// The body has to go through SendUtil.receive before it can be parsed as JSON.
				String data = SendUtil.receive(str);
				try {
					JSONObject obj = new JSONObject(data);
					if (obj.getInt("status") == 0) {
						String data2 = obj.getString("data");
						JSONArray jsonArray = new JSONArray(data2);
						// Cleared before refilling so a refresh replaces old rows; if parsing
						// fails midway, the rows added so far stay in the list.
						mList.clear();
						// An empty data array still pushes the cleared list to the adapter, so
						// stale rows disappear and the empty view shows.
						if (jsonArray.length() <= 0) {
							ll_no_data.setVisibility(View.VISIBLE);
							mAdapter.setList(mList);
							mAdapter.notifyDataSetChanged();
							return;
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject obj2 = jsonArray.getJSONObject(i);
							// getString throws when a key is absent, which jumps to the
							// JSONException branch with only the earlier rows kept.
							map.put("auditAmount", obj2.getString("auditAmount"));
							map.put("acceptanceTime", obj2.getString("acceptanceTime"));
							map.put("contractAmount", obj2.getString("contractAmount"));
							map.put("contractTypeName", obj2.getString("contractTypeName"));
							mList.add(map);
						}
						// Passing mList back to the adapter also undoes any earlier search filter,
						// since a search leaves the adapter holding a separate list.
						mAdapter.setList(mList);
						mAdapter.notifyDataSetChanged();
						ll_no_data.setVisibility(View.GONE);
					} else {
						Toast.makeText(HeTongActivity.this, obj.getString("msg"),
								Toast.LENGTH_SHORT).show();
						// Only this exact server message opens the login screen; this activity
						// stays open underneath. Any other non-zero status shows the empty view.
						if ("用户信息验证失败".equals(obj.getString("msg"))) {
							Intent intent = new Intent(
									getApplicationContext(),
									LonginActivity.class);
							startActivity(intent);
						} else {
							ll_no_data.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mAdapter.setList(mList);
					mAdapter.notifyDataSetChanged();
					// After a parse failure, the empty view depends on whatever rows survived the
					// failed parse.
					ll_no_data.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
				}

			}
		}
	};

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.space2:
			Intent intent = new Intent(this, SouSuoActivity.class);
			// 255 is the request code that onActivityResult checks for.
			startActivityForResult(intent, 255);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0xff is the result code SouSuoActivity sets together with the "name" extra.
		if (requestCode == 255 && 0xff == resultCode) {
			String name = data.getStringExtra("name");
			// With nothing loaded there is nothing to filter, so the adapter is left as it was.
			if (mList == null || mList.size() == 0) {
				Toast.makeText(HeTongActivity.this, "无数据", Toast.LENGTH_SHORT)
						.show();
				ll_no_data.setVisibility(View.VISIBLE);
				return;
			}
			Character[] chars = new Character[name.length()];
			List<Map<String, Object>> list = new ArrayList<>();
			// 保留名称中包含搜索词每个字符的合同
			for (int i = 0; i < mList.size(); i++) {
				String exange = mList.get(i).get("contractTypeName") + "";
				int num = 0;
				// Order and adjacency are ignored: the term "ab" matches the name "xbya" because
				// both letters occur in it. A repeated letter counts once per occurrence in the
				// term, so "aa" matches any name containing one "a". An empty term gives num 0
				// equal to length 0, so every contract matches.
				for (int j = 0; j < name.length(); j++) {
					chars[j] = name.charAt(j);
					if (exange.contains(name.charAt(j) + "")) {
						num++;
					}
				}
				if (num == name.length()) {
					list.add(mList.get(i));
				}
			}
			if (list.size() == 0) {
				ll_no_data.setVisibility(View.VISIBLE);
			} else {
				ll_no_data.setVisibility(View.GONE);
			}
			// Only the adapter gets the filtered list; mList is left whole for the next search or
			// refresh.
			mAdapter.setList(list);
			mAdapter.notifyDataSetChanged();
		}
	}

}
