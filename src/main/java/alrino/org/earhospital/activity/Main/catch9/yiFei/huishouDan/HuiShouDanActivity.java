/*
 * Shows a list of records fetched from the server for a date range, and lets the user change that
 * range in a dialog. onCreate sets the default range (one month back to today), stores it both as
 * Calendar parts and as "yyyy-MM-dd" strings, and calls initData. initData posts the range and
 * token. Its callback turns the outcome into a Message for the handler, which parses the rows into
 * mList and refreshes the adapter. The calendar icon opens a dialog whose widgets are bound to
 * fields by setView. Preset buttons and the six text fields edit the shared range fields, chekEdit
 * enables OK only for a valid range, and OK stores the range and calls initData again.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.huishouDan;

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

public class HuiShouDanActivity extends AppCompatActivity {
    private ListView listView;
    private CustomProgressDialog progress;
    private HuiShouDanAdapter mAdapter;
    /**
     * One map per row, with keys id, create_date, office_peo, recovery_peo_one, create_by, time,
     * no, proc_ins_id and num. The adapter holds this same instance, so it is only ever cleared
     * and refilled, never replaced.
     */
    private List<Map<String, Object>> mList;

    /**
     * The month fields hold the zero-based Calendar index (0 for the first month), matching what
     * getDay expects.
     */
    private int mStopYear;
    private int mStopMonth;
    private int mStopDay;
    private String stopDays;  //时间格式
    private int mStartYear;
    private int mStartMonth;
    private int mStartDay;
    private String startDays; //时间格式


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hui_shou_dan);
        progress = CustomProgressDialog.createDialog(this);
        listView = findViewById(R.id.listView);
        mList = new ArrayList<>();
        mAdapter = new HuiShouDanAdapter(this, mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row is looked up by its position in mList, so list and adapter must stay in
                // step. The whole map is wrapped in ArrayBeanUtil for the detail screen, and the
                // id is also passed alone.
                Map<String, Object> map = mList.get(arg2);
                ArrayBeanUtil beanUtil = new ArrayBeanUtil();
                beanUtil.setmMap(map);
                Intent mIntent = new Intent();
                mIntent.putExtra("utile", beanUtil);
                // String concatenation turns a missing id into the text "null" rather than a null
                // extra.
                mIntent.putExtra("id", map.get("id") + "");
                mIntent.setClass(HuiShouDanActivity.this, HuiShouDanDetileActivity.class);
                startActivity(mIntent);
            }
        });
        // The default range runs from today back to the same day one month earlier. Calendar.add
        // clamps the day when the earlier month is shorter, so the 31st becomes that month's last
        // day.
        Calendar c = Calendar.getInstance();
        mStopDay = c.get(Calendar.DATE);
        mStopMonth = c.get(Calendar.MONTH);
        mStopYear = c.get(Calendar.YEAR);
        stopDays = getDay(mStopYear, mStopMonth, mStopDay);
        c.add(Calendar.MONTH, -1);
        mStartDay = c.get(Calendar.DATE);
        mStartMonth = c.get(Calendar.MONTH);
        mStartYear = c.get(Calendar.YEAR);
        startDays = getDay(mStartYear, mStartMonth, mStartDay);
        initData();
    }

    /**
     * Sends startDays and stopDays as {"startDate","endDate"}. Both the JSON and the token pass
     * through SendUtil.send before going into the form map. Both values must already be set, which
     * onCreate or the OK button ensures.
     */
    private void initData() {
        // The progress dialog is closed only in handleMessage, on both the error and the success
        // message.
        progress.startProgressDialog("");
        Map<String, Object> requestMap = new HashMap<>();
        // If no token has been saved, the stored-value lookup falls back to "无", which is still
        // sent.
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        JSONObject mObject = new JSONObject();
        try {
            mObject.put("startDate", startDays);
            mObject.put("endDate", stopDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String mData = SendUtil.send(mObject.toString());
        requestMap.put("data", mData);
        requestMap.put("token", token);

        // Neither callback path touches views. Each sends a Message to handler, with the raw body
        // for a 2xx reply and Common.REQUST_ERROR for a non-2xx reply or an IOException.
        OkHttp3Utils.doSynPost(
                new Common().getRequstUrl() + "billManage/RecoveryList",
                requestMap,
                new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("Dong", "IOException:" + call.request().body().toString());
                        Message msg = new Message();
                        msg.what = SEND_HTTP_ERROR;
                        msg.obj = Common.REQUST_ERROR;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body can be read only once, so the string is kept and passed on
                            // as msg.obj.
                            String json = response.body().string();
                            Message msg = new Message();
                            msg.what = SEND_HTTP_SUCCESS;
                            msg.obj = json;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = SEND_HTTP_ERROR;
                            msg.obj = Common.REQUST_ERROR;
                            Log.d("response", response.body().toString());
                            response.close();
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Click handler for the back button, the back image and the calendar icon. Other ids fall
     * through the switch and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.iv_rili:
                showCustomAlertDialog();
                break;
        }
    }

    /**
     * Holds the most recent dialog so the OK listener can dismiss it; each showCustomAlertDialog
     * call replaces it.
     */
    private AlertDialog alertDialog;

    /**
     * A fresh layout is inflated each time. setView then rebinds every dialog field to the new
     * views, so the dialog fields always refer to the latest dialog.
     */
    private void showCustomAlertDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.tu_biao_dialog, null);
        alertDialog = new AlertDialog.Builder(this).setView(view).create();
        alertDialog.show();
        setView(view);
    }

    /**
     * The steps run in a set order. setBtn restores the highlight of the last chosen preset.
     * setTimes loads the current range before any watchers exist. The listeners are attached next,
     * and OK is enabled last.
     */
    private void setView(final View view) {

        btn_two_day = view.findViewById(R.id.btn_two_day);
        btn_seven_day = view.findViewById(R.id.btn_seven_day);
        btn_one_month = view.findViewById(R.id.btn_one_month);
        btn_three_month = view.findViewById(R.id.btn_three_month);
        setBtn(monthType);

        et_start_yean = view.findViewById(R.id.et_start_yean);
        et_start_month = view.findViewById(R.id.et_start_month);
        et_start_day = view.findViewById(R.id.et_start_day);
        et_end_yean = view.findViewById(R.id.et_end_yean);
        et_end_month = view.findViewById(R.id.et_end_month);
        et_end_day = view.findViewById(R.id.et_end_day);
        ImageView iv_yean_line = view.findViewById(R.id.iv_yean_line);
        ImageView iv_month_line = view.findViewById(R.id.iv_month_line);
        ImageView iv_day_line = view.findViewById(R.id.iv_day_line);
        ImageView iv_end_yean_line = view.findViewById(R.id.iv_end_yean_line);
        ImageView iv_end_month_line = view.findViewById(R.id.iv_end_month_line);
        ImageView iv_end_day_line = view.findViewById(R.id.iv_end_day_line);
        final ImageView[] iv_lines = {iv_yean_line, iv_month_line, iv_day_line, iv_end_yean_line,
                iv_end_month_line, iv_end_day_line};
        final EditText[] edits = {et_start_yean, et_start_month, et_start_day, et_end_yean,
                et_end_month, et_end_day};
        // The fields are filled before setFoces adds the watchers, so this first fill does not run
        // chekEdit. The button state is then set directly by setSubmitIsClickable(true) below.
        setTimes(startDays, stopDays);
        // OK reads all six fields with parseInt, so it relies on chekEdit having allowed clicks
        // only when each field held digits of the right length.
        btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStopDay = Integer.parseInt(et_end_day.getText().toString());
                // The fields show months starting at 1, but getDay expects the zero-based Calendar
                // index, so 1 is taken off here, as for the start month below.
                mStopMonth = Integer.parseInt(et_end_month.getText().toString()) - 1;
                mStopYear = Integer.parseInt(et_end_yean.getText().toString());
                // For example, month text "03" and day text "05" give index 2 and day 5, and
                // getDay turns them back into "03" and "05".
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                mStartDay = Integer.parseInt(et_start_day.getText().toString());
                mStartMonth = Integer.parseInt(et_start_month.getText().toString()) - 1;
                mStartYear = Integer.parseInt(et_start_yean.getText().toString());
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                // Rewriting the fields fires their watchers, so chekEdit runs again before the
                // dialog closes. initData then queries with the new strings.
                setTimes(startDays, stopDays);
                alertDialog.dismiss();
                initData();
            }
        });
        setFoces(edits, iv_lines);
        setSubmitIsClickable(true);
        // Each preset sets monthType (0 two days, 1 seven days, 2 one month, 3 three months),
        // moves the end to today and the start back by that span, and fills the fields. The query
        // runs only when OK is pressed. OK is enabled first, but the fields set by setTimes fire
        // chekEdit, which decides the final button state.
        btn_three_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthType = 3;
                setBtn(monthType);
                setSubmitIsClickable(true);
                Calendar c = Calendar.getInstance();
                mStopDay = c.get(Calendar.DATE);
                mStopMonth = c.get(Calendar.MONTH);
                mStopYear = c.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                c.add(Calendar.MONTH, -3);
                mStartDay = c.get(Calendar.DATE);
                mStartMonth = c.get(Calendar.MONTH);
                mStartYear = c.get(Calendar.YEAR);
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                setTimes(startDays, stopDays);
            }
        });
        // Same as the three-month preset, with a one-month step back; this matches the range
        // onCreate uses by default.
        btn_one_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthType = 2;
                setBtn(monthType);
                setSubmitIsClickable(true);
                Calendar c = Calendar.getInstance();
                mStopDay = c.get(Calendar.DATE);
                mStopMonth = c.get(Calendar.MONTH);
                mStopYear = c.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                c.add(Calendar.MONTH, -1);
                mStartDay = c.get(Calendar.DATE);
                mStartMonth = c.get(Calendar.MONTH);
                mStartYear = c.get(Calendar.YEAR);
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                setTimes(startDays, stopDays);
            }
        });
        btn_seven_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthType = 1;
                setBtn(monthType);
                setSubmitIsClickable(true);
                Calendar c = Calendar.getInstance();
                mStopDay = c.get(Calendar.DATE);
                mStopMonth = c.get(Calendar.MONTH);
                mStopYear = c.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                // Subtracting days through Calendar carries across month and year boundaries, so
                // the start parts stay a real date.
                c.add(Calendar.DATE, -7);
                mStartDay = c.get(Calendar.DATE);
                mStartMonth = c.get(Calendar.MONTH);
                mStartYear = c.get(Calendar.YEAR);
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                setTimes(startDays, stopDays);
            }
        });
        btn_two_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthType = 0;
                setBtn(monthType);
                setSubmitIsClickable(true);
                Calendar c = Calendar.getInstance();
                mStopDay = c.get(Calendar.DATE);
                mStopMonth = c.get(Calendar.MONTH);
                mStopYear = c.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                c.add(Calendar.DATE, -2);
                mStartDay = c.get(Calendar.DATE);
                mStartMonth = c.get(Calendar.MONTH);
                mStartYear = c.get(Calendar.YEAR);
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                setTimes(startDays, stopDays);
            }
        });
    }

    /**
     * These stay null until the first dialog is opened. setBtn, setTimes, chekEdit and
     * setSubmitIsClickable all use them, so those methods can be called only after setView.
     */
    private Button btn_two_day;
    private Button btn_seven_day;
    private Button btn_one_month;
    private Button btn_three_month;
    private EditText et_start_yean;
    private EditText et_start_month;
    private EditText et_start_day;
    private EditText et_end_yean;
    private EditText et_end_month;
    private EditText et_end_day;
    private Button btnOk;

    /**
     * Every preset button is first reset to grey, then the one matching nowType is highlighted. A
     * value other than 0 to 3 leaves all four grey.
     */
    private void setBtn(int nowType) {
        btn_one_month.setTextColor(Color.parseColor("#909090"));
        btn_one_month.setBackgroundResource(R.drawable.e3_content);
        btn_two_day.setTextColor(Color.parseColor("#909090"));
        btn_two_day.setBackgroundResource(R.drawable.e3_content);
        btn_seven_day.setTextColor(Color.parseColor("#909090"));
        btn_seven_day.setBackgroundResource(R.drawable.e3_content);
        btn_three_month.setTextColor(Color.parseColor("#909090"));
        btn_three_month.setBackgroundResource(R.drawable.e3_content);
        if (nowType == 2) {
            btn_one_month.setTextColor(Color.WHITE);
            btn_one_month.setBackgroundResource(R.drawable.blue_76adff_shape);
        } else if (nowType == 0) {
            btn_two_day.setTextColor(Color.WHITE);
            btn_two_day.setBackgroundResource(R.drawable.blue_76adff_shape);
        } else if (nowType == 1) {
            btn_seven_day.setTextColor(Color.WHITE);
            btn_seven_day.setBackgroundResource(R.drawable.blue_76adff_shape);
        } else if (nowType == 3) {
            btn_three_month.setTextColor(Color.WHITE);
            btn_three_month.setBackgroundResource(R.drawable.blue_76adff_shape);
        }
    }

    /**
     * Defaults to 2 (one month) to match the range set in onCreate. It is kept across dialogs, so
     * reopening shows the last preset as chosen.
     */
    private int monthType = 2;
    /**
     * Message codes passed from the HTTP callback to handler; handleMessage ignores other values.
     */
    private final int SEND_HTTP_ERROR = 12;
    private final int SEND_HTTP_SUCCESS = 14;

    /**
     * Sets clickability together with the colours, so a disabled OK button also looks grey.
     */
    private void setSubmitIsClickable(boolean isOk) {
        if (isOk) {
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
     * For each field, adds a watcher that rechecks the whole range after any edit, and a focus
     * listener that colours the field and its underline. The arrays are matched by index, so
     * edits[i] pairs with iv_lines[i].
     */
    private void setFoces(final EditText[] edits, final ImageView[] iv_lines) {
        for (int i = 0; i < edits.length; i++) {
            edits[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    chekEdit();
                }
            });
            // Copied into a final local so each listener keeps its own index rather than the loop
            // variable.
            final int finalI = i;
            edits[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The inner loop applies the same grey colours to edits[finalI] once for each
                    // other index, so the result is a single recolouring to grey.
                    if (!hasFocus) {
                        for (int l = 0; l < edits.length; l++) {
                            if (finalI != l) {
                                edits[finalI].setTextColor(Color.parseColor("#666666"));
                                iv_lines[finalI].setBackgroundColor(Color.parseColor("#bebebe"));
                            }
                        }
                    } else {
                        edits[finalI].setTextColor(Color.parseColor("#76adff"));
                        iv_lines[finalI].setBackgroundColor(Color.parseColor("#76adff"));
                    }
                }


            });
        }
    }

    /**
     * Enables OK only when all six fields are filled, the years have 4 characters and the months
     * and days have 2, and the range passes the checks below. Anything shorter, such as a month
     * typed as "3", disables OK.
     */
    private void chekEdit() {
        if (et_start_yean.getText() != null &&
                et_start_month.getText() != null &&
                et_start_day.getText() != null &&
                et_end_yean.getText() != null &&
                et_end_month.getText() != null &&
                et_end_day.getText() != null &&
                !ObjectUtil.isBlank(et_start_yean.getText().toString()) &&
                !ObjectUtil.isBlank(et_start_month.getText().toString()) &&
                !ObjectUtil.isBlank(et_start_day.getText().toString()) &&
                !ObjectUtil.isBlank(et_end_yean.getText().toString()) &&
                !ObjectUtil.isBlank(et_end_month.getText().toString()) &&
                !ObjectUtil.isBlank(et_end_day.getText().toString()) &&
                et_start_yean.getText().toString().length() == 4 &&
                et_end_yean.getText().toString().length() == 4 &&
                et_start_day.getText().toString().length() == 2 &&
                et_end_day.getText().toString().length() == 2 &&
                et_start_month.getText().toString().length() == 2 &&
                et_end_month.getText().toString().length() == 2 &&
                et_start_yean.getText().toString().length() == 4 &&
                et_end_yean.getText().toString().length() == 4 &&
                et_start_day.getText().toString().length() == 2 &&
                et_end_day.getText().toString().length() == 2 &&
                et_start_month.getText().toString().length() == 2 &&
                et_end_month.getText().toString().length() == 2) {
            int startYeans = Integer.parseInt(et_start_yean.getText().toString());
            int endYeans = Integer.parseInt(et_end_yean.getText().toString());
            // These locals hide the fields of the same name, so this method never changes the
            // stored range.
            int startDays = Integer.parseInt(et_start_day.getText().toString());
            int endDays = Integer.parseInt(et_end_day.getText().toString());
            int startMonths = Integer.parseInt(et_start_month.getText().toString());
            int endMonths = Integer.parseInt(et_end_month.getText().toString());
            // The end year may not pass the current year. The range may span
            // at most 10 years. Months must be 1–12 and days 1–31.
            if (endYeans > Calendar.getInstance().get(Calendar.YEAR) || endYeans - startYeans > 10 || startMonths == 0 ||
                    startMonths > 12 || endMonths == 0 || endMonths > 12 || startDays > 31
                    || startDays == 0 || endDays > 31 || endDays == 0) {
                setSubmitIsClickable(false);
                return;
            }

            // February allows 28 days for both ends of the range, or 29 in a leap year.
            if (startMonths == 2 && startDays > (ObjectUtil.isLeapYear(startYeans) ? 29 : 28)) {
                setSubmitIsClickable(false);
                return;
            }

            if (endMonths == 2 && endDays > (ObjectUtil.isLeapYear(endYeans) ? 29 : 28)) {
                setSubmitIsClickable(false);
                return;
            }

            // The 30-day limit is checked for both the start and the end date.
            if (endMonths == 2 || endMonths == 4 || endMonths == 6 || endMonths == 9 || endMonths == 11) {
                if (endDays > 30) {
                    setSubmitIsClickable(false);
                    return;
                }
            }
            if (startMonths == 4 || startMonths == 6 || startMonths == 9 || startMonths == 11) {
                if (startDays > 30) {
                    setSubmitIsClickable(false);
                    return;
                }
            }
            // A start later than the end is rejected.
            if (startYeans * 10000 + startMonths * 100 + startDays > endYeans * 10000 + endMonths * 100 + endDays) {
                setSubmitIsClickable(false);
                return;
            }
            setSubmitIsClickable(true);
        } else {
            setSubmitIsClickable(false);
        }

    }

    /**
     * Each argument must split on "-" into at least three parts (year, month, day), as getDay
     * produces. Once the watchers are attached, each setText runs chekEdit, and only the last call
     * sees all six new values.
     */
    @SuppressLint("SetTextI18n")
    private void setTimes(String starTime, String endTime) {
        String[] starTimes = starTime.split("-");
        et_start_yean.setText("" + starTimes[0]);
        et_start_month.setText("" + starTimes[1]);
        et_start_day.setText(starTimes[2]);
        String[] endTimes = endTime.split("-");
        et_end_yean.setText("" + endTimes[0]);
        et_end_month.setText("" + endTimes[1]);
        et_end_day.setText(endTimes[2]);
    }

    /**
     * Takes a zero-based month, adds 1, and pads month and day to two digits; the year is written
     * as is. For example, month 0 and day 7 give "-01-07", and month 11 and day 25 give "-12-25".
     */
    private String getDay(int year, int mon, int day) {
        mon = mon + 1;
        if (mon < 10) {
            if (day < 10) {
                return new StringBuffer().append(year).append("-").append("0").append(mon).append("-").append("0").append(day).toString();
            } else {
                return new StringBuffer().append(year).append("-").append("0").append(mon).append("-").append(day).toString();
            }
        } else {
            if (day < 10) {
                return new StringBuffer().append(year).append("-").append(mon).append("-").append("0").append(day).toString();
            } else {
                return new StringBuffer().append(year).append("-").append(mon).append("-").append(day).toString();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == SEND_HTTP_ERROR) {
                    Toast.makeText(HuiShouDanActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }
                // The two checks are independent. A message with any other code does nothing.
                String json;
                if (msg.what == SEND_HTTP_SUCCESS) {
                    json = msg.obj.toString();
                    // The body goes through SendUtil.receive before parsing, mirroring the
                    // SendUtil.send used on the request.
                    json = SendUtil.receive(json);
                    // Closed before parsing, so a malformed reply still leaves no spinner.
                    progress.stopProgressDialog();
                    JSONObject obj;
                    try {
                        obj = new JSONObject(json);
                        if (obj.getInt("status") == 0) {
                            // "data" is read as a string and parsed again as an array, so a
                            // missing key or a non-array value ends in the JSONException catch.
                            String mArray = obj.getString("data");
                            // mList is cleared and refilled in place because the adapter was built
                            // on this same list. If a row lacks one of the keys below, getString
                            // throws, and the rows read so far stay in mList; the catch below
                            // then refreshes the adapter.
                            JSONArray jsonArray = new JSONArray(mArray);
                            mList.clear();
                            for (int k = 0; k < jsonArray.length(); k++) {
                                Map<String, Object> mMap = new HashMap<>();
                                JSONObject dataobj = jsonArray.getJSONObject(k);
                                mMap.put("id", dataobj.getString("id"));
                                mMap.put("create_date", dataobj.getString("create_date"));
                                mMap.put("office_peo", dataobj.getString("office_peo"));
                                mMap.put("recovery_peo_one", dataobj.getString("recovery_peo_one"));
                                mMap.put("create_by", dataobj.getString("create_by"));
                                // Three keys are renamed here: recovery_time becomes "time",
                                // recovery_no becomes "no" and total_num_one becomes "num". Code
                                // reading these maps uses the new names.
                                mMap.put("time", dataobj.getString("recovery_time"));
                                mMap.put("no", dataobj.getString("recovery_no"));
                                mMap.put("proc_ins_id", dataobj.getString("proc_ins_id"));
                                mMap.put("num", dataobj.getString("total_num_one"));
                                mList.add(mMap);
                            }
                            // The adapter gets the same list it already holds, so
                            // notifyDataSetChanged is what makes the refilled rows appear.
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(HuiShouDanActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            // On this particular msg value the login screen is opened on top; this
                            // activity is not finished.
                            if ("用户信息验证失败".equals(obj.getString("msg"))) {
                                final Intent intent = new Intent(HuiShouDanActivity.this, LonginActivity.class);
                                startActivity(intent);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Refreshes the adapter, since mList may have been cleared or partly
                        // refilled before the exception.
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(HuiShouDanActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
