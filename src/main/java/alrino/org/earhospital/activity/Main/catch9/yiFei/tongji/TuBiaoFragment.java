/*
 * Shows waste-collection statistics for one office over a date range, as totals, a list and a pie
 * chart. sendHttpGetData posts the office id and the range to statistics/getChartTypeCount. Its
 * callbacks pass the raw reply to handler, and handler decodes it, refills list and weight,
 * refreshes the adapter and rebuilds the chart. The office picker works the same way:
 * getOfficeList fills keShiBeans through handler, SelectorPeosensActivity picks an office, and
 * onActivityResult stores keShiID and queries again. The range fields, startDays, stopDays and the
 * m* date parts, are shared by the dialog buttons, the OK handler and the request, and onCreate
 * must set url and progress before any request runs.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.tongji;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.jiaojieban.SelectorPeosensActivity;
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
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图标展示
 */
public class TuBiaoFragment extends Fragment {
    /**
     * Base address from Common, set in onCreate; each request appends its endpoint path to it.
     */
    private String url;
    /**
     * Message codes for handler. Both network methods send SEND_HTTP_ERROR on failure, so the
     * error branch cannot tell which request failed.
     */
    private final int SEND_HTTP_SUCCESS = 12;//获取数据成功
    private final int SEND_HTTP_ERROR = 13;//获取数据失败
    /**
     * Rows of the last successful statistics reply. The adapter and initPiechart share this list.
     * Each map holds the strings typeName, num, weight, msInfoId, type and updateDate, and the
     * list is cleared and refilled on every successful reply.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    private CustomProgressDialog progress;
    private ListView listView;
    protected TuBiaoAdapter adapter;
    protected String orderMsgString;
    protected int position;
    protected String time;
    private PieChartView piechart;
    private TextView tv_weight;
    private TextView tv_number;//提取废物件数、重量
    private TextView tv_keshi;//显示科室
    private TextView tv_time;//显示日期
    private AlertDialog alertDialog;//弹出的日期框
    private EditText et_start_yean, et_start_month, et_start_day;
    private EditText et_end_yean, et_end_month, et_end_day;
    /**
     * Office options from communal/getOfficeList. Once filled, the office row opens the picker
     * from this cache instead of requesting again.
     */
    private ArrayList<CityBean> keShiBeans = new ArrayList<>();
    /**
     * Sent as officeId. It is empty until an office is picked, and "-1" when the picker returns no
     * bean.
     */
    private String keShiID = "";
    private SimpleDateFormat formater;
    /**
     * The range as "yyyy-MM-dd" strings built by getDay. They are sent as endDate/startDate, and
     * setTimes splits them back into the dialog fields.
     */
    private String stopDays;
    private String startDays;
    /**
     * Months here are zero-based, as Calendar gives them; getDay adds 1 when formatting.
     */
    private int mStartYear, mStartMonth, mStartDay; //起始时间
    private int mStopYear, mStopMonth, mStopDay; //截至时间
    private Button btn_two_day, btn_seven_day, btn_one_month, btn_three_month;
    private Button btnOk;
    private View view;
    /**
     * Message code for a successful office-list reply.
     */
    private int GET_KESHI_SUCCESS = 2586;
    /**
     * Used both as the request code for the picker and as the result code onActivityResult expects
     * back.
     */
    private static final int KE_SHI_CODE = 0x00000100;

    /**
     * Quick-range button to highlight: -1 none, 0 two days, 1 seven days, 2 one month, 3 three
     * months. It keeps its value across dialog openings, so setBtn can restore the highlight.
     */
    private int monthType = -1;//日期查询类型

