/*
 * Shows counts and weights of items per type, grouped by office, for a chosen date range. When the
 * screen opens, the range runs from the first day of the current month to today, and sendHttp
 * posts it to statistics/getMonthlyCount. The network callback passes the reply as a Message to
 * the handler. The handler fills the two totals and rebuilds an ExpandableListView with one group
 * per office name. A date dialog lets the user type the start and end dates or pick a preset;
 * chekEdit enables OK only for valid input, and OK stores the range and requests again, with
 * startDays and stopDays carrying the range between dialog, header text and request.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.tongji;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.parentView.WrapperExpandableListAdapter;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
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
 * 废件月统计
 */
public class MonthTongJiActivity extends AppCompatActivity {

    /**
     * Loading indicator that sendHttp opens; the handler closes it when a reply or a failure
     * arrives.
     */
    private CustomProgressDialog progress;
    /**
     * Dim overlay, shown at 30% opacity while the drop-down menu is open and hidden again when the
     * menu closes.
     */
    private FrameLayout aframe;
    private Intent mIntent;
    //开始日期
    private EditText et_start_yean;
    private EditText et_start_month;
    private EditText et_start_day;
    //结束日期
    private EditText et_end_yean;
    private EditText et_end_month;
    private EditText et_end_day;
    /**
     * Header text showing the range as start, 至, end; it is rewritten whenever a preset or OK
     * changes the range.
     */
    private TextView tv_time;
    private TextView tv_number;
    private TextView tv_weight;
    /**
     * Preset buttons in the date dialog; setBtn highlights at most one of them, the one that
     * matches monthType.
     */
    private Button btn_two_day;
    private Button btn_seven_day;
    private Button btn_one_month;
    private Button btn_three_month;
    /**
     * OK button of the date dialog; chekEdit switches its clickable state through
     * setSubmitIsClickable.
     */
    private Button btnOk;

    /**
     * Selected preset: 0 two days, 1 seven days, 2 one month, 3 three months; the starting value
     * -1 highlights none. It lives on the activity, so reopening the dialog restores the
     * highlight.
     */
    private int monthType = -1;

    /**
     * Range parts as Calendar returns them, so months here are zero-based (0 is January); getDay
     * adds one when it formats them.
     */
    private int mStopYear;
    private int mStopMonth;
    private int mStopDay;
    private int mStartYear;
    private int mStartMonth;
    private int mStartDay;
    /**
     * Range as yyyy-MM-dd text built by getDay; sendHttp sends these two strings, and setTimes
     * splits them back into the dialog fields.
     */
    private String stopDays;
    private String startDays;
    private AlertDialog alertDialog;

    private ExpandableListView listView;
    private TongJiListAdapter adapter;
    private WrapperExpandableListAdapter wrapperAdapter;

    /**
     * Pull-to-refresh container; a pull calls sendHttp, and the handler ends the refresh with true
     * only for a status 0 reply and with false for failures and parse errors.
     */
    private RefreshLayout refreshLayout;

    private final int SEND_HTTP_ERROR = 12;
    /**
     * Message code that both failure paths in sendHttp post; its handler branch also ends the
     * pull-to-refresh as failed.
     */
    private int SEND_HTTP_ERROR_2 = 9281;
    private final int SEND_HTTP_SUCCESS = 14;

    //listItems1应该是一个二维数组 有两个下标 一个标志goup的内容,一个标志group 下的child的内容
    private List<List<Map<String, Object>>> listItems1 = new ArrayList<>();
    /**
     * Office names, one per group once duplicates are removed; index i here matches index i of
     * listItems1, which the adapter relies on.
     */
    private ArrayList<String> listItemsGroup = new ArrayList();

