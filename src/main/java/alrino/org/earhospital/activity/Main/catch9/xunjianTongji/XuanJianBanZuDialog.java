/*
 * Bottom-sheet dialog that loads a two-level list of groups and their child entries from the
 * getOfficeData endpoint and reports the user's pick to a listener. The constructor starts the
 * request at once. showDialog inflates the layout, which sets expandableListView, so it has to run
 * before the success reply is handled. The OkHttp callback hands the raw body to the Handler,
 * which decodes and parses it into lists and groupList, builds a SelectorTeamAdapter and expands
 * every group. Selection flags live in the adapter's maps, and onClick reads them back to return
 * an id and name, or null on cancel.
 */
package alrino.org.earhospital.activity.Main.catch9.xunjianTongji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.IZhuangXieCloseLinstner;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检班组选择
 */
public class XuanJianBanZuDialog implements View.OnClickListener {
    private Context mContext;
    private BottomSheetDialog bsd1;
    private CustomProgressDialog progress;

    public XuanJianBanZuDialog(Context context) {
        mContext = context;
        progress = CustomProgressDialog.createDialog(mContext);
        // Loading begins here, so constructing the object already shows the progress dialog and
        // sends the request.
        initData();
    }

    /**
     * 加载数据
     */
    private List<Map<String, Object>> mList;