    /**
     * Prepares the base address and the progress dialog. Any exception only shows a toast, and
     * later calls then rely on fields that may still be null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            url = new Common().getRequstUrl();
            progress = CustomProgressDialog.createDialog(getActivity());
            formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "您的请求有误，请重试！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog and posts the office id and current range. The reply is handed to
     * handler as a Message rather than handled here, so all view updates happen inside
     * handleMessage.
     */
    protected void sendHttpGetData() {
        progress.startProgressDialog("");
        Map<String, Object> params = new HashMap<>();
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        JSONObject object = new JSONObject();
        try {
            // On the first load keShiID is still empty, so the query goes out with an empty
            // officeId.
            object.put("officeId", keShiID);
            object.put("startDate", startDays);
            object.put("endDate", stopDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("token", token);
        // Both the token and the JSON body pass through SendUtil.send before being posted, and
        // replies pass through SendUtil.receive in handler.
        params.put("data", SendUtil.send(object.toString()));
        OkHttp3Utils.doSynPost(url + "statistics/getChartTypeCount", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                // The handler's error branch shows a fixed toast and ignores this obj.
                message.obj = Common.REQUST_ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    // The body is read once here and carried as a String, because the handler runs
                    // later.
                    String str = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = str;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    // Closes the unsuccessful response before reporting the error.
                    response.close();
                    handler.sendMessage(message);
                }
            }

        });
    }

    /**
     * Routes the three message codes. Each branch stops the progress dialog it belongs to. The
     * outer catch swallows anything thrown, including a failed decode.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Shows a fixed toast, whichever request failed.
                if (msg.what == SEND_HTTP_ERROR) {
                    Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }
                // Office-list reply. It is decoded with SendUtil.receive, and only status 0
                // rebuilds keShiBeans and opens the picker.
                if (msg.what == GET_KESHI_SUCCESS) {
                    progress.stopProgressDialog();
                    String ansyResult = SendUtil.receive(msg.obj.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(ansyResult);
                        if (jsonObject.getInt("status") == 0) {
                            String dataString = jsonObject.getString("data");
                            JSONArray array = new JSONArray(dataString);
                            // Clearing first keeps a repeated fetch from doubling the options.
                            keShiBeans.clear();
                            for (int i = 0; i < array.length(); i++) {
                                CityBean bean = new CityBean();
                                bean.setCityName(array.getJSONObject(i).getString("name"));
                                bean.setSelector(false);
                                bean.setNameSort("");
                                // The picker returns the office id in persionID and its name in
                                // cityName, which onActivityResult reads back.
                                bean.setPersionID(array.getJSONObject(i).getString("id"));
                                keShiBeans.add(bean);
                            }
                            // Calls this class's no-argument startActivity, which opens the
                            // picker, not Fragment.startActivity(Intent).
                            startActivity();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // When the server's message equals this exact text, the login screen
                            // is opened after the toast.
                            if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                                Intent intent = new Intent(getActivity(), LonginActivity.class);
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        // Any decode or parse failure of the office list ends in this toast.
                        Toast.makeText(getActivity(), "保存失败！", Toast.LENGTH_SHORT).show();
                    }

                }
                // Statistics reply. The expected shape is
                // {"status":0,"data":"{\"total\":{\"num\":..,\"weight\":..},\"officeName\":..,\"dataList\":[..]}"},
                // where data is itself a JSON string.
                if (msg.what == SEND_HTTP_SUCCESS) {
                    String msgResult = SendUtil.receive(msg.obj.toString());
                    // The progress dialog is stopped before parsing, so a parse failure below
                    // leaves no dialog showing.
                    progress.stopProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(msgResult);
                        if (jsonObject.getInt("status") == 0) {
                            String dataString = jsonObject.getString("data");
                            JSONObject obj = new JSONObject(dataString);
                            int number = obj.getJSONObject("total").getInt("num");//件数
                            double totalWeight = obj.getJSONObject("total").getDouble("weight");//重量
                            tv_number.setText(number + "");
                            tv_weight.setText(totalWeight + "");
                            // The same data string is parsed a second time to read officeName and
                            // dataList.
                            JSONObject jsonObject1 = new JSONObject(dataString);
                            String officeName = jsonObject1.getString("officeName");
                            tv_keshi.setText(officeName);
                            JSONArray dataList = jsonObject1.getJSONArray("dataList");
                            // Resetting list and weight keeps one query's rows and sum from adding
                            // to the next.
                            list.clear();
                            weight = 0;
                            for (int j = 0; j < dataList.length(); j++) {
                                Map<String, Object> map = new HashMap<>();
                                JSONObject jsonObjectList = dataList.getJSONObject(j);
                                map.put("typeName", jsonObjectList.getString("typeName"));
                                map.put("num", jsonObjectList.getString("num"));
                                map.put("weight", jsonObjectList.getString("weight"));
                                map.put("msInfoId", jsonObjectList.getString("msInfoId"));
                                map.put("type", jsonObjectList.getString("type"));
                                map.put("updateDate", jsonObjectList.getString("updateDate"));
                                try {
                                    // The chart total is summed from the row weights, not taken
                                    // from total.weight. Rows "2.5" and "7.5" give weight 10. A
                                    // row whose weight does not parse is left out of the sum but
                                    // is still added to the list.
                                    double weightValue = Double.parseDouble(map.get("weight") + "");
                                    weight = weight + weightValue;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                list.add(map);
                            }
                            // The adapter is refreshed first, then the chart is rebuilt from the
                            // same list and the new weight.
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                            initPiechart();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                                Intent intent = new Intent(getActivity(), LonginActivity.class);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; the totals text may already have been
                        // updated above.
                        e.printStackTrace();

                    }

                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };


    /**
     * Intent for the office picker, rebuilt by startActivity on every open.
     */
    private Intent mIntent;

    /**
     * On the first call it inflates the layout, wires the listeners, sets the default range and
     * runs the first query. On later calls it detaches the cached view from its old parent and
     * returns it unchanged, with no refetch.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            } else {
                view = inflater.inflate(R.layout.tu_biao_fragment, null);
                listView = (ListView) view.findViewById(R.id.listView);
                tv_weight = (TextView) view.findViewById(R.id.tv_weight);
                tv_number = (TextView) view.findViewById(R.id.tv_number);
                tv_keshi = (TextView) view.findViewById(R.id.tv_keshi);
                // Shows the office name stored in settings, or "无" if none, until a reply brings
                // officeName.
                String officeName = MyApplication.mSettings.getString("officeName", "无");
                tv_keshi.setText(officeName);
                piechart = (PieChartView) view.findViewById(R.id.piechart);
                RelativeLayout reData = (RelativeLayout) view.findViewById(R.id.re_date);
                tv_time = (TextView) view.findViewById(R.id.tv_time);

                RelativeLayout reOne = (RelativeLayout) view.findViewById(R.id.re_1);

                // Uses the cached office list when present; otherwise fetches it, and the
                // GET_KESHI_SUCCESS branch opens the picker.
                reOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (keShiBeans.size() > 0) {
                            startActivity();
                        } else {
                            getKeShiByHttp();
                        }
                    }
                });
                // The default range runs from day 1 of the current month to today. If today is the
                // 15th of month index 2 in year Y, the range is Y-03-01 to Y-03-15.
                final Calendar c = Calendar.getInstance();
                mStopDay = c.get(Calendar.DATE);
                mStopMonth = c.get(Calendar.MONTH);
                mStopYear = c.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);

                mStartDay = 1;
                mStartMonth = c.get(Calendar.MONTH);
                mStartYear = c.get(Calendar.YEAR);


                startDays = getDay(mStartYear, mStartMonth, mStartDay);

                tv_time.setText(startDays + "  至  " + stopDays);
                reData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCustomAlertDialog();
                    }
                });
                adapter = new TuBiaoAdapter(getActivity(), list);
                listView.setAdapter(adapter);
                // First query, with the default range and an empty keShiID.
                sendHttpGetData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Builds a new dialog on each call and stores it in alertDialog, so the OK listener dismisses
     * the one most recently shown.
     */
    public void showCustomAlertDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tu_biao_dialog, null);
        alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        alertDialog.show();
        setView(view);
    }

    /**
     * Binds the dialog's views into fields, overwriting those of any earlier dialog. It then
     * restores the highlight, fills the six fields and wires the buttons.
     */
    private void setView(View view) {
        btn_two_day = (Button) view.findViewById(R.id.btn_two_day);
        btn_seven_day = (Button) view.findViewById(R.id.btn_seven_day);
        btn_one_month = (Button) view.findViewById(R.id.btn_one_month);
        btn_three_month = (Button) view.findViewById(R.id.btn_three_month);
        setBtn(monthType);
        et_start_yean = (EditText) view.findViewById(R.id.et_start_yean);
        et_start_month = (EditText) view.findViewById(R.id.et_start_month);
        et_start_day = (EditText) view.findViewById(R.id.et_start_day);

        et_end_yean = (EditText) view.findViewById(R.id.et_end_yean);
        et_end_month = (EditText) view.findViewById(R.id.et_end_month);
        et_end_day = (EditText) view.findViewById(R.id.et_end_day);

        ImageView iv_yean_line = (ImageView) view.findViewById(R.id.iv_yean_line);
        ImageView iv_month_line = (ImageView) view.findViewById(R.id.iv_month_line);
        ImageView iv_day_line = (ImageView) view.findViewById(R.id.iv_day_line);
        ImageView iv_end_yean_line = (ImageView) view.findViewById(R.id.iv_end_yean_line);
        ImageView iv_end_month_line = (ImageView) view.findViewById(R.id.iv_end_month_line);
        ImageView iv_end_day_line = (ImageView) view.findViewById(R.id.iv_end_day_line);
        // The two arrays are index-aligned: editTexts[i] belongs with imageViews[i] for focus
        // colouring.
        final EditText[] editTexts = {et_start_yean, et_start_month, et_start_day,
                et_end_yean, et_end_month, et_end_day};
        final ImageView[] imageViews = {iv_yean_line, iv_month_line, iv_day_line,
                iv_end_yean_line, iv_end_month_line, iv_end_day_line};
        // Runs before setFoces adds text watchers, so prefilling does not trigger chekEdit.
        setTimes(startDays, stopDays);
        btnOk = (Button) view.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                // Reads the six fields back, turning months to zero-based for getDay.
                // Integer.parseInt throws on text that is not an integer.
                alertDialog.dismiss();
                mStopDay = Integer.parseInt(et_end_day.getText().toString());
                mStopMonth = Integer.parseInt(et_end_month.getText().toString()) - 1;
                mStopYear = Integer.parseInt(et_end_yean.getText().toString());
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                mStartDay = Integer.parseInt(et_start_day.getText().toString());
                mStartMonth = Integer.parseInt(et_start_month.getText().toString()) - 1;
                mStartYear = Integer.parseInt(et_start_yean.getText().toString());
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                tv_time.setText(startDays + "  至  " + stopDays);
                // The watchers are attached by now, so each setText here runs chekEdit again.
                setTimes(startDays, stopDays);
                // The OK button is the only place in the dialog that starts a new query; the
                // quick-range buttons only change the fields.
                sendHttpGetData();
            }
        });

        setFoces(editTexts, imageViews);
        // The button starts enabled; the first edit to any field hands control to chekEdit.
        setSubmitIsClickable(true);
        // Sets the range from three months back to today. setTimes fires chekEdit for each field,
        // and the check after the last field decides the OK button's state.
        btn_three_month.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                monthType = 3;
                setBtn(monthType);
                setSubmitIsClickable(true);
                final Calendar c = Calendar.getInstance();
                mStopDay = c.get(Calendar.DATE);
                mStopMonth = c.get(Calendar.MONTH);
                mStopYear = c.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);

                // Calendar.add clamps the day of month. From day 31 of month index 4, three months
                // back gives month index 1 with day 28, or 29 in a leap year.
                c.add(Calendar.MONTH, -3);
                mStartDay = c.get(Calendar.DATE);
                mStartMonth = c.get(Calendar.MONTH);
                mStartYear = c.get(Calendar.YEAR);

                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                tv_time.setText(startDays + "  至  " + stopDays);
                setTimes(startDays, stopDays);

            }
        });
        btn_one_month.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                monthType = 2;
                setBtn(monthType);
                setSubmitIsClickable(true);
                final Calendar c = Calendar.getInstance();
                mStopDay = c.get(Calendar.DATE);
                mStopMonth = c.get(Calendar.MONTH);
                mStopYear = c.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                // One month back with the same clamping: from day 31 of month index 2 it lands on
                // the last day of month index 1.
                c.add(Calendar.MONTH, -1);
                mStartDay = c.get(Calendar.DATE);
                mStartMonth = c.get(Calendar.MONTH);
                mStartYear = c.get(Calendar.YEAR);

                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                tv_time.setText(startDays + "  至  " + stopDays);
                setTimes(startDays, stopDays);
            }
        });
        btn_seven_day.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                monthType = 1;
                setBtn(monthType);
                setSubmitIsClickable(true);
                final Calendar c = Calendar.getInstance();
                mStopDay = c.get(Calendar.DATE);
                mStopMonth = c.get(Calendar.MONTH);
                mStopYear = c.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                // Subtracting days rolls across month ends: day 3 of month index 4 minus 7 days
                // gives day 26 of month index 3.
                c.add(Calendar.DATE, -7);
                mStartDay = c.get(Calendar.DATE);
                mStartMonth = c.get(Calendar.MONTH);
                mStartYear = c.get(Calendar.YEAR);
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                tv_time.setText(startDays + "  至  " + stopDays);
                setTimes(startDays, stopDays);
            }
        });
        btn_two_day.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                monthType = 0;
                setBtn(monthType);
                setSubmitIsClickable(true);
                final Calendar c = Calendar.getInstance();
                mStopDay = c.get(Calendar.DATE);
                mStopMonth = c.get(Calendar.MONTH);
                mStopYear = c.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                // Two days back, so the range covers three calendar days, both ends included.
                c.add(Calendar.DATE, -2);
                mStartDay = c.get(Calendar.DATE);
                mStartMonth = c.get(Calendar.MONTH);
                mStartYear = c.get(Calendar.YEAR);
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                tv_time.setText(startDays + "  至  " + stopDays);
                setTimes(startDays, stopDays);
            }
        });

    }

    /**
     * Requests the office list with only the token. Success goes to GET_KESHI_SUCCESS, and failure
     * shares SEND_HTTP_ERROR with the statistics query.
     */
    private void getKeShiByHttp() {

        progress.startProgressDialog();
        String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        OkHttp3Utils.doSynPost(url + "communal/getOfficeList", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String str = response.body().string();
                    Message message = new Message();
                    message.what = GET_KESHI_SUCCESS;
                    message.obj = str;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    response.close();
                    handler.sendMessage(message);
                }
            }

        });
    }

    /**
     * Wraps keShiBeans in an ArrayBeanUtil so they travel as one Serializable extra under "bean".
     * It also passes the source tag "keshi", a title and isShowAll=true.
     */
    private void startActivity() {
        mIntent = new Intent(getActivity(), SelectorPeosensActivity.class);
        Bundle mBundle = new Bundle();
        ArrayBeanUtil beanUtil = new ArrayBeanUtil();
        beanUtil.setBeans(keShiBeans);
        mIntent.putExtra("souce", "keshi");
        mIntent.putExtra("title", "选择科室");
        mIntent.putExtra("isShowAll", true);
        mBundle.putSerializable("bean", beanUtil);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, KE_SHI_CODE);
    }

    /**
     * Acts only when both codes equal KE_SHI_CODE. The non-short-circuit & evaluates both
     * comparisons but gives the same result as &&.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == KE_SHI_CODE & resultCode == KE_SHI_CODE) {
            Serializable serializable = data.getSerializableExtra("cityBean");
            // A missing bean means every office: the label shows "全部" and officeId "-1" is sent.
            if (serializable == null) {
                tv_keshi.setText("全部");
                keShiID = "-1";
                sendHttpGetData();
                return;
            }
            CityBean cityBean = (CityBean) serializable;
            keShiID = cityBean.getPersionID();
            tv_keshi.setText(cityBean.getCityName());
            sendHttpGetData();
        }
    }

    /**
     * Greys all four quick-range buttons, then highlights the one matching btnNum. With -1 or any
     * other value all stay grey.
     */
    private void setBtn(int btnNum) {
        btn_one_month.setTextColor(Color.parseColor("#909090"));
        btn_one_month.setBackgroundResource(R.drawable.e3_content);
        btn_two_day.setTextColor(Color.parseColor("#909090"));
        btn_two_day.setBackgroundResource(R.drawable.e3_content);
        btn_seven_day.setTextColor(Color.parseColor("#909090"));
        btn_seven_day.setBackgroundResource(R.drawable.e3_content);
        btn_three_month.setTextColor(Color.parseColor("#909090"));
        btn_three_month.setBackgroundResource(R.drawable.e3_content);
        if (btnNum == 2) {
            btn_one_month.setTextColor(Color.WHITE);
            btn_one_month.setBackgroundResource(R.drawable.blue_76adff_shape);
        } else if (btnNum == 0) {
            btn_two_day.setTextColor(Color.WHITE);
            btn_two_day.setBackgroundResource(R.drawable.blue_76adff_shape);
        } else if (btnNum == 1) {
            btn_seven_day.setTextColor(Color.WHITE);
            btn_seven_day.setBackgroundResource(R.drawable.blue_76adff_shape);
        } else if (btnNum == 3) {
            btn_three_month.setTextColor(Color.WHITE);
            btn_three_month.setBackgroundResource(R.drawable.blue_76adff_shape);
        }
    }

    /**
     * Sets the OK button's clickability together with its text colour and background, so its look
     * always matches its state.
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
     * Each field gets a watcher that runs chekEdit after every edit, so the OK button follows the
     * six fields. Each field also gets a focus listener that colours the field and its underline.
     */
    private void setFoces(final EditText[] editTexts, final ImageView[] imageViews) {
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
                    chekEdit();
                }
            });
            final int finalI = i;
            editTexts[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // On focus loss the inner loop only ever changes editTexts[finalI], so the
                    // field losing focus and its line turn grey.
                    if (!b) {
                        for (int n = 0; n < editTexts.length; n++) {
                            if (finalI != n) {
                                editTexts[finalI].setTextColor(Color.parseColor("#666666"));
                                imageViews[finalI].setBackgroundColor(Color.parseColor("#bebebe"));
                            }
                        }
                    } else {
                        // The focused field and its underline both turn blue.
                        editTexts[finalI].setTextColor(Color.parseColor("#76adff"));
                        imageViews[finalI].setBackgroundColor(Color.parseColor("#76adff"));
                    }
                }
            });
        }
    }


    /**
     * Enables the confirm button only when all six fields are filled, with widths 4, 2 and 2 for
     * year, month and day. Months must be 1 to 12 and days 1 to 31. A February day may be at most
     * 28, or 29 in a leap year, on either end. For months 2, 4, 6, 9 and 11 the day may be at most
     * 30 on either end, and the start may not be later than the end. The end year may not be after
     * the current year or more than 10 years after the start year. The first failing rule disables
     * the button and returns.
     */
    private void chekEdit() {

        // Null or blank text in any of the six fields disables OK before anything is parsed.
        if (et_start_yean.getText() == null || et_start_month.getText() == null || et_start_day.getText() == null
                || et_end_yean.getText() == null || et_end_month.getText() == null || et_end_day.getText() == null
                || ObjectUtil.isBlank(et_start_yean.getText().toString()) || ObjectUtil.isBlank(et_start_month.getText().toString())
                || ObjectUtil.isBlank(et_start_day.getText().toString())
                || ObjectUtil.isBlank(et_end_yean.getText().toString()) || ObjectUtil.isBlank(et_end_month.getText().toString())
                || ObjectUtil.isBlank(et_end_day.getText().toString())
                ) {
            setSubmitIsClickable(false);
            return;
        }
        if (et_start_yean.getText().toString().length() != 4
                || et_end_yean.getText().toString().length() != 4
                || et_start_day.getText().toString().length() != 2
                || et_end_day.getText().toString().length() != 2
                || et_start_month.getText().toString().length() != 2
                || et_end_month.getText().toString().length() != 2) {
            setSubmitIsClickable(false);
            return;
        }
        // Always true here, since the guard above has already returned on any other width.
        if (et_start_yean.getText().toString().length() == 4
                && et_end_yean.getText().toString().length() == 4
                && et_start_day.getText().toString().length() == 2
                && et_end_day.getText().toString().length() == 2
                && et_start_month.getText().toString().length() == 2
                && et_end_month.getText().toString().length() == 2) {
            // Parsing happens only after the width checks; text that is not an integer still
            // throws NumberFormatException from here.
            int startYear = Integer.parseInt(et_start_yean.getText().toString());
            int endYear = Integer.parseInt(et_end_yean.getText().toString());
            int startDay = Integer.parseInt(et_start_day.getText().toString());
            int endDay = Integer.parseInt(et_end_day.getText().toString());
            int startMonth = Integer.parseInt(et_start_month.getText().toString());
            int endMonth = Integer.parseInt(et_end_month.getText().toString());
            // The year test uses the device's current year. Zero in a month or day field, such as
            // "00", fails here.
            if (endYear > Calendar.getInstance().get(Calendar.YEAR) || (endYear - startYear) > 10 || startMonth == 0 || startMonth > 12 ||
                    endMonth == 0 || endMonth > 12 || startDay > 31 || startDay == 0 || endDay > 31 || endDay == 0) {
                setSubmitIsClickable(false);
                return;
            }
            // February on the start side is capped at 28, or 29 when ObjectUtil.isLeapYear says
            // so.
            if (startMonth == 2 && startDay > (ObjectUtil.isLeapYear(startYear) ? 29 : 28)) {
                setSubmitIsClickable(false);
                return;
            }
            if (endMonth == 2 && endDay > (ObjectUtil.isLeapYear(endYear) ? 29 : 28)) {
                setSubmitIsClickable(false);
                return;
            }
            // February also appears in this list, but the stricter check above has already handled
            // it.
            if (endMonth == 2 || endMonth == 4 || endMonth == 6 || endMonth == 9 || endMonth == 11) {
                if (endDay > 30) {
                    setSubmitIsClickable(false);
                    return;
                }
            }
            // Packs each date as year*10000 + month*100 + day so one integer comparison orders
            // them. Month 12 day 31 packs to 1231, month 1 day 5 to 105, and month*100 + day never
            // reaches 10000, so the year always dominates.
            if (((startMonth == 4 || startMonth == 6 || startMonth == 9 || startMonth == 11) && startDay > 30)
                    || startYear * 10000 + startMonth * 100 + startDay > endYear * 10000 + endMonth * 100 + endDay) {
                setSubmitIsClickable(false);
                return;
            }
            setSubmitIsClickable(true);
        }
    }

    /**
     * Splits the "-" separated strings from getDay into three parts each, which must exist.
     * getDay's zero padding gives month and day the two-digit width chekEdit requires.
     */
    private void setTimes(String start, String stop) {
        String[] startString = start.split("-");
        et_start_yean.setText(startString[0]);
        et_start_month.setText(startString[1]);
        et_start_day.setText(startString[2]);
        String[] stopString = stop.split("-");
        et_end_yean.setText(stopString[0]);
        et_end_month.setText(stopString[1]);
        et_end_day.setText(stopString[2]);
    }

    /**
     * Adds 1 to the zero-based month and pads month and day to two digits. Year Y, month 0, day 5
     * gives "Y-01-05"; month 10, day 12 gives "Y-11-12".
     */
    private String getDay(int yeans, int month, int day) {
        StringBuffer format = new StringBuffer();
        month = month + 1;

        if (month < 10) {
            if (day < 10) {
                format.append(yeans).append("-").append("0").append(month).append("-").append("0").append(day);
            } else {
                format.append(yeans).append("-").append("0").append(month).append("-").append(day);
            }
        } else {
            if (day < 10) {
                format.append(yeans).append("-").append(month).append("-").append("0").append(day);
            } else {
                format.append(yeans).append("-").append(month).append("-").append(day);
            }
        }
        return format.toString();
    }

    /**
     * Builds one slice per row whose type is "1" to "6", each with a fixed colour; rows of other
     * types get no slice. With a total weight of 0 every slice has value 1, so the slices are
     * equal. Otherwise each slice uses the row's weight. The centre shows the first slice's label
     * and share, and touching a slice shows that slice's.
     */
    private void initPiechart() {
        // 自动计算视口
        piechart.setViewportCalculationEnabled(true);
        // 禁止旋转图表
        piechart.setChartRotationEnabled(false);
        // init data
        PieChartData pd = new PieChartData();
        pd.setHasLabelsOutside(false); // 数据显示在外围还是内部
        pd.setHasCenterCircle(true); // 中部是否有圆
        pd.setCenterCircleColor(getResources().getColor(R.color.white_color)); // 圆的颜色
        pd.setCenterCircleScale(0.7f);// 圆的大小..
        pd.setCenterText1Typeface(Typeface.create("typeface", Typeface.NORMAL)); // 中部文本的字体
        pd.setCenterText1Color(getResources().getColor(R.color.colorPrimary)); // 中部文本的颜色
        pd.setCenterText1FontSize(16); // 中部文本的大小
        pd.setCenterText2Color(getResources().getColor(R.color.red_color)); // 中部文本是2的颜色
        pd.setCenterText2FontSize(16); // 中部文本是2的大小
        // 数据的Lable的字体颜色
        pd.setValueLabelsTextColor(Color.BLACK);
        // 数据的Lable
        pd.setHasLabels(false); // 是否显示字体
        // Replaces the black set a few lines above; labels stay hidden anyway, because
        // setHasLabels(false) is set.
        pd.setValueLabelsTextColor(getResources().getColor(R.color.white_color)); // 图表上字体颜色
        List<SliceValue> values = new ArrayList<SliceValue>();// 对饼图的数据源
        for (int i = 0; i < list.size(); i++) {
            // The map holds type as a String, so cases match on text. A row with type 7 still
            // counts in weight, so shares of the shown slices sum below 100%: type 1 weight 3 plus
            // type 7 weight 1 shows 75%.
            switch (list.get(i).get("type") + "") {
                case "1":
                    if (weight == 0) {
                        SliceValue sliceValue = new SliceValue(1, getResources().getColor(R.color.blue_1e_b7_color));
                        sliceValue.setLabel(list.get(i).get("typeName") + "");
                        values.add(sliceValue);
                    } else {
                        // parseSliceWeight yields 0 for a weight that will not parse, matching its
                        // omission from the weight sum.
                        SliceValue sliceValue = new SliceValue(parseSliceWeight(list.get(i).get("weight")), getResources().getColor(R.color.blue_1e_b7_color));
                        sliceValue.setLabel(list.get(i).get("typeName") + "");
                        values.add(sliceValue);
                    }
                    break;
                case "2":
                    if (weight == 0) {
                        SliceValue sliceValue = new SliceValue(1, getResources().getColor(R.color.blue_1e_color));
                        sliceValue.setLabel(list.get(i).get("typeName") + "");
                        values.add(sliceValue);
                    } else {
                        SliceValue sliceValue = new SliceValue(parseSliceWeight(list.get(i).get("weight")), getResources().getColor(R.color.blue_1e_color));
                        sliceValue.setLabel(list.get(i).get("typeName") + "");
                        values.add(sliceValue);
                    }
                    break;
                case "3":
                    if (weight == 0) {
                        SliceValue sliceValue = new SliceValue(1, getResources().getColor(R.color.blue_1e_ff_color));
                        sliceValue.setLabel(list.get(i).get("typeName") + "");
                        values.add(sliceValue);
                    } else {
                        SliceValue sliceValue = new SliceValue(parseSliceWeight(list.get(i).get("weight")), getResources().getColor(R.color.blue_1e_ff_color));
                        sliceValue.setLabel(list.get(i).get("typeName") + "");
                        values.add(sliceValue);
                    }
                    break;
                case "4":
                    if (weight == 0) {
                        SliceValue sliceValue = new SliceValue(1, getResources().getColor(R.color.blue_1e_65_color));
                        sliceValue.setLabel(list.get(i).get("typeName") + "");
                        values.add(sliceValue);
                    } else {
                        SliceValue sliceValue = new SliceValue(parseSliceWeight(list.get(i).get("weight")), getResources().getColor(R.color.blue_1e_65_color));
                        sliceValue.setLabel(list.get(i).get("typeName") + "");
                        values.add(sliceValue);
                    }
                    break;

                case "5":
                    if (weight == 0) {
                        SliceValue sliceValue = new SliceValue(1, getResources().getColor(R.color.blue_1e_f3_color));
                        sliceValue.setLabel(list.get(i).get("typeName") + "");
                        values.add(sliceValue);
                    } else {
                        SliceValue sliceValue = new SliceValue(parseSliceWeight(list.get(i).get("weight")), getResources().getColor(R.color.blue_1e_f3_color));
                        sliceValue.setLabel(list.get(i).get("typeName") + "");
                        values.add(sliceValue);
                    }
                    break;

                case "6":
                    if (weight == 0) {
                        SliceValue sliceValue = new SliceValue(1, getResources().getColor(R.color.blue_color_2));
                        sliceValue.setLabel(list.get(i).get("typeName") + "");
                        values.add(sliceValue);
                    } else {
                        SliceValue sliceValue = new SliceValue(parseSliceWeight(list.get(i).get("weight")), getResources().getColor(R.color.blue_color_2));
                        sliceValue.setLabel(list.get(i).get("typeName") + "");
                        values.add(sliceValue);
                    }
                    break;
            }
        }
        pd.setValues(values);//保存设置值..
        piechart.setPieChartData(pd);
        // An empty values list leaves both centre texts unset.
        if (values.size() > 0) {
            SliceValue sliceValue = values.get(0);
            // Only a negative first value, from a negative weight, takes this branch.
            if (sliceValue.getValue() < 0) {
                pd.setCenterText1("0 没有名字");
                pd.setCenterText2(((int) (sliceValue.getValue())) + "项");
            } else {
                String percent = "";

                // Shows the first slice's share in the centre. With zero total weight it is an even
                // share, so 4 slices give 25%. Otherwise it is the slice weight over the total, so 2.5
                // out of 10 gives 25%.
                if (weight == 0) {
                    // values is non-empty inside this block, so size is at least 1 and the
                    // division is defined.
                    int size = values.size();
                    percent = (ObjectUtil.formet2((float) ((1.0 / size) * 100.0))) + "%";
                } else {
                    percent = (ObjectUtil.formet2((float) (sliceValue.getValue() / weight * 100.0))) + "%";
                }
                pd.setCenterText1(String.valueOf(sliceValue.getLabel())); // 选择某一数据时
                pd.setCenterText2(percent); // 百分比
            }

        }
        piechart.startDataAnimation();// 开始动画显示
        // Each initPiechart call installs a new listener that captures its own values list. weight
        // is read as the field stands at touch time.
        piechart.setOnValueTouchListener(new PieChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int arcIndex, SliceValue value) {
                String percent = "";
                if (weight == 0) {
                    int size = values.size();
                    percent = (ObjectUtil.formet2((float) ((1.0 / size) * 100.0))) + "%";
                } else {
                    percent = (ObjectUtil.formet2((float) (value.getValue() / weight * 100.0))) + "%";
                }
                // arcIndex indexes the same values list the chart was built from, so the label
                // matches the touched slice.
                pd.setCenterText1(String.valueOf(values.get(arcIndex).getLabel())); // 选择某一数据时
                pd.setCenterText2(percent); // 百分比
                piechart.startDataAnimation();
            }

            @Override
            public void onValueDeselected() {
            }
        });
    }

    /**
     * Sum of the row weights from the last successful reply, reset before each sum. At 0 the chart
     * switches to equal slices and equal shares.
     */
    private double weight;

    /**
     * Converts a map value through its string form: "2.5" gives 2.5f. An unparsable value,
     * including a null that becomes "null", gives 0.
     */
    private float parseSliceWeight(Object value) {
        try {
            return Float.parseFloat(value + "");
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
