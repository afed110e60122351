/*
 * Shows how many inspection tasks one team, or all teams, finished between two days. onCreateView
 * wires the views and runs a first query for the current month. query posts the range, team and
 * token, and its callback hands either the reply body or an error code to the handler, which fills
 * the counts, the title and the pie. The fields start, end, officeId and banzuName are the shared
 * state: the date pickers and the team dialog change them, and each change runs query again.
 */
package alrino.org.earhospital.activity.Main.catch9.xunjianTongji;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.tongji.SetTitleDatePickerDialog;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 巡检统计 by team: the completion of inspection tasks of one team (or all teams) between two
 * days, as numbers and a pie chart. The team comes from the team picker (XuanJianBanZuDialog).
 */
public class XJBanZuFragment extends Fragment implements View.OnClickListener {
    /**
     * These are the handler's message codes. Only SEND_HTTP_ERROR is tested, so any other code is
     * read as a reply whose obj is the response body.
     */
    private static final int SEND_HTTP_SUCCESS = 12, SEND_HTTP_ERROR = 13;
    /**
     * One format serves both the date labels and the request range, so the day the user sees is
     * the day that is sent.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Both start as the current moment; onCreateView moves start back to day 1. The time of day
     * never matters, because only the date is formatted and the request adds 00:00 or 23:59 to it.
     */
    private final Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
    private TextView tv_banzu, tv_title, tv_wancheng, tv_weiwancheng, tv_all, tv_time, tv_end_time;
    private PieChartView piechart;
    /**
     * The dialog is created in onCreateView, started by each query and stopped by each message the
     * handler gets.
     */
    private CustomProgressDialog progress;
    /** "" means all teams. */
    private String officeId = "";
    /**
     * The team label used in the title and on the team row; it is reset to 全部 whenever the picked
     * id is blank.
     */
    private String banzuName = "全部";

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so handleMessage
     * touches the views there and not on the HTTP callback's thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed first, so it goes away on network errors, server errors and
            // detached fragments alike.
            progress.stopProgressDialog();
            // Once the fragment is detached, getActivity is null; the reply is dropped before any
            // Toast or Intent needs a Context.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == SEND_HTTP_ERROR) {
                Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The body goes through SendUtil.receive before parsing. A parse failure or a
                // missing key falls into the catch and leaves the old figures on screen.
                JSONObject json = new JSONObject(SendUtil.receive(msg.obj.toString()));
                if (json.getInt("status") == 0) {
                    JSONObject data = json.getJSONObject("data");
                    int completed = data.getInt("completed");
                    int uncompleted = data.getInt("uncompleted");
                    int total = data.getInt("total");
                    // The percentage is an integer rounded down: 7 of 9 gives 700 / 9 = 77. A
                    // total of 0 gives 0 instead of dividing by zero.
                    int rate = total == 0 ? 0 : completed * 100 / total;
                    tv_title.setText(banzuName + "完成率" + rate + "%");
                    tv_wancheng.setText(completed + "");
                    tv_weiwancheng.setText(uncompleted + "");
                    tv_all.setText(total + "");
                    showPie(total, completed, uncompleted);
                } else {
                    Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Only this exact message text opens the login screen; every other status just
                    // shows the Toast.
                    if ("用户信息验证失败".equals(json.getString("msg"))) {
                        startActivity(new Intent(getActivity(), LonginActivity.class));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.banzu_fragment, container, false);
        progress = CustomProgressDialog.createDialog(getActivity());
        tv_title = view.findViewById(R.id.tv_title);
        tv_banzu = view.findViewById(R.id.tv_banzu);
        ((TextView) view.findViewById(R.id.tv_banzu_1)).setText("巡检班组");
        tv_title.setText("综合巡检完成率");
        tv_banzu.setText(banzuName);
        tv_wancheng = view.findViewById(R.id.tv_wancheng);
        tv_weiwancheng = view.findViewById(R.id.tv_weiwancheng);
        tv_all = view.findViewById(R.id.tv_all);
        tv_time = view.findViewById(R.id.tv_time);
        tv_end_time = view.findViewById(R.id.tv_end_time);
        piechart = view.findViewById(R.id.piechart);
        view.findViewById(R.id.re_1).setOnClickListener(this);
        view.findViewById(R.id.re_date).setOnClickListener(this);
        view.findViewById(R.id.re_end_date).setOnClickListener(this);
        // From the first of this month to today.
        start.set(Calendar.DAY_OF_MONTH, 1);
        // The labels are set before the query so that they match the range being sent.
        showDates();
        query();
        return view;
    }

