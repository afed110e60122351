package alrino.org.earhospital.activity.Main.catch9.baoXiu;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.jiaojieban.SelectorPeosensActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.tongji.SetTitleDatePickerDialog;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BXFeiLeiFragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView tv_banzu, tv_title, tv_wancheng, tv_weiwancheng, tv_all;
    private PieChartView piechart;
    private TextView tv_time;
    private final int SEND_HTTP_SUCCESS = 12, SEND_HTTP_ERROR = 13;
    protected String time;
    private TextView tv_end_time;
    private SimpleDateFormat formater;
    private String url;
    /**
     * The same value serves as the request code and as the expected result code in
     * onActivityResult.
     */
    private static final int KE_SHI_CODE = 0x100;
    private ArrayList<CityBean> keShiBeans = new ArrayList<>();
    private Intent mIntent;
    private String bumenID = "", banzuName = "";
    private int mStartYear, mStartMonth, mStartDay, mStopYear, mStopMonth, mStopDay;
    private String startDays, stopDays;// 分别存储时间
    private CustomProgressDialog progress;
    private int GET_WEIXIU_TYPE_SCCUESS = 0x12312;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            try {
                // The error toast text is fixed, and msg.obj is not read.
                if (msg.what == SEND_HTTP_ERROR) {
                    Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }
                if (msg.what == GET_WEIXIU_TYPE_SCCUESS) {
                    // The progress dialog is closed before parsing, so it also closes when the
                    // JSON cannot be read.
                    progress.stopProgressDialog();
                    String json_ = msg.obj.toString();
                    String json = SendUtil.receive(json_);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray statisList = data.getJSONArray("statisList");
                            // The list is cleared before it is refilled, so repeated fetches do
                            // not duplicate entries.
                            keShiBeans.clear();
                            for (int i = 0; i < statisList.length(); i++) {
                                CityBean keshi = new CityBean();
                                keshi.setCityName(statisList.getJSONObject(i).getString("lab"));
                                keshi.setSelector(false);
                                keshi.setNameSort("");
                                keshi.setPersionID(statisList.getJSONObject(i).getString("val"));
                                keShiBeans.add(keshi);
                            }
                            // A successful type fetch opens the selector at once, so the tap that
                            // started the fetch lands in the same place as a cached tap.
                            startActivity();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // A non-zero status whose msg is exactly this text sends the user to
                            // the login screen. Any other message is only shown as a toast.
                            if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                                Intent intent_login = new Intent(getActivity(), LonginActivity.class);
                                startActivity(intent_login);
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure of the type list only shows a toast, and the selector is
                        // not opened.
                        Toast.makeText(getActivity(), "保存失败！", Toast.LENGTH_SHORT).show();
                    }

                }
                if (msg.what == SEND_HTTP_SUCCESS) {
                    String json_ = msg.obj.toString();
                    String json = SendUtil.receive(json_);
                    // The progress dialog is stopped before the JSON is parsed, so a parse failure
                    // still leaves it closed.
                    progress.stopProgressDialog();
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("status");
                    if (code==0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int completed = data.getInt("completed");//已完成
                        int uncompleted = data.getInt("uncompleted");//未完成
                        int total = data.getInt("total");//总数
                        // The percentage is truncated, not rounded: 2 of 3 shows 66%, and 3 of 4
                        // shows 75%. When total is 0, 0.0/0 is NaN and (int) NaN is 0, so the
                        // title reads 0%.
                        tv_title.setText(banzuName + "完成率" + (int) ((completed * 1.0 / total) * 100) + "%");
                        tv_wancheng.setText(completed + "");
                        tv_all.setText(total + "");
                        tv_weiwancheng.setText(uncompleted + "");
                        initPiechart(total, completed, uncompleted);
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent_login = new Intent(getActivity(), LonginActivity.class);
                            startActivity(intent_login);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    public BXFeiLeiFragment() {

    }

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
     * 发送请求
     */
    @SuppressWarnings("deprecation")
    protected void sendHttpGetData(String statisType) {
        progress.startProgressDialog("");
        Map<String, String> reqParam = new HashMap<String, String>();
        // "无" is used as the token when none is stored.
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);
        // The chosen days are widened to whole days, start at 00:00 and end at 23:59. Like the
        // token, each value is passed through SendUtil.send before it is posted.
        reqParam.put("startTime", SendUtil.send(startDays + " 00:00"));
        reqParam.put("endTime", SendUtil.send(stopDays + " 23:59"));
        // An empty type id is sent as a plain empty string without SendUtil.send. The initial
        // empty bumenID goes with the label 全部.
        if(ObjectUtil.isBlank(statisType)){
            reqParam.put("statisType", "");
        }else{
            reqParam.put("statisType", SendUtil.send(statisType));

        }
        reqParam.put("token", token);
        OkHttp3Utils.doSynPost(url + "repair/getStatisData", reqParam, new okhttp3.Callback() {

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
                    String json = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = json;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response",response.body().toString());
                    response.body().close();
                    handler.sendMessage(msg);
                }
            }
        });

    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // The inflated view is kept across onCreateView calls. It must be detached from its
            // old parent before being returned, because a View can have only one parent. The first
            // query is sent only on the first inflate.
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            } else {
                view = inflater.inflate(R.layout.banzu_fragment, null);
                tv_banzu = (TextView) view.findViewById(R.id.tv_banzu);
                TextView tv_banzu_1 = (TextView) view.findViewById(R.id.tv_banzu_1);
                tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText("综合维修完成率");
                tv_banzu_1.setText("维修类型");
                banzuName = "全部";
                tv_banzu.setText(banzuName);
                piechart = (PieChartView) view.findViewById(R.id.piechart);
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                tv_wancheng = (TextView) view.findViewById(R.id.tv_wancheng);
                tv_weiwancheng = (TextView) view.findViewById(R.id.tv_weiwancheng);
                tv_all = (TextView) view.findViewById(R.id.tv_all);
                RelativeLayout re_date = (RelativeLayout) view.findViewById(R.id.re_date);
                RelativeLayout re_end_date = (RelativeLayout) view.findViewById(R.id.re_end_date);
                tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
                re_date.setOnClickListener(this);
                re_end_date.setOnClickListener(this);
                RelativeLayout re = (RelativeLayout) view.findViewById(R.id.re_1);
                re.setOnClickListener(this);
                //截止时间天，月，年
                final Calendar ca = Calendar.getInstance();
                mStopDay = ca.get(Calendar.DAY_OF_MONTH);
                mStopMonth = ca.get(Calendar.MONTH);
                mStopYear = ca.get(Calendar.YEAR);
                stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                //开始时间天，月，年
                mStartDay = 1;
                mStartMonth = ca.get(Calendar.MONTH);
                mStartYear = ca.get(Calendar.YEAR);
                startDays = getDay(mStartYear, mStartMonth, mStartDay);
                tv_time.setText(startDays);
                tv_end_time.setText(stopDays);
                sendHttpGetData(bumenID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 获取维修类型
     */
    private void getWorkXiuTypeByHttp() {
        progress.startProgressDialog();
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        token = SendUtil.send(token);
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        OkHttp3Utils.doSynPost(url + "repair/getStatisType", param, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    Message msg = new Message();
                    msg.what = GET_WEIXIU_TYPE_SCCUESS;
                    msg.obj = json;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response",response.body().toString());
                    response.body().close();
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 选择维修类型
     */
    private void startActivity() {
        // The type list is passed as a serializable ArrayBeanUtil under "bean". The "souce" value
        // "keshi" is the mode key read by SelectorPeosensActivity.
        mIntent = new Intent(getActivity(), SelectorPeosensActivity.class);
        Bundle bundle = new Bundle();
        ArrayBeanUtil util = new ArrayBeanUtil();
        util.setBeans(keShiBeans);
        mIntent.putExtra("souce", "keshi");
        mIntent.putExtra("title", "选择类型");
        bundle.putSerializable("bean", util);
        mIntent.putExtras(bundle);
        startActivityForResult(mIntent, KE_SHI_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selector activity must return KE_SHI_CODE as its result code as well. Any other
        // result code leaves the current type unchanged. data is read without a null check.
        if (requestCode == KE_SHI_CODE && resultCode == KE_SHI_CODE) {
            CityBean bean = (CityBean) data.getSerializableExtra("cityBean");
            bumenID = bean.getPersionID();
            banzuName = bean.getCityName();
            tv_banzu.setText(banzuName);
            sendHttpGetData(bumenID);
        }
    }

    /**
     * 格式化时间
     *
     * @param mYear  年
     * @param mMonth 月
     * @param mDay   天
     * @return 格式化的时间（yyyy-MM-dd）
     */
    private String getDay(int mYear, int mMonth, int mDay) {
        // Calendar and DatePicker months are zero-based, so one is added before formatting. Month
        // and day are zero-padded to two digits: month 8, day 3 gives "<year>-09-03".
        mMonth = mMonth + 1;
        String day = "";
        if (mMonth < 10) {
            if (mDay < 10) {
                day = new StringBuffer().append(mYear).append("-").append("0").append(mMonth).append("-").append("0")
                        .append(mDay).toString();
            } else {
                day = new StringBuffer().append(mYear).append("-").append("0").append(mMonth).append("-").append(mDay)
                        .toString();
            }
        } else {
            if (mDay < 10) {
                day = new StringBuffer().append(mYear).append("-").append(mMonth).append("-").append("0").append(mDay)
                        .toString();
            } else {
                day = new StringBuffer().append(mYear).append("-").append(mMonth).append("-").append(mDay).toString();
            }
        }
        return day;
    }

    /**
     * pieChart 设置
     *
     * @param total      总数
     * @param finished   完成
     * @param unfinished 未完成
     */

    private void initPiechart(int total, int finished, int unfinished) {
        final PieChartData pd;
        // 图形化显示
        // 1. 去掉坐标系,设置值
        piechart.setViewportCalculationEnabled(true);
        piechart.setChartRotationEnabled(false); // 禁止图表旋转
        // 2. 设置数据
        pd = new PieChartData();
        pd.setHasLabelsOutside(false);
        pd.setHasCenterCircle(true);

        // 设置中心圆形背景
        pd.setCenterCircleColor(getResources().getColor(R.color.white_color));
        pd.setCenterCircleScale(0.7f);
        Typeface customFont = Typeface.create("typeface", Typeface.NORMAL);
        pd.setCenterText1Typeface(customFont);
        pd.setCenterText1Color(getResources().getColor(R.color.copy_color));
        pd.setCenterText1FontSize(12);
        pd.setCenterText2Color(getResources().getColor(R.color.black_color));
        pd.setCenterText2FontSize(20);

        pd.setValueLabelsTextColor(Color.BLACK);

        pd.setSlicesSpacing(12); // 切片间隙
        pd.hasLabelsOutside();
        pd.setHasLabels(true); // 是否显示 切片名称
        pd.setValueLabelsTextColor(getResources().getColor(R.color.white_color));


        final List<SliceValue> sliceList = new ArrayList<>();
        // 数据为零时，显示默认图形
        if (total == 0) {
            SliceValue wancheng = new SliceValue(1, getResources().getColor(R.color.yellow_color_12)).setLabel("完成");
            SliceValue weiwancheng = new SliceValue(1, getResources().getColor(R.color.colorPrimaryDark)).setLabel("未完成");
            sliceList.add(wancheng);
            sliceList.add(weiwancheng);
        } else {
            SliceValue wancheng = new SliceValue(finished, getResources().getColor(R.color.yellow_color_12)).setLabel("完成");
            SliceValue weiwancheng = new SliceValue(unfinished, getResources().getColor(R.color.colorPrimaryDark)).setLabel("未完成");
            sliceList.add(wancheng);
            sliceList.add(weiwancheng);
        }
        pd.setValues(sliceList);
        // 3.设置属性
        piechart.setPieChartData(pd);
        pd.setCenterText1("总计");
        pd.setCenterText2(total+"");
        // 4. 开始动画
        piechart.startDataAnimation();
        // 5. 设置点击事件
        piechart.setOnValueTouchListener(new PieChartOnValueSelectListener() {

            @Override
            public void onValueSelected(int sliceIndex, SliceValue value) {
                // Slice index 0 is 完成 and index 1 is 未完成, matching the order they are added to
                // sliceList. The two must stay in step with the ternary below.
                pd.setCenterText1(String.valueOf(sliceList.get(sliceIndex).getLabel()));
                // With total 0 the slices carry the placeholder weight 1, so the centre shows 0
                // instead of that weight.
                if (total == 0) {
                    pd.setCenterText2("0");
                } else
                    pd.setCenterText2((sliceIndex == 0 ? finished : unfinished) + "");
                // The centre texts on pd are changed here, and the animation is restarted so the
                // chart redraws with them.
                piechart.startDataAnimation();
            }

            @Override
            public void onValueDeselected() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_date:
                showTimeDialog(1, mStartYear, mStartMonth, mStartDay);
                break;
            case R.id.re_1:
                // The type list is fetched once and reused on later taps. If the server returns an
                // empty list, every tap fetches it again.
                if (keShiBeans.size() > 0) {
                    startActivity();
                } else {
                    getWorkXiuTypeByHttp();
                }
                break;
            case R.id.re_end_date:
                showTimeDialog(2, mStopYear, mStopMonth, mStopDay);
                break;
            default:
                break;
        }
    }

    private void showTimeDialog(final int type, int d1, int d2, int d3) {
        // 日期由确定按钮读取，这里不处理
        DatePickerDialog.OnDateSetListener m = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker picker, int mYear, int monthOfYear, int dayOfMonth) {
            }
        };
        final SetTitleDatePickerDialog dialog = new SetTitleDatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, m, d1, d2, d3);
        dialog.setTitle("请选择时间");
        dialog.setButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog1, int which) {
                // type 2 sets the end date and any other value sets the start date. Either way the
                // statistics are queried again for the current type.
                if (type == 2) {
                    mStopYear = dialog.getDatePicker().getYear();// 年
                    mStopMonth = dialog.getDatePicker().getMonth();// 月
                    mStopDay = dialog.getDatePicker().getDayOfMonth();// 日
                    stopDays = getDay(mStopYear, mStopMonth, mStopDay);
                    tv_end_time.setText(stopDays);
                } else {
                    mStartYear = dialog.getDatePicker().getYear();// 年
                    mStartMonth = dialog.getDatePicker().getMonth();// 月
                    mStartDay = dialog.getDatePicker().getDayOfMonth();// 日
                    startDays = getDay(mStartYear, mStartMonth, mStartDay);
                    tv_time.setText(startDays);
                }
                sendHttpGetData(bumenID);
            }
        });
        dialog.show();
    }
}