    private void initData() {
        // Reset before the request; on success it is replaced by a new list for each group.
        mList = new ArrayList<>();
        progress.startProgressDialog();
        String url = new Common().getRequstUrl();
        Map<String, String> params = new HashMap<>();
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(url + "tblTask/getOfficeData", params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Callback threads never touch views; both outcomes are posted to the handler,
                // which runs on the thread that created this object.
                Log.d("NetLog", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {//回调的方法执行在子线程。
                    String str = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = str;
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
    private int SEND_HTTP_ERROR = 123;       //请求接口 错误
    private int SEND_HTTP_SUCCESS = 3652;     //请求接口 成功


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if (msg.what == SEND_HTTP_ERROR) {//出错
                progress.stopProgressDialog();
                // The toast uses the application context rather than mContext itself.
                Toast.makeText(mContext.getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
            if (msg.what == SEND_HTTP_SUCCESS) {//成功获取
                progress.stopProgressDialog();
                //解密数据
                String receive = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject json = new JSONObject(receive);
                    int status = json.getInt("status");
                    // Cleared for every status, before the status is checked.
                    mList.clear();
                    if (status == 0) {

                        JSONObject data = json.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("officeList");//数据源
                        // This field is set by initView, which only showDialog calls, so
                        // showDialog must already have run.
                        expandableListView.setVisibility(View.VISIBLE);
                        // Fresh lists on each success, so rows from an earlier load are never
                        // mixed in.
                        lists = new ArrayList<List<Map<String, Object>>>();
                        groupList = new ArrayList<Map<String, String>>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // childs is read as a string and parsed again, which accepts both a
                            // nested array and an array sent as JSON text.
                            JSONArray jsonArray2 = new JSONArray(jsonObject.getString("childs"));//子数据

                            // A new list for each group, so that lists.get(i) and groupList.get(i)
                            // describe the same group; onClick relies on this pairing.
                            mList = new ArrayList<Map<String, Object>>();
                            for (int j = 0; j < jsonArray2.length(); j++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("id", jsonArray2.getJSONObject(j).get("id"));
                                map.put("name", jsonArray2.getJSONObject(j).get("name"));
                                map.put("label", "");
                                map.put("type", "1");
                                // Child flags are Boolean, while group flags below are the strings
                                // "true" and "false", and onClick tests each kind in its own way.
                                map.put("isSelector", false);
                                mList.add(map);
                            }
                            lists.add(mList);
                            Map<String, String> map2 = new HashMap<String, String>();
                            map2.put("name", jsonObject.getString("name"));
                            map2.put("id", jsonObject.getString("id"));
                            map2.put("isSelector", "false");
                            groupList.add(map2);
                        }
                        //解析完毕后
                        mAdapter = new SelectorTeamAdapter(mContext, lists, groupList);
                        expandableListView.setGroupIndicator(null);
                        expandableListView.setAdapter(mAdapter);
                        // Every group is expanded so that all children show without tapping.
                        int groupCount = mAdapter.getGroupCount();
                        for (int i = 0; i < groupCount; i++) {
                            expandableListView.expandGroup(i);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext.getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(json.getString("msg"))) {
                            Intent intent = new Intent(mContext.getApplicationContext(), LonginActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Returns the inflated root so callers can reach its views; the dialog itself is kept in bsd1
     * so onClick can dismiss it.
     */
    public View showDialog() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.ban_zu_select_dialog, null);
        initView(inflate);

        bsd1 = new BottomSheetDialog(mContext);

        //在布局完成后再获取底部面板的Behavior
        inflate.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, when the sheet container exists; with hideable false, a
                // downward drag no longer hides the sheet.
                View view1 = bsd1.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior from = BottomSheetBehavior.from(view1);
                //禁止掉用户拖动造成的隐藏
                from.setHideable(false);
            }
        });
        bsd1.setContentView(inflate);
        // Only works after setContentView, which installs the sheet container; a transparent
        // container lets the layout's own background show.
        bsd1.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        // Because outside taps are ignored, the two buttons are the expected way out, and each one
        // notifies the listener.
        bsd1.setCanceledOnTouchOutside(false);
        bsd1.show();
        return inflate;
    }

    private ExpandableListView expandableListView;
    private ArrayList<List<Map<String, Object>>> lists;
    private SelectorTeamAdapter mAdapter;
    private ArrayList<Map<String, String>> groupList = new ArrayList<>();

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    private void initView(View view) {
        view.findViewById(R.id.btn_quxiao).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        //标题 以及 备注
        TextView tv_title_chirld = view.findViewById(R.id.tv_title_chirld);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title_chirld.setText("选择巡检班组");
        tv_title.setText("巡检班组");

        expandableListView = view.findViewById(R.id.expandListView);
        expandableListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Stops the bottom sheet from taking over drags so the list itself can scroll;
                // returning false keeps the list's normal touch handling.
                expandableListView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    IZhuangXieCloseLinstner mdialogLinstner;

    /**
     * Must be set before either button is pressed, because onClick calls the listener directly.
     */
    public void setOnclickLisner(IZhuangXieCloseLinstner linstner) {
        mdialogLinstner = linstner;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_quxiao:   //取消
                bsd1.dismiss();
                // A null map signals cancel to the listener.
                mdialogLinstner.closeLinstner(null);
                break;
            case R.id.btn_ok:       //确定
                bsd1.dismiss();
                // With no adapter, meaning no successful load, both lists are empty and the result
                // is an empty id and name.
                List<List<Map<String, Object>>> list = mAdapter == null ? new ArrayList<List<Map<String, Object>>>() : mAdapter.getList();
                List<Map<String, String>> groupList = mAdapter == null ? new ArrayList<Map<String, String>>() : mAdapter.getGroupList();

                String id = "";                 //选择班组id
                String name = "";
                // Scans the groups in order. A group flagged "true" wins and stops the scan;
                // otherwise each selected child overwrites the values. Example: group 0 with
                // selected child 7, then group 1 flagged true, ends with group 1's id and name.
                for (int i = 0; i < list.size(); i++) {
                    if ("true".equals(groupList.get(i).get("isSelector"))) {
                        id = groupList.get(i).get("id");
                        name = groupList.get(i).get("name");
                        break;
                    }
                    for (int j = 0; j < list.get(i).size(); j++) {
                        if ((Boolean) list.get(i).get(j).get("isSelector")) {
                            id = "" + list.get(i).get(j).get("id");
                            name = "" + list.get(i).get(j).get("name");
                        }
                    }
                }
                // banzhu and banzhuName carry the chosen id and name as strings, both empty when
                // nothing was selected.
                Map<String, Object> map1 = new HashMap<>();
                map1.put("banzhu", id);
                map1.put("banzhuName", name);
                mdialogLinstner.closeLinstner(map1);
                break;
        }
    }
}
