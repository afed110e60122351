/*
 * Shows the stored record for one piece of equipment, whose id comes from the launching Intent's
 * "equipment_id" extra. onCreate binds the views and then calls initData, which posts the id and
 * the saved token to the tblTask/getEquipmentbasById endpoint. The HTTP callbacks only wrap the
 * body or an error text in a Message for the handler. The handler then decodes the reply, pairs
 * column names with values, and either fills the form through setData or shows the no-data panel.
 * Tapping a thumbnail opens PictureDisplayActivityTwo in read-only mode with every collected image
 * URL.
 */
package alrino.org.earhospital.activity.Main.catch9.shebeiDangAn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivityTwo;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheBaiDAActivity extends AppCompatActivity {


	private TextView tv_shebei_name;
	/**
	 * 设备接口号
	 */
	private TextView tv_shebei_sec_name;
	/**
	 * 子系统设备
	 */
	private TextView tv_shebei_chirde_name;
	/**
	 * 厂商名称
	 */
	private TextView tv_changshang_name;
	/**
	 * 设备型号
	 */
	private TextView tv_shebei_xinghao;
	/**
	 * 建筑名称
	 */
	private TextView tv_jianzhu_name;
	/**
	 * 楼层名称
	 */
	private TextView tv_louceng_name;
	/**
	 * 位置名称
	 */
	private TextView tv_weizhi_name;
	/**
	 * 位置描述
	 */
	private TextView tv_weizhi_des_name;
	/**
	 * 责任人
	 */
	private TextView tv_tv_zeren_ren;
	/**
	 * 责任人电话
	 */
	private TextView tv_zerenren_phone;


	private LinearLayout ll_imaegs;
	private SimpleDraweeView iv_1;
	private SimpleDraweeView iv_2;
	private SimpleDraweeView iv_3;
	private SimpleDraweeView iv_4;
	/**
	 * Set only on the branch of setData that holds the built-in URL list; the server's images go
	 * straight to setImage instead.
	 */
	private String[] images;

	private TextView tv_shebei_type;

	/**
	 * Read once in onCreate and sent as the "id" field of the request. A missing extra leaves it
	 * null.
	 */
	private String equipment_id;

	private CustomProgressDialog progress;
	/**
	 * Message codes shared by the HTTP callbacks and the handler; any other value is ignored by
	 * handleMessage.
	 */
	private final int SEND_HTTP_ERROR = 1;
	private final int SEND_HTTP_SUCCESS = 3;
	private ScrollView scrollView;
	private LinearLayout ll_no_data;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both failure paths put Common.REQUST_ERROR in obj, so obj is never null here and
			// toString is safe for the log and toast.
			if (msg.what == SEND_HTTP_ERROR){
				progress.stopProgressDialog();
				Log.d("Dog",msg.obj.toString());
				Toast.makeText(getApplicationContext(),""+ msg.obj,Toast.LENGTH_SHORT).show();
				ll_no_data.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
			}
			if (msg.what == SEND_HTTP_SUCCESS){
				progress.stopProgressDialog();
				String mstrs = msg.obj.toString();
				// The raw body is passed through SendUtil.receive before parsing; initData runs
				// the outgoing fields through SendUtil.send.
				mstrs = SendUtil.receive(mstrs);

				try {
					JSONObject object = new JSONObject(mstrs);
					// Status 0 means success. Any other status shows the server's "msg" text as a
					// toast.
					if (object.getInt("status") == 0){
						JSONArray jsonarray = object.getJSONObject("data").getJSONArray("columnValues");
						JSONArray jsonarray1 = object.getJSONObject("data").getJSONArray("columnNames");
						// An empty columnValues array shows the no-data panel and returns before
						// the map is built.
						if (jsonarray.length() <= 0){
							ll_no_data.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.GONE);
							return;
						}
						ll_no_data.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						Map<String,Object> map = new HashMap<>();
						// Names and values are paired by index. For example, names
						// ["name","floor_no"] with values ["Pump","3"] give name→Pump and
						// floor_no→3. If the names array is shorter, getString throws and the
						// catch below shows the no-data panel.
						for (int i = 0; i < jsonarray.length(); i++) {
							map.put(jsonarray1.getString(i),jsonarray.get(i));
						}
						setData(map);
					}else{
						Toast.makeText(getApplicationContext(),object.getString("msg"),Toast.LENGTH_SHORT).show();
						// For this exact verification-failure message the login screen opens and
						// the method returns, so the panels stay as they were.
						if ("用户信息验证失败".equals(object.getString("msg"))){
							Intent i = new Intent(getApplicationContext(), LonginActivity.class);
							startActivity(i);
							return;
						}
						ll_no_data.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ll_no_data.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
				}
			}

		}
	};

	/**
	 * Each field appends "" to the map value, so an absent key turns into the text "null" before
	 * the ObjectUtil.isBlank check. A blank value shows "无".
	 */
	private void setData(Map<String, Object> map) {
		tv_changshang_name.setText(ObjectUtil.isBlank(map.get("factory_id")+"")?"无":""+map.get("factory_id"));
		tv_jianzhu_name.setText(ObjectUtil.isBlank(map.get("buliding_name")+"")?"无":""+map.get("buliding_name"));
		tv_louceng_name.setText(ObjectUtil.isBlank(map.get("floor_no")+"")?"无":""+map.get("floor_no"));
		tv_shebei_chirde_name.setText(ObjectUtil.isBlank(map.get("subsystem_equipment")+"")?"无":""+map.get("subsystem_equipment"));
		tv_shebei_name.setText(ObjectUtil.isBlank(map.get("name")+"")?"无":""+map.get("name"));
		tv_shebei_sec_name.setText(ObjectUtil.isBlank(map.get("interface_name")+"")?"无":""+map.get("interface_name"));
		// Area is not shown as stored. "0" displays 南, any other non-blank value displays 北, and
		// blank displays 无.
		tv_shebei_type.setText(ObjectUtil.isBlank(map.get("area_type")+"")?"无":"0".equals(""+map.get("area_type"))?"南":"北");
		tv_shebei_xinghao.setText(ObjectUtil.isBlank(map.get("model_id")+"")?"无":""+map.get("model_id"));
		tv_tv_zeren_ren.setText(ObjectUtil.isBlank(map.get("charge_person")+"")?"无":""+map.get("charge_person"));
		tv_zerenren_phone.setText(ObjectUtil.isBlank(map.get("charge_person_tel")+"")?"无":""+map.get("charge_person_tel"));
		tv_weizhi_name.setText(ObjectUtil.isBlank(map.get("position")+"")?"无":""+map.get("position"));
		tv_weizhi_des_name.setText(ObjectUtil.isBlank(map.get("position_descrition")+"")?"无":""+map.get("position_descrition"));

		// Image URLs come as one comma-separated string, for example "a.jpg,b.jpg", which splits
		// into two entries.
		String img_urls = map.get("url_img")+"";
		if (ObjectUtil.isBlank(img_urls)){
			ll_imaegs.setVisibility(View.GONE);
			ll_no_image.setVisibility(View.VISIBLE);
		}else{
			ll_imaegs.setVisibility(View.VISIBLE);
			ll_no_image.setVisibility(View.GONE);
			if (!ObjectUtil.isBlank(img_urls)){
				setImage(img_urls.split(","));
			}else{
				images = new String[]{"http://img3.makepolo.net/img3/412/212/100000841212_13855165041621.jpg",
						"http://img3.makepolo.net/img3/412/212/100000841212_13855165041621.jpg",
						"http://pic.58pic.com/58pic/13/95/01/44h58PICZ5T_1024.jpg",
						"http://file.youboy.com/a/95/8/66/8/8856048.jpg"
				};
				setImage(images);
			}
		}
	}

	/**
	 * Fills the thumbnails in order and makes each one clickable with its position. Only lengths 1
	 * to 4 match a case; for any other length no thumbnail is set, but listUris still receives the
	 * URLs.
	 */
	public void setImage(String[] uris) {
		// Appends rather than replaces, so a second call adds to the earlier URLs, and the indexes
		// passed to startDaTu then no longer match positions in the list.
		listUris.addAll(Arrays.asList(uris));
		switch (uris.length){
			case 1:
				//显示 上传的图片 一张
				iv_1.setImageURI(uris[0]);
				startDaTu(iv_1,uris[0],0);
				break;
			case 2:
				//显示 上传的图片 两张
				iv_1.setImageURI(uris[0]);
				iv_2.setImageURI(uris[1]);
				startDaTu(iv_1,uris[0],0);
				startDaTu(iv_2,uris[1],1);
				break;
			case 3:
				//显示 上传的图片 三张
				iv_1.setImageURI(uris[0]);
				iv_2.setImageURI(uris[1]);
				iv_3.setImageURI(uris[2]);
				startDaTu(iv_1,uris[0],0);
				startDaTu(iv_2,uris[1],1);
				startDaTu(iv_3,uris[2],2);
				break;
			case 4:
				//显示 上传的图片 四张
				iv_1.setImageURI(uris[0]);
				iv_2.setImageURI(uris[1]);
				iv_3.setImageURI(uris[2]);
				iv_4.setImageURI(uris[3]);
				startDaTu(iv_1,uris[0],0);
				startDaTu(iv_2,uris[1],1);
				startDaTu(iv_3,uris[2],2);
				startDaTu(iv_4,uris[3],3);
				break;
		}
	}

	/**
	 * Panel shown in place of ll_imaegs when the record has no image URLs.
	 */
	private LinearLayout ll_no_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_she_bai_da);
		progress = CustomProgressDialog.createDialog(this);
		// Must be read before initData, which sends it.
		equipment_id = getIntent().getStringExtra("equipment_id");
		initUI();
		initData();
	}


	/**
	 * Starts the progress dialog that the handler stops on every outcome.
	 */
	private void initData() {
		progress.startProgressDialog();
		Map<String,String> map = new HashMap<>();
		map.put("id",equipment_id);
		JSONObject object = new JSONObject(map);
		// The request JSON {"id":equipment_id} is sent as the form field "data", after passing
		// through SendUtil.send.
		String data = SendUtil.send(object.toString());
		Map<String,String> mapHashMap = new HashMap<>();
		mapHashMap.put("data",data);

		// Falls back to the text "无" when no token is saved, and that value is still sent.
		String token = MyApplication.mSettings.getString(MyApplication.TOKEN,"无");
		token = SendUtil.send(token);
		mapHashMap.put("token",token);
		//进行接口请求
		OkHttp3Utils.doSynPost(new Common().getRequstUrl() +"tblTask/getEquipmentbasById", mapHashMap, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("Dong","IOException:"+ call.request().body().toString());
				Message msg = new Message();
				msg.what = SEND_HTTP_ERROR;
				msg.obj = Common.REQUST_ERROR;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A non-2xx reply is reported the same way as an I/O failure, and its body is
				// closed without being read.
				if (response.isSuccessful()){
					String mstr = response.body().string();
					Message msg = new Message();
					msg.what = SEND_HTTP_SUCCESS;
					msg.obj = mstr;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = SEND_HTTP_ERROR;
					msg.obj = Common.REQUST_ERROR;
					Log.d("response",response.body().toString());
					response.body().close();
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Must run after setContentView, since every lookup searches the layout set there.
	 */
	private void initUI() {

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		//设备名称
		tv_shebei_name = (TextView) findViewById(R.id.tv_shebei_name);
		ll_no_image = (LinearLayout) findViewById(R.id.ll_no_image);
		/**
		 * 设备接口号
		 */
		tv_shebei_sec_name = (TextView) findViewById(R.id.tv_shebei_sec_name);
		/**
		 * 子系统设备
		 */
		tv_shebei_chirde_name = (TextView) findViewById(R.id.tv_shebei_chirde_name);
		/**
		 * 厂商名称
		 */
		tv_changshang_name = (TextView) findViewById(R.id.tv_changshang_name);
		/**
		 * 区域（南/北）
		 */
		tv_shebei_type = (TextView) findViewById(R.id.tv_shebei_type);

		/**
		 * 设备型号
		 */
		tv_shebei_xinghao = (TextView) findViewById(R.id.tv_shebei_xinghao);
		/**
		 * 责任人名称
		 */
		tv_tv_zeren_ren = (TextView) findViewById(R.id.tv_tv_zeren_ren);
		/**
		 * 责任人电话
		 */
		tv_zerenren_phone = (TextView) findViewById(R.id.tv_zerenren_phone);
		/**
		 * 建筑名称
		 */
		tv_jianzhu_name = (TextView) findViewById(R.id.tv_jianzhu_name);
		/**
		 * 楼层名称
		 */
		tv_louceng_name = (TextView) findViewById(R.id.tv_louceng_name);
		/*
		 * 位置名称
		 */
		tv_weizhi_name = (TextView) findViewById(R.id.tv_weizhi_name);
		/**
		 * 位置描述
		 */
		tv_weizhi_des_name = (TextView) findViewById(R.id.tv_weizhi_des_name);

		ll_imaegs = (LinearLayout) findViewById(R.id.ll_imaegs);

		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		iv_1 = (SimpleDraweeView) findViewById(R.id.iv_1);
		iv_2 = (SimpleDraweeView) findViewById(R.id.iv_2);
		iv_3 = (SimpleDraweeView) findViewById(R.id.iv_3);
		iv_4 = (SimpleDraweeView) findViewById(R.id.iv_4);
	}

	/**
	 * Collects every image URL passed to setImage and is handed in full to the picture viewer.
	 */
	ArrayList<String> listUris = new ArrayList<>();
	/**
	 * Only the view with id imgBack does anything here: it closes the activity.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.imgBack) {
			SheBaiDAActivity.this.finish();
		}
	}
	/**
	 * index is the tapped picture's position. The viewer gets the whole URL list, and
	 * "isCanDelete" is false.
	 */
	private void startDaTu(ImageView iv, final String url, final int index) {
		iv.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), PictureDisplayActivityTwo.class);
						intent.putExtra("img_url", url);
						intent.putExtra("index", index);
						intent.putExtra("isCanDelete", false);
						try {
							intent.putStringArrayListExtra("uris", listUris);
						}catch (Exception e){
							e.printStackTrace();
						}
						// Starts the viewer with request code 200.
						startActivityForResult(intent,200);
					}
				});
	}

}
