/*
 * Shows repair statistics as a column chart plus counters for today and the current month, with a
 * switch between weekly and monthly views. Each load posts the stored token to a week or month
 * endpoint, and the network callback forwards the raw body or an error text to a Handler as a
 * Message. The handler stops the progress dialog, decodes and parses the JSON, and passes the
 * chart part to setData, which builds BaoXiuTimeBean rows for ChartUtil. The day and month
 * counters are filled only on weekly responses. Button clicks restyle the two buttons and start a
 * new load.
 */
package alrino.org.earhospital.activity.Main.catch9.baoXiu;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.ChartUtil;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.view.ColumnChartView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so both period buttons are handled in onClick.
 */
public class BXTimeFragment extends Fragment implements View.OnClickListener {


    private Button btn_weak, btn_year;
    private TextView tv_day_number, tv_day_wancheng, tv_day_wanchenglv, tv_month_wanchenglv, tv_month_wancheng, tv_month_number;
    private ColumnChartView chart;
    private int totalPage;
    /**
     * Picks the failure toast in the handler: 2 and 3 select fixed refresh and load-more texts,
     * and any other value shows the message's own text.
     */
    private int index = -1;
    private int pageIndex = 1;
    /**
     * Shared by initData, which starts the dialog, and the handler, which stops it on both success
     * and error.
     */
    private CustomProgressDialog progress;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because onCreateView calls initData, which needs the dialog to already exist.
        progress = CustomProgressDialog.createDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xunjian_time_fragment, container, false);
        initView(view);
        // The weekly data loads right away, so the chart and counters fill before any button is
        // pressed.
        initData(1);
        return view;
    }


    private void initView(View view) {
        btn_weak = (Button) view.findViewById(R.id.btn_weak);
        btn_weak.setOnClickListener(this);
        btn_year = (Button) view.findViewById(R.id.btn_year);
        btn_year.setOnClickListener(this);
        chart = (ColumnChartView) view.findViewById(R.id.chart);
        chart.setZoomEnabled(true);

        tv_day_number = (TextView) view.findViewById(R.id.tv_day_number);
        ((TextView) view.findViewById(R.id.tv_day_number_1)).setText("当日报修量：");
        ((TextView) view.findViewById(R.id.tv_day_wancheng_1)).setText("当日维修量：");
        ((TextView) view.findViewById(R.id.tv_month_number_1)).setText("当月报修量：");
        ((TextView) view.findViewById(R.id.tv_month_wancheng_1)).setText("当月维修量：");
        tv_day_wancheng = (TextView) view.findViewById(R.id.tv_day_wancheng);
        tv_day_wanchenglv = (TextView) view.findViewById(R.id.tv_day_wanchenglv);
        tv_month_number = (TextView) view.findViewById(R.id.tv_month_number);
        tv_month_wancheng = (TextView) view.findViewById(R.id.tv_month_wancheng);
        tv_month_wanchenglv = (TextView) view.findViewById(R.id.tv_month_wanchenglv);
    }


    // type 1 requests the weekly data, any other value the monthly data
    private void initData(final int type) {
        progress.startProgressDialog();
        String url = new Common().getRequstUrl();
        Map<String, String> paramMap = new HashMap<>();
        if (type == 1)
            url = url + "repair/getWeekData";
        else
            url = url + "repair/getMonthData";
        // The only parameter is the saved token, with a fallback text when none is stored, encoded
        // by SendUtil.send.
        paramMap.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        // The callbacks only build Messages, and all view updates happen in the handler.
        OkHttp3Utils.doSynPost(url, paramMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg1 = new Message();
                msg1.what = SEND_HTTP_ERROR;
                msg1.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    Message msg1 = new Message();
                    msg1.what = SEND_HTTP_SUCCESS;
                    msg1.obj = body;
                    // arg1 carries the request type so the handler knows which response shape to
                    // parse.
                    msg1.arg1 = type;
                    handler.sendMessage(msg1);
                } else {
                    Message msg1 = new Message();
                    msg1.what = SEND_HTTP_ERROR;
                    msg1.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    // Only this path closes the body, while the success path reads it in full with
                    // string().
                    response.body().close();
                    handler.sendMessage(msg1);
                }
            }
        });
    }

    private void setData(JSONObject jsonObject) {
        try {
            JSONArray dataArray = jsonObject.getJSONArray("data");
            // The result is not kept, but getJSONArray throws if "times" is missing, so the catch
            // below skips the chart update.
            jsonObject.getJSONArray("times");

            List<BaoXiuTimeBean> list = new ArrayList<>();
            // Each entry must have time, completed, total and completeRate. One missing key throws
            // and drops the whole list, so the chart is not redrawn.
            for (int n = 0; n < dataArray.length(); n++) {
                BaoXiuTimeBean baoXiuTimeBean = new BaoXiuTimeBean();
                JSONObject jsonObject1 = dataArray.getJSONObject(n);
                baoXiuTimeBean.setTime(jsonObject1.getString("time"));
                baoXiuTimeBean.setCompleted(jsonObject1.getInt("completed"));
                baoXiuTimeBean.setTotal(jsonObject1.getInt("total"));
                baoXiuTimeBean.setCompleteRate(jsonObject1.getString("completeRate"));
                list.add(baoXiuTimeBean);
            }

            initChart(list);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initChart(List<BaoXiuTimeBean> list) {
        // Chart styling and axis building live in ChartUtil. This method only passes the view and
        // the rows.
        ChartUtil.setBaoXiuChartViewData(chart, list);
    }


    /**
     * A Handler built with no Looper binds to the Looper of the thread that constructs the
     * fragment, and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                // The dialog is stopped before the toast so it does not stay up after a failure.
                progress.stopProgressDialog();
                if (index == 2) {
                    Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
                } else if (index == 3) {
                    Toast.makeText(getActivity(), "加载更多失败", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }

            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                // The body is decoded with SendUtil.receive before parsing, matching the
                // SendUtil.send encoding of the request.
                String jsonStr = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getInt("status") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // For type 2 (monthly) the "data" object goes straight to setData, so it
                        // must hold the "data" and "times" arrays itself. For type 1 (weekly)
                        // those sit under "chart", next to "month" and "day" summaries that fill
                        // the six counters.
                        if (msg.arg1 == 2) {
                            setData(data);
                        } else {
                            JSONObject chart = data.getJSONObject("chart");
                            setData(chart);
                            JSONObject month = data.getJSONObject("month");
                            tv_month_number.setText(month.getInt("total") + "");
                            tv_month_wanchenglv.setText(month.getString("completeRate"));
                            tv_month_wancheng.setText(month.getInt("completed") + "");
                            JSONObject day = data.getJSONObject("day");
                            tv_day_number.setText(day.getInt("total") + "");
                            tv_day_wanchenglv.setText(day.getString("completeRate"));
                            tv_day_wancheng.setText(day.getInt("completed") + "");

                        }
                    } else {
                        // For a non-zero status the server's msg is shown. Only an exact match of
                        // the verification-failure text then opens the login screen.
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getActivity(), LonginActivity.class);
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
     * These are compared with msg.what in the handler. The two values must differ or success and
     * error would be confused.
     */
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;

    @Override
    public void onClick(View v) {
        // The chosen button gets the filled drawable with white text and the other gets the
        // outline style. Every click sends a new request, even when that period is already shown.
        switch (v.getId()) {
            case R.id.btn_weak:
                btn_weak.setBackgroundResource(R.drawable.blue_drawable_shape);
                btn_weak.setTextColor(Color.WHITE);
                btn_year.setBackgroundResource(R.drawable.blue_line_shape);
                btn_year.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                initData(1);
                break;
            case R.id.btn_year:
                btn_weak.setBackgroundResource(R.drawable.blue_line_shape);
                btn_weak.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                btn_year.setBackgroundResource(R.drawable.blue_drawable_shape);
                btn_year.setTextColor(Color.WHITE);
                initData(2);
                break;
        }
    }
}
