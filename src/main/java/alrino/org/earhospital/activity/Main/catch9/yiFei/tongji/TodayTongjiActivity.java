/*
 * Shows statistics for one chosen date: a total count and weight, plus an expandable list of
 * records grouped by officeName. onCreate builds the views and requests data for yesterday at
 * once. Picking a date or pulling to refresh calls sendHttp again. The network callback hands the
 * raw body or an error code to the handler, which parses it, refills the shared group and child
 * lists and installs a fresh adapter. sendHttp starts the progress dialog and each handler branch
 * stops it, so the two must stay paired; a drop-down menu switches to the sibling statistics
 * screens.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.tongji;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayTongjiActivity extends AppCompatActivity {

    private Intent mIntent;

    private TextView tv_weight, tv_number;
    private FrameLayout aframe;
    private TextView tv_time;

    /**
     * Currently selected date. The month is zero-based, as Calendar and DatePicker report it, and
     * getDay adds one when formatting.
     */
    private int mStopYear;
    private int mStopMonth;
    private int mStopDay;
    /**
     * The selected date formatted by getDay. sendHttp sends it under the key yesterday, so it must
     * be set before every request.
     */
    private String days;
    private AlertDialog alertDialog;
    private CustomProgressDialog progress;
    private RefreshLayout refreshLayout;
    private ExpandableListView listView;
    private WrapperExpandableListAdapter wrapperAdapter;
    private TongJiListAdapter adapter;
    private Button btnOk;

    /**
     * Message codes the handler dispatches on; each value must stay distinct from the others.
     */
    private final int SEND_HTTP_ERROR = 12;
    private final int SEND_HTTP_SUCCESS = 14;
    /**
     * Child rows per group, index-aligned with listItemsGroup: listItems1.get(i) holds the records
     * whose officeName equals listItemsGroup.get(i). Both lists are cleared and refilled on each
     * successful response and are passed by reference to the adapter.
     */
    private List<List<Map<String, Object>>> listItems1 = new ArrayList<List<Map<String, Object>>>();
    private ArrayList<String> listItemsGroup = new ArrayList<String>();
    private final int SEND_HTTP_ERROR_2 = 862;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_tongji);

        // The progress dialog must exist before sendHttp runs, because sendHttp starts it.
        progress = CustomProgressDialog.createDialog(this);
        initUI();
        // initUI must run first because it sets days, which this first request sends.
        sendHttp();
    }

    private void initUI() {
        aframe = (FrameLayout) findViewById(R.id.aframe);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_number = (TextView) findViewById(R.id.tv_number);

        LinearLayout layout_top_choice = (LinearLayout) findViewById(R.id.layout_top_choice);
        layout_top_choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPlayTypePop(view);
            }
        });

        RelativeLayout re_date = (RelativeLayout) findViewById(R.id.re_date);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // The default date is the day before today. Calendar.add rolls the month and year, so on
        // the first of a month this gives the last day of the previous month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        mStopDay = c.get(Calendar.DAY_OF_MONTH);
        mStopMonth = c.get(Calendar.MONTH);
        mStopYear = c.get(Calendar.YEAR);
        days = getDay(mStopYear, mStopMonth, mStopDay);
        tv_time.setText(days);
        re_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 第一个参数是上下文, 第二个是主题, 第三个参数是监听, 后面是显示的时间
                 */
                final SetTitleDatePickerDialog dialog = new SetTitleDatePickerDialog(TodayTongjiActivity.this,
                        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, onDateSetListenerStart, mStopYear, mStopMonth, mStopDay);
                dialog.setTitle("请选择时间");
                // The positive button copies the picker's current year, month and day into the
                // selected-date fields, reformats days, updates the label and reloads.
                dialog.setButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int which) {
                        mStopYear = dialog.getDatePicker().getYear();
                        mStopMonth = dialog.getDatePicker().getMonth(); //此方法表示 从0月开始，所以比所选月份少1
                        mStopDay = dialog.getDatePicker().getDayOfMonth();
                        days = getDay(mStopYear, mStopMonth, mStopDay);
                        tv_time.setText(days);
                        sendHttp();
                    }
                });
                dialog.show();
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads the same date; the handler later ends the refresh animation as a
        // success or a failure.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                sendHttp();
            }
        });

        listView = (ExpandableListView) findViewById(R.id.list_wlbet);
        listView.setChildDivider(getResources().getDrawable(R.drawable.list_divider_1));
        listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        listView.setDividerHeight(ObjectUtil.dip2px(TodayTongjiActivity.this,1));
        // The built-in indicator is hidden because the adapter's group header draws its own
        // up/down icon.
        listView.setGroupIndicator(null);
    }



    /**
     * Receives the results posted by the network callback. It is created in a field initializer
     * with the no-argument constructor, so it is bound to the looper of the thread that builds the
     * activity, and the view updates below run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Both error codes show the same failure toast and close the progress dialog; only
                // SEND_HTTP_ERROR_2 also ends the pull-to-refresh.
                if (msg.what == SEND_HTTP_ERROR) {
                    Toast.makeText(TodayTongjiActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }
                if (msg.what == SEND_HTTP_ERROR_2) {
                    Toast.makeText(TodayTongjiActivity.this, "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                    refreshLayout.finishRefresh(false);
                }
                if (msg.what == SEND_HTTP_SUCCESS) {

                    // The body goes through SendUtil.receive before parsing, just as the request
                    // fields went through SendUtil.send. The dialog is closed before parsing, so a
                    // parse error cannot leave it open.
                    String jsonString = SendUtil.receive(msg.obj.toString());
                    progress.stopProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                            int status = jsonObject.getInt("status");
                        // A status of 0 is handled as success; any other value shows the server's
                        // msg text and ends the refresh as failed.
                        if (status == 0){
                            refreshLayout.finishRefresh(true);
                            // data arrives as a string that holds a JSON object with a total
                            // object (num and weight) and a dataList array of records.
                            String data1 = jsonObject.getString("data");
                            JSONObject jsonObject1 = new JSONObject(data1);
                            int num = jsonObject1.getJSONObject("total").getInt("num");
                            double weight = jsonObject1.getJSONObject("total").getDouble("weight");
                            tv_number.setText(num+"");
                            tv_weight.setText(weight+"");

                            JSONArray array = jsonObject1.getJSONArray("dataList");
                            // The lists are cleared in place, so they stay the same objects that
                            // the previous adapter holds.
                            listItems1.clear();
                            listItemsGroup.clear();
                            // Adds one group name per record, duplicates included, in response
                            // order.
                            for (int j = 0; j < array.length();j++){
                                listItemsGroup.add(array.getJSONObject(j).getString("officeName"));
                            }
                            //去除重复
                            for(int i = 0; i < listItemsGroup.size(); i++) {
                                // Removes later duplicates, keeping the first occurrence and the
                                // original order. j is stepped back after a removal because the
                                // next element has shifted into index j. Example: A, B, A, A
                                // becomes A, B, A at the match at j 2; j 2 is then checked again,
                                // and the list ends as A, B.
                                for(int j = i+1; j < listItemsGroup.size() ; j++)
                                {
                                    if(listItemsGroup.get(i).equals(listItemsGroup.get(j)))
                                    {
                                        if(listItemsGroup.size() >= j) {
                                            listItemsGroup.remove(j);
                                        }
                                        j--;

                                    }
                                }
                            }

                            // For each group, scans every record and collects those with a
                            // matching officeName, so rows keep response order. The cost is groups
                            // times records.
                            for (int i = 0; i < listItemsGroup.size(); i++) {
                                List<Map<String, Object>> it = new ArrayList<Map<String, Object>>();

                                for (int j = 0; j < array.length(); j++) {
                                    // A column-label row is inserted only once, as child 0 of the
                                    // first group. The adapter renders it through the same
                                    // typeName, weight and num keys as the data rows.
                                    if (i == 0 && j == 0){
                                        Map<String, Object> nextitem = null;
                                        nextitem = new HashMap<String, Object>();

                                        nextitem.put("typeName", "类型");
                                        nextitem.put("weight", "重量（KG）");
                                        nextitem.put("num", "数量");

                                        it.add(nextitem);
                                    }

                                    if (listItemsGroup.get(i).equals(array.getJSONObject(j).getString("officeName"))) {
                                        Map<String, Object> nextitem = null;
                                        nextitem = new HashMap<String, Object>();

                                        JSONObject object = array.getJSONObject(j);
                                        // Every field is read with getString, so a record that
                                        // lacks any of these keys throws JSONException, and the
                                        // whole response goes to the catch branch.
                                        nextitem.put("typeName", object.getString("typeName"));
                                        nextitem.put("id", object.getString("id"));
                                        nextitem.put("officeId", object.getString("officeId"));
                                        nextitem.put("num", object.getString("num"));
                                        nextitem.put("weight", object.getString("weight"));
                                        nextitem.put("officeName", object.getString("officeName"));
                                        nextitem.put("frequency", object.getString("frequency"));
                                        nextitem.put("msInfoId", object.getString("msInfoId"));
                                        nextitem.put("type", object.getString("type"));
                                        nextitem.put("updateDate", object.getString("updateDate"));

                                        it.add(nextitem);
                                    }
                                }
                                listItems1.add(it);
                            }
                            // A new adapter is built and wrapped on each success; every group is
                            // then expanded so all rows are visible without tapping.
                            adapter = new TongJiListAdapter(getApplicationContext(),listItems1,listItemsGroup);
                            wrapperAdapter = new WrapperExpandableListAdapter(adapter);
                            listView.setGroupIndicator(null);
                            listView.setAdapter(wrapperAdapter);
                            for (int j = 0; j < wrapperAdapter.getGroupCount(); j++) {
                                listView.expandGroup(j);
                            }
                            adapter.notifyDataSetChanged();
                        }else {
                            refreshLayout.finishRefresh(false);
                            Toast.makeText(TodayTongjiActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // When the msg text equals this exact string, the login screen is
                            // opened on top of this one.
                            if("用户信息验证失败".equals(jsonObject.getString("msg"))){
                                Intent intent = new Intent(TodayTongjiActivity.this, LonginActivity.class);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body ends the refresh as failed; the progress dialog was
                        // already closed above.
                        refreshLayout.finishRefresh(false);
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /*按所选日期请求统计数据*/
    protected void sendHttp() {
        // Starts the progress dialog, then posts the token and the date JSON, each passed through
        // SendUtil.send, as the form fields token and data. Both callback paths only post a
        // Message and leave all view work to the handler.
        progress.startProgressDialog("");

        Map<String, String> map = new HashMap<String, String>();

        // The token is read from the app settings, with a fixed fallback string when none is
        // stored.
        String token2 = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("yesterday", days);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("token", token2);
        map.put("data", SendUtil.send(jsonObject.toString()));


        // The endpoint is the base URL from Common followed by statistics/getDayCount.
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "statistics/getDayCount", map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures and non-success HTTP codes both map to SEND_HTTP_ERROR_2, so
                // the refresh animation is ended as well as the dialog.
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR_2;
                msg.obj = Common.REQUST_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read into a string here because an OkHttp response body can be
                    // consumed only once.
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR_2;
                    msg.obj = Common.REQUST_ERROR;

                    Log.d("response", response.body().toString());
                    // The unread error body is closed so OkHttp can release the connection.
                    response.body().close();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 实现DatePickerDialog.OnDateSetListener接口方法
     */
    private DatePickerDialog.OnDateSetListener onDateSetListenerStart = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        }
    };

    /**
     * Formats a zero-based month and a day as year-MM-dd: it adds one to the month and zero-pads
     * the month and the day when they are below 10. Month index 2 and day 5 give the suffix
     * -03-05; month index 10 and day 12 give -11-12. The year is appended unpadded.
     */
    private String getDay(int mYear, int mMonth, int mDay) {
        String date;
        if ((mMonth + 1) < 10) {
            if (mDay < 10) {
                date = new StringBuffer().append("").append(mYear).append("-").append("0").append(mMonth + 1).append("-").append("0").append(mDay).toString();
            } else {
                date = new StringBuffer().append("").append(mYear).append("-").append("0").append(mMonth + 1).append("-").append(mDay).toString();
            }
        } else {
            if (mDay < 10) {
                date = new StringBuffer().append("").append(mYear).append("-").append(mMonth + 1).append("-").append("0").append(mDay).toString();
            } else {
                date = new StringBuffer().append("").append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).toString();
            }
        }
        return date;
    }

    /**
     * Opens the statistics-type menu under the tapped view, marks the today entry as current, dims
     * the page through aframe and turns the arrow. The dismiss listener reverses the overlay and
     * the arrow.
     */
    private void setPlayTypePop(View view) {
        ImageView shape;
        // A new window is inflated on every tap; being focusable and outside-touchable lets a tap
        // outside the window close it.
        final PopupWindow pop = new PopupWindow(getLayoutInflater().inflate(R.layout.jclq_cqxz_menu, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);//设置此参数获得焦点，否则无法点击
        pop.setTouchable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0x000000));
        shape = (ImageView) pop.getContentView().findViewById(R.id.iv_today_tongji_1);
        TextView tv_today_tongji = (TextView) pop.getContentView().findViewById(R.id.tv_today_tongji_2);
        // The today entry gets white text and the blue shape to mark it as the current screen;
        // tapping it only closes the menu.
        tv_today_tongji.setTextColor(Color.parseColor("#ffffff"));
        shape.setImageResource(R.drawable.blue_76adff_shape);

        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAsDropDown(view);
        }

        shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        final ImageView ivBiao = (ImageView) findViewById(R.id.iv_biao);
        // Rotates the arrow about its centre to -180 degrees over 200 ms; fill-after keeps it
        // turned until the dismiss listener rotates it back to 0.
        RotateAnimation outAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        outAnimation.setFillAfter(true);
        outAnimation.setDuration(200);
        ivBiao.setAnimation(outAnimation);
        ivBiao.startAnimation(outAnimation);

        // A semi-transparent overlay is shown only while the menu is open.
        aframe.setVisibility(View.VISIBLE);
        aframe.setAlpha(0.3f);

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                RotateAnimation outAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                outAnimation.setFillAfter(true);
                outAnimation.setDuration(200);
                aframe.setAlpha(0);
                aframe.setVisibility(View.GONE);
                ivBiao.setAnimation(outAnimation);
                ivBiao.startAnimation(outAnimation);
            }
        });

        // The shape variable is reused for each menu entry. The type and month entries open their
        // screens and finish this one, so the screens replace each other instead of stacking.
        shape = (ImageView) pop.getContentView().findViewById(R.id.iv_type_tongji_1);
        shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                mIntent = new Intent(TodayTongjiActivity.this, FeiTongJiActivity.class);
                startActivity(mIntent);
                finish();
            }
        });
        shape = (ImageView) pop.getContentView().findViewById(R.id.iv_month_tongji_1);
        shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                mIntent = new Intent(TodayTongjiActivity.this, MonthTongJiActivity.class);
                startActivity(mIntent);
                finish();
            }
        });
    }


    /**
     * Public click handler that switches on the view id; the back image finishes the activity.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
        }
    }
}
