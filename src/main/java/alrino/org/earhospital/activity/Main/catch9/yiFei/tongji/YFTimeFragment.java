/*
 * Shows today's and this month's statistics plus a column chart, all taken from one server
 * request. onCreate builds the progress dialog. onCreateView binds the views and sends the request
 * at once. The OkHttp callback never touches views; it wraps the outcome in a Message for handler.
 * handleMessage stops the dialog, decodes the reply with SendUtil.receive and, on status 0, passes
 * the "data" object to setData. setData fills the text views and hands a list of TimeBean to
 * ChartUtil. Any other status shows the server's message, and one exact message text opens the
 * login screen.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.tongji;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class YFTimeFragment extends Fragment implements View.OnClickListener{
    private ColumnChartView chart;
    private CustomProgressDialog progress;
    private int totalPage;

    private TextView tv_day_number;
    private TextView tv_day_baojing_number;
    private TextView tv_day_keshi_number;
    private TextView tv_day_weight;
    private TextView tv_month_weight;
    private TextView tv_month_number;
    private TextView tv_month_baojing_number;

    /**
     * The "what" codes that the callback puts on each Message and that handleMessage compares to
     * tell failure from success.
     */
    private final int SEND_HTTP_ERROR = 1;
    private  final int SEND_HTTP_SUCCESS = 2;
    /**
     * Picks the failure toast text: 2 and 3 choose fixed texts, and any other value shows the
     * Message's own text.
     */
    private int index = -1;
    private int pageIndex = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here, before onCreateView, because initData starts this same dialog each
        // time the view is built.
        progress = CustomProgressDialog.createDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yifei_time_fragment, container, false);
        initView(view);
        // Runs on every view creation, so each time the fragment's view is rebuilt the statistics
        // are fetched again.
        initData();
        return view;
    }

    private void initView(View view) {
        chart = (ColumnChartView) view.findViewById(R.id.chart);
        chart.setZoomEnabled(true);
        tv_day_number = view.findViewById(R.id.tv_day_number);
        tv_day_baojing_number = view.findViewById(R.id.tv_day_baojing_number);
        tv_day_keshi_number = view.findViewById(R.id.tv_day_keshi_number);
        tv_month_weight = view.findViewById(R.id.tv_month_weight);
        tv_day_weight = view.findViewById(R.id.tv_day_weight);
        tv_month_number = view.findViewById(R.id.tv_month_number);
        tv_month_baojing_number = view.findViewById(R.id.tv_month_baojing_number);
    }

    private void initData() {
        progress.startProgressDialog();
        // The request body is an empty JSON object, passed through SendUtil.send before it goes in
        // the "data" form field.
        HashMap<String,Object> childsMap = new HashMap<>();
        JSONObject jsonObject = new JSONObject(childsMap);
        String data = jsonObject.toString();
        String userDatar = SendUtil.send(data);
        Map<String, String> params = new HashMap<>();
        params.put("data", userDatar);
        // The stored token falls back to "无" when none is saved, and it is passed through
        // SendUtil.send like the body.
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        String requstUrl = new Common().getRequstUrl()+"statistics/getDataCount";
        // Only Messages leave this callback, so all view and Toast work stays in handler's
        // handleMessage.
        OkHttp3Utils.doSynPost(requstUrl, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong","IOException:"+call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    // The body is read into a String here, and only that text travels to the
                    // handler in message.obj.
                    String response_data = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = response_data;
                    handler.sendMessage(message);
                }else{
                    // A non-success HTTP code is closed and reported with the same generic text as
                    // a network failure.
                    response.close();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    Log.d("response",response.body().toString());
                    handler.sendMessage(message);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is stopped before the activity check, so it is dismissed even when the
            // fragment has lost its activity.
            if(msg.what == SEND_HTTP_ERROR){
                progress.stopProgressDialog();
                // A reply that comes after the fragment left its screen has nowhere to show.
                if (getActivity() == null) {
                    return;
                }
                if(index == 2){
                    Toast.makeText(getActivity(),"刷新失败",Toast.LENGTH_SHORT).show();
                }else if(index == 3){
                    Toast.makeText(getActivity(),"加载更多失败",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(),""+msg.obj,Toast.LENGTH_SHORT).show();
                }
            }
            if(msg.what == SEND_HTTP_SUCCESS){
                progress.stopProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                // The reply must decode to an object with an int "status"; for status 0, "data" is
                // read as a string and parsed again as an object.
                String receive = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(receive);
                    int status = jsonObject.getInt("status");
                    if(status == 0){
                        String data = jsonObject.getString("data");
                        JSONObject object = new JSONObject(data);
                        setData(object);
                    }else{
                        Toast.makeText(getActivity(),jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // The server's message is shown as a toast first; only this exact text
                        // also starts the login activity.
                        if(("用户信息验证失败").equals(jsonObject.getString("msg"))){
                            Intent intent = new Intent(getActivity(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON only prints a stack trace: there is no toast, and the views
                    // keep whatever they showed before.
                    e.printStackTrace();
                }
            }
        }
    };

    @SuppressLint("SetTextI18n")
    private void setData(JSONObject jsonObject) {
        try {
            JSONObject day = jsonObject.getJSONObject("day");
            tv_day_number.setText(day.getInt("num")+"");
            tv_day_baojing_number.setText(day.getInt("alarmNum")+"");
            tv_day_weight.setText(day.getDouble("weight")+"");
            tv_day_keshi_number.setText(day.getInt("ofNum")+"");

            JSONObject month = jsonObject.getJSONObject("month");
            tv_month_weight.setText(month.getDouble("weight")+"");
            tv_month_number.setText(month.getInt("num")+"");
            tv_month_baojing_number.setText(month.getInt("alarmNum")+"");

            JSONObject chart = jsonObject.getJSONObject("chart");
            JSONArray data1 = chart.getJSONArray("data");
            // getJSONArray throws if "times" is absent, and that skips the chart; the returned
            // array itself is not kept.
            jsonObject.getJSONObject("chart").getJSONArray("times");
            List<TimeBean> timeList  = new ArrayList<>();
            for(int i = 0;i<data1.length();i++){
                TimeBean data = new TimeBean();
                JSONObject jsonObject1 = data1.getJSONObject(i);
                // Stops at the first entry without "alarmNum", so later entries are dropped. For
                // example, with five entries and the third lacking it, the chart gets two bars.
                if(!jsonObject1.has("alarmNum")){
                    break;
                }
                data.setAlarmNum(jsonObject1.getInt("alarmNum"));
                data.setNum(jsonObject1.getInt("num"));
                data.setOfNum(jsonObject1.getInt("ofNum"));
                data.setTime(jsonObject1.getString("time"));
                data.setWeight(jsonObject1.getDouble("weight"));
                timeList.add(data);
            }
            initChart(timeList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initChart(List<TimeBean> chartData) {
        // ChartUtil draws the list onto the bound ColumnChartView.
        ChartUtil.setChartViewData(chart, chartData);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        }
    }
}
