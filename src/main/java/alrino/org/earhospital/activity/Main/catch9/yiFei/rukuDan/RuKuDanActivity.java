/*
 * Shows a list of records fetched from the server's "billManage/WarehouseList" endpoint for a date
 * range, and lets the user change that range through a dialog. The range starts as one month back
 * from today. It is kept both as Calendar-style year/month/day ints and as "yyyy-MM-dd" strings
 * built by getDay; initData sends those strings. Network callbacks hand their result to the
 * handler, which rebuilds the shared row list and refreshes the adapter. In the dialog, preset
 * buttons or typed fields (checked on every edit by chekEdit) set a new range, and the OK button
 * runs the query again.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.rukuDan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.huishouDan.HuiShouDanAdapter;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuKuDanActivity extends AppCompatActivity {
    private ListView listView;
    private CustomProgressDialog progress;
    /**
     * Row maps shown by the list. The adapter is given this same list instance in onCreate, so the
     * handler must clear and refill it in place rather than replace it.
     */
    private List<Map<String, Object>> mList;//列表数据
    private HuiShouDanAdapter mAdapter;
    /**
     * Message codes that the network callbacks put in Message.what, so handleMessage can tell
     * failure from success.
     */
    private final int SEND_HTTP_ERROR = 12;
    private final int SEND_HTTP_SUCCESS = 14;
    private AlertDialog alertDialog;//日期弹窗
    private Button btn_one_month, btn_two_day, btn_seven_day, btn_three_month;
    private Button btnOk;//日期时间弹窗确定按钮
    private EditText et_start_yean, et_start_month, et_start_day, et_end_yean, et_end_month, et_end_day;//日期时间edit
    /**
     * Selected preset: 0 is two days, 1 is seven days, 2 is one month, 3 is three months. It
     * outlives each dialog, so reopening the dialog highlights the last preset again.
     */
    private int monthType = 2;//默认一个月
    /**
     * Months here follow Calendar's zero-based convention (0 is January); getDay adds 1 when
     * formatting and the OK handler subtracts 1 when reading the fields.
     */
    private int mStopDay, mStartMonth, mStopMonth, mStopYear, mStartDay, mStartYear;//时间
    /**
     * Both range strings have the form "yyyy-MM-dd" from getDay; setTimes splits them on "-" into
     * exactly three parts.
     */
    private String startDays;//开始时间
    private String stopDays;//结束时间
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // On failure only a toast is shown and the spinner is stopped; the list keeps
                // whatever rows it already had.
                if (msg.what == SEND_HTTP_ERROR) {
                    Toast.makeText(RuKuDanActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }
                if (msg.what == SEND_HTTP_SUCCESS) {
                    // The body is passed through SendUtil.receive before parsing, the counterpart
                    // of the SendUtil.send calls used to build the request in initData.
                    String str = SendUtil.receive(msg.obj.toString());
                    progress.stopProgressDialog();
                    JSONObject object = null;
                    try {
                        object = new JSONObject(str);
                        // A status of 0 means the "data" field holds a JSON array of records; any
                        // other status carries a "msg" that is shown to the user.
                        if (object.getInt("status") == 0) {
                            String data = object.getString("data");
                            JSONArray array = new JSONArray(data);
                            // The list is cleared before refilling, so each query replaces the
                            // rows rather than appending to them.
                            mList.clear();
                            // getString throws JSONException for a missing key, which ends the
                            // loop and skips the adapter refresh below.
                            for (int i=0;i<array.length();i++){
                                Map<String, Object> map = new HashMap<>();
                                JSONObject object1 = array.getJSONObject(i);
                                map.put("id",object1.getString("id"));
                                map.put("recovery_peo",object1.getString("recovery_peo"));
                                map.put("weight",object1.getString("weight"));
                                map.put("create_date",object1.getString("create_date"));
                                map.put("create_by",object1.getString("create_by"));
                                map.put("warehose_peo",object1.getString("warehose_peo"));
                                // The server fields warehose_time and warehose_no are stored under
                                // the shorter keys "time" and "no", which is how the adapter and
                                // the detail screen read them.
                                map.put("time",object1.getString("warehose_time"));
                                map.put("no",object1.getString("warehose_no"));
                                map.put("num",object1.getString("num"));
                                mList.add(map);
                            }
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                           Toast.makeText(RuKuDanActivity.this,object.getString("msg"),Toast.LENGTH_SHORT).show();
                            // When the message equals this exact literal, the login screen is
                            // opened on top of this one; for any other message only the toast is
                            // shown.
                            if("用户信息验证失败".equals(object.getString("msg"))){
                                Intent intent = new Intent(RuKuDanActivity.this, LonginActivity.class);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ru_ku_dan);
        // The progress dialog is created once here and reused by every initData call.
        progress = CustomProgressDialog.createDialog(this);
        listView = (ListView) findViewById(R.id.listView);
        mList = new ArrayList<>();
        mAdapter = new HuiShouDanAdapter(this, mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's map is wrapped in ArrayBeanUtil and sent as the "utile" extra.
                // Its id is also sent as a string; the +"" turns a null id into the text "null".
                Map<String, Object> mm = mList.get(position);
                ArrayBeanUtil beanUtil = new ArrayBeanUtil();
                beanUtil.setmMap(mm);
                Intent intent = new Intent();
                intent.putExtra("utile", beanUtil);
                intent.putExtra("id",mm.get("id")+"");
                intent.setClass(RuKuDanActivity.this,RuKuDanDetileActivity.class);
                startActivity(intent);
            }
        });

        // Sets the default range of today back to the same day one month earlier. Calendar.add
        // clamps the day, so on the 31st, going back to a 30-day month gives day 30.
        Calendar calendar = Calendar.getInstance();
        mStopDay = calendar.get(Calendar.DAY_OF_MONTH);
        mStopMonth = calendar.get(Calendar.MONTH);
        mStopYear = calendar.get(Calendar.YEAR);
        //设置当天结束时间
        stopDays = getDay(mStopYear, mStopMonth, mStopDay);
        //向前推一个月
        calendar.add(Calendar.MONTH, -1);
        mStartDay = calendar.get(Calendar.DAY_OF_MONTH);
        mStartMonth = calendar.get(Calendar.MONTH);
        mStartYear = calendar.get(Calendar.YEAR);
        //设置开始时间
        startDays = getDay(mStartYear, mStartMonth, mStartDay);
        // The first query runs with the default range as soon as the screen is built.
        initData();
    }

    private void initData() {
        // The spinner is started here and stopped only in the handler, so every request path must
        // end with a message to it.
        progress.startProgressDialog("");
        Map<String, String> params = new HashMap<>();
        // 拿取全局 token
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        JSONObject object = new JSONObject();
        try {
            object.put("startDate",startDays);
            object.put("endDate",stopDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The date range is sent as a JSON object string with startDate and endDate, passed
        // through SendUtil.send, under the form key "data".
        params.put("data", SendUtil.send(object.toString()));
        params.put("token", token);
        // Both callbacks build a Message and post it to the handler instead of touching views,
        // since they are invoked by OkHttp rather than on the UI thread.
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "billManage/WarehouseList", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = Common.REQUST_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful HTTP status forwards the body text. Otherwise the body is
                // closed and the same error code as a network failure is sent, so the handler
                // treats both alike.
                if (response.isSuccessful()) {
                    String str = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = str;
                    handler.sendMessage(msg);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    response.body().close();
                    handler.sendMessage(message);
                }

            }
        });
    }

    /**
     * Both back controls finish the activity; the calendar icon opens the range dialog.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_rili:
                showCustomAlertDialog();//show时间弹窗
                break;
        }
    }

    /**
     * A new dialog view is inflated on each open. setView then rebinds every button and EditText
     * field to the new views, so older dialog views are no longer referenced.
     */
    private void showCustomAlertDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.tu_biao_dialog, null);
        alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        alertDialog.show();
        setView(dialogView);
    }

    /**
     * Order matters here: setBtn needs the four preset buttons, setTimes needs the six fields, and
     * setSubmitIsClickable needs btnOk, so each is found before it is used.
     */
    private void setView(View dialogView) {
        btn_two_day = (Button) dialogView.findViewById(R.id.btn_two_day);
        btn_seven_day = (Button) dialogView.findViewById(R.id.btn_seven_day);
        btn_one_month = (Button) dialogView.findViewById(R.id.btn_one_month);
        btn_three_month = (Button) dialogView.findViewById(R.id.btn_three_month);
        setBtn(monthType);
        et_start_yean = (EditText) dialogView.findViewById(R.id.et_start_yean);
        et_start_month = (EditText) dialogView.findViewById(R.id.et_start_month);
        et_start_day = (EditText) dialogView.findViewById(R.id.et_start_day);
        et_end_yean = (EditText) dialogView.findViewById(R.id.et_end_yean);
        et_end_month = (EditText) dialogView.findViewById(R.id.et_end_month);
        et_end_day = (EditText) dialogView.findViewById(R.id.et_end_day);
        final ImageView[] v = {
                (ImageView) dialogView.findViewById(R.id.iv_yean_line),
                (ImageView) dialogView.findViewById(R.id.iv_month_line),
                (ImageView) dialogView.findViewById(R.id.iv_day_line),
                (ImageView) dialogView.findViewById(R.id.iv_end_yean_line),
                (ImageView) dialogView.findViewById(R.id.iv_end_month_line),
                (ImageView) dialogView.findViewById(R.id.iv_end_day_line)};
        final EditText[] m = {et_start_yean, et_start_month, et_start_day, et_end_yean, et_end_month, et_end_day};
        // The fields are filled before setFoces adds the text watchers, so this first fill does
        // not run chekEdit.
        setTimes(startDays, stopDays);
        btnOk = (Button) dialogView.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取结束时间
                mStopDay = Integer.parseInt(et_end_day.getText().toString());
                // The field holds a 1-based month (for example "03"), so 1 is subtracted to match
                // the zero-based convention that getDay expects. getDay adds it back, giving "03"
                // again.
                mStopMonth = Integer.parseInt(et_end_month.getText().toString()) - 1;
                mStopYear = Integer.parseInt(et_end_yean.getText().toString());
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                //获取开始时间
                mStartDay = Integer.parseInt(et_start_day.getText().toString());
                mStartMonth = Integer.parseInt(et_start_month.getText().toString()) - 1;
                mStartYear = Integer.parseInt(et_start_yean.getText().toString());
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                //重置输入框内容
                setTimes(startDays, stopDays);
                // The dialog is closed before re-querying; initData reads the startDays and
                // stopDays just set.
                alertDialog.dismiss();
                initData();
            }
        });
        // After this, every edit to any of the six fields re-runs chekEdit, which can disable the
        // OK button.
        setFoces(m, v);
        // OK starts enabled because the fields were just filled from a range getDay produced.
        setSubmitIsClickable(true);
        btn_three_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each preset stores its type, highlights its button, recomputes the range from
                // today and rewrites the fields. Each setText fires chekEdit, and the check after
                // the last field sees the whole new range.
                monthType = 3;
                setBtn(monthType);
                setSubmitIsClickable(true);
                Calendar calendar = Calendar.getInstance();
                mStopDay = calendar.get(Calendar.DAY_OF_MONTH);
                mStopMonth = calendar.get(Calendar.MONTH);
                mStopYear = calendar.get(Calendar.YEAR);
                //设置结束时间
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                //往前推三个月
                calendar.add(Calendar.MONTH, -3);
                // Three months back from a 31st in a month whose target month is shorter gets the
                // last day of that month, because Calendar.add clamps the day.
                mStartDay = calendar.get(Calendar.DAY_OF_MONTH);
                mStartMonth = calendar.get(Calendar.MONTH);
                mStartYear = calendar.get(Calendar.YEAR);
                //设置开始时间
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                //显示天数和重置输入框内容
                setTimes(startDays, stopDays);
            }
        });
        btn_one_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthType = 2;
                setBtn(monthType);
                setSubmitIsClickable(true);
                Calendar calendar = Calendar.getInstance();
                mStopDay = calendar.get(Calendar.DAY_OF_MONTH);
                mStopMonth = calendar.get(Calendar.MONTH);
                mStopYear = calendar.get(Calendar.YEAR);
                //设置结束时间
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                //往前推一个月
                calendar.add(Calendar.MONTH, -1);
                mStartDay = calendar.get(Calendar.DAY_OF_MONTH);
                mStartMonth = calendar.get(Calendar.MONTH);
                mStartYear = calendar.get(Calendar.YEAR);
                //设置开始时间
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                //显示天数和重置输入框内容
                setTimes(startDays, stopDays);
            }
        });
        btn_seven_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthType = 1;
                setBtn(monthType);
                setSubmitIsClickable(true);
                Calendar calendar = Calendar.getInstance();
                mStopDay = calendar.get(Calendar.DAY_OF_MONTH);
                mStopMonth = calendar.get(Calendar.MONTH);
                mStopYear = calendar.get(Calendar.YEAR);
                //设置结束时间
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                //往前推七天
                calendar.add(Calendar.DAY_OF_MONTH, -7);
                // Subtracting days rolls the month and year as needed; from day 3 of a month,
                // seven days back lands in the previous month.
                mStartDay = calendar.get(Calendar.DAY_OF_MONTH);
                mStartMonth = calendar.get(Calendar.MONTH);
                mStartYear = calendar.get(Calendar.YEAR);
                //设置开始时间
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                //显示天数和重置输入框内容
                setTimes(startDays, stopDays);
            }
        });
        btn_two_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthType = 0;
                setBtn(monthType);
                setSubmitIsClickable(true);
                Calendar calendar = Calendar.getInstance();
                mStopDay = calendar.get(Calendar.DAY_OF_MONTH);
                mStopMonth = calendar.get(Calendar.MONTH);
                mStopYear = calendar.get(Calendar.YEAR);
                //设置结束时间
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                //往前推两天
                calendar.add(Calendar.DAY_OF_MONTH, -2);
                // Two days back with the end still today, so the range covers three calendar days
                // including both ends.
                mStartDay = calendar.get(Calendar.DAY_OF_MONTH);
                mStartMonth = calendar.get(Calendar.MONTH);
                mStartYear = calendar.get(Calendar.YEAR);
                //设置开始时间
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                //显示天数和重置输入框内容
                setTimes(startDays, stopDays);
            }
        });
    }

    //初始化时间按钮背景
    private void setBtn(int type) {
        // All four presets are first reset to gray on the plain background, then only the one
        // matching type is highlighted. An unknown type leaves none highlighted.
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

    //设置提交按钮的点击与否
    private void setSubmitIsClickable(boolean flag) {
        // The color and background change together with clickability, so the button's look shows
        // whether OK will react.
        if (flag) {
            btnOk.setClickable(true);
            btnOk.setTextColor(getResources().getColor(R.color.white_color));
            btnOk.setBackgroundResource(R.drawable.w_f45239_shap);
        } else {
            btnOk.setClickable(false);
            btnOk.setTextColor(getResources().getColor(R.color.gray_color));
            btnOk.setBackgroundResource(R.drawable.e3_content);
        }
    }

    //开始时间和结束时间 EditText 的变化监听
    private void setFoces(final EditText[] editTexts, final ImageView[] v) {
        // Each field gets its own watcher and focus listener. The final copy of the index lets the
        // focus listener reach the matching underline image in v, so both arrays must list their
        // six items in the same order.
        for (int i = 0; i < editTexts.length; i++) {
            editTexts[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The whole form is checked after any single keystroke, not just the field
                    // that changed.
                    chekEdit();
                }
            });
            final int position = i;
            editTexts[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Losing focus returns that field's text and underline to gray; gaining focus
                    // turns both blue.
                    if (!b) {
                        for (int j = 0; j < editTexts.length; j++) {
                            if (position != j) {
                                editTexts[position].setTextColor(Color.parseColor("#666666"));
                                v[position].setBackgroundColor(Color.parseColor("#bebebe"));
                            }
                        }
                    } else {
                        editTexts[position].setTextColor(Color.parseColor("#76adff"));
                        v[position].setBackgroundColor(Color.parseColor("#76adff"));
                    }
                }
            });
        }
    }

    //检查日期和时间是否符合要求
    private void chekEdit() {
        // The checks run from cheap to specific, and each failing step disables OK and returns at
        // once. Only input that passes all of them reaches the enable call at the end.
        if (et_start_yean.getText() == null || et_start_month.getText() == null || et_start_day.getText() == null
                || et_end_yean.getText() == null || et_end_month.getText() == null || et_end_day.getText() == null) {
            setSubmitIsClickable(false);
            return;
        }
        if (ObjectUtil.isBlank(et_start_yean.getText().toString())
                || ObjectUtil.isBlank(et_start_month.getText().toString())
                || ObjectUtil.isBlank(et_start_day.getText().toString())
                || ObjectUtil.isBlank(et_end_yean.getText().toString())
                || ObjectUtil.isBlank(et_end_month.getText().toString())
                || ObjectUtil.isBlank(et_end_day.getText().toString())) {
            setSubmitIsClickable(false);
            return;
        }
        // Exact lengths are required: a four-digit year and two-digit month and day, so "3" must
        // be typed as "03". This also keeps the yyyymmdd comparison below valid.
        if (et_start_yean.getText().toString().length() != 4 || et_end_yean.getText().toString().length() != 4
                || et_start_day.getText().toString().length() != 2 || et_end_day.getText().toString().length() != 2
                || et_start_month.getText().toString().length() != 2 || et_end_month.getText().toString().length() != 2) {
            setSubmitIsClickable(false);
            return;
        }
        if (et_start_yean.getText().toString().length() == 4 && et_end_yean.getText().toString().length() == 4
                && et_start_day.getText().toString().length() == 2 && et_end_day.getText().toString().length() == 2
                && et_start_month.getText().toString().length() == 2 && et_end_month.getText().toString().length() == 2) {
            // The length checks above guarantee text here, so parseInt only meets strings of the
            // expected sizes.
            int start_yen = Integer.parseInt(et_start_yean.getText().toString());
            int end_yen = Integer.parseInt(et_end_yean.getText().toString());
            int start_day = Integer.parseInt(et_start_day.getText().toString());
            int end_day = Integer.parseInt(et_end_day.getText().toString());
            int start_month = Integer.parseInt(et_start_month.getText().toString());
            int end_month = Integer.parseInt(et_end_month.getText().toString());
            // The end year cannot go past the current year.
            if (end_yen > Calendar.getInstance().get(Calendar.YEAR)) {
                setSubmitIsClickable(false);
                return;
            }
            // Caps the span at ten years by year number alone. If the start year is later than the
            // end year, the difference is negative and passes here, and the final ordering check
            // rejects it.
            if (end_yen - start_yen > 10) {
                setSubmitIsClickable(false);
                return;
            }
            // Months must be 1 to 12 and days 1 to 31. Month-specific limits follow, for February
            // and for the 30-day months.
            if (start_month == 0 || start_month > 12 || end_month == 0 || end_month > 12) {
                setSubmitIsClickable(false);
                return;
            }
            if (start_day > 31 || start_day == 0 || end_day > 31 || end_day == 0) {
                setSubmitIsClickable(false);
                return;
            }
            // February allows day 29 only in a leap year.
            if (start_month == 2 && start_day > (ObjectUtil.isLeapYear(start_yen) ? 29 : 28)) {
                setSubmitIsClickable(false);
                return;
            }
            if (end_month == 2 && end_day > (ObjectUtil.isLeapYear(end_yen) ? 29 : 28)) {
                setSubmitIsClickable(false);
                return;
            }
            // April, June, September and November have 30 days, so day 31 is rejected for them.
            if (start_month == 4 || start_month == 6 || start_month == 9 || start_month == 11) {
                if (start_day > 30) {
                    setSubmitIsClickable(false);
                    return;
                }
            }
            if (end_month == 4 || end_month == 6 || end_month == 9 || end_month == 11) {
                if (end_day > 30) {
                    setSubmitIsClickable(false);
                    return;
                }
            }
            // A start later than the end is rejected.
            if (start_yen * 10000 + start_month * 100 + start_day > end_yen * 10000 + end_month * 100 + end_day) {
                setSubmitIsClickable(false);
                return;
            }
        } else {
            setSubmitIsClickable(false);
            return;
        }
        // Reached only when every rule passed.
        setSubmitIsClickable(true);
    }


    //时间弹窗EditText设置年月日
    @SuppressLint("SetTextI18n")
    private void setTimes(String start, String top) {
        // Expects "yyyy-MM-dd" as made by getDay; a string without two "-" separators would make
        // s[1] or s[2] go out of bounds.
        String[] s = start.split("-");
        et_start_yean.setText("" + s[0]);
        et_start_month.setText("" + s[1]);
        et_start_day.setText(s[2]);
        String[] t = top.split("-");
        et_end_yean.setText("" + t[0]);
        et_end_month.setText("" + t[1]);
        et_end_day.setText(t[2]);
    }

    //获取时间
    private String getDay(int year, int month, int day) {
        StringBuffer days = null;
        // The month comes in zero-based, as from Calendar.MONTH, so 1 is added before formatting.
        // Month and day are each zero-padded to two digits, so (year, 0, 5) gives "year-01-05" and
        // (year, 11, 25) gives "year-12-25".
        month = month + 1;
        if (month < 10) {
            if (day < 10) {
                days = new StringBuffer().append(year).append("-").append("0").append(month).append("-").append("0").append(day);
            } else {
                days = new StringBuffer().append(year).append("-").append("0").append(month).append("-").append(day);
            }
        } else {
            if (day < 10) {
                days = new StringBuffer().append(year).append("-").append(month).append("-").append("0").append(day);
            } else {
                days = new StringBuffer().append(year).append("-").append(month).append("-").append(day);
            }
        }
        return days.toString();
    }
}
