/*
 * Shows inspection statistics by time as a column chart plus day and month totals. initData starts
 * a progress dialog and posts a token to one of two endpoints: week or current month. The OkHttp
 * callback only packs the raw body or an error text into a Message. The Handler, which belongs to
 * the thread that built the fragment, decodes that body with SendUtil.receive, parses the JSON and
 * updates the views. The week and year buttons swap their styles and call initData again, and the
 * request type travels in msg.arg1 so the handler knows which JSON shape to expect.
 */
package alrino.org.earhospital.activity.Main.catch9.xunjianTongji;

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
import alrino.org.earhospital.activity.Main.catch9.baoXiu.BaoXiuTimeBean;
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
 *
 * 巡检时间
 *
 */
public class XJTimeFragment extends Fragment implements View.OnClickListener {
    private Button btn_weak;
    private Button btn_year;
    private ColumnChartView chart;
    private TextView tv_day_number;
    private TextView tv_day_wancheng;
    private TextView tv_day_wanchenglv;
    private TextView tv_month_number;
    private TextView tv_month_wancheng;
    private TextView tv_month_wanchenglv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView because initData, called from onCreateView,
        // starts this dialog at once.
        progress = CustomProgressDialog.createDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xunjian_time_fragment, container, false);
        initView(view);
        // Loads the week data (type 1) as soon as the view exists; the year button must be pressed
        // to switch.
        initData(1);
        return view;
    }

    private void initView(View view) {
        btn_weak = view.findViewById(R.id.btn_weak);
        btn_weak.setOnClickListener(this);

        btn_year = view.findViewById(R.id.btn_year);
        btn_year.setOnClickListener(this);

        //获取图表
        chart = view.findViewById(R.id.chart);
        chart.setZoomEnabled(true);

        tv_day_number = view.findViewById(R.id.tv_day_number);
        tv_day_wancheng = view.findViewById(R.id.tv_day_wancheng);
        tv_day_wanchenglv = view.findViewById(R.id.tv_day_wanchenglv);

        tv_month_number = view.findViewById(R.id.tv_month_number);
        tv_month_wancheng = view.findViewById(R.id.tv_month_wancheng);
        tv_month_wanchenglv = view.findViewById(R.id.tv_month_wanchenglv);
    }

    /**
     * type 1 selects the week endpoint and any other value the month endpoint; the same value is
     * passed on in msg.arg1 so handleMessage picks the matching parser.
     */
    private void initData(final int type) {
        progress.startProgressDialog();
        String url = new Common().getRequstUrl();
        if (type == 1) {          //按周
            url += "tblTask/getWeekData";
        } else {                // 按当前月份
            url += "tblTask/getMonthData";
        }

        Map<String, String> params = new HashMap<>();
        // The saved token, or the fallback text when none is stored, goes through SendUtil.send
        // before posting, and the reply later goes through SendUtil.receive.
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Runs off the UI thread, so the error text is handed to the handler instead of
                // being shown here.
                Log.d("NetLog", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {//回调的方法执行在子线程。
                    // The whole body is read here, off the UI thread, and only the resulting
                    // String crosses to the handler.
                    String str = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = str;
                    // arg1 carries the requested type, since the two response shapes cannot
                    // otherwise be told apart.
                    msg.arg1 = type;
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
        });

    }


    //请求结果的消息类型
    private final int SEND_HTTP_ERROR = 1;       //请求接口 错误
    private final int SEND_HTTP_SUCCESS = 2;     //请求接口 成功

    private int index = -1;
    private int pageIndex = 1;
    private int totalPage;
    private CustomProgressDialog progress;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == SEND_HTTP_ERROR) {//出错
                progress.stopProgressDialog();
                // The reply can arrive after the fragment is detached; the progress dialog is
                // stopped first, then nothing that needs the activity runs.
                if (getActivity() == null) {
                    return;
                }
                if (index == 2) {
                    Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
                } else if (index == 3) {
                    Toast.makeText(getActivity(), "加载更多失败", Toast.LENGTH_SHORT).show();
                } else {
                    // Shows the text that the callback put in msg.obj.
                    Toast.makeText(getActivity(), "" + msg.obj, Toast.LENGTH_SHORT).show();
                }
            }
            if (msg.what == SEND_HTTP_SUCCESS) {//成功获取
                progress.stopProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                //解密数据
                String receive = SendUtil.receive(msg.obj.toString());
                try {
                    // A JSONException anywhere below, such as a missing key, is caught and
                    // printed, leaving the views as they were.
                    JSONObject json = new JSONObject(receive);
                    int status = json.getInt("status");
                    // status 0 means success; any other value shows the server's msg text instead.
                    if (status == 0) {
                        JSONObject data = json.getJSONObject("data");
                        // For the month request, the data object itself holds the chart arrays,
                        // and there are no day or month totals to fill.
                        if(msg.arg1 == 2){     //全年
                            setData(data);
                            return;
                        }
                        // For the week request, the chart is nested under chart, with month and
                        // day totals beside it; e.g. month {total:40, completed:30,
                        // completeRate:"75%"} shows 40, 30 and the rate text exactly as sent.
                        JSONObject chart = data.getJSONObject("chart");
                        setData(chart);

                        JSONObject month = data.getJSONObject("month");
                        tv_month_number.setText("" + month.getInt("total"));
                        tv_month_wanchenglv.setText(month.getString("completeRate"));
                        tv_month_wancheng.setText("" + month.getInt("completed"));

                        JSONObject day = data.getJSONObject("day");
                        tv_day_number.setText("" + day.getInt("total"));
                        tv_day_wanchenglv.setText(day.getString("completeRate"));
                        tv_day_wancheng.setText("" + day.getInt("completed"));
                    } else {
                        String  emsg = json.getString("msg");
                        Toast.makeText(getActivity(), emsg, Toast.LENGTH_SHORT).show();
                        // This one failure message also opens the login screen after the toast.
                        if ("用户信息验证失败".equals(json.getString("msg"))) {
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
     * 解析后台返回的图表数据
     *
     * @param data
     */
    private void setData(JSONObject data) {
        // Expects data to hold a data array and a times array; getJSONArray throws when either is
        // absent, and the catch then leaves the chart as it was.
        try {
            JSONArray jsonArray = data.getJSONArray("data");
            data.getJSONArray("times");


            List<BaoXiuTimeBean> list = new ArrayList<>();
            // Each element becomes a BaoXiuTimeBean holding time, completed, total and
            // completeRate; one element lacking any of these aborts the whole list.
            for (int i = 0; i < jsonArray.length(); i++) {
                BaoXiuTimeBean bean = new BaoXiuTimeBean();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                bean.setTime(jsonObject.getString("time"));
                bean.setCompleted(jsonObject.getInt("completed"));
                bean.setTotal(jsonObject.getInt("total"));
                bean.setCompleteRate(jsonObject.getString("completeRate"));

                list.add(bean);
            }
            initChart(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置图表的数据
     */
    private void initChart(List<BaoXiuTimeBean> list) {
        ChartUtil.setBaoXiuChartViewData(chart, list);
    }

    @Override
    public void onClick(View v) {
        // Each button restyles both buttons so that only one looks selected, then reloads;
        // pressing the already selected button requests again.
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
