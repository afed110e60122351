/*
 * Runs a shift handover screen: on creation it posts the token to the "options" endpoint and fills
 * a selectable list of handover items, then lets the user pick one or more successors, choose
 * items and add remarks before posting everything to "handOverSave". Every network callback only
 * builds a Message and hands it to handler, which does all the parsing and view updates. The list
 * rows live in mList, which is shared with JiaoBanAdapter, and each row is a map with "value",
 * "label" and "isSelector" keys. The submit button is kept in step by canSubmit, which needs both
 * a chosen successor name and a selected item.
 */
package alrino.org.earhospital.activity.Main.catch9.jiaojieban;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.Main.shortWork.CityBean;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交接班
 */
public class JiaoJieBanActivtity extends AppCompatActivity {
    /**
     * Container inside the scroll view that holds both the list and the empty-data text; setParams
     * resizes it to fit the rows.
     */
    private LinearLayout linearLayout;
    private ScrollView scrollView;
    private TextView tvNoData;
    /**
     * Screen width in pixels, set in initUI and reused by setParams for every resize.
     */
    private int widths;
    private EditText et_content;

    /**
     * Message codes passed from the network callbacks to handler.
     */
    private final int REQUSET_CODE = 15;
    private final int GET_PERSION_SUCCESS = 16;
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;
    private final int SAVE_DATA_SUCCESS = 20;
    private final int SEND_HTTP_ERROR_2 = 21;

    private RelativeLayout re_1;
    private RelativeLayout re_2;

