/*
 * Runs a single-screen repair report form. The user picks a location from three server-fed levels
 * (getBuilding, then getFloor, then getPosition), event tags, a department, a free-text note of up
 * to 300 characters, a phone number and up to four photos, and the screen posts everything as one
 * multipart request. Every network callback turns its result into a Message for the shared
 * handler, which updates the views, fills the cached lists and opens the next picker. Unchosen
 * location levels hold the sentinel "-1". A level can only be fetched once its parent is chosen,
 * and the submit button lights only when a floor ID and a phone of at least three characters are
 * present. The four image lists (file, bms, photoUris, mUriList) are kept in the same order,
 * newest first, and every insert and delete touches all of them at the same index.
 */
package alrino.org.earhospital.activity.Main.shortWork;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.PictureDisplayActivity;
import alrino.org.earhospital.activity.Main.catch9.jiaojieban.SelectorPeosensActivity;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.adapter.BaseDataAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration3;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.ActivityResultCallback;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.DialogUitl;
import alrino.org.earhospital.util.ImageResultCallback;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.ProcessImageUtil;
import alrino.org.earhospital.util.ReadImgToBinary2;
import alrino.org.earhospital.util.SendUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields below are filled in onCreate and initUI before any click or network reply can reach
 * them, so handlers assume they are non-null.
 */
public class LinShiWeiXiuAC extends AppCompatActivity {
    private Intent mIntent;
    /**
     * tv_louceng1, tv_fanwei1 and tv_shijian1 repeat the chosen floor, position and joined event
     * names in the ll_biaoqian summary area. startSubmit reads tv_shijian1 directly as the first
     * part of the report content.
     */
    private TextView tv_name, tv_quyu, tv_louceng, tv_louceng1, tv_fanwei, tv_fanwei1, tv_shijian_tongji, tv_shijian1, num_image;
    private ImageView iv_quyu_sanjiao, iv_louceng_saojiao, iv_fanwei_sanjiao;
    private EditText et_phone, et_shijian;
    private Context mContext;
    private Button btn_smt, btn_keshi;

    private CustomProgressDialog progress;
    private LinearLayout ll_quyu_fanwei, ll_11, ll_12, ll_biaoqian, coverLayout;
    private File xiangJiFile;
    /**
     * Each map in these three lists holds the keys "building_name" and "id" at every level, even
     * for floors and positions, so the same SelectorAdapter and click code can read any level the
     * same way.
     */
    private ArrayList<Map<String, Object>> quyuList;//区域
    private ArrayList<Map<String, Object>> loucengList;//楼层
    private ArrayList<Map<String, Object>> fanweiList;//范围

    /**
     * Replaced by a new PopupWindow on every getPopWindow call, so only the most recently built
     * popup is held; tapping coverLayout dismisses whichever one this field points at.
     */
    private PopupWindow playTypesPopWindow;

