/*
 * Shows maintenance statistics. On creation it posts a type-3 request with the stored token to the
 * TaskCountMonth endpoint, and the OkHttp callback turns the outcome into a message for the
 * handler. On success the handler fills tuBiaoList from the monthly task counts and redraws the
 * column chart through initTuBiao and setChart. It then refills the list shared with the adapter
 * from the recent abnormal records, and tapping one opens the detail screen with its task_log_id.
 * initUI must run before initData, because the handler writes into the adapter, list and chart
 * view that initUI creates.
 */
package alrino.org.earhospital.activity.Main.catch9.baoyangTongji;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.GuZhangBaoXiu.BaoYangDetileActivity;
import alrino.org.earhospital.activity.Main.catch9.xunjianTongji.XJTJAdapter;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoYangTongJiActivity extends AppCompatActivity {
    private ListView listView;
    /**
     * Backing list handed to the adapter in initUI; the handler clears and refills this same
     * object, so a tapped position indexes the record that row shows.
     */
    private ArrayList<Map<String, Object>> list;
    private XJTJAdapter adapter;
    private Intent mIntent;//定义跳转对象
    private CustomProgressDialog progress;
    private ColumnChartView columnChartView;
    private ColumnChartData data;
    /**
     * Values for Message.what, the only two the handler acts on; the callbacks in initData send
     * them.
     */
    private final int SEND_HTTP_ERROR = 1; //http请求错误
    private final int SEND_HTTP_SUCCESS = 2; //http请求成功
    /**
     * One map per month holding taskNum, month and index, rebuilt on each successful response and
     * read by initTuBiao and setChart.
     */
    private ArrayList<Map<String, Object>> tuBiaoList;
    /**
     * Created with the no-argument constructor while the activity is constructed, so it runs
     * messages on the main thread's looper; the network callbacks post here instead of touching
     * views themselves.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // 重写handleMessage()方法，根据msg中what的值判断是否是自己需要的消息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {//http请求错误处理
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SEND_HTTP_SUCCESS) { //http请求成功处理
                progress.stopProgressDialog();
                // The raw body passes through SendUtil.receive before parsing; a status other than
                // 0 is handled as a server-side error carrying a msg text.
                String res = SendUtil.receive(msg.obj.toString());
                JSONObject jsonObject1 = null;
                try {
                    jsonObject1 = new JSONObject(res);
                    int status = jsonObject1.getInt("status");
                    if (status == 0) {
                        String data = jsonObject1.getString("data");
                        JSONObject dataObject = new JSONObject(data);
                        String TaskCountMonthy = dataObject.getString("TaskCountMonthy");
                        JSONArray taskCountArray = new JSONArray(TaskCountMonthy);
                        // Cleared before refilling so a repeat response replaces the months rather
                        // than appending; index counts down by 10 from 200, so the third month
                        // gets 180.
                        tuBiaoList.clear();
                        for (int i = 0; i < taskCountArray.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject object = taskCountArray.getJSONObject(i);

                            map.put("taskNum", object.getInt("taskNum"));
                            map.put("month", object.getString("MONTH"));
                            map.put("index", 200 - i * 10);
                            tuBiaoList.add(map);
                        }
                        // The chart is drawn before the abnormal records are parsed, so a bad
                        // record later in the response still leaves the new chart in place.
                        initTuBiao();
                        String latelyTenabnormal = dataObject.getString("latelyTenabnormal");
                        JSONArray abnormalArray = new JSONArray(latelyTenabnormal);
                        list.clear();
                        for (int i = 0; i < abnormalArray.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject object = abnormalArray.getJSONObject(i);

                            map.put("target_result", object.getString("target_result"));
                            map.put("target_name", object.getString("target_name"));
                            map.put("task_log_id", object.getString("task_log_id"));
                            map.put("log_time", object.getString("log_time"));
                            list.add(map);
                        }
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject1.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Only when msg is exactly this login-failure text is the login screen
                        // opened after the toast.
                        if ("用户信息验证失败".equals(jsonObject1.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // On malformed JSON the lists keep whatever was parsed before the failure, and
                    // the adapter is refreshed to show it.
                    adapter.notifyDataSetChanged();
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Finds the largest monthly taskNum to scale the chart; the Integer cast holds because the
     * handler stores taskNum with getInt.
     */
    private void initTuBiao() {
        List<Integer> indexList = new ArrayList<Integer>();
        for (Map<String, Object> map : tuBiaoList) {
            indexList.add(((Integer) map.get("taskNum")));
        }
        // With no months, max is taken as 0 and the chart is drawn empty.
        setChart(indexList.isEmpty() ? 0 : Collections.max(indexList));
    }

    /**
     * Builds one single-bar column per month in tuBiaoList, each labelled with its count, plus X
     * labels from the month and a Y axis scaled by max.
     */
    private void setChart(int max) {
        List<Column> columns = new ArrayList<>();
        List<AxisValue> axisValuesX = new ArrayList<>();
        for (int i = 0; i < tuBiaoList.size(); i++) {
            String label = tuBiaoList.get(i).get("month") + "";
            if (!ObjectUtil.isBlank(label)) {
                // A leading zero is dropped, so month "03" becomes "3月  " while "12" becomes "12月
                // "; a blank month keeps its text unchanged.
                if ("0".equals(label.charAt(0) + "")) {
                    label = label.charAt(1) + "月  ";
                } else {
                    label += "月  ";
                }
            }
            List<SubcolumnValue> values = new ArrayList<>();
            // Runs once, so each column has exactly one subcolumn.
            for (int j = 0; j < 1; j++) {
                int taskNum = Integer.parseInt("" + tuBiaoList.get(i).get("taskNum"));
                values.add(new SubcolumnValue(taskNum, Color.parseColor("#ff7e4f")).setLabel(taskNum + ""));
            }
            Column column = new Column(values);
            column.setHasLabels(true);//是否显示数据
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
            //X轴显示的数据
            axisValuesX.add(new AxisValue(i).setLabel(label+""));
        }
        //Y轴显示的数据
        List<AxisValue> axisValuesY = new ArrayList<>();
        // Builds at most five evenly spaced Y ticks from 0. With max of 5 or more, tick i sits at
        // i*max/5 in integer math, so max 23 gives 0, 4, 9, 13 and 18. Below 5 the divisor is max
        // itself, so the ticks are 0..max, one per unit. A max of 0 uses divisor 1, so the only
        // tick is 0.
        for (int i = 0; i <= max; i++) {
            if (i < 5) {
                AxisValue axisValue = new AxisValue(i).setLabel(((i * max) / (max < 5 ? Math.max(max, 1) : 5)) + "\n ");
                axisValue.setValue(i * max / (max < 5 ? Math.max(max, 1) : 5));
                axisValuesY.add(axisValue);
            } else {
                break;
            }
        }
        // Adds a top tick. Above 5 it sits at max itself, so max 23 ends with ticks 0, 4, 9, 13,
        // 18, 23. At 5 or below, a fixed tick labelled 4 is added at value 4.
        if (max > 5) {
            AxisValue axisValue = new AxisValue(5).setLabel(max + "\n ");
            // The constructor value 5 is overwritten so the tick lands at max.
            axisValue.setValue(max);
            axisValuesY.add(axisValue);
        } else {
            AxisValue axisValue = new AxisValue(4).setLabel("4" + "\n ");
            axisValue.setValue(4);
            axisValuesY.add(axisValue);
        }

        //显示数据
        data = new ColumnChartData(columns);

        //显示坐标轴
        Axis axisX = new Axis().setHasLines(true);
        Axis axisY = new Axis().setHasLines(true);
        axisY.setTextColor(Color.parseColor("#323232"));//Y轴点的颜色
        axisY.setLineColor(Color.parseColor("#bebebe"));
        axisY.setMaxLabelChars(5);
        axisY.setValues(axisValuesY);

        //X轴点的颜色
        axisX.setTextColor(Color.parseColor("#323232"));
        axisX.setLineColor(Color.parseColor("#bebebe"));
        axisX.setMaxLabelChars(3);
        axisX.setValues(axisValuesX);

        //添加坐标轴
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        //设置显示数据
        columnChartView.setColumnChartData(data);
        Viewport v = columnChartView.getCurrentViewport();
        // Leaves headroom above the tallest bar: max 7 gives top 8, while max 23 gives 23 + 2.3
        // truncated to 25.
        if (max < 10) {
            v.top = max + 1;
        } else {
            v.top = (int) (max + 0.1 * max);
        }
        // The same viewport becomes the maximum, and zoom is turned off in initUI, so the chart
        // cannot move beyond this range.
        columnChartView.setMaximumViewport(v);
        columnChartView.setCurrentViewport(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_yang_tong_ji);
        // The dialog and tuBiaoList must exist before initData, which shows the dialog and whose
        // response the handler writes into tuBiaoList.
        progress = CustomProgressDialog.createDialog(this);
        tuBiaoList = new ArrayList<>();
        initUI();
        initData();
    }

    /**
     * Encodes {"type":"3"} and the stored token (default "无") through SendUtil.send, shows the
     * progress dialog, and posts both as the form fields token and data.
     */
    private void initData() {
        final Map<String, String> map = new HashMap<>();
        map.put("type", "3");
        String sendJson = new JSONObject(map).toString();

        String data = SendUtil.send(sendJson);
        progress.startProgressDialog();
        Map<String, String> requestBody = new HashMap<>();

        String key = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));

        requestBody.put("token", key);
        requestBody.put("data", data);

        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "tblTask/TaskCountMonth", requestBody, new okhttp3.Callback() {
            // A network failure reaches the handler as SEND_HTTP_ERROR with a retry message, which
            // also closes the dialog.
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
                // Only a successful response body is forwarded; any other code closes the response
                // and sends the same error message as a failure.
                if (response.isSuccessful()) {
                    String strResponse = response.body().string();

                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = strResponse;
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

    private void initUI() {
        listView = (ListView) findViewById(R.id.listView);
        list = new ArrayList<>();
        adapter = new XJTJAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // task_log_id is sent to the detail screen under the extra name equipmentId,
                // together with state 1.
                String id2 = list.get(position).get("task_log_id") + "";
                mIntent = new Intent(BaoYangTongJiActivity.this, BaoYangDetileActivity.class);
                mIntent.putExtra("equipmentId", id2);
                mIntent.putExtra("state", 1);
                startActivity(mIntent);
            }
        });
        columnChartView = (ColumnChartView) findViewById(R.id.chart);
        // Zoom is disabled so the viewport fixed in setChart stays as set.
        columnChartView.setZoomEnabled(false);
    }

    /**
     * Only the back image is handled, and it closes the screen; other view ids do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack://返回点击
                finish();
                break;
        }
    }
}