    private void showDates() {
        tv_time.setText(dayFormat.format(start.getTime()));
        tv_end_time.setText(dayFormat.format(end.getTime()));
    }

    /**
     * tblTask/getStatisData: startTime, endTime and officeId are each encrypted like the token;
     * an empty officeId (all teams) is sent as is.
     */
    private void query() {
        // The progress dialog is stopped by the handler on every path, success or error.
        progress.startProgressDialog("");
        Map<String, String> params = new HashMap<>();
        // The range covers whole days, from 00:00 of start to 23:59 of end; picking the same day
        // for both queries that one day.
        params.put("startTime", SendUtil.send(dayFormat.format(start.getTime()) + " 00:00"));
        params.put("endTime", SendUtil.send(dayFormat.format(end.getTime()) + " 23:59"));
        params.put("officeId", ObjectUtil.isBlank(officeId) ? "" : SendUtil.send(officeId));
        // If no token is stored, the literal 无 is sent in its place.
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "tblTask/getStatisData", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure shows the same 查询数据失败 Toast as a non-2xx reply.
                handler.sendEmptyMessage(SEND_HTTP_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a String here, because an OkHttp body can be read only
                // once and cannot travel to the handler unread.
                if (response.isSuccessful()) {
                    handler.obtainMessage(SEND_HTTP_SUCCESS, response.body().string()).sendToTarget();
                } else {
                    // A non-2xx response is closed without being read, which frees its connection.
                    response.close();
                    handler.sendEmptyMessage(SEND_HTTP_ERROR);
                }
            }
        });
    }

    /**
     * Draws a ring with 总计 and the total in the centre and one slice each for completed and
     * uncompleted tasks.
     */
    private void showPie(int total, int completed, int uncompleted) {
        PieChartData pd = new PieChartData();
        pd.setHasCenterCircle(true);
        // The hole takes 70% of the radius, leaving a ring.
        pd.setCenterCircleScale(0.7f);
        pd.setHasLabels(true);
        pd.setValueLabelsTextColor(Color.WHITE);
        pd.setSlicesSpacing(12);
        pd.setCenterText1("总计");
        pd.setCenterText1Color(getResources().getColor(R.color.copy_color));
        pd.setCenterText1FontSize(12);
        pd.setCenterText2(total + "");
        pd.setCenterText2Color(getResources().getColor(R.color.black_color));
        pd.setCenterText2FontSize(20);
        List<SliceValue> slices = new ArrayList<>();
        // With no tasks both slices get the same weight, so the ring still shows.
        slices.add(new SliceValue(total == 0 ? 1 : completed, getResources().getColor(R.color.yellow_color_12)).setLabel("完成"));
        // The slices are sized by completed and uncompleted, not by total: 3 and 1 give three
        // quarters and one quarter.
        slices.add(new SliceValue(total == 0 ? 1 : uncompleted, getResources().getColor(R.color.colorPrimaryDark)).setLabel("未完成"));
        pd.setValues(slices);
        // Rotation is off so that a drag cannot turn the ring.
        piechart.setChartRotationEnabled(false);
        piechart.setPieChartData(pd);
        piechart.startDataAnimation();
    }

    /**
     * Edits the Calendar it is given (start or end) in place, so showDates and query read the new
     * day directly. The picker opens on that Calendar's current day.
     */
    private void pickDate(final Calendar day) {
        SetTitleDatePickerDialog dialog = new SetTitleDatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                (picker, year, month, dayOfMonth) -> {
                    // DatePicker gives a 0-based month, which is what Calendar.set expects; the
                    // time of day is left unchanged.
                    day.set(year, month, dayOfMonth);
                    showDates();
                    query();
                }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("请选择时间");
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_date:
                pickDate(start);
                break;
            case R.id.re_end_date:
                pickDate(end);
                break;
            case R.id.re_1:
                XuanJianBanZuDialog dialog = new XuanJianBanZuDialog(getActivity());
                dialog.showDialog();
                dialog.setOnclickLisner(result -> {
                    // A null result leaves the team and the figures as they were.
                    if (result == null) {
                        return;
                    }
                    // Nothing ticked means all teams.
                    officeId = "" + result.get("banzhu");
                    // The name from the dialog is shown only when an id was picked.
                    banzuName = ObjectUtil.isBlank(officeId) ? "全部" : "" + result.get("banzhuName");
                    tv_banzu.setText(banzuName);
                    query();
                });
                break;
        }
    }
}
