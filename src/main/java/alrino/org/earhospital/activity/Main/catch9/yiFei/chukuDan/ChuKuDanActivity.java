/*
 * Lists stock-out records fetched from the server for a date range, and lets the user change that
 * range in a dialog. onCreate sets up the list and adapter, works out a default range of the past
 * month as "yyyy-MM-dd" strings via getDay, and calls initData. initData posts the range and
 * token, and the OkHttp callback hands the reply to handler, which parses it into mList and
 * refreshes the adapter. The calendar icon opens a dialog whose preset buttons and date fields
 * rewrite the shared start/stop fields; chekEdit gates the OK button, and OK parses the fields
 * back and queries again. The range fields and monthType persist across dialog openings.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.chukuDan;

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

public class ChuKuDanActivity extends AppCompatActivity {

    private HuiShouDanAdapter mAdapter;//适配器
    /**
     * This one list instance is handed to the adapter and is also read by position in the item
     * click handler, so it is cleared and refilled in place rather than replaced.
     */
    private List<Map<String, Object>> mList;//列表数据
    private ListView listView;//列表视图
    private CustomProgressDialog progress;

    //显示对话框
    private AlertDialog alertDialog;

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
     * The six ints hold the current range, with months zero-based as Calendar returns them;
     * startDays and stopDays are the same range formatted by getDay, sent to the server and
     * written into the dialog fields.
     */
    private int mStopDay;//具体的天
    private int mStopMonth;//具体的月
    private int mStopYear;//具体的年
    private int mStartDay;//具体的天
    private int mStartMonth;//具体的月
    private int mStartYear;//具体的年
    private String startDays, stopDays;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // For the error code, only the toast and the progress dialog are handled; msg.obj
                // is not read.
                if (msg.what == SEND_HTTP_ERROR) {//请求失败
                    Toast.makeText(ChuKuDanActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }
                if (msg.what == SEND_HTTP_SUCCESS) {//请求成功
                    // The raw body is passed through SendUtil.receive before JSON parsing,
                    // mirroring the SendUtil.send applied to the outgoing data.
                    String reply = SendUtil.receive(msg.obj.toString());
                    progress.stopProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(reply);
                        // A status of 0 means success and "data" holds a JSON array; any other
                        // status shows the server's msg text instead.
                        if (jsonObject.getInt("status") == 0) {
                            String mString = jsonObject.getString("data");
                            JSONArray mJsonArray = new JSONArray(mString);
                            // Clearing first makes each query replace the previous results instead
                            // of appending to them.
                            mList.clear();
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                JSONObject object = mJsonArray.getJSONObject(i);
                                map.put("id", object.getString("id"));
                                map.put("recovery_comp_peo", object.getString("recovery_comp_peo"));
                                map.put("weight", object.getString("weight"));
                                map.put("create_date", object.getString("create_date"));
                                map.put("create_by", object.getString("create_by"));
                                // out_stock_time and out_stock_no are stored under the shorter
                                // keys "time" and "no", so any code reading these maps must use
                                // those keys, not the server names.
                                map.put("time", object.getString("out_stock_time"));
                                map.put("out_stock_peo", object.getString("out_stock_peo"));
                                map.put("no", object.getString("out_stock_no"));
                                map.put("num", object.getString("num"));
                                mList.add(map);
                            }
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(ChuKuDanActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // Only this exact message text opens the login screen; this activity
                            // stays on the back stack beneath it.
                            if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                                Intent intent = new Intent(ChuKuDanActivity.this, LonginActivity.class);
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
    private final int SEND_HTTP_ERROR = 12;//请求失败
    private final int SEND_HTTP_SUCCESS = 14;//请求成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chu_ku_dan);

        progress = CustomProgressDialog.createDialog(ChuKuDanActivity.this);
        listView = (ListView) findViewById(R.id.listView);
        mList = new ArrayList<>();
        mAdapter = new HuiShouDanAdapter(ChuKuDanActivity.this, mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mList directly, which matches the rows because the adapter was
                // given this same list.
                Map<String, Object> object = mList.get(position);

                ArrayBeanUtil mUrilt = new ArrayBeanUtil(); //传值相关的
                mUrilt.setmMap(object);

                Intent intent = new Intent();
                intent.putExtra("utile", mUrilt);
                // The id is turned into a string by concatenation, so a missing id arrives as the
                // text "null".
                intent.putExtra("id", object.get("id")+"");
                intent.setClass(ChuKuDanActivity.this, ChuKuDanDetileActivity.class);
                startActivity(intent);
            }
        });


        //进行一个月的数据
        Calendar calendar = Calendar.getInstance();
        mStopDay = calendar.get(Calendar.DATE);
        // Months are zero-based here; getDay adds one when formatting, so a month of 0 becomes
        // "01".
        mStopMonth = calendar.get(Calendar.MONTH);//获取的到的是下标0,1,2,3...11
        mStopYear = calendar.get(Calendar.YEAR);
        stopDays = getDay(mStopYear, mStopMonth, mStopDay);

        // Calendar clamps the day when stepping back a month, so the 31st becomes the last day of
        // a shorter month, and January rolls back to month 11 of the previous year.
        calendar.add(Calendar.MONTH, -1);//前一个月
        mStartDay = calendar.get(Calendar.DATE);
        mStartMonth = calendar.get(Calendar.MONTH);
        mStartYear = calendar.get(Calendar.YEAR);
        startDays = getDay(mStartYear, mStartMonth, mStartDay);

        // Runs the first query for the default one-month range.
        initData();


    }

    private void initData() {
        // The progress dialog started here is stopped in handler on both the success and the error
        // path.
        progress.startProgressDialog("");
        Map<String, String> map = new HashMap<>();
        //对token进行加密

        String mToken = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        // The body carries both ends of the range as "yyyy-MM-dd" strings, passed through
        // SendUtil.send and sent as the "data" form field.
        JSONObject object = new JSONObject();
        try {
            object.put("startDate", startDays);
            object.put("endDate", stopDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //发送选择需要使用的信息
        map.put("data", SendUtil.send(object.toString()));
        map.put("token", mToken);
        //执行网络请求操作
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "billManage/OutStockList", map, new okhttp3.Callback() {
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
                // A non-2xx reply is treated like a network failure: its body is closed unread and
                // the same error message is posted.
                if (response.isSuccessful()) {
                    // The body is read once here and passed on as a string, because an OkHttp body
                    // can only be consumed once.
                    String json = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = json;
                    handler.sendMessage(message);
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


    //点击事件
    public void onClick(View view) {
        // Picks the action by the id of the clicked view; both back views close the screen and the
        // calendar icon opens the range dialog.
        switch (view.getId()) {

            case R.id.btn_back:
            case R.id.imgBack:
                finish();
                break;
            case R.id.iv_rili:
                showCustomAlertDialog();
                break;
            default:
                break;
        }
    }

    /**
     * A fresh dialog and layout are built on each opening, so setView must rebind every field and
     * listener each time.
     */
    private void showCustomAlertDialog() {
        // 将布局文件转化成View对象，并且加载到Dialog里
        View view = LayoutInflater.from(this).inflate(R.layout.tu_biao_dialog, null);
        // 创建对话框
        alertDialog = new AlertDialog.Builder(this).setView(view).create();
        alertDialog.show();
        setView(view);
    }

    //自定义view
    private ImageView iv_yeanLine;
    private ImageView iv_monthLine;
    private ImageView iv_dayLine;

    private ImageView iv_end_y_yearLine;
    private ImageView iv_end_y_monthLine;
    private ImageView iv_end_y_dayLine;

    //设置自定义class
    private void setView(View view) {
        btn_two_day = (Button) view.findViewById(R.id.btn_two_day);
        btn_seven_day = (Button) view.findViewById(R.id.btn_seven_day);
        btn_one_month = (Button) view.findViewById(R.id.btn_one_month);
        btn_three_month = (Button) view.findViewById(R.id.btn_three_month);

        // Highlights the preset last chosen; monthType starts at 2, matching the one-month default
        // computed in onCreate.
        setBtn(monthType);

        et_start_yean = (EditText) view.findViewById(R.id.et_start_yean);
        et_start_month = (EditText) view.findViewById(R.id.et_start_month);
        et_start_day = (EditText) view.findViewById(R.id.et_start_day);

        et_end_yean = (EditText) view.findViewById(R.id.et_end_yean);
        et_end_month = (EditText) view.findViewById(R.id.et_end_month);
        et_end_day = (EditText) view.findViewById(R.id.et_end_day);

        iv_yeanLine = (ImageView) view.findViewById(R.id.iv_yean_line);
        iv_monthLine = (ImageView) view.findViewById(R.id.iv_month_line);
        iv_dayLine = (ImageView) view.findViewById(R.id.iv_day_line);

        iv_end_y_yearLine = (ImageView) view.findViewById(R.id.iv_end_yean_line);
        iv_end_y_monthLine = (ImageView) view.findViewById(R.id.iv_end_month_line);
        iv_end_y_dayLine = (ImageView) view.findViewById(R.id.iv_end_day_line);

        // The two arrays are aligned by index, so ets[i] is underlined by ivs[i]; setFoces depends
        // on this pairing.
        ImageView[] ivs = {iv_yeanLine, iv_monthLine, iv_dayLine, iv_end_y_yearLine, iv_end_y_monthLine, iv_end_y_dayLine};
        EditText[] ets = {et_start_yean, et_start_month, et_start_day, et_end_yean, et_end_month, et_end_day};
        setTimes(startDays, stopDays);

        btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed month is one-based, so one is subtracted to match the zero-based form
                // getDay expects; the parses rely on chekEdit having enabled OK only for complete
                // fields.
                mStopDay = Integer.parseInt(et_end_day.getText().toString());
                mStopMonth = Integer.parseInt(et_end_month.getText().toString()) - 1;
                mStopYear = Integer.parseInt(et_end_yean.getText().toString());
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);

                mStartDay = Integer.parseInt(et_start_day.getText().toString());
                mStartMonth = Integer.parseInt(et_start_month.getText().toString()) - 1;
                mStartYear = Integer.parseInt(et_start_yean.getText().toString());
                startDays = getDay(mStartYear, mStartMonth, mStartDay);

                // Writes the zero-padded form back into the fields, for example a month stored as
                // 2 shows as "03".
                setTimes(startDays, stopDays);


                // The dialog closes before the new query starts; the progress dialog then covers
                // the wait.
                alertDialog.dismiss();
                initData();

            }
        });

        setFoces(ets, ivs);
        setSubmitIsClickable(true);
        //设置按钮
        btn_three_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each preset stores its code, restyles the buttons and rewrites both fields from
                // today, but does not query; only OK sends a request.
                monthType = 3;
                setBtn(monthType);
                // Enabling OK here is provisional: setTimes below changes the field text, which
                // fires the watchers and makes chekEdit decide again.
                setSubmitIsClickable(true);

                Calendar calendar = Calendar.getInstance();
                mStopDay = calendar.get(Calendar.DATE);
                mStopMonth = calendar.get(Calendar.MONTH);
                mStopYear = calendar.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);

                // Stepping back three months clamps the day like the one-month case, for example
                // the 31st can become the 30th.
                calendar.add(Calendar.MONTH, -3);//前三个月
                mStartDay = calendar.get(Calendar.DATE);
                mStartMonth = calendar.get(Calendar.MONTH);
                mStartYear = calendar.get(Calendar.YEAR);
                startDays = getDay(mStartYear, mStartMonth, mStartDay);

                setTimes(startDays, stopDays);
            }
        });
        btn_one_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                monthType = 2;
                setBtn(monthType);
                setSubmitIsClickable(true);

                Calendar calendar = Calendar.getInstance();
                mStopDay = calendar.get(Calendar.DATE);
                mStopMonth = calendar.get(Calendar.MONTH);//获取的到的是下标0,1,2,3...11
                mStopYear = calendar.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);

                calendar.add(Calendar.MONTH, -1);//前一个月
                mStartDay = calendar.get(Calendar.DATE);
                mStartMonth = calendar.get(Calendar.MONTH);
                mStartYear = calendar.get(Calendar.YEAR);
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

                Calendar calendar = Calendar.getInstance();
                mStopDay = calendar.get(Calendar.DATE);
                mStopMonth = calendar.get(Calendar.MONTH);//获取的到的是下标0,1,2,3...11
                mStopYear = calendar.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);

                // Stepping back by DATE crosses month and year boundaries, so the 3rd minus 7 days
                // lands near the end of the previous month.
                calendar.add(Calendar.DATE, -7);//前7天
                mStartDay = calendar.get(Calendar.DATE);
                mStartMonth = calendar.get(Calendar.MONTH);
                mStartYear = calendar.get(Calendar.YEAR);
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

                Calendar calendar = Calendar.getInstance();
                mStopDay = calendar.get(Calendar.DATE);
                mStopMonth = calendar.get(Calendar.MONTH);
                mStopYear = calendar.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);

                // The start is two days before today, so this range spans three calendar days
                // counting today.
                calendar.add(Calendar.DATE, -2);//前2天
                mStartDay = calendar.get(Calendar.DATE);
                mStartMonth = calendar.get(Calendar.MONTH);
                mStartYear = calendar.get(Calendar.YEAR);
                startDays = getDay(mStartYear, mStartMonth, mStartDay);

                setTimes(startDays, stopDays);

            }
        });
    }

    /**
     * Preset codes: 0 is two days, 1 is seven days, 2 is one month and 3 is three months. The
     * value outlives the dialog and is not changed when the user types a custom range.
     */
    private int monthType = 2;

    /**
     * Every button is first reset to grey, then only the one matching the code is highlighted; any
     * other code leaves all four grey.
     */
    private void setBtn(int monthType) {
        btn_one_month.setTextColor(Color.parseColor("#909090"));
        btn_one_month.setBackgroundResource(R.drawable.e3_content);
        btn_two_day.setTextColor(Color.parseColor("#909090"));
        btn_two_day.setBackgroundResource(R.drawable.e3_content);
        btn_seven_day.setTextColor(Color.parseColor("#909090"));
        btn_seven_day.setBackgroundResource(R.drawable.e3_content);
        btn_three_month.setTextColor(Color.parseColor("#909090"));
        btn_three_month.setBackgroundResource(R.drawable.e3_content);
        if (monthType == 2) {
            btn_one_month.setTextColor(Color.WHITE);
            btn_one_month.setBackgroundResource(R.drawable.blue_76adff_shape);
        } else if (monthType == 0) {
            btn_two_day.setTextColor(Color.WHITE);
            btn_two_day.setBackgroundResource(R.drawable.blue_76adff_shape);
        } else if (monthType == 1) {
            btn_seven_day.setTextColor(Color.WHITE);
            btn_seven_day.setBackgroundResource(R.drawable.blue_76adff_shape);
        } else if (monthType == 3) {
            btn_three_month.setTextColor(Color.WHITE);
            btn_three_month.setBackgroundResource(R.drawable.blue_76adff_shape);
        }

    }


    /**
     * Clickability and colours change together, so a disabled OK both looks grey and ignores taps.
     */
    private void setSubmitIsClickable(boolean isClickable) {
        if (isClickable) {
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
     * Every edit in any of the fields runs chekEdit, so the OK state follows the text as it
     * changes. A field and its paired underline turn blue on gaining focus and grey on losing it.
     */
    private void setFoces(final EditText[] editTexts, final ImageView[] lineImageViews) {
        //每个EditText 设置的
        for (int i = 0; i < editTexts.length; i++) {
            editTexts[i].addTextChangedListener(new TextWatcher() {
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
            // A final copy of the index is captured so each focus listener styles its own field
            // and underline.
            final int finalI = i;
            editTexts[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        for (int j = 0; j < editTexts.length; j++) {
                            if (finalI != j) {
                                editTexts[finalI].setTextColor(Color.parseColor("#666666"));
                                lineImageViews[finalI].setBackgroundColor(Color.parseColor("#bebebe"));
                            }
                        }
                    } else {
                        editTexts[finalI].setTextColor(Color.parseColor("#76adff"));
                        lineImageViews[finalI].setBackgroundColor(Color.parseColor("#76adff"));
                    }
                }
            });
        }
    }

    /**
     * Decides whether OK is enabled, stopping at the first failing check: all six fields must be
     * non-blank, years must be four characters and months and days two, so "3" must be typed as
     * "03".
     */
    private void chekEdit() {
        if (et_start_yean.getText() != null && et_start_month.getText() != null && et_start_day.getText() != null
                && et_end_yean.getText() != null && et_end_month.getText() != null && et_end_day.getText() != null
                && !ObjectUtil.isBlank(et_start_yean.getText().toString())
                && !ObjectUtil.isBlank(et_start_month.getText().toString())
                && !ObjectUtil.isBlank(et_start_day.getText().toString())
                && !ObjectUtil.isBlank(et_end_yean.getText().toString())
                && !ObjectUtil.isBlank(et_end_month.getText().toString())
                && !ObjectUtil.isBlank(et_end_day.getText().toString())) {
        } else {
            setSubmitIsClickable(false);
            return;
        }
        if ((et_start_yean.getText().toString().length() != 4)
                || (et_end_yean.getText().toString().length() != 4)
                || (et_start_day.getText().toString().length() != 2)
                || (et_end_day.getText().toString().length() != 2)
                || (et_start_month.getText().toString().length() != 2 )
                || (et_end_month.getText().toString().length() != 2 )) {
            setSubmitIsClickable(false);
            return;
        }

        if ((et_start_yean.getText().toString().length() == 4)
                && (et_end_yean.getText().toString().length() == 4)
                && (et_start_day.getText().toString().length() == 2)
                && (et_end_day.getText().toString().length() == 2)
                && (et_start_month.getText().toString().length() == 2)
                && (et_end_month.getText().toString().length() == 2)) {
        }else {
            setSubmitIsClickable(false);
            return;
        }
        // These parses run only after the width checks have passed, so no field is blank here.
        int startYear = Integer.parseInt(et_start_yean.getText().toString());
        int endYear = Integer.parseInt(et_end_yean.getText().toString());

        int startDay = Integer.parseInt(et_start_day.getText().toString());
        int endDay = Integer.parseInt(et_end_day.getText().toString());


        int startMonth = Integer.parseInt(et_start_month.getText().toString());
        int endMonth = Integer.parseInt(et_end_month.getText().toString());


        // The end year may not be later than the current year. The span is at most 10 years,
        // months must be 1–12 and days 1–31.
        if ((endYear > Calendar.getInstance().get(Calendar.YEAR)) || (endYear - startYear > 10)
                || (startMonth == 0) || (startMonth > 12) ||
                (endMonth == 0) || (endMonth > 12) || (startDay > 31) ||
                (startDay == 0) || (endDay > 31) || (endDay == 0)) {
            setSubmitIsClickable(false);
            return;
        }
        // February is capped at 28 days, or 29 in a leap year, for both the start and the end date.
        if (startMonth == 2) {
            if (startDay > (ObjectUtil.isLeapYear(startYear) ? 29 : 28)) {
                setSubmitIsClickable(false);
                return;
            }
        }
        if (endMonth == 2) {
            if (endDay > (ObjectUtil.isLeapYear(endYear) ? 29 : 28)) {
                setSubmitIsClickable(false);
                return;
            }
        }
        // A day above 30 is rejected in months 2, 4, 6, 9 and 11, and a start later than the end
        // is rejected.
        if (endMonth == 2 || endMonth == 4 || endMonth == 6 || endMonth == 9 || endMonth == 11) {
            if (endDay > 30) {
                setSubmitIsClickable(false);
                return;
            }
        }
        // Each date is packed as year*10000 + month*100 + day, so year Y, month 3, day 5 becomes
        // Y*10000 + 305. Because month and day are each below 100, comparing these integers orders
        // the dates by calendar.
        if (((startMonth == 4 || startMonth == 6 || startMonth == 9 || startMonth == 11) && startDay > 30)
                || startYear * 10000 + startMonth * 100 + startDay > endYear * 10000 + endMonth * 100 + endDay) {
            setSubmitIsClickable(false);
            return;
        }
        setSubmitIsClickable(true);
    }

    @SuppressLint("SetTextI18n")
    private void setTimes(String start, String stop) {
        // Expects the "yyyy-MM-dd" shape from getDay and splits it into three parts; the parts are
        // already zero-padded, so they pass chekEdit's width checks.
        String[] startTime = start.split("-");
        et_start_yean.setText(startTime[0] + "");
        et_start_month.setText(startTime[1] + "");
        et_start_day.setText(startTime[2] + "");

        String[] stopTime = stop.split("-");
        et_end_yean.setText(stopTime[0] + "");
        et_end_month.setText(stopTime[1] + "");
        et_end_day.setText(stopTime[2] + "");
    }

    /**
     * 标准时间
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    private String getDay(int year, int month, int day) {
        // The month arrives zero-based and is made one-based first. Month and day below 10 get a
        // leading zero: getDay(Y, 2, 5) gives "Y-03-05" and getDay(Y, 11, 25) gives "Y-12-25".
        month = month + 1;
        String day1;
        if (month < 10) {
            if (day < 10) {
                day1 = new StringBuffer().append(year).append("-").append("0").append(month).append("-").append("0").append(day).toString();
            } else {
                day1 = new StringBuffer().append(year).append("-").append("0").append(month).append("-").append(day).toString();
            }
        } else {
            if (day < 10) {
                day1 = new StringBuffer().append(year).append("-").append(month).append("-").append("0").append(day).toString();
            } else {
                day1 = new StringBuffer().append(year).append("-").append(month).append("-").append(day).toString();
            }
        }
        return day1;
    }


}
