/*
 * A home dashboard fragment that shows inspection and repair task counts, two header shortcuts and
 * a four-column grid of feature shortcuts, all driven by server-supplied menu ids. When the view
 * is created it draws from strings cached in MyApplication.mSettings. On every onResume it posts
 * the token to the task-count endpoint, and the OkHttp callback hands the reply to a Handler that
 * calls setData on the thread the Handler was built on. setData rebuilds the header and grid only
 * when the cached strings differ or isFirst is set. Grid clicks map each item's pageIndex to an
 * activity, and two of them go through the QR scanner and onActivityResult first.
 */
package alrino.org.earhospital.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.GuZhangBaoXiu.GuZhangActivity;
import alrino.org.earhospital.activity.Main.WeiXiuWorking.WeiXiuWorkingAC;
import alrino.org.earhospital.activity.Main.catch9.baoJingWork.BaoJingWorkActivity;
import alrino.org.earhospital.activity.Main.catch9.baoXiu.BaoXiuFenPeiActivity;
import alrino.org.earhospital.activity.Main.catch9.baoXiu.BaoXiuTongJiActivity;
import alrino.org.earhospital.activity.Main.catch9.baojing.BaoJingListActivity;
import alrino.org.earhospital.activity.Main.catch9.baoyangTongji.BaoYangTongJiActivity;
import alrino.org.earhospital.activity.Main.catch9.dianli.DianLiActivity;
import alrino.org.earhospital.activity.Main.catch9.hetong.HeTongActivity;
import alrino.org.earhospital.activity.Main.catch9.jiaojieban.JiaoJieBanAC;
import alrino.org.earhospital.activity.Main.catch9.manyidu.ManYiDuActivity;
import alrino.org.earhospital.activity.Main.catch9.shebeiDangAn.SheBaiDAActivity;
import alrino.org.earhospital.activity.Main.catch9.updata.UpDataActivity;
import alrino.org.earhospital.activity.Main.catch9.weixiuTongji.WeiWiuTongJiActivity;
import alrino.org.earhospital.activity.Main.catch9.xungeng.XunGengAC;
import alrino.org.earhospital.activity.Main.catch9.xunjianTongji.XunJianTongJiActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.FeiWuActivity;
import alrino.org.earhospital.activity.Main.catch9.yijian.YiJianActivity;
import alrino.org.earhospital.activity.Main.catch9.ziliao.ZiLiaoConfirmActivity;
import alrino.org.earhospital.activity.Main.catch9.ziliao.ZiLiaoHostoryActivity;
import alrino.org.earhospital.activity.Main.dayWork.XunJianWorkVC;
import alrino.org.earhospital.activity.Main.shortWork.LinShiWeiXiuAC;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.adapter.MenuGridDataAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页（工作台）
 */
public class HomePageFragment extends Fragment{
    /**
     * Set up in initData(View) with a four-column GridLayoutManager.
     */
    private RecyclerView menuRecyclerView;
    /**
     * Reused by every click handler. It holds the last intent launched from this fragment.
     */
    private Intent mIntent;
    /**
     * Created once in initData(View) around the shared list. setData later refreshes it through
     * setList and notifyDataSetChanged, so onCreateView must run before any network reply arrives.
     */
    private MenuGridDataAdapter adapter;
    /**
     * Scanner settings built in onCreate. They are passed as the "zxingConfig" extra for both scan
     * flows, fault repair and equipment archive.
     */
    private ZxingConfig config;
    /**
     * Request code for the fault-repair scan, distinguished in onActivityResult from
     * REQUEST_CODE_SBDA.
     */
    private int REQUEST_CODE_SCAN = 15;
    /**
     * Message.what value the OkHttp callback uses for a successful HTTP reply. The handler
     * compares against it.
     */
    private int GET_DATA_SUCCESS = 3;
    /**
     * Request code for the equipment-archive scan, started from grid item 10.
     */
    private static final int REQUEST_CODE_SBDA = 25;
    /**
     * Message.what value for a failed request or a non-2xx reply. It makes the handler fall back
     * to the cached "menu_body" data.
     */
    private static final int SEND_HTTP_ERROR = 1;
    private static final int SEND_HTTP_ERROR1 = 100;
    private static final int SEND_HTTP_ERROR2 = 1222;
    private static final int SEND_HTTP_ERROR3 = 1182;
    /**
     * Held as a field so the dialog's button listeners can dismiss it before starting the next
     * activity.
     */
    private AlertDialog alertDialog;
    /**
     * Taken from the "menuMedical" field of the latest reply and passed as an extra when the
     * medical waste screen opens.
     */
    private String menuMedical;
    /**
     * Filled from the same "menuMedical" JSON key as menuMedical, and sent under the "menuMedical"
     * extra to the power drawings screen.
     */
    private String menuMedica2;
    /**
     * Read from the fragment arguments in onCreate. When true, setData redraws the header and grid
     * even if the server strings match the cache.
     */
    private boolean isFirst;
    private TextView xunjian_num; // 巡检任务数量
    private TextView weixiu_num; // 维修任务数量
    private LinearLayout ll_xunjian_work; // 巡检入口
    private LinearLayout ll_weixiu_work; // 维修入口
    private LinearLayout topMenu; //工作台Top
    private View view_line; //第一栏下划线


