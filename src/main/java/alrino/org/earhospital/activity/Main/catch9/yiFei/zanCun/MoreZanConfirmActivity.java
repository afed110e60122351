/*
 * Loads one recovery record from the server by the id passed in the intent and lists its items,
 * with the joined office names and a total count. Items that have no detail entry with frequency 2
 * can be reported through an alarm dialog, which then saves a detail for that item and reloads the
 * record. The screen also captures two signature images, takes photos, and finally submits the
 * whole record as a multipart form. Every network callback posts a Message to the shared handler,
 * which updates the views on the UI thread. The handler reads several shared fields: lastList, the
 * three parallel photo lists, the signature flags and the sign-type string.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.adapter.BaseDataAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration3;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.parentView.SignView;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.JiePingUtil;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.ReadImgToBinary2;
import alrino.org.earhospital.util.SendUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//暂存多样确认
public class MoreZanConfirmActivity extends AppCompatActivity {
    /**
     * Log tag used only by the permission callback; the other log calls use literal tags.
     */
    private static final String TAG = "ConfirmActivity";
    /**
     * Record id from the intent. It is sent to getRecoveryInfo when the screen opens and again
     * after each successful detail save, so the list is reloaded.
     */
    private String id;
    private AlertDialog alertDialog;
    /**
     * The *_qianzi views prompt for a signature, and the matching *_ok views replace them once
     * that signature file has been written.
     */
    private TextView tv_keshi, tv_total, tv_keshi_qianzi, tv_huishou_qianzi, tv_keshi_qianzi_ok, tv_huishou_qianzi_ok, tv_huishou_dan;
    private CustomProgressDialog progress;
    /**
     * Filled by setMap from the server's data object. getParams_2 reads its "id" and
     * "recovery_peo_one" entries, so a submit needs a loaded record first.
     */
    private Map<String, Object> jiaoJieMap;
    /**
     * Shown in the header after a prefix chosen by souce.
     */
    private String recoveryNo;
    /**
     * Intent extra that initUI switches on to choose the header and signature labels. A Java
     * switch on a null String throws NullPointerException, so the extra must be present.
     */
    private String souce;
    /**
     * Holds the most recent signature bitmap so that createFile can encode it and onDestroy can
     * recycle it.
     */
    private Bitmap mSignBitmap;
    private ListView listView;
    /**
     * Renders lastList. The same list instance is passed again through setList after each load.
     */
    private MoreZanCunAdapter mAdapter;
    /**
     * Base server address from Common. Endpoint paths are appended to it directly, so it is
     * expected to end with a separator.
     */
    private String url;
    /**
     * Distinct office names and ids from the loaded items, each joined by "、" in the same order,
     * with the trailing separator removed.
     */
    private String office_name, office_id;
    /**
     * Submit button. It is greyed and disabled while a submit is in flight, and restored to blue
     * and enabled on every failure path.
     */
    private Button btn_qian_zi;
    /**
     * Time the huishousign.jpg signature was saved. getParams_2 sends it as signTimeTemporary, or
     * the current time if it is still blank.
     */
    private String huishouSignTime;
    /**
     * Time the keShiSign.jpg signature was saved. getParams_2 sends it as signTimeRecoveryTwo, or
     * the current time if it is still blank.
     */
    private String keshiSignTime;
    /**
     * True once the SignView reports a stroke. It is reset each time the pad opens and when it is
     * cleared, and the OK button refuses to save while it is false.
     */
    private boolean isSing;
    /**
     * 签名板保存的结果
     */
    private String _path;
    /**
     * Path of the second signature image. createFile recognises it by the substring
     * "keShiSign.jpg", and showCustomAlertDialog compares against it to decide which sign time to
     * record.
     */
    private String _pathKeShi;
    /**
     * Sign-type string from settings. Containing "4" makes the huishousign signature mandatory
     * before submit, and containing "3" makes the keShiSign signature mandatory.
     */
    private String type;
    /**
     * Set only after keShiSign.jpg was written successfully; checked at submit when type contains
     * "3".
     */
    private boolean isKeshi;
    /**
     * Set only after huishousign.jpg was written successfully; checked at submit when type
     * contains "4".
     */
    private boolean isBuMen;

    /**
     * Four-column grid of photo thumbnails with an add-image tile at the end.
     */
    private RecyclerView menuRecyclerView;
    private BaseDataAdapter baseDataAdapter;
    /**
     * Thumbnail entries, always ending with the add-image drawable id as a string. Photos are
     * inserted at index 0, so that tile stays last and every real photo index matches the same
     * index in files and listUris.
     */
    private ArrayList<String> list;
    /**
     * 存放拍照相片的位置
     */
    private File xiangJiFile;
    /**
     * 图片的路径
     */
    private String cameraPath;
    /**
     * Photo URIs in the same order as the photo entries of list. post_file decodes each one for
     * upload.
     */
    private ArrayList<Uri> listUris = new ArrayList<>();
    /**
     * Camera output files, parallel to listUris. Only their names are used, to name the uploaded
     * parts.
     */
    private List<File> files = new ArrayList<>();

    /**
     * Request code that onRequestPermissionsResult matches before it starts the camera.
     */
    private static final int REQUEST_WRITE_STORAGE = 163;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int GO_XIANG_CE = 2;
    /**
     * Message code posted when the camera returns a photo.
     */
    private final int YSA_SUO_SUCCESS = 528;

    /**
     * Created during activity construction on the main thread, so every message posted from the
     * OkHttp callback threads is handled on the UI thread. One Message code is handled per branch,
     * and each branch that follows a progress-dialog start stops that dialog first.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("ResourceType")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the camera file. photoUri still holds the URI that toPic handed to the
            // camera, so both are inserted together at the front of all three lists.
            if (msg.what == YSA_SUO_SUCCESS) {
                File file = (File) msg.obj;
                files.add(0, file);
                list.add(0, "" + photoUri);
                listUris.add(0, photoUri);
                baseDataAdapter.setList(list);
                baseDataAdapter.notifyDataSetChanged();
            }
            /*
             * OkHttp请求错误
             */
            if (msg.what == SEND_HTTP_ERROR) {
                // Plain request failure from loading, detail saving or alarm sending: the spinner
                // is closed and the message is shown.
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
            /*
             * OkHttp请求错误
             */
            if (msg.what == SEND_HTTP_ERROR_2) {
                // Failure from post_file. The submit button was disabled before posting, so it is
                // restored here.
                progress.stopProgressDialog();
                btn_qian_zi.setEnabled(true);
                btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                btn_qian_zi.setTextColor(Color.WHITE);
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
            // Alarm saved. With status 0 the item at itemPosition, the row that opened the dialog,
            // gets a detail saved next; any other status does nothing further.
            if (msg.what == BAO_JING_SUCCESS) {
                progress.stopProgressDialog();
                String json = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject o = new JSONObject(json);
                    if (o.getInt("status") == 0) {
                        saveData(lastList.get(itemPosition));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Detail saved. With status 0 the whole record is fetched again, so the list and the
            // total reflect the new detail.
            if (msg.what == SAVE_DATA_SUCCESS) {
                progress.stopProgressDialog();
                String json = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject o = new JSONObject(json);
                    if (o.getInt("status") == 0) {
                        initData(id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Record loaded. The response is decoded by SendUtil.receive before it is parsed as
            // JSON.
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                String json = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject o = new JSONObject(json);
                    if (o.getInt("status") == 0) {
                        String data = o.getString("data");
                        JSONObject dataObject = new JSONObject(data);
                        JSONArray jsonArray = dataObject.getJSONArray("mwList");
                        // Header fields are stored before the list is parsed, so jiaoJieMap is
                        // filled even when mwList is empty.
                        setMap(dataObject);
                        // An empty mwList only shows a toast. lastList, the office names and the
                        // total keep their previous values.
                        if (jsonArray.length() > 0) {
                            // Cleared only here, so a reload replaces the rows instead of
                            // appending to them.
                            lastList.clear();
                            // Sums num over detail entries whose frequency is 2. For example, item
                            // A with details (1, num 3) and (2, num 5) and item B with (2, num 2)
                            // gives total 7.
                            int total = 0;
                            StringBuilder stringBuilderNa = new StringBuilder();
                            StringBuilder stringBuilderId = new StringBuilder();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                map.put("type", jsonObject.getString("type"));
                                map.put("codeNum", jsonObject.getString("codeNum"));
                                map.put("id", jsonObject.getString("id"));
                                map.put("officeId", jsonObject.getString("officeId"));
                                map.put("codeId", jsonObject.getString("codeId"));
                                map.put("officeName", jsonObject.getString("officeName"));
                                // An office is appended only if its name is not already one of the
                                // joined names. Its id is appended in the same step, so names
                                // and ids stay in the same order.
                                if (!("、" + stringBuilderNa).contains("、" + map.get("officeName") + "、")) {
                                    // The leading "、" bounds every joined name on both sides, so
                                    // only whole names match. With "A、AB、" joined, searching for
                                    // "B" tests "、A、AB、" for "、B、", finds nothing, and B is
                                    // appended.
                                    stringBuilderNa.append(map.get("officeName"));
                                    stringBuilderNa.append("、");
                                    stringBuilderId.append(map.get("officeId"));
                                    stringBuilderId.append("、");
                                }
                                // Each item's detail entries are copied into plain maps under the
                                // key "mwDetial". The row click, the submit check and getParams_2
                                // read them from there.
                                JSONArray jsonArray2 = jsonObject.getJSONArray("mwDetial");
                                List<Map<String, Object>> last = new ArrayList<>();
                                for (int j = 0; j < jsonArray2.length(); j++) {
                                    // Only frequency-2 entries count towards the total; all
                                    // entries are still kept in the item's detail list.
                                    if (jsonArray2.getJSONObject(j).getInt("frequency") == 2) {
                                        total += jsonArray2.getJSONObject(j).getInt("num");
                                    }
                                    Map<String, Object> mapMi = new HashMap<>();
                                    mapMi.put("num", jsonArray2.getJSONObject(j).getInt("num"));
                                    mapMi.put("frequency", jsonArray2.getJSONObject(j).getInt("frequency"));
                                    mapMi.put("weight", jsonArray2.getJSONObject(j).getDouble("weight"));
                                    mapMi.put("weightTime", jsonArray2.getJSONObject(j).getString("weightTime"));
                                    mapMi.put("codeId", jsonArray2.getJSONObject(j).getString("codeId"));
                                    mapMi.put("id", jsonArray2.getJSONObject(j).getString("id"));
                                    last.add(mapMi);
                                }
                                map.put("mwDetial", last);
                                lastList.add(map);

                            }
                            // Drops the trailing separator from both joined strings. For example,
                            // "A、B、" becomes "A、B" and "x1、x2、" becomes "x1、x2".
                            if (!ObjectUtil.isBlank(stringBuilderNa.toString()) && stringBuilderNa.toString().length() > 1) {
                                office_name = stringBuilderNa.substring(0, stringBuilderNa.length() - 1);
                                tv_keshi.setText(office_name);
                                office_id = stringBuilderId.substring(0, stringBuilderId.length() - 1);
                            } else {
                                // Otherwise the joined text is used as it is.
                                office_name = stringBuilderNa.toString();
                                tv_keshi.setText(stringBuilderNa.toString());
                                office_id = stringBuilderId.toString();
                            }
                            mAdapter.setList(lastList);
                            mAdapter.notifyDataSetChanged();
                            tv_total.setText("" + total);
                            // Resizes the ListView to the total height of all rows after the new
                            // data is set.
                            setHeight(mAdapter);
                        } else {
                            Toast.makeText(MoreZanConfirmActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A non-zero status shows the server's message. One specific message
                        // additionally opens the login screen.
                        Toast.makeText(getApplicationContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(o.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Submit result. Status 0 closes the screen, and any other status or a parse error
            // re-enables the submit button so the user can try again.
            if (msg.what == SAVE_SUCCESS) {
                progress.stopProgressDialog();
                String json = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject o = new JSONObject(json);
                    if (o.getInt("status") == 0) {
                        Toast.makeText(getApplicationContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        btn_qian_zi.setEnabled(true);
                        btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                        btn_qian_zi.setTextColor(Color.WHITE);
                        Toast.makeText(getApplicationContext(), o.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(o.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    btn_qian_zi.setEnabled(true);
                    btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                    btn_qian_zi.setTextColor(Color.WHITE);
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Message codes for the handler. Each value is distinct so the handler's branches never
     * overlap.
     */
    private int SAVE_DATA_SUCCESS = 586;
    private final int SEND_HTTP_ERROR_2 = 1410;
    /**
     * Index into lastList of the row whose alarm dialog was confirmed. It is set before the dialog
     * opens and read when the alarm succeeds.
     */
    private int itemPosition = 0;
    private final int BAO_JING_SUCCESS = 1429;
    /**
     * Posts one item's detail to recovery/saveDetail. num is taken from the item's last detail
     * entry, or "0" if it has none, and weight is always "0".
     */
    private void saveData(Map<String, Object> map) {
        progress.startProgressDialog();
        Map<String, Object> mapz = new HashMap<>();
        // The stored token, or the default "无" if none is stored, is passed through SendUtil.send
        // before it is sent as a form field. The same pattern is used by every request here.
        String tokenz = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        JSONObject object = new JSONObject();
        try {
            object.put("id", map.get("id") + "");
            object.put("codeId", map.get("codeId") + "");
            object.put("codeNum", map.get("codeNum") + "");
            List<Map<String, Object>> mapList = (List<Map<String, Object>>) map.get("mwDetial");
            // For example, details with nums 4 then 6 send num 6, which is the last entry
            // regardless of its frequency.
            if (mapList != null && mapList.size() > 0)
                object.put("num", mapList.get(mapList.size() - 1).get("num"));
            else object.put("num", "0");
            object.put("type", map.get("type") + "");
            // Local time in the same "yyyy-MM-dd HH:mm:ss" pattern as sdf.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = formatter.format(new Date());
            object.put("time", dateString);
            object.put("weight", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapz.put("token", tokenz);
        // The JSON payload is encoded by SendUtil.send and sent as the "data" field next to
        // "token".
        mapz.put("data", SendUtil.send(object.toString()));
        // The success path posts SAVE_DATA_SUCCESS, which reloads the record; any failure posts
        // SEND_HTTP_ERROR.
        OkHttp3Utils.doSynPost(url + "recovery/saveDetail", mapz, new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "请求网络失败，请重试！";
                handler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String backStr = response.body().string();
                    Message msg = new Message();
                    msg.what = SAVE_DATA_SUCCESS;
                    msg.obj = backStr;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString() + "");
                    // A body that is not read still has to be closed so its connection is
                    // released.
                    response.body().close();
                    handler.sendMessage(msg);
                }

            }
        });
    }
    /**
     * More handler codes; these are instance fields, unlike the final constants above.
     */
    private int SEND_HTTP_ERROR = 10;
    private int SAVE_SUCCESS = 11;
    private int SEND_HTTP_SUCCESS = 14;
    /**
     * One map per loaded item, with keys type, codeNum, id, officeId, codeId, officeName and
     * mwDetial. It is shared by the adapter, the click handlers and getParams_2.
     */
    private ArrayList<Map<String, Object>> lastList = new ArrayList<>();
    /**
     * Shared formatter for sign times and the second weigh time. All of its uses run on the UI
     * thread.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Copies the header fields into a new map. org.json getString throws for a missing key, so the
     * keys put before that failure stay in the map and the later ones are absent.
     */
    private void setMap(JSONObject o) {
        jiaoJieMap = new HashMap<>();
        try {
            jiaoJieMap.put("temporary_peo", o.getString("temporary_peo"));
            jiaoJieMap.put("office_name", o.getString("office_name") + "");
            jiaoJieMap.put("recovery_peo_two", o.getString("recovery_peo_two"));
            jiaoJieMap.put("recovery_peo_one", o.getString("recovery_peo_one"));
            jiaoJieMap.put("sign_time_recovery_one", o.getString("sign_time_recovery_one"));
            jiaoJieMap.put("sign_time_recovery_two", o.getString("sign_time_recovery_two"));
            jiaoJieMap.put("office_peo", o.getString("office_peo"));
            jiaoJieMap.put("office_id", o.getString("office_id"));
            jiaoJieMap.put("total_num_two", o.getString("total_num_two"));
            jiaoJieMap.put("total_num_one", o.getString("total_num_one"));
            jiaoJieMap.put("total_weight_one", o.getString("total_weight_one"));
            jiaoJieMap.put("id", o.getString("id"));
            jiaoJieMap.put("second_weigh_time", o.getString("second_weigh_time"));
            // The office name set here is replaced by the joined names whenever mwList is
            // non-empty.
            tv_keshi.setText(o.getString("office_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initUI runs before initData so that the views, the adapter and type exist before any handler
     * message can use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_zan_confirm);
        url = new Common().getRequstUrl();
        progress = CustomProgressDialog.createDialog(this);
        // Both signature paths are fixed file names; createFile relies on these exact names to
        // decide which flag to set.
        _path = ObjectUtil.getNewFile(this, "huishousign.jpg").getAbsolutePath();
        _pathKeShi = ObjectUtil.getNewFile(this, "keShiSign.jpg").getAbsolutePath();
        Intent intent = getIntent();
        souce = intent.getStringExtra("souce");

        id = intent.getStringExtra("id");
        recoveryNo = intent.getStringExtra("recovery_no");
        initUI();
        initData(id);
    }

    /**
     * Posts the record id to recovery/getRecoveryInfo. The body goes to the handler as
     * SEND_HTTP_SUCCESS, and every failure is sent as SEND_HTTP_ERROR.
     */
    private void initData(String id2) {
        progress.startProgressDialog();
        Map<String, Object> map = new HashMap<>();
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        JSONObject object = new JSONObject();
        try {
            object.put("id", id2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("token", token);
        map.put("data", SendUtil.send(object.toString()));
        OkHttp3Utils.doSynPost(url + "recovery/getRecoveryInfo", map, new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = Common.REQUST_ERROR;
                handler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String backStr = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = backStr;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString() + "");
                    response.body().close();
                    handler.sendMessage(msg);
                }
            }
        });

    }

    @SuppressLint({"SetTextI18n", "WrongConstant"})
    private void initUI() {
        tv_keshi = (TextView) findViewById(R.id.tv_keshi);
        tv_huishou_dan = (TextView) findViewById(R.id.tv_huishou_dan);
        TextView tv_keshi_qianzi_1 = (TextView) findViewById(R.id.tv_keshi_qianzi_1);
        TextView tv_huishou_qianzi_1 = (TextView) findViewById(R.id.tv_huishou_qianzi_1);

        // "huishou" changes only the header and keeps the layout's signature labels. Any value not
        // listed leaves all three views unchanged.
        switch (souce) {
            case "ruku":
                tv_huishou_dan.setText("入库单号：" + recoveryNo);
                tv_keshi_qianzi_1.setText("暂存点人员签名");
                tv_huishou_qianzi_1.setText("入库人员签名");
                break;
            case "chuku":
                tv_huishou_dan.setText("出库单号：" + recoveryNo);
                tv_keshi_qianzi_1.setText("出库人员签名");
                tv_huishou_qianzi_1.setText("回收公司人员签名");
                break;
            case "huishou":
                tv_huishou_dan.setText("回收单号：" + recoveryNo);
                break;
            case "zancun":
                tv_huishou_dan.setText("回收单号：" + recoveryNo);
                tv_keshi_qianzi_1.setText("回收人员签名");
                tv_huishou_qianzi_1.setText("暂存点人员签名");
                break;
        }


        listView = (ListView) findViewById(R.id.listView);
        mAdapter = new MoreZanCunAdapter(MoreZanConfirmActivity.this, lastList);
        listView.setAdapter(mAdapter);
        // A row with no frequency-2 detail opens the alarm dialog for that item. A row that
        // already has one ignores the click.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Map<String, Object>> listX = (List<Map<String, Object>>)lastList.get(position).get("mwDetial");
                int fei = -1;
                for (int i = 0; i < listX.size(); i++) {
                    if (Integer.parseInt(listX.get(i).get("frequency") + "") == 2) {
                        fei = Integer.parseInt(listX.get(i).get("num") + "");
                    }
                }
                // fei stays -1 only when no entry has frequency 2. Otherwise it ends as the num of
                // the last such entry.
                if (fei == -1) {
                    itemPosition = position;
                    shoBaoJingDialog(lastList.get(position).get("id")+"");
                }
            }
        });
        tv_total = (TextView) findViewById(R.id.tv_total);

        menuRecyclerView = findViewById(R.id.menuRecyclerView);
        // Four columns, laid out vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        menuRecyclerView.setLayoutManager(gridLayoutManager);
        menuRecyclerView.addItemDecoration(new MyItemDecoration3());
        // The only initial entry is the add-image tile, which the click handler recognises by its
        // position at the end.
        list = new ArrayList<>();
        list.add(R.drawable.x_add_image + "");
        baseDataAdapter = new BaseDataAdapter(list);
        menuRecyclerView.setAdapter(baseDataAdapter);
        baseDataAdapter.setOnItemClickListener(new BaseDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {

                // The last position is always the add-image tile; every other position is a photo.
                if (position == list.size() - 1) {
                    addImage();
                } else {
                    String img = list.get(position);
                    Uri uri = Uri.fromFile(new File(img));
                    Intent intent = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                    intent.putExtra("img_url", uri + "");
                    intent.putExtra("index", position);
                    intent.putExtra("isCanDelete", true);
                    try {
                        ArrayList<String> uris = new ArrayList<>();
                        // Copies every entry except the trailing tile. For example, [u1, u2, tile]
                        // gives uris [u1, u2].
                        for (int i = 0; i < list.size(); i++) {
                            if (list.size() - 1 == i)
                                break;
                            uris.add(list.get(i));
                        }
                        intent.putStringArrayListExtra("uris", uris);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The viewer may return an index under code 200, which onActivityResult
                    // removes from all three lists.
                    startActivityForResult(intent, 200);
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });
        tv_keshi_qianzi = (TextView) findViewById(R.id.tv_keshi_qianzi);
        tv_huishou_qianzi = (TextView) findViewById(R.id.tv_huishou_qianzi);

        tv_keshi_qianzi_ok = (TextView) findViewById(R.id.tv_keshi_qianzi_ok);
        tv_huishou_qianzi_ok = (TextView) findViewById(R.id.tv_huishou_qianzi_ok);

        btn_qian_zi = (Button) findViewById(R.id.btn_qian_zi);
        // With a debugger attached the default includes 3 and 4, so both signatures are required
        // unless a value is stored. Otherwise the default "" requires neither.
        if (Debug.isDebuggerConnected())
            type = MyApplication.mSettings.getString("sign_type", "1,2,3,4,5,6,7,8");
        else
            type = MyApplication.mSettings.getString("sign_type", "");
        // When no signature is required the button reads 提交 from the start. createFile recomputes
        // the label after each signature save.
        if (!type.contains("3") && !type.contains("4")) {
            btn_qian_zi.setText("提交");
        }

    }

    /**
     * Confirmation dialog for one item id. OK dismisses it and sends the alarm, the clear button
     * only dismisses it, and touches outside do not close it.
     */
    private void shoBaoJingDialog(final String baojingid) {
        View view = LayoutInflater.from(this).inflate(R.layout.yi_shi_dialog, null);
        final AlertDialog ad = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        Button btnCacl = (Button) view.findViewById(R.id.btn_clear);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);

        btnCacl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                sendHttpBaoJing(baojingid);
            }
        });
        ad.show();
        // Applied after show(); it still takes effect for the dialog that is already showing.
        ad.setCanceledOnTouchOutside(false);
    }

    /**
     * 保存报警到后台
     */
    private void sendHttpBaoJing(String mwInfoId) {
        // Posts a fixed alarm name, a fixed category id and the item id to
        // alarmMw/saveAlarmDetail. Success leads the handler to saveData for the same row.
        progress.startProgressDialog();
        Map<String, Object> map = new HashMap<>();
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        JSONObject object = new JSONObject();
        try {
            object.put("alarmName", "遗失报警");
            object.put("alarmCategoryId", "78e7499663f6417e92d38924cbd44c01");
            object.put("mwInfoId", mwInfoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("token", token);
        map.put("data", SendUtil.send(object.toString()));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "alarmMw/saveAlarmDetail", map, new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = Common.REQUST_ERROR;
                handler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String backStr = response.body().string();
                    Message msg = new Message();
                    msg.what = BAO_JING_SUCCESS;
                    msg.obj = backStr;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString() + "");
                    response.body().close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Makes the ListView exactly as tall as all its rows, so every row is shown at once. For
     * example, three rows measured at 120 px each give a height of 360 px.
     */
    public void setHeight(BaseAdapter mAdapter) {
        int count = mAdapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View temp = mAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            temp.measure(0, 0);
            totalHeight += temp.getMeasuredHeight();
        }
        // New params built from the current width and height. The width is then set to match the
        // parent and the top margin to 148 dp converted to pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(listView.getLayoutParams());
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;// 设置宽度
        params.height = totalHeight;// 设置高度
        params.topMargin = ObjectUtil.dip2px(this, 148.0F);
        listView.setLayoutParams(params);
    }

    /**
     * re_6 opens the signature pad for huishousign.jpg and re_5 opens it for keShiSign.jpg. The
     * submit button runs its checks before posting, and back or cancel close the screen.
     */
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_6:
                showCustomAlertDialog(_path);
                break;
            case R.id.re_5:
                showCustomAlertDialog(_pathKeShi);
                break;
            case R.id.btn_qian_zi:

                // Every item must have a frequency-2 detail before submit. The first item without
                // one stops the submit with a toast.
                for (int i = 0; i < lastList.size(); i++) {
                    ArrayList<Map<String, Object>> listX = (ArrayList<Map<String, Object>>) lastList.get(i).get("mwDetial");
                    int fei = -1;
                    for (int j = 0; j < listX.size(); j++) {
                        if (Integer.parseInt(listX.get(j).get("frequency") + "") == 2) {
                            fei = Integer.parseInt(listX.get(j).get("num") + "");
                            break;
                        }
                    }
                    if (fei == -1) {
                        Toast.makeText(MoreZanConfirmActivity.this, "有未称重商品，处理后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
                // The "4" check runs first, so when both signatures are missing the same prompt
                // appears once.
                if (!isBuMen && type.contains("4")) {
                    Toast.makeText(MoreZanConfirmActivity.this, "请先签字后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isKeshi && type.contains("3")) {
                    Toast.makeText(MoreZanConfirmActivity.this, "请先签字后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled and greyed before posting so it cannot be pressed twice.
                // Every failure path enables it again.
                btn_qian_zi.setBackgroundColor(Color.parseColor("#e3e3e3"));
                btn_qian_zi.setEnabled(false);
                btn_qian_zi.setTextColor(Color.parseColor("#909090"));
                beginSaveData();
                break;
            case R.id.imgBack:
            case R.id.btn_cacl:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the form fields and posts them together with the photos and signatures. The token is
     * sent both in the query string and as a form field.
     */
    private void beginSaveData() {
        progress.startProgressDialog();
        Common common = new Common();
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        String data = getParams_2();
        // getParams_2 returns null only after an exception, having already re-enabled the button,
        // so here only the spinner needs closing.
        if (data == null) {
            progress.stopProgressDialog();
            return;
        }
        map.put("data", data);
        post_file(common.getRequstUrl() + "recovery/saveReoveryAudit?token=" + token, map, files);
    }

    @SuppressLint("ResourceType")
    private String getParams_2() {
        try {
            // For each item, num and weight come from its first frequency-2 entry and are added to
            // the totals. For example, entries (num 3, weight 1.5) and (num 2, weight 0.75) give
            // totalNumTwo "5" and 2.25 passed to formatMoney.
            JSONObject object = new JSONObject();
            object.put("id", jiaoJieMap.get("id") + "");
            String s = sdf.format(new Date());
            // A missing sign time falls back to s, the same instant used for secondWeighTime.
            object.put("signTimeRecoveryTwo", ObjectUtil.isBlank(keshiSignTime) ? s : keshiSignTime);
            String userId = MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "");
            object.put("recoveryPeoTwo", jiaoJieMap.get("recovery_peo_one") + "");
            // The current user id from settings, or "" when none is stored.
            object.put("temporaryPeo", userId);
            object.put("signTimeTemporary", ObjectUtil.isBlank(huishouSignTime) ? s : huishouSignTime);
            object.put("secondWeighTime", s);
            int num = 0;
            double weight = 0;
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < lastList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", lastList.get(i).get("id"));

                jsonObject.put("codeId", lastList.get(i).get("codeId"));
                jsonObject.put("codeNum", lastList.get(i).get("codeNum"));
                jsonObject.put("officeId", lastList.get(i).get("officeId"));
                jsonObject.put("status", "0");
                jsonObject.put("officeName", lastList.get(i).get("officeName"));
                ArrayList<Map<String, Object>> listX = (ArrayList<Map<String, Object>>) lastList.get(i).get("mwDetial");
                // The break keeps only the first frequency-2 entry of each item, unlike the row
                // click, which keeps the last.
                for (int j = 0; j < listX.size(); j++) {
                    if (Integer.parseInt(listX.get(j).get("frequency") + "") == 2) {
                        int numX = Integer.parseInt(listX.get(j).get("num") + "");
                        num = num + numX;
                        double weightX = Double.parseDouble(listX.get(j).get("weight") + "");
                      weight = weight+ weightX;
                        jsonObject.put("num", numX + "");
                        jsonObject.put("weight", weightX + "");
                        break;
                    }
                }
                jsonObject.put("type", lastList.get(i).get("type"));
                jsonArray.put(jsonObject);
            }
            object.put("totalWeightTwo", ObjectUtil.formatMoney(new BigDecimal(weight)));
            object.put("totalNumTwo", num + "");
            // mwList is sent as a JSON string nested inside the outer object, not as an array
            // value.
            object.put("mwList", jsonArray.toString());
            // The whole payload is encoded by SendUtil.send and sent as the "data" field.
            return SendUtil.send(object.toString());
        } catch (Exception e) {
            // Any exception while building the payload restores the submit button, and the method
            // then returns null.
            btn_qian_zi.setEnabled(true);
            btn_qian_zi.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
            btn_qian_zi.setTextColor(Color.WHITE);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends one multipart POST with 60-second connect, write and read timeouts. It adds the
     * photos, then the two signatures, then the text fields, and is enqueued asynchronously; the
     * result reaches the handler as SAVE_SUCCESS or SEND_HTTP_ERROR_2.
     */
    @SuppressLint("ResourceType")
    private void post_file(String url, Map<String, Object> map, List<File> files) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        // FORM type makes the body multipart/form-data, so files and text fields can share it.
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (listUris != null) {
            for (int i = 0; i < listUris.size(); i++) {
                Bitmap bitmap = ObjectUtil.getBitmapFromUri(MoreZanConfirmActivity.this, listUris.get(i));
                Bitmap bitmap2 = ObjectUtil.getYaSuo(bitmap);
                byte[] array = ReadImgToBinary2.getButyArray(bitmap2);
                // Each photo is decoded from its URI, shrunk by getYaSuo and sent as bytes. The
                // part name is the current millis followed by the matching file name, for example
                // "12345yizhongxin.jpg", which relies on files and listUris keeping the same
                // order.
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), array);
                //add RequestBody to formbody
                multipartBodyBuilder.addFormDataPart("storageSceneUrl", System.currentTimeMillis() + files.get(i).getName(), imageBody);
            }
        }
        try {
            // Each signature part sits in its own try, so an unreadable or missing signature file
            // leaves that part out without blocking the other one or the submit.
            File file = new File(_pathKeShi);
            Bitmap bitmap = ObjectUtil.getBitmapFromUri(MoreZanConfirmActivity.this, Uri.fromFile(file));
            Bitmap bitmap2 = ObjectUtil.getYaSuo(bitmap);
            byte[] array = ReadImgToBinary2.getButyArray(bitmap2);
            RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"), array);
            //add RequestBody to formbody
            multipartBodyBuilder.addFormDataPart("signUrlRecoveryTwo", file.getName(), imageBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File file = new File(_path);
            Bitmap bitmap3 = ObjectUtil.getBitmapFromUri(MoreZanConfirmActivity.this, Uri.fromFile(file));
            Bitmap bitmap4 = ObjectUtil.getYaSuo(bitmap3);
            byte[] array2 = ReadImgToBinary2.getButyArray(bitmap4);
            RequestBody imageBody2 = RequestBody.create(MediaType.parse("image/*"), array2);
            // The huishousign.jpg image goes out as signUrlTemporary, and the keShiSign.jpg image
            // above as signUrlRecoveryTwo.
            multipartBodyBuilder.addFormDataPart("signUrlTemporary", file.getName(), imageBody2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //add some formdata
        if (map != null) {
            // The token and data entries are added as plain text parts after the images.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                multipartBodyBuilder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .post(multipartBodyBuilder.build())
                .build();

        // enqueue runs the call on OkHttp's own threads, so results come back through the handler
        // rather than touching views directly.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.obj = Common.REQUST_ERROR;
                msg.what = SEND_HTTP_ERROR_2;
                handler.sendMessage(msg);
                Log.i("ydp", "onFailure");
                e.printStackTrace();
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    String backStr = response.body().string();
                    Message msg = new Message();
                    msg.obj = backStr;
                    msg.what = SAVE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR_2;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString() + "");
                    response.body().close();
                    handler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * Output URI of the last camera launch. The handler pairs it with the returned file, so only
     * the latest launch is remembered.
     */
    private Uri photoUri;

    /**
     * The parameter shadows the _path field. Comparing it with _pathKeShi decides which sign time
     * is recorded and which file receives the image.
     */
    public void showCustomAlertDialog(final String _path) {
        View view = LayoutInflater.from(this).inflate(R.layout.qian_zi_dialog, null);
        alertDialog = new AlertDialog.Builder(this).setView(view)
                .create();
        alertDialog.show();
        Button btnCacl = (Button) view.findViewById(R.id.btn_clear);
        Button btnClose = (Button) view.findViewById(R.id.btn_close);
        final SignView mView = (SignView) view.findViewById(R.id.signView);
        // Reset each time the pad opens, so a stroke drawn in an earlier pad does not count.
        isSing = false;
        mView.setIsListener(new SignView.isSignListener() {
            @Override
            public void sign() {
                isSing = true;
            }
        });
        btnCacl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.clear();
                isSing = false;
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs at least one stroke since the pad opened or was last cleared.
                if (!isSing) {
                    Toast.makeText(MoreZanConfirmActivity.this, "请先签字后再保存！", Toast.LENGTH_SHORT).show();
                    return;
                }
                alertDialog.dismiss();
                //生成图片，保存
                if (_path.equals(_pathKeShi)) {
                    // The sign time is recorded before the file is written, so it is set even if
                    // the write then fails.
                    keshiSignTime = sdf.format(new Date());
                } else {
                    huishouSignTime = sdf.format(new Date());
                }
                // Captures the drawn view as a bitmap and writes it to the chosen path.
                Bitmap bitmap = JiePingUtil.getViewBitmap(mView);
                saveSign(bitmap, _path);
            }
        });
    }

    /**
     * 保存图片
     *
     * @param bitmap
     * @param path
     */
    public void saveSign(Bitmap bitmap, String path) {
        // Only the latest bitmap is held, which is the one onDestroy recycles.
        this.mSignBitmap = bitmap;
        createFile(path);
    }

    /**
     * 到最后终究要进行回收
     */
    @Override
    protected void onDestroy() {
        // Frees the pixel memory of the last signature bitmap when the screen closes.
        super.onDestroy();
        if (mSignBitmap != null) {
            mSignBitmap.recycle();
        }
    }

    /**
     * Encodes the signature as JPEG at quality 100 and writes it to path. The flags are set in
     * finally only when the write succeeded.
     */
    private void createFile(String path) {
        ByteArrayOutputStream baos = null;
        boolean saved = false;
        try {
            baos = new ByteArrayOutputStream();
            mSignBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();
            // The inner finally closes the file stream even if the write throws. The outer finally
            // then reports the result and updates the flags and the button label.
            if (bytes != null) {
                File file = new File(path);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(bytes);
                } finally {
                    fos.close();
                }
                saved = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                Toast.makeText(this, saved ? "保存成功！" : "保存失败！", Toast.LENGTH_SHORT).show();
                // The flag is chosen by substring of the path, so only the two fixed file names
                // set a flag.
                if (saved && path.contains("keShiSign.jpg")) {
                    isKeshi = true;
                    tv_keshi_qianzi.setVisibility(View.GONE);
                    tv_keshi_qianzi_ok.setVisibility(View.VISIBLE);
                }
                if (saved && path.contains("huishousign.jpg")) {
                    isBuMen = true;
                    tv_huishou_qianzi.setVisibility(View.GONE);
                    tv_huishou_qianzi_ok.setVisibility(View.VISIBLE);
                }
                // For example, with type "3,4" and only keShiSign saved, isBuMen is still false,
                // so the label reads 未签字; after both saves it reads 提交.
                if ((!isBuMen && type.contains("4")) || (!isKeshi && type.contains("3"))) {
                    btn_qian_zi.setText("未签字");
                } else btn_qian_zi.setText("提交");
            } catch (IOException e) {
                Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * From Android M to P, the camera starts only once WRITE_EXTERNAL_STORAGE is granted. If a
     * rationale is due, a toast is shown before the request.
     */
    private void addImage() {
        // Below M, or from Q onwards, the camera opens directly. In between, both the rationale
        // branch and the plain branch request the same permission; the rationale branch only adds
        // a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(MoreZanConfirmActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.e("TAG", "没有权限");
                // 如果用户之前拒绝过此权限，再提示一次准备授权相关权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(MoreZanConfirmActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.e("TAG", "没有权限,用户上次已经拒绝该权限，解释为什么需要这个权限");
                    Toast.makeText(MoreZanConfirmActivity.this, "需要权限才能上传图片哦", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(MoreZanConfirmActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                } else {
                    // 申请授权
                    Log.e("TAG", "没有权限，申请权限");
                    // REQUEST_WRITE_STORAGE is the code onRequestPermissionsResult matches in order
                    // to start the camera after a grant.
                    ActivityCompat.requestPermissions(MoreZanConfirmActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                }
            } else {
                // 有权限，执行相关操作
                Log.e("ydp", "有权限，执行相关操作");
                // Permission already granted, so the camera starts at once.
                toPic();
            }
        } else {
            toPic();
        }
    }

    /**
     * 到系统的照相机
     */
    private void toPic() {
        //系统常量， 启动拍照的意图
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //路径
        xiangJiFile = ObjectUtil.getNewFile(MoreZanConfirmActivity.this, "yizhongxin.jpg");
        // From Q the output URI comes from ObjectUtil.createImageUri. From N to P a FileProvider
        // content URI for xiangJiFile is used with read and write grants, and below N a plain file
        // URI. xiangJiFile is created in every case and later names the upload part.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) { // 适配android10
            photoUri = ObjectUtil.createImageUri(this);
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            photoUri = FileProvider.getUriForFile(MoreZanConfirmActivity.this, getPackageName() + ".fileImageProvider", xiangJiFile);
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(xiangJiFile);

        }
        // 设置系统相机拍摄照片完成后图片文件的存放地址
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The write grant lets the camera app write to the content URI it was given.
        openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(openCameraIntent, GO_XIANG_CE);
    }

    /**
     * 申请回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for REQUEST_WRITE_STORAGE opens the camera. A denial or an empty result
        // array shows a toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 允许权限
                    Log.e(TAG, "权限同意");
                    toPic();

                } else {
                    // 拒绝权限
                    Log.e(TAG, "权限拒绝");
                    Toast.makeText(this, "权限拒绝" , Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or viewer returns here before data is read, so neither list changes.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        } else if (requestCode == 200) {
            // The viewer's index excludes the trailing tile, so removing the same index from list,
            // files and listUris keeps them in step and leaves the tile last.
            int index = data.getIntExtra("index", 0);
            list.remove(index);
            files.remove(index);
            baseDataAdapter.setList(list);
            listUris.remove(index);
            baseDataAdapter.notifyDataSetChanged();
        }  else if (requestCode == GO_XIANG_CE) {
            // Camera success goes through the handler, which inserts the photo at the front of all
            // three lists.
            Message msg = new Message();
            msg.what = YSA_SUO_SUCCESS;
            msg.obj = xiangJiFile;
            handler.sendMessage(msg);
        }
    }
}