    /**
     * Unlike SEND_HTTP_ERROR, this error code also re-enables and recolours the submit button,
     * because it is only sent by post_file after the button was greyed out for a submission.
     */
    private final int SEND_HTTP_ERROR_2 = 1231;
    /**
     * Sent by getKeShiByHttp when the getOffice request returns HTTP success; the handler then
     * parses departments and opens the selector.
     */
    private final int GET_KESHI_SUCCESS = 258;
    private final int KE_SHI_CODE = 256;
    /**
     * 失败
     */
    private final int SEND_HTTP_ERROR = 1;
    /**
     * 成功
     */
    private final int SEND_HTTP_SUCCESS = 2;
    /**
     * 二级数据参数
     */
    private final String ER_JI_STR = "repair/getFloor";
    /**
     * These three strings are appended to url to form the request path and are also used as the
     * level tag that decides which list a reply fills and which popup is shown.
     */
    private final String YI_JI_STR = "repair/getBuilding";
    private final String SAN_JI_STR = "repair/getPosition";
    /**
     * 手机号是否有效
     */
    private boolean isRealPhone;
    /**
     * 接口访问
     */
    private String url;
    /**
     * 回调结果接收
     */
    private ProcessImageUtil mImageUtil;
    /**
     * Every network callback in this class reports back through this handler. Because it is built
     * with the no-argument constructor inside a field initializer of the activity, it is bound to
     * the main thread's Looper, so all view updates below run on the UI thread. Each msg.what is
     * checked by a separate if, and at most one branch matches a given message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == YSA_SUO_SUCCESS) {//选择图片
                File file2 = (File) msg.obj;
                file.add(0, file2);
                num_image.setText(file.size() + "/4");
                Uri uri2 = Uri.fromFile(file2);
                mUriList.add(0, uri2 + "");
                baseDataAdapter.setList(mUriList);
                baseDataAdapter.notifyDataSetChanged();
            }

            // Plain network error: stops the progress dialog and shows the text carried in
            // msg.obj, leaving the submit button as it is.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            // Submission error from post_file: besides the toast, it restores the submit button
            // that onClick greyed out before the upload, so the user can retry.
            if (msg.what == SEND_HTTP_ERROR_2) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
                btn_smt.setEnabled(true);
                btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                btn_smt.setTextColor(Color.WHITE);
            }
            // Reply to the multipart save. The raw body is passed through SendUtil.receive before
            // parsing, and a "status" of 0 is taken as saved.
            if (msg.what == SAVE_SUCCESS) {
                Log.d("Dog", msg.obj.toString());
                progress.stopProgressDialog();
                String responseText = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    if (jsonObject.getInt("status") == 0) {
                        Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                        // Closing the screen on success drops all form state and picked images
                        // with it.
                        finish();
                    } else {
                        // A non-zero status re-enables the button and shows the server's "msg"
                        // text as the reason.
                        btn_smt.setEnabled(true);
                        btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                        btn_smt.setTextColor(Color.WHITE);
                        Toast.makeText(getApplicationContext(),
                                jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // When the server's msg equals this fixed text, the login screen is opened
                        // on top of this one; this same check is repeated in every reply branch.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    // Any parsing problem, such as a missing "status" or "msg" key, is treated as
                    // a failed save and the button is made usable again.
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setTextColor(Color.WHITE);
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                }
            }
            // Reply to getEvenByHttp. Each entry's "value" becomes one selectable bean, and the
            // list is handed to CityActivity for multiple choice.
            if (msg.what == GET_EVEN_SUCCESS) {
                progress.stopProgressDialog();
                String responseText = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    if (jsonObject.getInt("status") == 0) {
                        String msgArrayStr = jsonObject.getString("msg");
                        JSONArray jsonArray = new JSONArray(msgArrayStr);
                        // Beans are appended without clearing beans first; the ll_xuanze click
                        // only calls getEvenByHttp while beans is empty, so this loop normally
                        // runs on an empty list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CityBean bean = new CityBean();
                            bean.setCityName(jsonArray.getJSONObject(i).getString("value"));
                            bean.setSelector(false);
                            bean.setNameSort("");
                            beans.add(bean);
                        }
                        mIntent = new Intent(LinShiWeiXiuAC.this, CityActivity.class);
                        Bundle bundle = new Bundle();
                        ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
                        arrayBeanUtil.setBeans(beans);
                        bundle.putSerializable("bean", arrayBeanUtil);
                        mIntent.putExtras(bundle);
                        // The result arrives through ActivityResultCallback instead of
                        // onActivityResult, so this screen does not override onActivityResult.
                        mImageUtil.startActivityForResult(mIntent, new ActivityResultCallback() {
                            @Override
                            public void onSuccess(Intent data) {
                                if (data != null) {
                                    ArrayBeanUtil arrayBeanUtil = (ArrayBeanUtil) data.getSerializableExtra("cityBean");
                                    // Chosen names are joined with "、" and no trailing separator;
                                    // for example, picks A, B and C give "A、B、C", and a single
                                    // pick A gives just "A".
                                    if (arrayBeanUtil.getBeans().size() > 0) {
                                        setButton();
                                        String datas = "";
                                        for (int i = 0; i < arrayBeanUtil.getBeans().size(); i++) {
                                            datas += arrayBeanUtil.getBeans().get(i).getCityName();
                                            if (i != arrayBeanUtil.getBeans().size() - 1) {
                                                datas += "、";
                                            }
                                        }
                                        ll_biaoqian.setVisibility(View.VISIBLE);
                                        // The location summary row is only shown when a building
                                        // name has been set, either by the level-one picker or
                                        // restored from settings.
                                        if (!"-1".equals(quyuName) && !"".equals(quyuName)) {
                                            ll_quyu_fanwei.setVisibility(View.VISIBLE);
                                        } else {
                                            ll_quyu_fanwei.setVisibility(View.GONE);
                                        }
                                        tv_shijian1.setText(datas);
                                    } else {
                                        setButton();
                                    }
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                }
            }
            // Reply to getKeShiByHttp. Each entry's "name" and "id" become one bean, and
            // SelectorPeosensActivity is opened with the "keshi" source tag and title.
            if (msg.what == GET_KESHI_SUCCESS) {
                progress.stopProgressDialog();
                String responseText = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    if (jsonObject.getInt("status") == 0) {
                        String msgArrayStr = jsonObject.getString("msg");
                        JSONArray jsonArray = new JSONArray(msgArrayStr);
                        // Cleared first so a repeated fetch replaces the cached departments
                        // instead of duplicating them.
                        keShiBeans.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CityBean bean = new CityBean();
                            bean.setCityName(jsonArray.getJSONObject(i).getString("name"));
                            bean.setSelector(false);
                            bean.setNameSort("");
                            // The department id is kept in the bean's persionID field and comes
                            // back as keShiID when the user picks one.
                            bean.setPersionID(jsonArray.getJSONObject(i).getString("id"));
                            keShiBeans.add(bean);
                        }
                        mIntent = new Intent(LinShiWeiXiuAC.this, SelectorPeosensActivity.class);
                        Bundle bundle = new Bundle();
                        ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
                        arrayBeanUtil.setBeans(keShiBeans);
                        mIntent.putExtra("title", "选择科室");
                        mIntent.putExtra("souce", "keshi");
                        bundle.putSerializable("bean", arrayBeanUtil);
                        mIntent.putExtras(bundle);
                        mImageUtil.startActivityForResult(mIntent, new ActivityResultCallback() {
                            @Override
                            public void onSuccess(Intent data) {
                                // The picked department arrives as a single CityBean under
                                // "cityBean". Its id becomes keShiID, which startSubmit sends as
                                // reportOff.
                                CityBean cityBean = (CityBean) data.getSerializableExtra("cityBean");
                                keShiID = cityBean.getPersionID();
                                btn_keshi.setText(cityBean.getCityName());
                                setButton();
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                }
            }
            // A reply to initData. Which list it fills is decided by the `type` field, which is
            // taken from the level carried in this message. No progress dialog is started for
            // these requests, so none is stopped here.
            if (msg.what == SEND_HTTP_SUCCESS) {
                type = msg.getData().getString("type");
                String responseText = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    if (jsonObject.getInt("status") == 0) {
                        String msgArrayStr = jsonObject.getString("msg");
                        JSONArray jsonArray = new JSONArray(msgArrayStr);
                        // Level one (buildings): the list is rebuilt from the reply and the popup
                        // opens right away, which is how the first click on re_quyu ends up
                        // showing a menu.
                        if (YI_JI_STR.equals(type)) {
                            quyuList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                map.put("building_name", jsonObject2.getString("building_name"));
                                map.put("id", jsonObject2.getString("id"));
                                quyuList.add(map);
                            }
                            //区域集合 ，第一层
                            getPopWindow(type);
                        } else if (ER_JI_STR.equals(type)) {
                            // Level two (floors): the reply key is "floor_name", but it is stored
                            // under "building_name" to match the shape shared by all three lists.
                            loucengList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                map.put("building_name", jsonObject2.getString("floor_name"));
                                map.put("id", jsonObject2.getString("id"));
                                loucengList.add(map);
                            }
                            // An empty floor reply is replaced by one entry with id "other", so
                            // the floor popup still opens and the user can go on; picking it
                            // requests positions for id "other".
                            if (loucengList.size() == 0) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("building_name", "其他");
                                map.put("id", "other");
                                loucengList.add(map);
                            }
                            //楼层集合 ,第二层
                            getPopWindow(type);
                        } else {//第三层
                            fanweiList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                map.put("building_name", jsonObject2.getString("name"));
                                map.put("id", jsonObject2.getString("id"));
                                fanweiList.add(map);
                            }
                            //范围集合，第三层
                            getPopWindow(type);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    };
    /**
     * Draws mUriList as a grid of thumbnails plus the trailing add tile; it is given the same list
     * object again after every change.
     */
    private BaseDataAdapter baseDataAdapter;
    private String type;
    /**
     * "-1" means not chosen for each of these six values. setButton, the re_* clicks and
     * startSubmit all test against that exact string.
     */
    private String quyuID = "-1";
    private String quyuName = "-1";
    private String louCengName = "-1";
    private String louCengID = "-1";
    private String fanWeiName = "-1";
    private String fanWeiID = "-1";
    private int REQUEST_CALL_PHONE = 3;
    /**
     * Shared by sendHttpSave and post_file, so both save paths end in the same handler branch.
     */
    private final int SAVE_SUCCESS = 4;
    /**
     * Cached event tags. Once filled, ll_xuanze reopens the picker from this cache instead of
     * asking the server again.
     */
    private ArrayList<CityBean> beans;
    private final int RESULT_CODE = 15;
    private final int GET_EVEN_SUCCESS = 16;
    /**
     * 保存的图片集合
     */
    private List<File> file;
    /**
     * 图片集合
     */
    private List<Bitmap> bms;
    private ArrayList<String> mImageList;
    private RecyclerView menuRecyclerView;
    private ArrayList<String> mUriList;
    private String cameraPath;
    private String imgFileName;
    private int YSA_SUO_SUCCESS = 852454;
    private ArrayList<Uri> photoUris;
    private Uri photoUri;