    /**
     * Builds the view in this order: bind header views, attach their listeners, then set up the
     * grid from cache. Any exception from the grid setup is printed, and the view is still
     * returned so the fragment shows without a menu.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homepage_fragment, container, false);
        xunjian_num = (TextView) view.findViewById(R.id.xunjian_num);
        weixiu_num = (TextView) view.findViewById(R.id.weixiu_num);
        topMenu = (LinearLayout)view.findViewById(R.id.topMenu);
        ll_xunjian_work = (LinearLayout)view.findViewById(R.id.ll_xunjian_work);
        view_line = (View)view.findViewById(R.id.view_line);
        ll_weixiu_work = (LinearLayout)view.findViewById(R.id.ll_weixiu_work);
        setOnclick();
        try {
            initData(view);//底部的GridLayout数据
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Both header entries open their work list directly. Whether each one is visible is decided
     * separately in setHeather.
     */
    private void setOnclick() {
        // 巡检入口
        ll_xunjian_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), XunJianWorkVC.class);
                getActivity().startActivity(intent);
            }
        });
        // 维修入口
        ll_weixiu_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WeiXiuWorkingAC.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            initData();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /*
       获取网络数据
    */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Offline fallback. "menu_body" holds the whole "data" object from the last successful
            // reply, so setData can redraw counts and menus from it. The default "空" means nothing
            // has been cached yet, and then nothing is drawn.
            if (msg.what == SEND_HTTP_ERROR) {
                //请求网络异常，使用缓存数据
                String menu = MyApplication.mSettings.getString("menu_body", "空");
                if (!"空".equals(menu)) {
                    setData(menu);
                }
            }
            if (msg.what == GET_DATA_SUCCESS) {
                //返回结果
                String data = msg.obj.toString();
                // The raw body is first passed through SendUtil.receive, and only the result is
                // parsed as JSON.
                data = SendUtil.receive(data);
                try {
                    JSONObject jsob = new JSONObject(data);
                    int status = jsob.getInt("status");
                    // Status 0 is success. The "data" object is applied and then cached as
                    // "menu_body" for the offline path above.
                    if (status == 0) {
                        //请求成功
                        data = jsob.getString("data");
                        setData(data);
                        MyApplication.editor.putString("menu_body", data);
                        MyApplication.editor.commit();
                    } else {
                        //请求失败
                        String error = jsob.getString("msg");
                        // Only this exact server message opens the login screen. Any other failure
                        // message is ignored and the current display stays.
                        if ("用户信息验证失败".equals(error)) {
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

    @SuppressLint("SetTextI18n")
    private void setData(String data) {
        try {
            JSONObject obj = new JSONObject(data);//json转obj对象

            int xjNum = obj.getInt("routingInspection"); // 巡检数量
            int wxNum = obj.getInt("repair"); // 维修数量

            xunjian_num.setText(xjNum + "");
            weixiu_num.setText(wxNum + "");

            // Passed to the adapter only when it is greater than zero, so a zero never resets a
            // value set earlier.
            int hasHeTong = obj.getInt("contract");
            String menu_1 = MyApplication.mSettings.getString("menu_head_1", "空");
            String menu_body_1 = MyApplication.mSettings.getString("menu_body_1", "空");

            //判断头条是否变化，改变了之后要重新设置头条
            String menuHead = obj.getString("menuHead");
            // The header is rebuilt only when menuHead differs from the cached "menu_head_1" or on
            // a first launch. The new value is committed before drawing, so the next comparison
            // uses it.
            if (!menu_1.equals(menuHead) || isFirst) {
                MyApplication.editor.putString("menu_head_1", menuHead);
                MyApplication.editor.commit();
                setHeather(menuHead);
            }
            //判断底部菜单是否变化，改变了之后要重新设置菜单，同时保存数据
            if (!menu_body_1.equals(obj.getString("menuBody")) || isFirst) {
                MyApplication.editor.putString("menu_body_1", obj.getString("menuBody"));
                MyApplication.editor.putString("menu_body_2", obj.getString("menuBody"));
                MyApplication.editor.commit();
                if (hasHeTong > 0) {
                    adapter.setHasHeTong(hasHeTong);
                }
                list.clear();
                setAdapterList(obj.getString("menuBody"));
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }
            menuMedical = obj.getString("menuMedical");
            // The same menuMedical string is stored in both fields. They are read separately by
            // the medical waste and power drawing clicks.
            menuMedica2 = obj.getString("menuMedical");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置工作台头条
     * @param headString 设置工作台头条(0-巡检工作,1-维修工作)
     */
    private void setHeather(String headString) {
        // A blank string hides everything but does not return. Splitting "" then gives one empty
        // element, which falls into the length-1 branch and leaves both entries hidden.
        if(ObjectUtil.isBlank(headString)) {
            topMenu.setVisibility(View.GONE);
            ll_xunjian_work.setVisibility(View.GONE);
            ll_weixiu_work.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        }else {
            topMenu.setVisibility(View.VISIBLE);
        }
        String heatherArry[] = headString.split(",");
        // Three ids, for example "0,1,2", show the top bar, both entries and the divider, and
        // return at once without checking which ids they are.
        if(heatherArry.length == 3) {
            topMenu.setVisibility(View.VISIBLE);
            ll_xunjian_work.setVisibility(View.VISIBLE);
            ll_weixiu_work.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
            return;
        }

        // The divider is hidden for a single id, or when the string contains both "1" and "2" (for
        // example "1,2"). It is shown otherwise, for example for "0,1". The checks are substring
        // tests on the whole string, not on the split ids.
        if(heatherArry.length == 1) {
            view_line.setVisibility(View.GONE);
        } else if(headString.contains("1") && headString.contains("2")) {
            view_line.setVisibility(View.GONE);
        }else {
            view_line.setVisibility(View.VISIBLE);
        }

        // Both entries are reset to hidden first, so only ids present in the new string turn them
        // back on. Here "0" maps to inspection and "1" to repair, and any other id shows nothing.
        ll_xunjian_work.setVisibility(View.GONE);
        ll_weixiu_work.setVisibility(View.GONE);
        for (String s : heatherArry) {
            switch (s) {
                case "0": // 巡检
                    ll_xunjian_work.setVisibility(View.VISIBLE);
                    break;
                case "1": // 维修
                    ll_weixiu_work.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The single backing list for the grid. setAdapterList, setData and the click handler all use
     * it, and the adapter was built on this same instance.
     */
    List<Map<String, Object>> list = new ArrayList<>();


    /**
     * 设置底部菜单列表
     * @param str 菜单id，","分割
     */
    private void setAdapterList(String str) {
        // Turns a comma-separated id string into one map per grid cell, with keys pageIndex, title
        // and image. The image is a resource id stored as a String.
        String arr_xj[] = str.split(",");
        String arr[];
        // Only while a debugger is attached, ids "150" and "160" are added to the end of the
        // server list. For example, "0,3" becomes 0, 3, 150, 160.
        if(Debug.isDebuggerConnected()) {
            arr = new String[arr_xj.length + 2];// 调试时追加：报修统计,报修分配
            arr[arr_xj.length] = "150";
            arr[arr_xj.length + 1] = "160";
        }else {
            arr = new String[arr_xj.length];
        }
        System.arraycopy(arr_xj, 0, arr, 0, arr_xj.length);//将arr_xj的元素复制到arr中
        Map<String, Object> map;
        // The list is cleared here as well, so callers don't need to clear it first.
        list.clear();

        // The loop runs only if the first id is non-blank. For example, an empty menuBody string
        // splits into [""] and produces no entries, even in debug mode. Unknown ids still add a
        // map that has only pageIndex, which shows an empty cell.
        for (int i = 0; !ObjectUtil.isBlank(arr[0]) && i < arr.length; i++) {
            map = new HashMap<>();
            map.put("pageIndex", arr[i]);
            switch (arr[i]) {
                case "0": //巡检统计
                    map.put("title", "巡检统计");
                    map.put("image", R.drawable.menu_xunjian_tongji + "");
                    break;
                case "1": //维修统计
                    map.put("title", "维修统计");
                    map.put("image", R.drawable.menu_weixiu_tongji + "");
                    break;
                case "2": //保养统计
                    map.put("title", "保养统计");
                    map.put("image", R.drawable.menu_baoyang_tongji + "");
                    break;
                case "150": //报修统计
                    map.put("title", "报修统计");
                    map.put("image", R.drawable.menu_baoxiu_tongji + "");
                    break;
                case "3": //故障报修
                    map.put("title", "故障报修");
                    map.put("image", R.drawable.menu_guzhang_baoxiu + "");
                    break;
                case "4": //报警信息
                    map.put("title", "报警信息");
                    map.put("image", R.drawable.menu_baojing_xinxi + "");
                    break;
                case "5": //临时报修
                    map.put("title", "临时报修");
                    map.put("image", R.drawable.menu_linshi_baoxiu + "");
                    break;
                case "160": //报修分配
                    map.put("title", "报修分配");
                    map.put("image", R.drawable.menu_baoxiu_fenpei + "");
                    break;
                case "6": //意见建议
                    map.put("title", "意见建议");
                    map.put("image", R.drawable.menu_yijian_jianyi + "");
                    break;
                case "7": //满意度调查
                    map.put("title", "满意度调查");
                    map.put("image", R.drawable.menu_manyidu + "");
                    break;
                case "8": //数据上传
                    map.put("title", "数据上传");
                    map.put("image", R.drawable.menu_shuju_shangchuan + "");
                    break;
                case "9": //交接班
                    map.put("title", "交接班");
                    map.put("image", R.drawable.menu_jiaojieban + "");
                    break;
                case "10": //设备档案
                    map.put("title", "设备档案");
                    map.put("image", R.drawable.menu_shebei_dangan + "");
                    break;
                case "11": //合同提醒
                    map.put("title", "合同提醒");
                    map.put("image", R.drawable.menu_hetong_tixing + "");
                    break;
                case "12": //安防巡更
                    map.put("title", "安防巡更");
                    map.put("image", R.drawable.menu_anfang_xungeng + "");
                    break;
                case "13": //材料申请
                    map.put("title", "材料申请");
                    map.put("image", R.drawable.menu_cailiao_shenqing + "");
                    break;
                case "14": //报警任务
                    map.put("title", "报警任务");
                    map.put("image", R.drawable.menu_baojing_renwu + "");
                    break;
                case "15": //医疗废物
                    map.put("title", "医疗废物");
                    map.put("image", R.drawable.menu_yiliao_feiwu + "");
                    break;
                case "20": //电力图纸
                    map.put("title", "电力图纸");
                    map.put("image", R.mipmap.menu_dianli_tuzhi + "");
                    break;
                default:
                    break;
            }
            // Every id, known or not, takes exactly one grid cell in server order.
            list.add(map);
        }
        //每行4个，不满一行补空项
        int length = list.size();
        // Pads the grid to full rows of four. For 6 entries, 4 - 6 % 4 = 2, so two filler cells
        // make 8. For 8 entries or 0 entries the result is 4, which means no padding. Filler cells
        // have no pageIndex, so clicks on them do nothing.
        length = 4 - length % 4;
        if (length!=4){
            for(int i = 0; i < length; i++){
                map = new HashMap<>();
                map.put("title", "");
                map.put("image", R.drawable.x_add_image + "");
                list.add(map);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before onCreateView, so config and isFirst are ready before the grid or any network
        // reply uses them.
        super.onCreate(savedInstanceState);
        //new了一个扫描配置对象
        config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        config.setDecodeBarCode(false);//是否扫描条形码
        config.setReactColor(R.color.blue_color);//设置扫描框四个角的颜色
        config.setFrameLineColor(R.color.white_color);//设置扫描框边框颜色
        config.setFullScreenScan(false);//是否全屏扫描，设为false则只会在扫描框中扫描
        //是否显示开灯按钮
        config.setShowFlashLight(true);
        //设置显示相册按钮
        config.setShowAlbum(true);
        //是否显示配置信息栏
        config.setShowbottomLayout(false);

        // The fragment must be created with an arguments Bundle. isFirst is false if the key is
        // absent.
        Bundle bundle = getArguments();
        isFirst = bundle.getBoolean("isFirst");

    }

    /**
     * Sends the stored token, passed through SendUtil.send, to tblTask/TaskCountNow. The default
     * "无" is sent when no token is stored. Results go only through handler messages, never
     * straight to views.
     */
    private void initData() {
        Map params = new HashMap<>();
        params.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "tblTask/TaskCountNow", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure, the request body's toString is logged under the "Dong"
                // tag before the fallback message is posted.
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;//请求异常
                msg.obj = "请求网络错误，请重试！";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()) {
                    // The body is read here on the callback thread. Only the resulting string is
                    // passed to the handler for parsing.
                    String allData = response.body().string();
                    Message msg = new Message();
                    msg.what = GET_DATA_SUCCESS;//请求成功
                    msg.obj = allData;
                    handler.sendMessage(msg);

                }else {
                    // A non-2xx reply is closed without reading its body and is treated like a
                    // network failure, so the cached data is shown.
                    response.close();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;//请求异常
                    msg.obj = "请求网络错误，请重试！";
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    public void initData(View view) {
        menuRecyclerView = (RecyclerView) view.findViewById(R.id.menuRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(),4);
        //将布局管理器的排列方向设为纵向排列
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        //设置布局管理器
        menuRecyclerView.setLayoutManager(layoutManager);
        menuRecyclerView.addItemDecoration(new MyItemDecoration());
        list.clear();
        //设置底层菜单
        String menu_body = MyApplication.mSettings.getString("menu_body_1", "空");
        String menu_head = MyApplication.mSettings.getString("menu_head_1", "空");
        if (!ObjectUtil.isBlank(menu_body) && !"空".equals(menu_body)) {
            setAdapterList(menu_body);
        }
        //添加头条
        if (!ObjectUtil.isBlank(menu_head) && !"空".equals(menu_head)) {
            setHeather(menu_head);
        } else {
            setHeather("");
        }
        adapter = new MenuGridDataAdapter(list, 0);
        menuRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MenuGridDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // 100 matches no case. A cell without pageIndex becomes the text "null" here,
                // parseInt throws, and the click falls to default and does nothing.
                int  menuId  = 100;
                try{
                    menuId = Integer.parseInt("" + list.get(position).get("pageIndex"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                switch (menuId) {
                    case 0: //巡检统计
                        mIntent = new Intent(getActivity(), XunJianTongJiActivity.class);
                        startActivity(mIntent);
                        break;
                    case 1: //维修统计
                        mIntent =  new Intent(getActivity(), WeiWiuTongJiActivity.class);
                        startActivity(mIntent);
                        break;
                    case 2: //保养统计
                        mIntent = new Intent(getActivity(), BaoYangTongJiActivity.class);
                        startActivity(mIntent);
                        break;
                    // Fault repair opens the scanner under REQUEST_CODE_SCAN. The repair screen
                    // itself is opened from onActivityResult with the scanned code.
                    case 3: //故障报修：先扫码
                        mIntent = new Intent(getActivity(), CaptureActivity.class);
                        mIntent.putExtra("zxingConfig", config);
                        mIntent.putExtra("toZxingID", "空");
                        startActivityForResult(mIntent, REQUEST_CODE_SCAN);
                        break;
                    case 4: //报警信息
                        mIntent = new Intent(getActivity(), BaoJingListActivity.class);
                        startActivity(mIntent);
                        break;
                    case 5: //临时报修
                        mIntent = new Intent(getActivity(), LinShiWeiXiuAC.class);
                        startActivity(mIntent);
                        break;
                    case 6: //意见建议
                        mIntent = new Intent(getActivity(), YiJianActivity.class);
                        startActivity(mIntent);
                        break;
                    case 160: //报修分配
                        mIntent = new Intent(getActivity(), BaoXiuFenPeiActivity.class);
                        startActivity(mIntent);
                        break;
                    case 8: //数据上传
                        mIntent = new Intent(getActivity(), UpDataActivity.class);
                        startActivity(mIntent);
                        break;
                    case 7: //满意度调查
                        mIntent = new Intent(getActivity(), ManYiDuActivity.class);
                        startActivity(mIntent);
                        break;
                    // Equipment archive also scans first, but uses REQUEST_CODE_SBDA so that
                    // onActivityResult sends the code to the archive screen.
                    case 10: //设备档案：先扫码
                        mIntent = new Intent(getActivity(), CaptureActivity.class);
                        mIntent.putExtra("zxingConfig", config);
                        mIntent.putExtra("toZxingID", "空");
                        startActivityForResult(mIntent, REQUEST_CODE_SBDA);//请求代码
                        break;
                    case 9: //交接班
                        mIntent = new Intent(getActivity(), JiaoJieBanAC.class);
                        startActivity(mIntent);
                        break;
                    case 12: //安防巡更
                        mIntent = new Intent(getActivity(), XunGengAC.class);
                        startActivity(mIntent);
                        break;
                    case 11: //合同提醒
                        mIntent = new Intent(getActivity(), HeTongActivity.class);
                        startActivity(mIntent);
                        break;

                    // Material request has no screen of its own. It opens a dialog offering a new
                    // application or the application history.
                    case 13: //材料申请
                        showCustomAlertDialog();
                        break;
                    case 14: //报警任务
                        mIntent = new Intent(getActivity(), BaoJingWorkActivity.class);
                        startActivity(mIntent);
                        break;
                    case 15: //医疗废物
                        mIntent = new Intent(getActivity(), FeiWuActivity.class);
                        mIntent.putExtra("menuMedical", menuMedical);
                        startActivity(mIntent);
                        break;
                    case 20: //电力图纸
                        mIntent = new Intent(getActivity(), DianLiActivity.class);
                        mIntent.putExtra("menuMedical", menuMedica2);
                        startActivity(mIntent);
                        break;
                    case 150: //报修统计
                        mIntent = new Intent(getActivity(), BaoXiuTongJiActivity.class);
                        startActivity(mIntent);
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onLongClick(int position) {

            }
        });
    }

    /**
     * Inflates zi_liao_dialog, shows it, then wires its two buttons. Each button closes the dialog
     * before starting its activity, so the dialog is not left open behind the new screen.
     */
    public void showCustomAlertDialog() {
        // 加载自定义布局
        View customDialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.zi_liao_dialog, null);

        // 创建并显示对话框
        alertDialog = new AlertDialog.Builder(getContext())
                .setView(customDialogView)
                .create();
        alertDialog.show();

        // 找到布局中的按钮并设置点击事件
        TextView tv_shenqing = (TextView) customDialogView.findViewById(R.id.tv_shenqing);
        TextView tv_shenqing_hostery = (TextView) customDialogView.findViewById(R.id.tv_shenqing_hostery);
        tv_shenqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                mIntent = new Intent(getActivity(), ZiLiaoConfirmActivity.class);
                startActivity(mIntent);
            }
        });
        tv_shenqing_hostery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                mIntent = new Intent(getActivity(), ZiLiaoHostoryActivity.class);
                startActivity(mIntent);
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // 扫码结果：故障报修
                String content = data.getExtras().getString("codedContent");
                mIntent = new Intent(getActivity(), GuZhangActivity.class);
                mIntent.putExtra("equipment_id", content);
                startActivityForResult(mIntent, 15);
            }
        } else if (requestCode == REQUEST_CODE_SBDA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // 扫码结果：设备档案
                String scanResult = data.getExtras().getString("codedContent");
                mIntent = new Intent(getActivity(), SheBaiDAActivity.class);
                mIntent.putExtra("equipment_id", scanResult);
                startActivityForResult(mIntent, 15);
            }
        }
    }
}
