/*
 * Loads maintenance statistics with one POST and shows them as a monthly column chart plus a list
 * of recent task entries. onCreate prepares the dialog and chart list, then initUI builds the
 * list, adapter and chart view, and only then does initData send the request, because the reply
 * handler writes into all of them. The HTTP callback only posts a Message, and the Handler parses
 * the JSON, fills tuBiaoList and list, redraws the chart through initTuBiao and setChart, and
 * refreshes the adapter. Tapping a list entry opens the work order screen for that task.
 */
package alrino.org.earhospital.activity.Main.catch9.weixiuTongji;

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
import alrino.org.earhospital.activity.Main.WeiXiuWorking.WiteWorkVC;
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
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiWiuTongJiActivity extends AppCompatActivity {
    /**
     * Message.what codes shared by the HTTP callback and the handler.
     */
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;
    private ListView listView;
    private XJTJAdapter adapter;
    /**
     * The same instance is held by the adapter, refilled by the handler and indexed by the click
     * listener, so positions in all three agree.
     */
    private ArrayList<Map<String, Object>> list;
    private CustomProgressDialog progress;
    private ColumnChartView columnChartView;
    private ColumnChartData data;
    /**
     * One map per month with taskNum and month, rebuilt on each successful reply and read by
     * initTuBiao and setChart.
     */
    private ArrayList<Map<String, Object>> tuBiaoList;
    private Intent mIntent;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                // The progress dialog is stopped on both the error and the success path before
                // anything else runs.
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SEND_HTTP_SUCCESS) {
                progress.stopProgressDialog();
                    // The raw body goes through SendUtil.receive before JSON parsing; a status of
                    // 0 counts as success.
                    String result = SendUtil.receive(msg.obj.toString());
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getInt("status") == 0) {
                            // The data field holds a JSON string, not an object, so it is parsed a
                            // second time.
                            String data = obj.getString("data");
                            JSONObject dataObj = new JSONObject(data);

                            String taskCountMonthy = dataObj.getString("TaskCountMonthy");
                            JSONArray taskCountMonthyArray = new JSONArray(taskCountMonthy);
                            tuBiaoList.clear();
                            for (int i = 0; i < taskCountMonthyArray.length(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                JSONObject taskObj = taskCountMonthyArray.getJSONObject(i);
                                map.put("taskNum", taskObj.getInt("taskNum"));
                                map.put("month", taskObj.getString("MONTH"));
                                map.put("index", i + 10);
                                tuBiaoList.add(map);
                            }
                            // The chart is rebuilt right after tuBiaoList is refilled, since
                            // setChart reads it by index.
                            initTuBiao();

                            String latelyTenabnormal = dataObj.getString("latelyTenabnormal");
                            JSONArray latelyTenabnormalArray = new JSONArray(latelyTenabnormal);
                            list.clear();
                            for (int j = 0; j < latelyTenabnormalArray.length(); j++) {
                                Map<String, Object> map = new HashMap<>();
                                JSONObject taskObj = latelyTenabnormalArray.getJSONObject(j);
                                map.put("check_state_name", taskObj.getString("check_state_name"));
                                map.put("task_id", taskObj.getString("task_id"));
                                map.put("check_state", taskObj.getString("check_state"));
                                map.put("log_time", taskObj.getString("log_time"));
                                list.add(map);
                            }
                            // The adapter gets the same list it was built with, so
                            // notifyDataSetChanged is what makes the new rows appear.
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // On a non-zero status the server's msg is shown, and one specific
                            // verification-failure message also opens the login screen.
                            Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                            if ("用户信息验证失败".equals(obj.getString("msg"))) {
                                Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; the dialog is already closed and the
                        // previous chart and list stay on screen.
                        e.printStackTrace();
                    }
            }
        }
    };

    /**
     * With an empty TaskCountMonthy array, the maximum is taken as 0.
     */
    private void initTuBiao() {
        //取各月任务数的最大值
        List<Integer> list = new ArrayList<>();
        for (Map<String, Object> map : tuBiaoList) {
            // The cast unboxes the Integer stored by the handler's getInt.
            int aa = (int) map.get("taskNum");
            list.add(aa);
        }
        int max = list.isEmpty() ? 0 : Collections.max(list);

        setChart(max);

    }

    /**
     * Builds one single-subcolumn column per month, each labelled with its count, a Y axis of at
     * most six marks scaled to max, and a viewport whose top sits a little above max.
     */
    private void setChart(int max) {
        int numSubcolumns = 1; //每根条柱的子柱个数
        int numColumns = tuBiaoList.size(); //X轴个数
        String afterSub = null;//X轴的显示的值
        int color;//条柱的颜色
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        List<AxisValue> axisValuesX = new ArrayList<>();
        for (int i = 0; i < numColumns; ++i) {       //循环次数为X轴个数

            String bb = tuBiaoList.get(i).get("month") + "";

            // Month labels drop a leading zero: "03" becomes "3月", "12" becomes "12月".
            afterSub = bb;
            if (!ObjectUtil.isBlank(bb)) {
                String aa = "" + bb.charAt(0);
                if ("0".equals(aa)) {
                    afterSub = bb.charAt(1) + "月  ";
                } else {
                    afterSub = bb + "月  ";
                }
            }

            values = new ArrayList<>();
            for (int j = 0; j < numSubcolumns; ++j) {
                int taskNum = Integer.parseInt(tuBiaoList.get(i).get("taskNum") + "");
                color = Color.parseColor("#ff7e4f");
                values.add(new SubcolumnValue(taskNum, color).setLabel(taskNum + ""));
            }

            Column column = new Column(values);
            column.setHasLabels(true);
            columns.add(column);
            axisValuesX.add(new AxisValue(i).setLabel(afterSub));
        }
        List<AxisValue> axisValuesY = new ArrayList<>();
        int labelY = 5;//y轴坐标点
        // Marks come from i = 0 through min(max, 4): with max >= 5 each is max * i / 5 in integer
        // division, so max = 7 gives 0, 1, 2, 4, 5; with a smaller max each mark is just i.
        for (int i = 0; i <= max; i++) {
            if (i < labelY) {
                int column5Size = max * i;
                if (max >= 5) {
                    column5Size = column5Size / 5;
                } else {
                    int divisor = max;
                    // The divisor is forced to 1 when max is 0, which happens with no months or
                    // all-zero counts, so the only mark made is 0.
                    if (divisor <= 0) {
                        divisor = 1;
                    }
                    column5Size = column5Size / divisor;
                }
                AxisValue axisValueY = new AxisValue(i).setLabel(column5Size + "\n ");
                axisValueY.setValue(column5Size);
                axisValuesY.add(axisValueY);
            } else {
                break;
            }
        }
        // The top mark is max itself once max reaches 5; otherwise a fixed mark of 4 is added, so
        // max = 3 yields 0, 1, 2, 3, 4.
        if (max >= 5) {
            AxisValue axisValueY = new AxisValue(5).setLabel(max + "\n ");
            axisValueY.setValue(max);
            axisValuesY.add(axisValueY);

        } else {
            AxisValue axisValueY = new AxisValue(4).setLabel(4 + "\n ");
            axisValueY.setValue(4);
            axisValuesY.add(axisValueY);
        }
        data = new ColumnChartData(columns);
        Axis axisX = new Axis().setHasLines(true);
        Axis axisY = new Axis().setHasLines(true);
        axisY.setTextColor(Color.parseColor("#323232")); //Y坐标的颜色
        axisY.setLineColor(Color.parseColor("#bebebe"));
        axisY.setMaxLabelChars(5);
        axisY.setValues(axisValuesY);
        axisX.setTextColor(Color.parseColor("#323232"));
        axisX.setLineColor(Color.parseColor("#bebebe"));
        axisX.setMaxLabelChars(3);
        axisX.setValues(axisValuesX);
        data.setAxisXBottom(axisX);  // 在X轴 下并且 默认间隔显示所有值
        data.setAxisYLeft(axisY);
        columnChartView.setColumnChartData(data);
        Viewport viewportZoomed = columnChartView.getCurrentViewport();
        // Below 10 the top is max + 1; from 10 it is max plus ten percent, truncated, so max = 25
        // gives 27.
        if (max < 10) {
            viewportZoomed.top = max + 1;
        } else {
            viewportZoomed.top = (int) (max + max * 0.1);
        }

        // Setting the same viewport as both maximum and current keeps the view fixed on the whole
        // chart; zooming is also turned off in initUI.
        columnChartView.setMaximumViewport(viewportZoomed);
        columnChartView.setCurrentViewport(viewportZoomed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_wiu_tong_ji);
        // tuBiaoList must exist before initData, because the reply handler clears and refills it.
        progress = CustomProgressDialog.createDialog(this);
        tuBiaoList = new ArrayList<>();
        initUI();
        initData();
    }

    private void initData() {
        Map<String, String> map = new HashMap<>();
        // The payload {"type":"2"} and the stored token, or "无" when none is saved, both go
        // through SendUtil.send before posting.
        map.put("type", "2");
        JSONObject object = new JSONObject(map);
        String data = object.toString();
        data = SendUtil.send(data);

        progress.startProgressDialog();

        final Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        paraMap.put("data", data);

        // Both callbacks only post a Message; the parsing and view updates happen in the handler.
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "tblTask/TaskCountMonth", paraMap, new Callback() {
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
                String result;
                Message message = new Message();
                // isSuccessful covers only 2xx codes; any other code reaches the handler as the
                // same network-error text used for failures.
                if (response.isSuccessful()) {
                    // string() reads the whole body at once, and its text is handed to the handler
                    // unchanged.
                    result = response.body().string();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = result;
                    handler.sendMessage(message);
                } else {
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";

                    Log.d("response", response.body().toString());
                    // The unread error response is closed here, since its body is never consumed.
                    response.close();
                    handler.sendMessage(message);
                }
            }
        });

    }

    private void initUI() {
        listView = findViewById(R.id.listView);
        list = new ArrayList<>();
        adapter = new XJTJAdapter(this, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View item, int position, long id) {
                // The position indexes the shared list, so the task_id and check_state passed on
                // belong to the tapped row.
                String ddTaskId = list.get(position).get("task_id") + "";
                String check_state = list.get(position).get("check_state") + "";
                //跳转到维修工单页面
                mIntent = new Intent(WeiWiuTongJiActivity.this, WiteWorkVC.class);
                mIntent.putExtra("taskId", ddTaskId);
                // The source extra "tongji" marks the work order screen as opened from this
                // statistics page.
                mIntent.putExtra("source", "tongji");//来源统计页面
                mIntent.putExtra("check_state", check_state);//属性
                startActivity(mIntent);
            }
        });
        columnChartView = findViewById(R.id.chart);
        columnChartView.setZoomEnabled(false);//关掉放大缩小
    }

    /**
     * Only the imgBack id is handled, by finishing the activity; any other view id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            default:
                break;
        }
    }
}