    /**
     * Cached departments. The btn_keshi click reuses them when non-empty, otherwise it fetches
     * them first.
     */
    private ArrayList<CityBean> keShiBeans;
    /**
     * Stays null until a department is picked; startSubmit sends it as reportOff whatever its
     * value, and setButton does not require it.
     */
    private String keShiID;

    //弹出
    private void getPopWindow(String type) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.selctor_popup, null);
        ListView popListView = (ListView) contentView.findViewById(R.id.popListView);
        SelectorAdapter selectorAdapter = null;
        // The adapter is created before the size check, but an empty list returns early, so no
        // popup is built and the grey cover stays hidden.
        if (YI_JI_STR.equals(type)) {
            selectorAdapter = new SelectorAdapter(this, quyuList);
            if (quyuList.size() <= 0) {
                coverLayout.setVisibility(View.GONE);
                Toast.makeText(this, "区域层无数据", Toast.LENGTH_SHORT).show();
                return;
            } else {
                coverLayout.setVisibility(View.VISIBLE);
            }
        } else if (ER_JI_STR.equals(type)) {
            selectorAdapter = new SelectorAdapter(this, loucengList);
            if (loucengList.size() <= 0) {
                coverLayout.setVisibility(View.GONE);
                Toast.makeText(this, "楼层区无数据", Toast.LENGTH_SHORT).show();
                return;
            } else {
                coverLayout.setVisibility(View.VISIBLE);
            }
        } else {
            selectorAdapter = new SelectorAdapter(this, fanweiList);
            if (fanweiList.size() <= 0) {
                coverLayout.setVisibility(View.GONE);
                Toast.makeText(this, "范围区无数据", Toast.LENGTH_SHORT).show();
                return;
            } else {
                coverLayout.setVisibility(View.VISIBLE);
            }
        }

        popListView.setAdapter(selectorAdapter);
        // The listener uses the method's type parameter, not the type field, so a later reply that
        // overwrites the field cannot change which level this popup writes to.
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first also hides coverLayout through the dismiss listener set below.
                playTypesPopWindow.dismiss();
                if (YI_JI_STR.equals(type)) {
                    // Picking a building invalidates any earlier floor and position. Their IDs and
                    // names go back to "-1" and their labels back to the prompt text, so setButton
                    // disables submit until a new floor is chosen.
                    quyuID = quyuList.get(position).get("id") + "";
                    quyuName = quyuList.get(position).get("building_name") + "";
                    // Requests floors for the chosen building; when the reply arrives, the
                    // SEND_HTTP_SUCCESS branch opens the floor popup without a further click.
                    initData(ER_JI_STR, quyuID);
                    tv_quyu.setText(quyuName);
                    tv_fanwei.setText("选择范围");
                    tv_fanwei1.setText("");
                    tv_louceng.setText("选择楼层");
                    tv_louceng1.setText("");
                    ll_biaoqian.setVisibility(View.VISIBLE);
                    ll_quyu_fanwei.setVisibility(View.VISIBLE);
                    fanWeiName = "-1";
                    fanWeiID = "-1";
                    louCengID = "-1";
                    louCengName = "-1";
                } else if (ER_JI_STR.equals(type)) {
                    louCengName = loucengList.get(position).get("building_name") + "";
                    louCengID = loucengList.get(position).get("id") + "";
                    tv_louceng.setText(louCengName);
                    // Likewise loads the positions of the chosen floor, and their popup opens when
                    // the reply arrives; the earlier position is cleared because it belonged to
                    // the previous floor.
                    initData(SAN_JI_STR, louCengID);
                    tv_fanwei.setText("选择范围");
                    tv_fanwei1.setText("");
                    tv_louceng1.setText(louCengName);
                    fanWeiName = "-1";
                    fanWeiID = "-1";
                    ll_11.setVisibility(View.VISIBLE);
                } else {
                    // Positions are the last level, so no further request is made here.
                    fanWeiName = fanweiList.get(position).get("building_name") + "";
                    fanWeiID = fanweiList.get(position).get("id") + "";
                    tv_fanwei.setText(fanWeiName);
                    tv_fanwei1.setText(fanWeiName);
                    ll_12.setVisibility(View.VISIBLE);
                }
                // Re-checked after every pick because louCengID is one of the two conditions for
                // enabling submit.
                setButton();
            }
        });
        // Popup height is 40dp per item, capped at 300dp once there are more than 8 items; for
        // example, 5 items give 200dp, and 12 items give 300dp with the list scrolling.
        int count = selectorAdapter.getCount();
        if (YI_JI_STR.equals(type)) {
            // Buildings get a 150dp wide popup, and floors and positions 200dp. The last argument
            // makes the window focusable so it takes touches and the back key.
            playTypesPopWindow = new PopupWindow(contentView,
                    ObjectUtil.dip2px(getApplicationContext(), 150),
                    ObjectUtil.dip2px(getApplicationContext(), (count > 8) ? 300 : (count * 40)),
                    true);
        } else if (ER_JI_STR.equals(type)) {
            playTypesPopWindow = new PopupWindow(contentView,
                    ObjectUtil.dip2px(getApplicationContext(), 200),
                    ObjectUtil.dip2px(getApplicationContext(), (count > 8) ? 300 : (count * 40)),
                    true);
        } else {
            playTypesPopWindow = new PopupWindow(contentView,
                    ObjectUtil.dip2px(getApplicationContext(), 200),
                    ObjectUtil.dip2px(getApplicationContext(), (count > 8) ? 300 : (count * 40)),
                    true);
        }
        playTypesPopWindow.setContentView(contentView);
        // coverLayout is shown while a popup is open, and hiding it on every dismissal keeps it
        // from staying over the form after a pick, an outside tap or back.
        playTypesPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverLayout.setVisibility(View.GONE);
            }
        });
        playTypesPopWindow.setBackgroundDrawable(new ColorDrawable());
        View parent;
        int xoff;
        // Each level hangs under its own row. The floor popup is moved 50dp to the left, and the
        // other two are aligned to the row's left edge.
        if (YI_JI_STR.equals(type)) {
            parent = findViewById(R.id.re_quyu);
            xoff = 0;
        } else if (ER_JI_STR.equals(type)) {
            parent = findViewById(R.id.re_louceng);
            xoff = ObjectUtil.dip2px(getApplicationContext(), -50);
        } else {
            parent = findViewById(R.id.re_fanwei);
            xoff = 0;
        }
        playTypesPopWindow.showAsDropDown(parent, xoff, 0);
    }

    /**
     * Creates the shared lists before initImageUtil and initUI, so the image callbacks, click
     * handlers and handler branches that use them never see null.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.linshi_weixiu1);
        // The progress dialog is started by getKeShiByHttp, getEvenByHttp and startSubmit, and
        // stopped by the handler branches for their replies and errors.
        progress = CustomProgressDialog.createDialog(this);
        mContext = this;
        // Base address that every request path (the level strings, getOffice, getWarrantyEvent,
        // saveTempRepair) is appended to.
        url = new Common().getRequstUrl();
        file = new ArrayList<>();
        bms = new ArrayList<>();
        beans = new ArrayList<>();
        photoUris = new ArrayList<>();
        keShiBeans = new ArrayList<>();

        initImageUtil();
        initUI();
    }

    /**
     * ImageUtil加载
     */
    private void initImageUtil() {
        // Besides camera and album capture, this helper also launches the other screens here and
        // passes their results back through ActivityResultCallback.
        mImageUtil = new ProcessImageUtil(this);
        mImageUtil.setImageResultCallback(new ImageResultCallback() {
            @Override
            public void beforeCamera() {

            }

            @Override
            public void onSuccess(File file) {
                // The bitmap is decoded at full size from the saved file and kept in bms until
                // post_file compresses it.
                Bitmap bitMap = BitmapFactory.decodeFile(file.getAbsolutePath());
                //与mUriList保持相同顺序，新图片在前
                bms.add(0, bitMap);
                // The content Uri is built with the authority packageName + ".fileImageProvider";
                // it must match a FileProvider declared for this app, otherwise getUriForFile
                // throws.
                Uri uri = FileProvider.getUriForFile(LinShiWeiXiuAC.this, getPackageName() + ".fileImageProvider", file);
                LinShiWeiXiuAC.this.file.add(0, file);
                photoUris.add(0, uri);
                // Inserting at index 0 in every list keeps the add tile last in mUriList and keeps
                // the four lists aligned by index.
                num_image.setText((bms.size()) + "/4");
                mUriList.add(0, uri + "");
                baseDataAdapter.setList(mUriList);
                baseDataAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(File imgFile, Uri uri) {
                file.add(0, imgFile);
                photoUris.add(0, uri);
                Bitmap bm = ObjectUtil.getBitmapFromUri(LinShiWeiXiuAC.this, uri);
                //                图片集合
                bms.add(0, bm);
                //                图片个数
                num_image.setText(bms.size() + "/4");
                mUriList.add(0, uri + "");
                baseDataAdapter.setList(mUriList);
                baseDataAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                // A failed capture or pick is only logged, and the image lists stay unchanged.
                Log.e("ddd", "onFailure");
            }
        });
    }

    /**
     * Loads one location level. type is both the path suffix and the tag echoed back to the
     * handler; cityID is the parent's ID, or "-1" for the top level.
     */
    private void initData(String type, String cityID) {
        // The stored token (the text "无" when none is saved) is passed through SendUtil.send
        // before being sent, as in every request in this class.
        String sendstring = SendUtil.send(MyApplication.mSettings.
                getString(MyApplication.TOKEN, "无"));
        Map<String, String> params = new HashMap<>();
        params.put("token", sendstring);
        // The top level has no parent, so for "-1" the "data" field is left out entirely;
        // otherwise it carries {"id": cityID} passed through SendUtil.send.
        if (!"-1".equals(cityID)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("id", cityID);
            JSONObject jsonObject = new JSONObject(hashMap);
            String data = jsonObject.toString();
            String senddata = SendUtil.send(data);
            params.put("data", senddata);
        }
        OkHttp3Utils.doSynPost(url + type, params, new Callback() {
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
                    String responseText = response.body().string();
                    Message msg = new Message();
                    // The level travels inside the Message bundle so the handler knows which list
                    // a reply belongs to, even if replies for different levels arrive out of
                    // order.
                    msg.getData().putString("type", type);
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = responseText;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Looks up the views, installs the text watchers, restores the last building and floor from
     * settings, and creates the three location lists. The final setButton call sets the submit
     * button's starting state.
     */
    private void initUI() {
        btn_keshi = (Button) findViewById(R.id.btn_keshi);
        tv_name = (TextView) findViewById(R.id.tv_name);
        // tv_name shows the saved USERID_KEY_KU value, and startSubmit sends that same text as
        // reportMan.
        tv_name.setText(MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无"));
        coverLayout = (LinearLayout) findViewById(R.id.coverLayout);//选区域遮罩
        ll_quyu_fanwei = (LinearLayout) findViewById(R.id.ll_quyu_fanwei);
        ll_11 = (LinearLayout) findViewById(R.id.ll_11);
        ll_12 = (LinearLayout) findViewById(R.id.ll_12);
        et_shijian = (EditText) findViewById(R.id.et_shijian);
        tv_shijian_tongji = (TextView) findViewById(R.id.tv_shijian_tongji);
        et_shijian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Clearing the note resets the counter to "0/300"; setButton is still called,
                    // although the note itself is not one of its conditions.
                    if (s == null || "".equals(s.toString())) {
                        tv_shijian_tongji.setText("0/300");
                        setButton();
                    } else {
                        setButton();
                        // Longer text is cut to 300 characters with the cursor at the end. For
                        // example, pasting 305 characters leaves the first 300. The setText call
                        // fires this watcher again with 300 characters, which goes to the else
                        // branch.
                        if (s.toString().length() > 300) {
                            et_shijian.setText(s.toString().substring(0, 300));
                            et_shijian.setSelection(300);
                            tv_shijian_tongji.setText("300/300");
                            Toast.makeText(getApplicationContext(), "最多输入300个字符", Toast.LENGTH_SHORT).show();
                        } else {
                            tv_shijian_tongji.setText(s.toString().length() + "/300");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        ll_biaoqian = (LinearLayout) findViewById(R.id.ll_biaoqian);
        tv_quyu = (TextView) findViewById(R.id.tv_quyu);
        tv_louceng1 = (TextView) findViewById(R.id.tv_louceng1);
        tv_fanwei1 = (TextView) findViewById(R.id.tv_fanwei1);
        tv_shijian1 = (TextView) findViewById(R.id.tv_shijian1);
        iv_quyu_sanjiao = (ImageView) findViewById(R.id.iv_quyu_sanjiao);
        tv_louceng = (TextView) findViewById(R.id.tv_louceng);
        iv_louceng_saojiao = (ImageView) findViewById(R.id.iv_louceng_saojiao);

        setRecyView();//图片集
        tv_fanwei = (TextView) findViewById(R.id.tv_fanwei);
        iv_fanwei_sanjiao = (ImageView) findViewById(R.id.iv_fanwei_sanjiao);

        //读取已保存的区域、楼层
        String mScanBuildingName = MyApplication.mSettings.getString(MyApplication.building_name, "null");
        String mBuildingId = MyApplication.mSettings.getString(MyApplication.buildId, "null");
        if (!ObjectUtil.isBlank(mScanBuildingName)) {
            tv_quyu.setText(mScanBuildingName);
            quyuID = mBuildingId;
            quyuName = mScanBuildingName;
        }
        // A restored floor also sets louCengID, so with a saved floor the submit button lights as
        // soon as a valid phone is typed.
        String mScanFloorName = MyApplication.mSettings.getString(MyApplication.floor_name, "null");
        String mFloorId = MyApplication.mSettings.getString(MyApplication.floor_id, "null");
        if (!ObjectUtil.isBlank(mScanFloorName)) {
            tv_louceng.setText(mScanFloorName);
            tv_louceng1.setText(mScanFloorName);
            louCengID = mFloorId;
            louCengName = mScanFloorName;
        }
        num_image = (TextView) findViewById(R.id.num_image);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_smt = (Button) findViewById(R.id.btn_smt);

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked. "12" counts as invalid and "123" as valid, and
                // setButton then decides whether submit lights.
                if (s == null || s.toString().length() < 3) {
                    isRealPhone = false;
                } else {
                    isRealPhone = true;
                }
                setButton();
            }
        });

        // Created here, not in onCreate, but before any click or reply can use them; the null
        // check in the re_quyu click relies on them existing.
        quyuList = new ArrayList<>();
        loucengList = new ArrayList<>();
        fanweiList = new ArrayList<>();

        setButton();
    }

    /**
     * 图片选择集合,recyclerview
     */
    @SuppressLint("WrongConstant")
    private void setRecyView() {
        //实例化控件
        menuRecyclerView = (RecyclerView) findViewById(R.id.menuRecyclerView);
        //设置cloumn 列数 竖排还是横排
        GridLayoutManager gridLayoutManagermanager = new GridLayoutManager(getApplicationContext(), 4);
        // Four thumbnails per row, filled top to bottom; the Linear orientation constant happens
        // to share GridLayoutManager's value, hence the lint suppression.
        gridLayoutManagermanager.setOrientation(LinearLayout.VERTICAL);//LinearLayout.VERTICAL
        menuRecyclerView.setLayoutManager(gridLayoutManagermanager);
        menuRecyclerView.addItemDecoration(new MyItemDecoration3());

        // The first entry is a drawable resource id written as a string. It is the add tile, and
        // because photos are always inserted at index 0, it stays the last element.
        mUriList = new ArrayList<>();
        //末尾的添加按钮图片
        mUriList.add(R.drawable.x_add_image + "");
        baseDataAdapter = new BaseDataAdapter(mUriList);
        menuRecyclerView.setAdapter(baseDataAdapter);
        baseDataAdapter.setOnItemClickListener(new BaseDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Only the last position is the add tile, so every other position is a real photo.
                if (position == (mUriList.size() - 1)) {//点击添加按钮
                    // mUriList counts the add tile too. With 3 photos the size is 4, so adding is
                    // still allowed; with 4 photos the size is 5, and the limit toast is shown
                    // instead.
                    if (mUriList.size() > 4) {
                        Toast.makeText(LinShiWeiXiuAC.this, "最多上传4张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        LinShiWeiXiuAC.this.checkStoragePermission();
                    }
                } else {
                    // Opens the viewer on the tapped photo with delete allowed. It passes the
                    // tapped index and the Uri strings of all real photos.
                    Uri uri = Uri.parse(mUriList.get(position));
                    Intent intent2 = new Intent(getApplicationContext(), PictureDisplayActivity.class);
                    intent2.putExtra("img_url", uri + "");
                    intent2.putExtra("index", position);
                    intent2.putExtra("isCanDelete", true);
                    ArrayList<String> uris = new ArrayList<>();
                    try {
                        // Copies every entry except the last one, so the viewer never sees the add
                        // tile.
                        for (int j = 0; j < mUriList.size(); j++) {
                            if (mUriList.size() - 1 != j) {
                                uris.add(mUriList.get(j));
                            } else {
                                break;
                            }
                        }
                        intent2.putStringArrayListExtra("uris", uris);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mImageUtil.startActivityForResult(intent2, new ActivityResultCallback() {
                        @Override
                        public void onSuccess(Intent data) {
                            // A returned intent means a photo was deleted in the viewer. The same
                            // index is removed from all four lists so they stay aligned. An index
                            // of 0 is assumed when the extra is absent.
                            if (data != null) {
                                int index = data.getIntExtra("index", 0);
                                mUriList.remove(index);
                                file.remove(index);
                                bms.remove(index);
                                LinShiWeiXiuAC.this.num_image.setText((LinShiWeiXiuAC.this.bms.size()) + "/4");
                                baseDataAdapter.setList(mUriList);
                                baseDataAdapter.notifyDataSetChanged();
                                photoUris.remove(index);
                            }
                        }
                    });
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });
    }

    /**
     * 按钮点亮
     */
    private void setButton() {
        // Submit needs only a chosen or restored floor ID and a phone of three or more characters.
        // Building, position, events, note, department and photos are optional here.
        if (!"-1".equals(louCengID) && isRealPhone) {
            btn_smt.setEnabled(true);
            btn_smt.setClickable(true);
            btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
            btn_smt.setTextColor(Color.WHITE);
        } else {
            btn_smt.setEnabled(false);
            btn_smt.setClickable(false);
            btn_smt.setBackgroundResource(R.drawable.e3_content);
            btn_smt.setTextColor(Color.parseColor("#909090"));
        }
    }

    /**
     * Dispatches on the clicked view's id; the views named here are not given listeners elsewhere
     * in this class.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_keshi://科室选择
                // Uses the cached departments when there are any. Otherwise getKeShiByHttp fetches
                // them, and its handler branch opens the same selector.
                if (keShiBeans.size() > 0) {
                    Intent intent = new Intent(this, SelectorPeosensActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
                    arrayBeanUtil.setBeans(keShiBeans);
                    bundle.putSerializable("bean", arrayBeanUtil);
                    intent.putExtras(bundle);
                    intent.putExtra("souce", "keshi");
                    intent.putExtra("title", "选择科室");
                    mImageUtil.startActivityForResult(intent, new ActivityResultCallback() {
                        @Override
                        public void onSuccess(Intent data) {
                            CityBean cityBean = (CityBean) data.getSerializableExtra("cityBean");
                            keShiID = cityBean.getPersionID();
                            btn_keshi.setText(cityBean.getCityName());
                            setButton();
                        }
                    });
                } else {
                    getKeShiByHttp();
                }

                break;
            case R.id.btn_my_baoxiu://跳到我的报修
                mIntent = new Intent(LinShiWeiXiuAC.this, MyBaoXiuActivity.class);
                startActivity(mIntent);
                break;
            case R.id.btn_smt:
                // The button is greyed and disabled before the upload starts so it cannot be
                // submitted twice; the SEND_HTTP_ERROR_2 and failed-save branches turn it back on.
                btn_smt.setBackgroundResource(R.drawable.e3_content);
                btn_smt.setEnabled(false);
                btn_smt.setTextColor(Color.parseColor("#909090"));
                startSubmit();
                break;
            case R.id.coverLayout://点击外部关闭pop
                // coverLayout is only visible while a popup is open, so a tap on it always has a
                // popup to dismiss.
                playTypesPopWindow.dismiss();
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.iv_image_4://相机、相册
                checkStoragePermission();
                break;
            case R.id.ll_xuanze:
                // Reopens the event picker from the cached beans. The result handling here matches
                // the GET_EVEN_SUCCESS branch, which runs after the first fetch.
                if (beans.size() > 0) {
                    mIntent = new Intent(this, CityActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
                    arrayBeanUtil.setBeans(beans);
                    bundle.putSerializable("bean", arrayBeanUtil);
                    mIntent.putExtras(bundle);
                    mImageUtil.startActivityForResult(mIntent, new ActivityResultCallback() {
                        @Override
                        public void onSuccess(Intent data) {
                            if (data != null) {
                                ArrayBeanUtil arrayBeanUtil = (ArrayBeanUtil) data.getSerializableExtra("cityBean");
                                if (arrayBeanUtil.getBeans().size() > 0) {
                                    setButton();
                                    String datas = "";
                                    for (int i = 0; i < arrayBeanUtil.getBeans().size(); i++) {
                                        datas += arrayBeanUtil.getBeans().get(i).getCityName();
                                        if (i != arrayBeanUtil.getBeans().size() - 1) {
                                            datas += "、";
                                        }
                                    }
                                    ll_biaoqian.setVisibility(View.VISIBLE);
                                    if (!"-1".equals(quyuName) && !"".equals(quyuName)) {
                                        ll_quyu_fanwei.setVisibility(View.VISIBLE);
                                    } else {
                                        ll_quyu_fanwei.setVisibility(View.GONE);
                                    }
                                    tv_shijian1.setText(datas);
                                } else {
                                    setButton();
                                }
                            }
                        }
                    });
                } else {
                    getEvenByHttp();
                }

                break;
            case R.id.re_fanwei:
                // Positions can only be loaded after both a building and a floor are set;
                // otherwise the tap does nothing.
                if (!"-1".equals(quyuID) && !"-1".equals(louCengID)) {
                    initData(SAN_JI_STR, louCengID);
                }
                break;
            case R.id.re_louceng:
                // Floors need a chosen building. The request always goes to the server, so the
                // floor list is never reused from cache.
                if (!"-1".equals(quyuID)) {
                    initData(ER_JI_STR, quyuID);
                }
                break;
            case R.id.re_quyu://区域
                // Buildings are fetched once. After that the cached quyuList is shown directly,
                // with "-1" telling initData to send no parent id.
                if (quyuList == null || quyuList.size() <= 0) {
                    initData(YI_JI_STR, "-1");
                } else {
                    getPopWindow(YI_JI_STR);
                }
                break;
        }
    }

    /**
     * Fetches the department list with only the token; the reply goes to the GET_KESHI_SUCCESS
     * branch and failures go to SEND_HTTP_ERROR.
     */
    private void getKeShiByHttp() {
        progress.startProgressDialog();
        String TOKEN = SendUtil.send(MyApplication.mSettings.
                getString(MyApplication.TOKEN, "无"));
        Map<String, String> params = new HashMap<>();
        params.put("token", TOKEN);
        OkHttp3Utils.doSynPost(url + "repair/getOffice", params, new Callback() {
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
                    String responseText = response.body().string();
                    Message msg = new Message();
                    msg.what = GET_KESHI_SUCCESS;
                    msg.obj = responseText;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Builds the report from the current form state and hands it, with the photo files and
     * bitmaps, to post_file for upload.
     */
    private void startSubmit() {
        progress.startProgressDialog();
        Map<String, String> map = new HashMap<>();
        // Names, not IDs, are sent for building, floor and position, and an unset level ("-1" or
        // blank) is sent as an empty string.
        if (!ObjectUtil.isBlank(quyuName) && !"-1".equals(quyuName)) {
            map.put("building", quyuName);
        } else {
            map.put("building", "");
        }
        if (!ObjectUtil.isBlank(louCengName) && !"-1".equals(louCengName)) {
            map.put("floor", louCengName);
        } else {
            map.put("floor", "");
        }
        if (!ObjectUtil.isBlank(fanWeiName) && !"-1".equals(fanWeiName)) {
            map.put("position", fanWeiName);
        } else {
            map.put("position", "");
        }
        // The content is the joined event names followed by a comma and the typed note. For
        // example, "A、B" and "leak" give "A、B,leak", "A、B" with no note gives "A、B", and no events
        // with "leak" gives ",leak".
        StringBuilder content = new StringBuilder();
        if (ObjectUtil.isBlank(tv_shijian1.getText().toString()) || "-1".equals(tv_shijian1.getText())) {
        } else {
            content.append(tv_shijian1.getText().toString());
        }
        if (et_shijian.getText() != null && !ObjectUtil.isBlank(et_shijian.getText().toString())) {
            content.append(",");
            content.append(et_shijian.getText().toString());
        }
        map.put("content", content.toString());
        // reportMan is the name shown at the top of the form, and reportTel is the raw phone text,
        // which is only length-checked.
        map.put("reportMan", tv_name.getText().toString());
        map.put("reportTel", et_phone.getText().toString());
        map.put("reportOff", keShiID);
        JSONObject jsonObject = new JSONObject(map);
        String data = jsonObject.toString();
        // The whole form is sent as one JSON string in the "data" field, passed through
        // SendUtil.send like the token.
        String senddata = SendUtil.send(data);
        Map<String, String> params = new HashMap<>();
        params.put("data", senddata);
        String TOKEN = SendUtil.send(MyApplication.mSettings.
                getString(MyApplication.TOKEN, "无"));
        params.put("token", TOKEN);
        // The token goes both in the query string and as a form field; file and bms must have the
        // same length and order, because post_file pairs them by index.
        post_file(url + "repair/saveTempRepair?token=" + TOKEN, params, file, bms);
    }

    private void sendHttpSave(String url, Map<String, String> params) {
        OkHttp3Utils.doSynPost(url, params, new Callback() {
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
                    String responseText = response.body().string();
                    Message msg = new Message();
                    msg.what = SAVE_SUCCESS;
                    msg.obj = responseText;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Request code that matches the result in onRequestPermissionsResult to this screen's camera
     * and storage request.
     */
    private static final int PERMISSION_READ_AND_CAMERA = 4585;

    /**
     * Opens the camera-or-album chooser when storage access is already granted; otherwise it asks
     * for all three permissions, and onRequestPermissionsResult opens the chooser after they are
     * granted.
     */
    private void checkStoragePermission() {
        // Only write-storage access is checked here, but camera, read and write are requested together.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    },
                    PERMISSION_READ_AND_CAMERA);
        } else {
            // The dialog reports the chosen item by its string resource id, so which is compared
            // with R.string.camera, and any other choice goes to the album.
            DialogUitl.showStringArrayDialog(mContext, new Integer[]{R.string.camera, R.string.alumb},
                    new DialogUitl.StringArrayDialogCallback() {
                        @Override
                        public void onItemClick(String name, int which) {
                            if (which == R.string.camera) {
                                LinShiWeiXiuAC.this.mImageUtil.getImageByCamera();
                            } else {
                                //从相册取
                                LinShiWeiXiuAC.this.mImageUtil.getImageByAlumb();
                            }
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_READ_AND_CAMERA) {
            // If any of the requested permissions is denied, the chooser is not shown and the user
            // has to tap add again to be asked again.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, "why ??????", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Same chooser as in checkStoragePermission, shown only when every requested
            // permission was granted.
            DialogUitl.showStringArrayDialog(mContext, new Integer[]{R.string.camera, R.string.alumb},
                    new DialogUitl.StringArrayDialogCallback() {
                        @Override
                        public void onItemClick(String name, int which) {
                            if (which == R.string.camera) {
                                LinShiWeiXiuAC.this.mImageUtil.getImageByCamera();
                            } else {
                                //从相册取
                                LinShiWeiXiuAC.this.mImageUtil.getImageByAlumb();
                            }
                        }
                    });

        }
    }

    //    网络请求，参数添加
    protected void post_file(String url, Map<String, String> params, List<File> files, List<Bitmap> bitmaps) {
        //1.获取okhttpclient对象
        OkHttpClient client = new OkHttpClient();
        //2.创建RequestBody
        MultipartBody.Builder multipartbodybuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //获取file,并放入builder中
        if (files != null) {
            // For each file the bitmap at the same index is compressed and uploaded, not the
            // file's bytes. A bitmaps list shorter than files would throw here.
            for (int i = 0; i < files.size(); i++) {
                byte[] buty = ReadImgToBinary2.getButyArray(ObjectUtil.getYaSuo(bitmaps.get(i)));
                RequestBody body = RequestBody.create(MediaType.parse("image/*"), buty);
                // Every image goes in a part named "imgs". The file name gets the current time in
                // milliseconds as a prefix, which keeps names from repeating between uploads.
                multipartbodybuilder.addFormDataPart("imgs", System.currentTimeMillis() + files.get(i).getName(), body);
            }
        }
        //获取普通的参数，并放入多功能的builder中
        if (params != null) {
            // Plain fields such as data and token go in after the images as text parts of the same
            // form.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                multipartbodybuilder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        // Runs on a new OkHttpClient with enqueue, so the callbacks run off the main thread and
        // only hand Messages to the handler.
        RequestBody requestBody = multipartbodybuilder.build();
        //3.创建Request
        final Request request = new Request.Builder().url(url).post(requestBody).build();
        //4.执行请求
        client.newCall(request).enqueue(new Callback() {
            // A transport failure reports Common.REQUST_ERROR through SEND_HTTP_ERROR_2, so the
            // submit button comes back along with the message.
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
            public void onResponse(Call call, final Response response) throws IOException {
                // HTTP success only means the request was received; whether the report was saved
                // is decided by the "status" field in the SAVE_SUCCESS branch.
                if (response.isSuccessful()) {
                    String responseText = response.body().string();
                    Message msg = new Message();
                    msg.obj = responseText;
                    msg.what = SAVE_SUCCESS;
                    handler.sendMessage(msg);
                } else {
                    // A non-success HTTP code is reported through SEND_HTTP_ERROR_2 with a fixed
                    // message, which also re-enables submit.
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR_2;
                    msg.obj = "您的请求有误，请重试！";
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(msg);
                }
                Log.d("dongjing", "onResponse" + response.body().toString());
            }
        });
    }

    /**
     * Fetches the selectable event tags with only the token. The reply goes to GET_EVEN_SUCCESS,
     * which fills beans and opens the picker, and failures go to SEND_HTTP_ERROR.
     */
    public void getEvenByHttp() {
        progress.startProgressDialog();
        String TOKEN = SendUtil.send(MyApplication.mSettings.
                getString(MyApplication.TOKEN, "无"));
        Map<String, String> params = new HashMap<>();
        params.put("token", TOKEN);
        // The progress dialog started above is stopped by whichever handler branch receives the
        // result, success or error.
        OkHttp3Utils.doSynPost(url + "repair/getWarrantyEvent", params, new Callback() {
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
                    String responseText = response.body().string();
                    Message msg = new Message();
                    msg.what = GET_EVEN_SUCCESS;
                    msg.obj = responseText;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(msg);


                }
            }
        });
    }
}