    /**
     * The Handler is created while the activity is built on the main thread, so it runs there;
     * network callbacks post Messages to it, and only it touches the views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == SEND_HTTP_ERROR) {
                    //请求网页数据失败
                    Toast.makeText(MonthTongJiActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }
                if (msg.what == SEND_HTTP_ERROR_2) {
                    //请求网页数据失败
                    Toast.makeText(MonthTongJiActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                    refreshLayout.finishRefresh(false);
                }
                //如果请求数据成功
                if (msg.what == SEND_HTTP_SUCCESS) {
                    // The reply text passes through SendUtil.receive before it is parsed as JSON;
                    // the progress dialog closes whatever the parse result.
                    String result = SendUtil.receive(msg.obj.toString());
                    progress.stopProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        // Status 0 means the data can be used; any other value comes with a msg to
                        // show instead.
                        if (status == 0) {
                            refreshLayout.finishRefresh(true);
                            String data = jsonObject.getString("data");
                            JSONObject json = new JSONObject(data);
                            // Totals come from data.total; num and weight fill the two header
                            // counters as plain text.
                            int num = json.getJSONObject("total").getInt("num");
                            double wight = json.getJSONObject("total").getDouble("weight");
                            tv_number.setText(num + "");
                            tv_weight.setText(wight + "");
                            JSONArray JSONArray = json.getJSONArray("dataList");
                            // Both lists are cleared before they are filled, so a repeat request
                            // or a pull-to-refresh replaces the groups instead of adding to them.
                            listItems1.clear();
                            listItemsGroup.clear();
                            // First collect the officeName of every entry in reply order,
                            // duplicates included.
                            for (int i = 0; i < JSONArray.length(); i++) {
                                JSONObject jsonObject1 = JSONArray.getJSONObject(i);
                                listItemsGroup.add(jsonObject1.getString("officeName"));
                            }

                            // Remove later repeats of each name and keep its first position; s
                            // steps back after a removal so the entry that moved into slot s is
                            // checked too. Example: A, B, A, B becomes A, B.
                            for (int i = 0; i < listItemsGroup.size(); i++) {
                                for (int s = i + 1; s < listItemsGroup.size(); s++) {
                                    if (listItemsGroup.get(i).equals(listItemsGroup.get(s))) {
                                        if (listItemsGroup.size() >= s) {
                                            listItemsGroup.remove(s);
                                        }
                                        s--;
                                    }
                                }
                            }

                            // For each group, scan every entry and add those whose officeName
                            // matches; children keep reply order, and the list for group i lands
                            // at index i of listItems1.
                            for (int i = 0; i < listItemsGroup.size(); i++) {
                                List<Map<String, Object>> items = new ArrayList();
                                for (int z = 0; z < JSONArray.length(); z++) {
                                    // Only the first group gets a leading row holding the column
                                    // titles for type, weight in kg and quantity; later groups
                                    // begin directly with data rows.
                                    if (i == 0 && z == 0) {
                                        Map<String, Object> map = new HashMap();
                                        map.put("typeName", "类型");
                                        map.put("weight", "重量（KG）");
                                        map.put("num", "数量");
                                        items.add(map);
                                    }
                                    // Every child field, including num and weight, is read as a
                                    // string, so the adapter receives text rather than numbers.
                                    if (listItemsGroup.get(i).equals(JSONArray.getJSONObject(z).getString("officeName"))) {
                                        Map<String, Object> map = new HashMap();
                                        JSONObject jsonObject2 = JSONArray.getJSONObject(z);
                                        map.put("typeName", jsonObject2.getString("typeName"));
                                        map.put("id", jsonObject2.getString("id"));
                                        map.put("officeId", jsonObject2.getString("officeId"));
                                        map.put("num", jsonObject2.getString("num"));
                                        map.put("weight", jsonObject2.getString("weight"));
                                        map.put("officeName", jsonObject2.getString("officeName"));
                                        map.put("frequency", jsonObject2.getString("frequency"));
                                        map.put("msInfoId", jsonObject2.getString("msInfoId"));
                                        map.put("type", jsonObject2.getString("type"));
                                        map.put("updateDate", jsonObject2.getString("updateDate"));
                                        items.add(map);
                                    }
                                }
                                listItems1.add(items);
                            }

                            // A new adapter and wrapper are built for each successful reply, and
                            // the loop below expands every group so the list opens fully unfolded.
                            adapter = new TongJiListAdapter(getApplicationContext(), listItems1, listItemsGroup);
                            wrapperAdapter = new WrapperExpandableListAdapter(adapter);
                            listView.setGroupIndicator(null);
                            listView.setAdapter(wrapperAdapter);
                            for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
                                listView.expandGroup(i);
                            }

                            adapter.notifyDataSetChanged();
                        } else {
                            // For a non-zero status the refresh ends as failed and the server's
                            // msg is shown; when that msg is the user-verification-failed text,
                            // the login screen is also started.
                            refreshLayout.finishRefresh(false);
                            Toast.makeText(MonthTongJiActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                                Intent intent = new Intent(MonthTongJiActivity.this, LonginActivity.class);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed reply JSON is only logged, and the refresh is marked as
                        // failed.
                        refreshLayout.finishRefresh(false);
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Any other exception while the views are updated is likewise only logged, after
                // the refresh is marked as failed.
                refreshLayout.finishRefresh(false);
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_tong_ji);
        // The progress dialog must exist before initUI, because initUI ends with sendHttp, which
        // opens it.
        progress = CustomProgressDialog.createDialog(this);
        initUI();
    }

    private void initUI() {
        aframe = findViewById(R.id.aframe);
        tv_number = findViewById(R.id.tv_number);
        tv_weight = findViewById(R.id.tv_weight);

        // Tapping the title area opens the drop-down menu that switches between statistics
        // screens.
        LinearLayout layout_top_choice = findViewById(R.id.layout_top_choice);
        layout_top_choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPlayTypePop(view);
            }
        });

        RelativeLayout re_date = findViewById(R.id.re_date);
        tv_time = findViewById(R.id.tv_time);
        Calendar c = Calendar.getInstance();
        //获得结束部分的时间
        mStopYear = c.get(Calendar.YEAR);
        // Default range: start on day 1 of the current month and end today; for example, on the
        // 17th it covers days 1 to 17 of this month.
        mStopMonth = c.get(Calendar.MONTH);
        mStopDay = c.get(Calendar.DAY_OF_MONTH);
        stopDays = getDay(mStopYear, mStopMonth, mStopDay);


        //获得开始部分的时间
        mStartYear = c.get(Calendar.YEAR);
        mStartMonth = c.get(Calendar.MONTH);
        mStartDay = 1;

        startDays = getDay(mStartYear, mStartMonth, mStartDay);

        tv_time.setText(startDays + "  至  " + stopDays);
        re_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomAlertDialog();
            }
        });

        // Pull-to-refresh resends the range currently held in startDays and stopDays.
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                sendHttp();
            }
        });

        listView = findViewById(R.id.list_wlbet);
        listView.setChildDivider(getResources().getDrawable(R.drawable.list_divider_1));
        listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        // Divider height of 1 dp is converted to pixels for the current screen density.
        listView.setDividerHeight(ObjectUtil.dip2px(this, 1));
        listView.setGroupIndicator(null);

        // First load runs as soon as the views are bound, using the default range.
        sendHttp();
    }


    /**
     * The dialog layout is inflated anew each time. setView must run before setTimes, because
     * setTimes writes into the fields that setView looks up, and those writes fire the
     * TextWatchers that run chekEdit.
     */
    private void showCustomAlertDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.tu_biao_dialog, null);
        alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        alertDialog.show();

        setView(view);
        setTimes(startDays, stopDays);
    }

    private void setView(View view) {
        btn_two_day = view.findViewById(R.id.btn_two_day);
        btn_seven_day = view.findViewById(R.id.btn_seven_day);
        btn_one_month = view.findViewById(R.id.btn_one_month);
        btn_three_month = view.findViewById(R.id.btn_three_month);
        // Reapplies the preset remembered in monthType to the freshly inflated buttons.
        setBtn(monthType);

        et_start_yean = view.findViewById(R.id.et_start_yean);
        et_start_month = view.findViewById(R.id.et_start_month);
        et_start_day = view.findViewById(R.id.et_start_day);
        et_end_yean = view.findViewById(R.id.et_end_yean);
        et_end_month = view.findViewById(R.id.et_end_month);
        et_end_day = view.findViewById(R.id.et_end_day);

        // Underline images in the same order as ets below, so index i of both arrays refers to the
        // same field.
        final ImageView[] ivLines = new ImageView[]{
                view.findViewById(R.id.iv_yean_line),
                view.findViewById(R.id.iv_month_line),
                view.findViewById(R.id.iv_day_line),
                view.findViewById(R.id.iv_end_yean_line),
                view.findViewById(R.id.iv_end_month_line),
                view.findViewById(R.id.iv_end_day_line),
        };

        final EditText[] ets = {et_start_yean, et_start_month, et_start_day,
                et_end_yean, et_end_month, et_end_day,};

        btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // chekEdit runs on every field change and leaves OK clickable only after all six
                // values have parsed and passed its checks. Subtracting one from the typed month,
                // which runs 1 to 12, gives the zero-based index getDay expects.
                mStopDay = Integer.parseInt(et_end_day.getText().toString());
                mStopMonth = Integer.parseInt(et_end_month.getText().toString()) - 1;
                mStopYear = Integer.parseInt(et_end_yean.getText().toString());
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);


                mStartDay = Integer.parseInt(et_start_day.getText().toString());
                mStartMonth = Integer.parseInt(et_start_month.getText().toString()) - 1;
                mStartYear = Integer.parseInt(et_start_yean.getText().toString());
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                // The header and the fields are rewritten from the formatted strings, then the new
                // range is requested and the dialog is closed.
                tv_time.setText(startDays + "  至  " + stopDays);

                setTimes(startDays, stopDays);

                sendHttp();//月统计刷新月份发送
                alertDialog.dismiss();
            }
        });

        // Attaches change checks and focus colouring to all six fields.
        setFoces(ets, ivLines);

        //设置提交按钮初始可点击色值
        setSubmitIsClickable(true);

        // Presets only fill the fields and the header from today's date; nothing is sent until OK
        // is pressed.
        btn_three_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthType = 3;
                setBtn(monthType);
                setSubmitIsClickable(true);
                Calendar c = Calendar.getInstance();
                //获得结束部分的时间
                mStopDay = c.get(Calendar.DAY_OF_MONTH);
                mStopMonth = c.get(Calendar.MONTH);
                mStopYear = c.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);

                //开始时间为当前日期减去三个月
                c.add(Calendar.MONTH, -3);
                // Calendar.add moves into the previous year when needed and caps the day at the
                // target month's length; for example, three months back from a 31st can land on a
                // 30th.
                mStartDay = c.get(Calendar.DAY_OF_MONTH);
                mStartMonth = c.get(Calendar.MONTH);
                mStartYear = c.get(Calendar.YEAR);
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                tv_time.setText(startDays + "  至  " + stopDays);

                setTimes(startDays, stopDays);
            }
        });
        btn_one_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthType = 2;
                setBtn(monthType);
                setSubmitIsClickable(true);
                Calendar c = Calendar.getInstance();
                //获得结束部分的时间
                mStopDay = c.get(Calendar.DAY_OF_MONTH);
                mStopMonth = c.get(Calendar.MONTH);
                mStopYear = c.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);


                //开始时间为当前日期减去一个月
                c.add(Calendar.MONTH, -1);
                // Same steps as the three-month preset, but one month back, with the same capping
                // of the day.
                mStartDay = c.get(Calendar.DAY_OF_MONTH);
                mStartMonth = c.get(Calendar.MONTH);
                mStartYear = c.get(Calendar.YEAR);
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                tv_time.setText(startDays + "  至  " + stopDays);

                setTimes(startDays, stopDays);
            }
        });
        btn_seven_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthType = 1;
                setBtn(monthType);
                setSubmitIsClickable(true);
                Calendar c = Calendar.getInstance();
                //获得结束部分的时间
                mStopDay = c.get(Calendar.DAY_OF_MONTH);
                mStopMonth = c.get(Calendar.MONTH);
                mStopYear = c.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);


                //开始时间为当前日期减去7天
                c.add(Calendar.DAY_OF_MONTH, -7);
                // Subtracting days crosses month and year borders; for example, from the 3rd the
                // start falls in the previous month.
                mStartDay = c.get(Calendar.DAY_OF_MONTH);
                mStartMonth = c.get(Calendar.MONTH);
                mStartYear = c.get(Calendar.YEAR);
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                tv_time.setText(startDays + "  至  " + stopDays);

                setTimes(startDays, stopDays);
            }
        });
        btn_two_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthType = 0;
                setBtn(monthType);
                setSubmitIsClickable(true);
                Calendar c = Calendar.getInstance();
                //获得结束部分的时间
                mStopDay = c.get(Calendar.DAY_OF_MONTH);
                mStopMonth = c.get(Calendar.MONTH);
                mStopYear = c.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);


                //开始时间为当前日期减去2天
                c.add(Calendar.DAY_OF_MONTH, -2);
                // Two days back; for example, the 10th gives a start on the 8th.
                mStartDay = c.get(Calendar.DAY_OF_MONTH);
                mStartMonth = c.get(Calendar.MONTH);
                mStartYear = c.get(Calendar.YEAR);
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                tv_time.setText(startDays + "  至  " + stopDays);

                setTimes(startDays, stopDays);
            }
        });
    }

    /***
     * 设置 btn 背景与字体颜色
     */
    private void setBtn(int type) {

        // Every preset is first reset to grey text on the plain background; then only the one that
        // matches type is highlighted, and a type outside 0 to 3 leaves all four grey.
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

    /**
     * 月统计网络请求
     */
    protected void sendHttp() {
        // The range is sent as JSON with monthStart and monthEnd. The JSON text and the stored
        // token, "无" if none is saved, each pass through SendUtil.send and go into the map as data
        // and token.
        progress.startProgressDialog("");
        Map<String, String> map = new HashMap<>();
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        JSONObject json = new JSONObject();
        try {
            json.put("monthStart", startDays);
            json.put("monthEnd", stopDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", SendUtil.send(json.toString()));
        map.put("token", token);
        // Results come back through the Callback: a 2xx reply posts its body as SEND_HTTP_SUCCESS,
        // while an IOException or a non-2xx reply posts SEND_HTTP_ERROR_2.
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "statistics/getMonthlyCount", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR_2;
                msg.obj = Common.REQUST_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read to a string here because an OkHttp body can be consumed
                    // only once; the handler then receives plain text.
                    String responsStr = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = responsStr;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR_2;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    // The body of a failed reply is closed so that its connection is released.
                    response.body().close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Switches OK between active (white text, coloured background, clickable) and inactive (grey
     * text, plain background, not clickable).
     */
    private void setSubmitIsClickable(boolean is) {
        if (is) {//如果可点击
            btnOk.setClickable(true);
            btnOk.setTextColor(getResources().getColor(R.color.white_color));
            btnOk.setBackgroundResource(R.drawable.w_f45239_shap);
        } else {
            btnOk.setClickable(false);
            btnOk.setTextColor(getResources().getColor(R.color.gray_color));
            btnOk.setBackgroundResource(R.drawable.e3_content);
        }
    }

    /**
     * For each field, any text change reruns chekEdit; gaining focus turns the field text and its
     * underline blue (#76adff), and losing focus turns them grey again.
     */
    private void setFoces(EditText[] ets, final ImageView[] ivLines) {
        for (int i = 0; i < ets.length; i++) {
            ets[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    chekEdit();
                }
            });
            // finalI copies the loop index so that each listener recolours only its own field and
            // underline.
            final int finalI = i;
            ets[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {//如果失去焦点
                        for (int i = 0; i < ets.length; i++) {
                            if (finalI != i) {
                                ets[finalI].setTextColor(Color.parseColor("#666666"));
                                ivLines[finalI].setBackgroundColor(Color.parseColor("#bebebe"));
                            }
                        }
                    } else {
                        ets[finalI].setTextColor(Color.parseColor("#76adff"));
                        ivLines[finalI].setBackgroundColor(Color.parseColor("#76adff"));
                    }
                }
            });
        }
    }


    /**
     * Decides whether OK is enabled and returns at the first rule that fails: all six fields
     * present and non-blank, years exactly 4 characters and months and days exactly 2, then range,
     * month-length and order checks.
     */
    private void chekEdit() {
        if (et_start_yean.getText() == null || et_start_month.getText() == null || et_start_day.getText() == null ||
                et_end_yean.getText() == null || et_end_month.getText() == null || et_end_day.getText() == null) {
            setSubmitIsClickable(false);
            return;
        }
        if (ObjectUtil.isBlank(et_start_yean.getText().toString())) {
            setSubmitIsClickable(false);
            return;
        }
        if (ObjectUtil.isBlank(et_start_month.getText().toString())) {
            setSubmitIsClickable(false);
            return;
        }
        if (ObjectUtil.isBlank(et_start_day.getText().toString())) {
            setSubmitIsClickable(false);
            return;
        }
        if (ObjectUtil.isBlank(et_end_yean.getText().toString())) {
            setSubmitIsClickable(false);
            return;
        }
        if (ObjectUtil.isBlank(et_end_month.getText().toString())) {
            setSubmitIsClickable(false);
            return;
        }
        if (ObjectUtil.isBlank(et_end_day.getText().toString())) {
            setSubmitIsClickable(false);
            return;
        }


        //年份需4位，月份和日期需2位
        if (et_start_yean.getText().toString().length() != 4 || et_end_yean.getText().toString().length() != 4
                || et_start_day.getText().toString().length() != 2 || et_end_day.getText().toString().length() != 2
                || et_start_month.getText().toString().length() != 2 || et_end_month.getText().toString().length() != 2) {
            setSubmitIsClickable(false);
            return;
        }
        if (et_start_yean.getText().toString().length() != 4 || et_end_yean.getText().toString().length() != 4
                || et_start_day.getText().toString().length() != 2 || et_end_day.getText().toString().length() != 2
                || et_start_month.getText().toString().length() != 2 || et_end_month.getText().toString().length() != 2) {
            setSubmitIsClickable(false);
            return;
        }
        // Values are read as typed, so months here run 1 to 12, unlike the zero-based m*Month
        // fields.
        int year_start = Integer.parseInt(et_start_yean.getText().toString());
        int year_end = Integer.parseInt(et_end_yean.getText().toString());

        int day_start = Integer.parseInt(et_start_day.getText().toString());
        int day_end = Integer.parseInt(et_end_day.getText().toString());

        int month_start = Integer.parseInt(et_start_month.getText().toString());
        int month_end = Integer.parseInt(et_end_month.getText().toString());

        // The end year may not exceed the current year, and may be at most 10 years after the
        // start year.
        if (year_end > Calendar.getInstance().get(Calendar.YEAR) || (year_end - year_start > 10)
                || month_start == 0 || month_start > 12
                || month_end == 0 || month_end > 12
                || day_start > 31 || day_start == 0
                || day_end > 31 || day_end == 0) {
            //日期错误时不能点击
            setSubmitIsClickable(false);
            return;
        }
        // February is capped at 28 days for both start and end dates, or 29 in a leap year.
        if (month_start == 2 && day_start > (ObjectUtil.isLeapYear(year_start) ? 29 : 28)) {
            setSubmitIsClickable(false);
            return;
        }
        if (month_end == 2 && day_end > (ObjectUtil.isLeapYear(year_end) ? 29 : 28)) {
            setSubmitIsClickable(false);
            return;
        }
        // The 30-day-month limit is checked on both the start and end dates.
        if ((month_start == 2 || month_start == 4 || month_start == 6 || month_start == 9 || month_start == 11) && day_start > 30) {
            setSubmitIsClickable(false);
            return;
        }
        if ((month_end == 2 || month_end == 4 || month_end == 6 || month_end == 9 || month_end == 11) && day_end > 30) {
            setSubmitIsClickable(false);
            return;
        }
        // A start later than the end is rejected.
        if (year_start * 10000 + month_start * 100 + day_start > year_end * 10000 + month_end * 100 + day_end) {
            // Packing year*10000 + month*100 + day makes numeric order match calendar order; for
            // example, month 3 day 1 gives 301, above month 2 day 28 at 228. Equal start and end
            // dates pass.
            setSubmitIsClickable(false);
            return;
        }

        setSubmitIsClickable(true);
    }

    private void setTimes(String startDay, String endDay) {

        // Splits the yyyy-MM-dd strings from getDay on '-' into year, month and day. Each setText
        // fires the TextWatchers, so chekEdit runs once more after the last field is set, now with
        // the full range.
        String[] strings = startDay.split("-");
        et_start_yean.setText(strings[0]);
        et_start_month.setText(strings[1]);
        et_start_day.setText(strings[2]);

        String[] strings2 = endDay.split("-");
        et_end_yean.setText(strings2[0]);
        et_end_month.setText(strings2[1]);
        et_end_day.setText(strings2[2]);
    }

    /**
     * Formats a zero-based month as yyyy-MM-dd: one is added to the month, and month and day get a
     * leading 0 below 10. For example, month 0 and day 5 give "-01-05" after the year, and month
     * 10 and day 12 give "-11-12"; the year is not padded.
     */
    private String getDay(int year, int month, int day) {
        int addMonth = month + 1;
        String daysStr = "";
        if (addMonth < 10) {
            if (day < 10) {
                daysStr = new StringBuffer().append(year).append("-").append("0").append(addMonth).append("-").append("0").append(day).toString();
            } else {
                daysStr = new StringBuffer().append(year).append("-").append("0").append(addMonth).append("-").append(day).toString();
            }
        } else {
            if (day < 10) {
                daysStr = new StringBuffer().append(year).append("-").append(addMonth).append("-").append("0").append(day).toString();
            } else {
                daysStr = new StringBuffer().append(year).append("-").append(addMonth).append("-").append(day).toString();
            }
        }
        return daysStr;
    }

    /**
     * 废件类型,时间选择
     *
     * @param view
     */
    private void setPlayTypePop(View view) {
        // A new popup is inflated and configured on each tap, full width and wrapping its height;
        // focusable and outside-touchable with a transparent background, so a tap outside closes
        // it.
        View pops = getLayoutInflater().inflate(R.layout.jclq_cqxz_menu, null);
        final PopupWindow pop = new PopupWindow(pops,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);

        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));

        //月统计默认月份选择
        final ImageView iv_month_tongji_1 = pop.getContentView().findViewById(R.id.iv_month_tongji_1);
        // The month entry is drawn highlighted because this screen shows the monthly view; tapping
        // it only closes the menu.
        final TextView tv_month_tongji_2 = pop.getContentView().findViewById(R.id.tv_month_tongji_2);
        tv_month_tongji_2.setTextColor(Color.WHITE);
        iv_month_tongji_1.setImageResource(R.drawable.blue_76adff_shape);

        if (pop.isShowing()) pop.dismiss();
        else pop.showAsDropDown(view);

        iv_month_tongji_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });


        // The arrow turns by -180 degrees around its centre over 200 ms and keeps its final angle
        // while the menu is open.
        final ImageView iv = findViewById(R.id.iv_biao);
        RotateAnimation ra = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, (float) 0.5,
                Animation.RELATIVE_TO_SELF, (float) 0.5);
        ra.setFillAfter(true);//动画结束后的状态是最后一帧的状态
        ra.setDuration(200);//设置动画持续时间
        iv.setAnimation(ra);
        iv.startAnimation(ra);

        aframe.setVisibility(View.VISIBLE);
        aframe.setAlpha((float) 0.3);

        // On close, however the popup was dismissed, the arrow turns back and the dim overlay is
        // cleared and hidden.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final RotateAnimation ra = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, (float) 0.5,
                        Animation.RELATIVE_TO_SELF, (float) 0.5);

                ra.setFillAfter(true);//动画结束后的状态是最后一帧的状态
                ra.setDuration(200);//设置动画持续时间
                aframe.setAlpha((float) 0);
                aframe.setVisibility(View.GONE);

                iv.setAnimation(ra);
                iv.startAnimation(ra);

            }
        });

        // The other two entries close the menu, start another statistics screen and finish this
        // one, so Back does not return here.
        ImageView iv_type_tongji_onclick = pop.getContentView().findViewById(R.id.iv_type_tongji_1);
        iv_type_tongji_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
                mIntent = new Intent(MonthTongJiActivity.this, FeiTongJiActivity.class);
                startActivity(mIntent);
                finish();
            }
        });

        ImageView iv_today_tongji_onclick = pop.getContentView().findViewById(R.id.iv_today_tongji_1);
        iv_today_tongji_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
                mIntent = new Intent(MonthTongJiActivity.this, TodayTongjiActivity.class);
                startActivity(mIntent);
                finish();
            }
        });
    }

    /**
     * Handles the back image: a view with id imgBack finishes the activity, and other ids are
     * ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            finish();
        }
    }
}