    /**
     * Row maps for the list, the same instance the adapter was built with, so clearing or filling
     * it changes what the adapter shows after notifyDataSetChanged.
     */
    private ArrayList<Map<String, Object>> mList;
    private ListView listView;
    private JiaoBanAdapter mAdapter;
    private Intent mIntent;
    private CustomProgressDialog progress;
    private Button btn_smt;
    private Button btn_reset;
    private Button selector_all;
    /**
     * 接班名页面
     */
    private TextView tv_jieban_name;
    private TextView tv_name;
    /**
     * Base address that each endpoint name ("options", "findHandOvers", "handOverSave") is
     * appended to.
     */
    private String url;
    /**
     * Cached successor candidates; it is filled once by the findHandOvers response, and while it
     * is non-empty the picker opens without another request.
     */
    private ArrayList<CityBean> beans;
    /**
     * content is the comma-joined labels of the selected items; persionID and name are the chosen
     * successors' ids and names, comma-joined in the same order.
     */
    private String content, persionID, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiao_jie_ban_activtity);

        // The dialog is created before initData because initData shows it straight away.
        progress = CustomProgressDialog.createDialog(this);
        beans = new ArrayList<>();
        url = new Common().getRequstUrl();
        // initData only starts the request, and its result comes back through handler.sendMessage,
        // which queues the message on this thread. handleMessage therefore cannot run until
        // onCreate has returned, so initUI has already created the list and adapter that the
        // response touches.
        initData();
        initUI();

    }

    // 设置列表的动态高度
    private void setParams(int h) {
        // Gives the container and the list the same pixel height h, so the scroll view shows
        // exactly the rows without the list scrolling on its own.
        RelativeLayout.LayoutParams ll_param = new RelativeLayout.LayoutParams(widths, h);
        // The 175dp top margin keeps the container below the header views laid out above it in the
        // RelativeLayout.
        ll_param.topMargin = ObjectUtil.dip2px(JiaoJieBanActivtity.this, 175);
        linearLayout.setLayoutParams(ll_param);
        LinearLayout.LayoutParams lv_param = new LinearLayout.LayoutParams(widths, h);
        listView.setLayoutParams(lv_param);
        // Scrolls back to the top because the content height has just changed.
        scrollView.scrollTo(0, 0);
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(metric);
        int heights = metric.heightPixels;
        widths = metric.widthPixels;
        linearLayout = (LinearLayout) findViewById(R.id.ll_11);
        // Initial height is the screen height minus 419dp, used until the first response calls
        // setParams.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widths, heights - ObjectUtil.dip2px(this, 419));
        listView = new ListView(this);
        // These parameters are replaced by the ones passed to addView on the next line, since
        // addView applies its own params to the child.
        listView.setLayoutParams(linearLayout.getLayoutParams());
        listView.setDivider(null);
        listView.setDividerHeight(0);
        linearLayout.addView(listView, params);
        // 设置list无数据是的提示信息
        tvNoData = new TextView(this);
        tvNoData.setText("暂无提交数据");
        tvNoData.setTextColor(Color.parseColor("#666666"));
        tvNoData.setTextSize(16);
        tvNoData.setGravity(Gravity.CENTER);
        tvNoData.setVisibility(View.GONE);
        // The list and this text share the same slot; the handler shows one and hides the other
        // depending on whether there is data.
        linearLayout.addView(tvNoData, params);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_jieban_name = (TextView) findViewById(R.id.tv_jieban_name);
        re_1 = (RelativeLayout) findViewById(R.id.re_1);
        /** 重选 */
        btn_reset = (Button) findViewById(R.id.btn_reset);
        /** 全选 */
        selector_all = (Button) findViewById(R.id.selector_all);
        re_2 = (RelativeLayout) findViewById(R.id.re_2);
        btn_smt = (Button) findViewById(R.id.btn_smt);

        // Starts empty; rows arrive only through the SEND_HTTP_SUCCESS branch of handler.
        mList = new ArrayList<Map<String, Object>>();
        mAdapter = new JiaoBanAdapter(this, mList);
        listView.setAdapter(mAdapter);
        et_content = (EditText) findViewById(R.id.et_content);

        // 选择内容
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes every row carries an "isSelector" Boolean; both fill paths in
                // handler put false for each row.
                if ((Boolean) mList.get(position).get("isSelector")) {
                    mList.get(position).put("isSelector", false);
                } else {
                    mList.get(position).put("isSelector", true);
                }
                // Rebinds the list and recomputes whether submit may be pressed, given the toggled
                // row.
                iClick(mList);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to "无" when no user id is stored, so the label is never left blank.
        String mame = MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无");
        tv_name.setText(mame);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Stopped by whichever handler branch receives this request's result, either success or
        // error.
        progress.startProgressDialog();
        Map<String, Object> params = new HashMap<>();
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        // The stored token is passed through SendUtil.send before being sent; every request here
        // does the same.
        token = SendUtil.send(token);
        //公共参数字段
        params.put("token", token);

        Callback callback = new Callback() {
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
                // Only a successful status has its body read; any other status is reported as a
                // network error, the same as onFailure.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = result;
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
        };
        // A successful response is routed as SEND_HTTP_SUCCESS, which builds the list.
        OkHttp3Utils.doSynPost(url + "options", params, callback);
    }

    /**
     * Dispatches clicks by view id; this method is public and takes a View, the form that a
     * layout's onClick attribute requires.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_smt:
                // Only the successor is checked here; whether an item is selected is enforced by
                // canSubmit making the button unclickable.
                if (ObjectUtil.isBlank(name)) {
                    Toast.makeText(JiaoJieBanActivtity.this, "请选择接班人", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled while saving; the SEND_HTTP_ERROR_2 and failed
                // SAVE_DATA_SUCCESS paths re-enable it.
                btn_smt.setBackgroundResource(R.drawable.e3_content);
                btn_smt.setEnabled(false);
                btn_smt.setTextColor(Color.parseColor("#909090"));
                submit();
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.selector_all:
                // Every row is set to the current isAll, then isAll flips; starting from true, the
                // first tap selects all rows and the second clears them.
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).put("isSelector", isAll);
                }
                isAll = !isAll;
                iClick(mList);
                break;
            case R.id.btn_reset: {
                // Opens the successor picker with the cached candidates; the picker's result comes
                // back in onActivityResult under REQUSET_CODE.
                mIntent = new Intent(JiaoJieBanActivtity.this, SelectorPeosensActivity.class);
                Bundle bundle = new Bundle();
                ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
                arrayBeanUtil.setBeans(beans);
                bundle.putSerializable("bean", arrayBeanUtil);
                mIntent.putExtra("title", "选择接班人员");
                mIntent.putExtra("souce", "jiejieban");
                mIntent.putExtras(bundle);
                startActivityForResult(mIntent, REQUSET_CODE);
                break;
            }
            case R.id.set_jieban_name:
                // With an empty cache, candidates are fetched first, and the GET_PERSION_SUCCESS
                // branch then opens the picker.
                if (beans.size() > 0) {
                    mIntent = new Intent(JiaoJieBanActivtity.this, SelectorPeosensActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
                    arrayBeanUtil.setBeans(beans);
                    bundle.putSerializable("bean", arrayBeanUtil);
                    mIntent.putExtra("title", "选择接班人员");
                    mIntent.putExtra("souce", "jiejieban");
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, REQUSET_CODE);
                } else {
                    // The dialog is closed by the GET_PERSION_SUCCESS or SEND_HTTP_ERROR branch of
                    // handler.
                    progress.startProgressDialog();
                    getdataByHTTP();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches successor candidates from "findHandOvers" with only the token; a good response goes
     * to handler as GET_PERSION_SUCCESS and failures as SEND_HTTP_ERROR, which only stops the
     * dialog and shows a message.
     */
    private void getdataByHTTP() {
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);
        //上传参数
        Map<String, Object> params = new HashMap<>();
        //token
        params.put("token", token);

        Callback callback = new Callback() {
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
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = GET_PERSION_SUCCESS;
                    msg.obj = result;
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
        };
        // Result handling is in the GET_PERSION_SUCCESS branch of handler.
        OkHttp3Utils.doSynPost(url + "findHandOvers", params, callback);
    }

    //提交数据
    private void submit() {
        //上传参数
        Map<String, Object> params = new HashMap<>();
        //tiemstamp
        params.put("number", System.currentTimeMillis());
        // Here "content" and "handoverContent" refer to the field set by canSubmit, because the
        // local variable named content is only declared further down. "number" is the current time
        // in milliseconds and "recipient" is the comma-joined successor ids.
        params.put("recipient", persionID);
        //handoverContent
        params.put("handoverContent", content);
        //remarks
        params.put("remarks", ObjectUtil.isBlank(et_content.getText().toString()) ? "无" : et_content.getText().toString());
        //转json字符串
        JSONObject object = new JSONObject(params);
        // The payload fields are serialized to one JSON string, passed through SendUtil.send, and
        // sent as the single "data" argument next to the token.
        String content = object.toString();
        String data = SendUtil.send(content);
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);
        //上传参数
        Map<String, Object> args = new HashMap<>();
        //token
        args.put("data", data);
        args.put("token", token);

        // Both failure paths use SEND_HTTP_ERROR_2 rather than SEND_HTTP_ERROR, so that the
        // handler re-enables the submit button that onClick disabled.
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR_2;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = SAVE_DATA_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR_2;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(msg);
                }
            }
        };
        OkHttp3Utils.doSynPost(url + "handOverSave", args, callback);
    }

    /**
     * Value the next select-all tap applies to every row; it starts true, so the first tap
     * selects.
     */
    private boolean isAll = true;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage can update views. The callbacks reach the UI only through
     * this handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message carries one code, so only one of these independent if blocks runs for
            // it.
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
            // Restores the submit button's enabled look as well as reporting the error.
            if (msg.what == SEND_HTTP_ERROR_2) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
                btn_smt.setEnabled(true);
                btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                btn_smt.setTextColor(Color.WHITE);
            }
            // The body is passed through SendUtil.receive before JSON parsing; a status of 0 means
            // the save succeeded and the screen closes.
            if (msg.what == SAVE_DATA_SUCCESS) {
                progress.stopProgressDialog();
                String result = msg.obj.toString();
                result = SendUtil.receive(result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 0) {
                        Toast.makeText(JiaoJieBanActivtity.this, "交接成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        btn_smt.setEnabled(true);
                        btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                        btn_smt.setTextColor(Color.WHITE);
                        // On this exact message the login screen is opened and the generic failure
                        // toast is skipped.
                        if ("用户信息验证失败".equals(object.getString("msg"))) {
                            Intent i = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(i);
                            return;
                        }
                        Toast.makeText(JiaoJieBanActivtity.this, "交接失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    btn_smt.setEnabled(true);
                    btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
                    btn_smt.setTextColor(Color.WHITE);
                    e.printStackTrace();
                }
            }
            // Turns the findHandOvers response into CityBean candidates, caches them in beans, and
            // opens the picker right away.
            if (msg.what == GET_PERSION_SUCCESS) {
                progress.stopProgressDialog();
                String result = msg.obj.toString();
                result = SendUtil.receive(result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 0) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            CityBean cityBean = new CityBean();
                            // Each entry keeps its fields in a nested "columns" object with
                            // "name", "officeName" and "id"; a missing key throws and lands in the
                            // catch below.
                            JSONObject jsonObject = array.getJSONObject(i).getJSONObject("columns");
                            cityBean.setCityName(jsonObject.getString("name"));
                            cityBean.setNameSort("");
                            cityBean.setBuMen(jsonObject.getString("officeName"));
                            cityBean.setPersionID(jsonObject.getString("id"));
                            beans.add(cityBean);
                        }
                        mIntent = new Intent(JiaoJieBanActivtity.this, SelectorPeosensActivity.class);
                        Bundle bundle = new Bundle();
                        ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
                        arrayBeanUtil.setBeans(beans);
                        bundle.putSerializable("bean", arrayBeanUtil);
                        mIntent.putExtras(bundle);
                        mIntent.putExtra("title", "选择接班人员");
                        mIntent.putExtra("souce", "jiejieban");
                        startActivityForResult(mIntent, REQUSET_CODE);
                    } else {
                        Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        // The server message is shown first, and the login screen is opened as
                        // well when it is the authentication failure text.
                        if ("用户信息验证失败".equals(object.getString("msg"))) {
                            Intent i = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(i);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                }
            }
            // Builds the list from the "options" response; "yes_no" chooses between a read-only
            // view and a selectable one.
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                String result = msg.obj.toString();
                result = SendUtil.receive(result);
                try {
                    JSONObject object = new JSONObject(result);
                    final int status = object.getInt("status");
                    // Old rows are cleared before either branch refills the list, even when status
                    // is not 0.
                    mList.clear();
                    if (status == 0) {
                        JSONObject data = object.getJSONObject("data");
                        String informationMsg = data.getString("information");
                        String isNeedOption = data.getString("yes_no");
                        String options = data.getString("options");
                        String successor = data.getString("successor");
                        listView.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);
                        // "0" is the read-only case: items come from the comma-separated
                        // "information" string, the successor comes from the server, and both
                        // selection buttons are hidden.
                        if ("0".equals(isNeedOption)) {

                            if (ObjectUtil.isBlank(informationMsg)) {
                                listView.setVisibility(View.GONE);
                                tvNoData.setVisibility(View.VISIBLE);
                                setParams(ObjectUtil.dip2px(JiaoJieBanActivtity.this, 45));
                                tvNoData.setText("无交班选项数据");
                            } else {
                                // For example, "A,B,C" gives three rows labeled A, B and C.
                                String[] value = informationMsg.split(",");
                                for (int i = 0; i < value.length; i++) {
                                    Map<String, Object> m = new HashMap<>();
                                    // The value "-100" marks these rows; canSubmit skips any
                                    // selected row carrying it, so they never enable submit.
                                    m.put("value", "-100");
                                    m.put("label", value[i]);
                                    m.put("isSelector", false);
                                    mList.add(m);
                                }

                            }
                            // The height is the row count times 45dp, at least one row, converted
                            // to pixels. For example, 4 rows give 180dp.
                            setParams(ObjectUtil.dip2px(JiaoJieBanActivtity.this, Math.max(mList.size(), 1) * 45));

                            // /数据更新
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();

                            // 设置接班人
                            if (!ObjectUtil.isBlank(successor)
                                    && successor.contains(",")) {
                                // Several successors arrive comma-separated and are shown
                                // separated by spaces, for example "A,B" becomes "A B".
                                tv_jieban_name.setText(successor.replace(',', ' '));
                            } else {
                                tv_jieban_name.setText(successor);
                            }
                            selector_all.setVisibility(View.GONE);
                            btn_reset.setVisibility(View.INVISIBLE);

                            re_1.setVisibility(View.VISIBLE);
                            re_2.setVisibility(View.INVISIBLE);
                            // /数据更新结束
                            btn_smt.setBackgroundResource(R.drawable.e3_content);
                            // Submit stays unclickable in this mode, and no later code here
                            // changes it unless rows are tapped or a successor is picked.
                            btn_smt.setClickable(false);
                            btn_smt.setTextColor(Color.parseColor("#909090"));
                        } else {
                            // A blank "options" returns early, leaving the buttons and the
                            // successor label as they were.
                            if (ObjectUtil.isBlank(options)) {
                                setParams(ObjectUtil.dip2px(JiaoJieBanActivtity.this, 45));
                                listView.setVisibility(View.GONE);
                                tvNoData.setVisibility(View.VISIBLE);
                                tvNoData.setText("无交班选项记录");
                                return;
                            } else {
                                // "options" is itself a JSON array string, where each element
                                // gives a "value" and "label" pair for one row.
                                JSONArray array = new JSONArray(options);
                                for (int i = 0; i < array.length(); i++) {
                                    Map<String, Object> m = new HashMap<>();
                                    JSONObject object1 = array.getJSONObject(i);
                                    m.put("value", object1.getString("value"));
                                    m.put("label", object1.getString("label"));
                                    m.put("isSelector", false);
                                    mList.add(m);
                                }
                                // Unlike the read-only branch there is no one-row minimum, so an
                                // empty array gives a height of 0.
                                setParams(ObjectUtil.dip2px(JiaoJieBanActivtity.this, mList.size() * 45));
                            }
                            // The successor label is cleared and re_2 with the pick buttons is
                            // shown, so the user must choose a successor.
                            tv_jieban_name.setText("");
                            btn_reset.setVisibility(View.VISIBLE);
                            selector_all.setVisibility(View.VISIBLE);
                            re_1.setVisibility(View.INVISIBLE);
                            re_2.setVisibility(View.VISIBLE);
                            // /数据更新
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(object.getString("msg"))) {
                            Intent i = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(i);
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "请求网络错误，请重试！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }

        ;
    };

    /**
     * The picker must finish with result code REQUSET_CODE (15) as well as answer this request;
     * other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUSET_CODE && resultCode == REQUSET_CODE) {
            // The picked candidates come back wrapped in an ArrayBeanUtil under "cityBean"; this
            // local list is not the cached beans field.
            ArrayBeanUtil arrayBeanUtil = (ArrayBeanUtil) data.getSerializableExtra("cityBean");
            ArrayList<CityBean> beans = arrayBeanUtil.getBeans();
            name = "";
            persionID = "";
            // Joins names and ids with commas and no trailing comma, keeping their order aligned;
            // two picks A and B give name "A,B", and an empty pick leaves both strings empty.
            for (int i = 0; i < beans.size(); i++) {
                if (i == beans.size() - 1) {
                    name = name + beans.get(i).getCityName();
                    persionID = persionID + beans.get(i).getPersionID();
                } else {
                    name = name + beans.get(i).getCityName() + ",";
                    persionID = persionID + beans.get(i).getPersionID() + ",";
                }
            }
            re_1.setVisibility(View.VISIBLE);
            re_2.setVisibility(View.INVISIBLE);
            tv_jieban_name.setText(name);
            // Rechecks submit against the adapter's rows now that name may have changed.
            canSubmit(mAdapter.getmList());
        }
    }

    /**
     * Used after any change to selection: it rebinds the adapter, refreshes the rows and updates
     * the submit button.
     */
    public void iClick(List<Map<String, Object>> mList) {
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();
        canSubmit(mList);
    }

    /**
     * Decides whether submit is clickable and, as a side effect, rebuilds the content field from
     * the selected labels.
     */
    private void canSubmit(List<Map<String, Object>> mList) {
        // Without a successor name the button is greyed and unclickable, whatever is selected.
        if (ObjectUtil.isBlank(name)) {
            btn_smt.setBackgroundResource(R.drawable.e3_content);
            btn_smt.setClickable(false);
            btn_smt.setTextColor(getResources().getColor(R.color.gray_color));
            return;
        }
        boolean isSelector = false;
        StringBuilder k = new StringBuilder();
        for (int i = 0; i < mList.size(); i++) {

            // A row counts only if it is selected and its value is not "-100", so rows from the
            // read-only "information" path are ignored.
            if ((Boolean) mList.get(i).get("isSelector")
                    && !"-100".equals(mList.get(i).get("value") + "")) {
                isSelector = true;
                k.append(mList.get(i).get("label")).append(",");
            }
        }
        // The trailing comma is dropped: selected labels A and C build "A,C," and give content
        // "A,C". When nothing counts, content keeps its earlier value.
        if (!ObjectUtil.isBlank(k.toString())) {
            content = k.substring(0, k.length() - 1);
        }
        // Clickability is toggled with setClickable rather than setEnabled, and onClick itself
        // checks only name.
        if (isSelector) {
            btn_smt.setBackgroundResource(R.drawable.x_log_click_smt);
            btn_smt.setClickable(true);
            btn_smt.setTextColor(Color.WHITE);
        } else {
            btn_smt.setBackgroundResource(R.drawable.e3_content);
            btn_smt.setClickable(false);
            btn_smt.setTextColor(getResources().getColor(R.color.gray_color));
        }
    }
}
