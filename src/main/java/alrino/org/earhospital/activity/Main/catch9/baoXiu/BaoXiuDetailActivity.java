/*
 * Shows the details of one repair report and lets the user either assign it to a worker or ignore
 * it with a reason. The "source" intent extra picks one of three modes; that mode decides which
 * views are visible, which detail endpoint is queried and which fields are filled. Every network
 * call goes through OkHttp3Utils.doSynPost with values passed through SendUtil.send, and its
 * callback posts a Message to the shared handler. The handler reads the reply with
 * SendUtil.receive, then fills the views or finishes with result code 288. Assigning needs a
 * repair type chosen from the grid first (mPosition), and ignoring needs a non-blank reason
 * (contetnString).
 */
package alrino.org.earhospital.activity.Main.catch9.baoXiu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.baoXiu.adapter.DuoBaoRecycleViewAdapter;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.itemDecoration.MyItemDecoration;
import alrino.org.earhospital.parentView.BanZuDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for banner clicks; onClick is a public method that switches on the clicked view id.
 */
public class BaoXiuDetailActivity extends AppCompatActivity implements OnBannerListener {


    private RecyclerView recycleView;
    private LinearLayout ll_banner;
    private DuoBaoRecycleViewAdapter mDuoBaoAdapter;
    /**
     * Repair-type options shared with the adapter by reference; each map holds "title", "value"
     * and a Boolean "isSelect".
     */
    private ArrayList<Map<String, Object>> mJiFenList;
    private String id;
    /**
     * "over" and "noOver" select their own modes; any other value falls into the ignored-report
     * mode in initView.
     */
    private String source;
    private Button btn_fenpei, btn_huluo, btn_quxiao;
    private AlertDialog alertDialog;
    private TextView tv_baoxiu_ren, tv_baoxiu_address, tv_no, tv_baoxiu_time, tv_content;

    private  TextView tv_weixiuren, tv_weixiu_time, tv_weixiu_type, tv_weixiu_bumen;//维修人

    private TextView tv_hulve;//不予维修

    /**
     * Holds the base request URL from Common until initData appends the detail endpoint path to it
     * once.
     */
    private String url;
    private String imageUrl;
    private Banner banner;
    /**
     * Full image URLs for the banner, rebuilt from imgUrls each time setData runs.
     */
    private ArrayList<String> list_path = new ArrayList<>();
    /**
     * Set by the ignore dialog's OK button just before goHeLve reads it for the "remarks"
     * parameter.
     */
    private String contetnString;//不予维修原因
    private TextView titleText;
    private LinearLayout ll_hulve;

    private View ll_weixiu_type;
    private LinearLayout ll_weixiu_detail;

    /**
     * Index of the chosen repair type; -1 means nothing is chosen, and onClick refuses to assign
     * in that state.
     */
    private int mPosition = -1;
    /**
     * Message "what" codes the callbacks post to the handler; each code has its own branch in
     * handleMessage.
     */
    private final int GET_DATA_SUCCESS = 21;
    private final int SEND_HTTP_SUCCESS = 31;
    private final int SEND_HTTP_ERROR = 10;
    private static final int HU_LVE_SUCCESS = 4657;


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if (msg.what == SEND_HTTP_ERROR) {
                Toast.makeText(BaoXiuDetailActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
            }
            // Only status 0 fills the screen; on failure, only the exact login-check message opens
            // the login screen, and other errors are silently dropped.
            if (msg.what == GET_DATA_SUCCESS) {
                String mess = SendUtil.receive(msg.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(mess);
                    if (jsonObject.getInt("status") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        setData(data);
                    } else {
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(BaoXiuDetailActivity.this, LonginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The server msg is shown as a toast whatever the status; both success and any failure
            // except the login check return 288 and close the screen.
            if (msg.what == HU_LVE_SUCCESS) {
                String mess = SendUtil.receive(msg.obj.toString());

                try {
                    JSONObject jsonObject = new JSONObject(mess);
                    Toast.makeText(BaoXiuDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    if (jsonObject.getInt("status") == 0) {
                        setResult(288);
                        finish();
                    } else {
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(BaoXiuDetailActivity.this, LonginActivity.class);
                            startActivity(intent);
                        } else {
                            setResult(288);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Unlike the ignore branch, this toast appears only when status is 0, and other
            // failures keep the screen open.
            if (msg.what == SEND_HTTP_SUCCESS) {
                String mess = SendUtil.receive(msg.obj.toString());

                try {
                    JSONObject jsonObject = new JSONObject(mess);

                    if (jsonObject.getInt("status") == 0) {
                        Toast.makeText(BaoXiuDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                        setResult(288);
                        finish();
                    } else {
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(BaoXiuDetailActivity.this, LonginActivity.class);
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
     * Shared by setData for both reportTime and allocTime; the pattern puts four spaces between
     * the date and the time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_xiu_detail);
        // Read before initView, which branches on source to set up the layout.
        source = getIntent().getStringExtra("source");
        id = getIntent().getStringExtra("id");
        mJiFenList = new ArrayList<>();

        Common common = new Common();
        url = common.getRequstUrl();
        imageUrl = common.getImageRequstUrl();
        initView();
        initData();
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        recycleView = findViewById(R.id.recycleView);
        ll_hulve = findViewById(R.id.ll_hulve);
        tv_hulve = findViewById(R.id.tv_hulve);


        titleText = findViewById(R.id.titleText);
        recycleView.setHasFixedSize(true);
        recycleView.setItemAnimator(new DefaultItemAnimator());
        recycleView.addItemDecoration(new MyItemDecoration());
        // Three columns; initRadio sizes the list height on this same count of three per row.
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        recycleView.setLayoutManager(manager);
        mDuoBaoAdapter = new DuoBaoRecycleViewAdapter(this, R.layout.radio_recycle_item, mJiFenList);
        recycleView.setAdapter(mDuoBaoAdapter);
        mDuoBaoAdapter.setOnItemClickListener(new DuoBaoRecycleViewAdapter.OnRecycleViewItemClickListener() {
            @Override
            public void OnItemClick(View v, int postion) {
                // Single selection: the clicked entry gets isSelect true and all others false,
                // then the adapter redraws every row.
                mPosition = postion;
                for (int i = 0; i < mJiFenList.size(); i++) {
                    if (i == postion) {
                        mJiFenList.get(i).put("isSelect", true);
                    } else {
                        mJiFenList.get(i).put("isSelect", false);
                    }
                }

                mDuoBaoAdapter.setList(mJiFenList);
                mDuoBaoAdapter.notifyDataSetChanged();
            }
        });


        tv_no = findViewById(R.id.tv_no);//单别编号
        tv_baoxiu_time = findViewById(R.id.tv_baoxiu_time);//单别时间
        tv_baoxiu_address = findViewById(R.id.tv_baoxiu_address);//报修地址
        tv_baoxiu_ren = findViewById(R.id.tv_baoxiu_ren);//报修人
        tv_content = findViewById(R.id.tv_content);//内容

        btn_fenpei = findViewById(R.id.btn_fenpei);
        btn_huluo = findViewById(R.id.btn_huluo);
        btn_quxiao = findViewById(R.id.btn_quxiao);


        //维修详情
        tv_weixiuren = findViewById(R.id.tv_weixiuren);
        tv_weixiu_time = findViewById(R.id.tv_weixiu_time);
        tv_weixiu_type = findViewById(R.id.tv_weixiu_type);
        tv_weixiu_bumen = findViewById(R.id.tv_weixiu_bumen);

        ll_weixiu_detail = findViewById(R.id.ll_weixiu_detail);

        ll_weixiu_type = findViewById(R.id.ll_weixiu_type);


        banner = findViewById(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(5);
        //设置图片加载器
        banner.setImageLoader(new MyLoader());
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);

        //设置轮播时间
        banner.setDelayTime(3000);
        //设置是否自动轮播（不设置则默认自动）
        banner.isAutoPlay(false);
        ll_banner = findViewById(R.id.ll_banner);


        // "over" shows the finished assignment details read-only; the first button only closes the
        // screen.
        if ("over".equals(source)) {
            titleText.setText("报修详情");
            btn_fenpei.setText("返回");
            btn_huluo.setVisibility(View.GONE);
            btn_quxiao.setVisibility(View.GONE);
            recycleView.setVisibility(View.GONE);

            ll_weixiu_detail.setVisibility(View.VISIBLE);
            ll_hulve.setVisibility(View.GONE);
            ll_weixiu_type.setVisibility(View.VISIBLE);

        } else if ("noOver".equals(source)) {
            titleText.setText("报修详情");
            btn_fenpei.setText("分配");
            btn_huluo.setVisibility(View.VISIBLE);
            btn_quxiao.setVisibility(View.VISIBLE);
            recycleView.setVisibility(View.VISIBLE);

            ll_weixiu_type.setVisibility(View.VISIBLE);
            ll_weixiu_detail.setVisibility(View.GONE);
            ll_hulve.setVisibility(View.GONE);


        } else {
            titleText.setText("忽略详情");
            btn_fenpei.setText("返回");
            ll_weixiu_type.setVisibility(View.GONE);
            btn_huluo.setVisibility(View.GONE);
            btn_quxiao.setVisibility(View.GONE);
            recycleView.setVisibility(View.GONE);
            ll_weixiu_detail.setVisibility(View.GONE);
            ll_hulve.setVisibility(View.VISIBLE);

        }
    }

    private void initData() {

        Map<String, String> map = new HashMap<>();

        // Falls back to the literal default when no token is saved, so a request is still sent and
        // the server decides.
        String tokenString = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        String token = SendUtil.send(tokenString);


        map.put("id", SendUtil.send(id));
        map.put("token", token);

        // Each mode reads its own endpoint, and setData expects the matching fields: statisList
        // for noOver, the assignment fields for over, and remarks otherwise.
        if (source.equals("noOver")) {
            url = url + "repair/getRepairDetail";
        } else if (source.equals("over")) {
            url = url + "repair/getRepairAllocDetail";
        } else {
            url = url + "repair/getRepairIgnoreDetail";
        }
        OkHttp3Utils.doSynPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure becomes a SEND_HTTP_ERROR message whose fixed text the handler
                // shows as a toast.
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {//回调的方法执行在子线程。

                    // The body can be read only once, so it is passed to the handler as a string.
                    String mess = response.body().string();

                    Message message1 = new Message();
                    message1.what = GET_DATA_SUCCESS;
                    message1.obj = mess;
                    handler.sendMessage(message1);
                } else {
                    // A non-2xx response is closed without its body being read and is reported as
                    // the same network error.
                    response.close();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Fills the shared fields, then the mode-specific ones, then the images; a JSONException on
     * any key stops everything after it, so a missing imgUrls leaves the banner untouched.
     */
    private void setData(JSONObject data) {
        try {
            tv_baoxiu_ren.setText(data.getString("reportMan"));
            tv_baoxiu_address.setText(data.getString("reportPosition"));
            // reportTime is epoch milliseconds, formatted with sdf in the device time zone.
            long timeInMillis = data.getLong("reportTime");

            Date date = new Date(timeInMillis);

            tv_baoxiu_time.setText(sdf.format(date));
            tv_no.setText(data.getString("repairNo"));
            tv_content.setText(data.getString("content"));

            if (source.equals("noOver")) {
                initRadio(data.getJSONArray("statisList"));
            } else if (source.equals("over")) {

                tv_weixiu_bumen.setText(data.getString("repairOffice"));

                long millis = data.getLong("allocTime");
                Date date1 = new Date(millis);
                tv_weixiu_time.setText(sdf.format(date1));
                tv_weixiu_type.setText(data.getString("statisType"));

                tv_weixiuren.setText(data.getString("repairMan"));

            } else {
                tv_hulve.setText(data.getString("remarks"));
            }

            // A comma-separated list of relative paths; "a.jpg,b.jpg" becomes two entries,
            // imageUrl + "a.jpg" and imageUrl + "b.jpg".
            String imgUrls = data.getString("imgUrls");
            if (ObjectUtil.isBlank(imgUrls)) {
                ll_banner.setVisibility(View.GONE);
            } else {
                ll_banner.setVisibility(View.VISIBLE);
                String[] s = imgUrls.split(",");
                // Cleared so that a second call does not append images again after the old ones.
                list_path.clear();
                // One empty title per image keeps the titles list the same size as the image list.
                ArrayList<String> title = new ArrayList<>();
                for (int i = 0; i < s.length; i++) {
                    list_path.add(imageUrl + s[i]);
                    title.add("");
                }
                //设置图片集合
                banner.setBannerTitles(title);

                banner.setImages(list_path);

                //设置指示器位置
                banner.setIndicatorGravity(6).setOnBannerListener(this).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the type options from the lab/val pairs; an entry whose JSON read fails is skipped
     * and the loop goes on.
     */
    private void initRadio(JSONArray statisList) {
        mJiFenList.clear();
        for (int i = 0; i < statisList.length(); i++) {
            Map<String, Object> map = new HashMap<>();
            try {
                map.put("title", statisList.getJSONObject(i).getString("lab"));
                map.put("value", statisList.getJSONObject(i).getString("val"));
                map.put("isSelect", false);

                mJiFenList.add(map);
                mDuoBaoAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Rows are the ceiling of the item count over three columns: 7 items give 7/3 = 2 plus 1 =
        // 3 rows, 6 items give 2 rows, and 0 items give 0.
        int allLength;
        if (mJiFenList.size() % 3 != 0) {
            allLength = mJiFenList.size() / 3 + 1;
        } else {
            allLength = mJiFenList.size() / 3;
        }

        ViewGroup.LayoutParams params = recycleView.getLayoutParams();
        // Each row gets 45dp, so 3 rows make the list 135dp tall, converted to pixels for this
        // device.
        params.height = ObjectUtil.dip2px(this, allLength * 45);
        recycleView.setLayoutParams(params);
    }

    public void onClick(View view) {
        switch (view.getId()) {

            // In "noOver" mode this button assigns and needs a chosen type first; in every other
            // mode it only closes the screen.
            case R.id.btn_fenpei:
                if ("noOver".equals(source)) {
                    if (mPosition == -1) {
                        Toast.makeText(this, "请选择维修类型", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        fenPei();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.btn_huluo:
                gohulve();
                break;
            // Back and cancel both close the screen without setting a result.
            case R.id.imgBack:
            case R.id.btn_quxiao:
                finish();
                break;
        }
    }

    private void fenPei() {
        // The dialog hands back a result map; a null result does nothing, and otherwise its
        // "userid" becomes the uids value sent by setFenPai.
        BanZuDialog banZuDialog = new BanZuDialog(BaoXiuDetailActivity.this);
        banZuDialog.showDialog();
        banZuDialog.setOnclickLisner(result -> {
            if (result != null) {
                String userid = "" + String.valueOf(result.get("userid"));
                String banzhu = "" + String.valueOf(result.get("banzhu"));
                Log.e("Dong", userid + "banzhu:" + banzhu);
                setFenPai(userid);
            }
        });
    }

    /**
     * Depends on mPosition not being -1, which onClick checks before fenPei opens the dialog that
     * leads here.
     */
    private void setFenPai(String names) {
        String tokenString;
        Map<String, String> map = new HashMap<>();
        tokenString = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        String token = SendUtil.send(tokenString);

        map.put("repId", SendUtil.send(id));
        // The server gets the chosen entry's "value" (its val), not the visible title.
        String o = mJiFenList.get(mPosition).get("value") + "";
        map.put("statisType", SendUtil.send(o));
        map.put("uids", SendUtil.send(names));
        map.put("token", token);
        // Builds the URL from a fresh base because the url field already has the detail endpoint
        // appended by initData.
        String url = new Common().getRequstUrl() + "repair/allocate";

        // A successful reply is posted as SEND_HTTP_SUCCESS, whose handler branch finishes with
        // result 288 only when status is 0.
        OkHttp3Utils.doSynPost(url, map, new Callback() {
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
                if (response.isSuccessful()) {//回调的方法执行在子线程。

                    String mess = response.body().string();
                    Message message1 = new Message();
                    message1.what = SEND_HTTP_SUCCESS;
                    message1.obj = mess;
                    handler.sendMessage(message1);

                } else {
                    response.close();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 不予维修
     */
    private void gohulve() {
        // Reuses a dialog layout by hiding its ll_manyidu section and relabelling the title, label
        // and hint for an ignore reason.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.weixiu_baogao_item, null);
        alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        alertDialog.show();
        TextView title_hulve = dialogView.findViewById(R.id.tv_title);
        View manyidu = dialogView.findViewById(R.id.ll_manyidu);
        manyidu.setVisibility(View.GONE);
        TextView ct = dialogView.findViewById(R.id.tv_dialog_content);
        ct.setText("忽略原因：");
        TextView et_hulve = dialogView.findViewById(R.id.et_dialog_content);

        // Multi-line text with no horizontal scrolling, so long reasons wrap inside the dialog.
        et_hulve.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        et_hulve.setSingleLine(false);
        // 设置Edittext不可滚动
        et_hulve.setHorizontallyScrolling(false);

        title_hulve.setText("忽略原因");
        et_hulve.setHint("请填写忽略原因");
        Button btn_cancle = dialogView.findViewById(R.id.btn_cacl);

        btn_cancle.setOnClickListener(v -> alertDialog.dismiss());

        Button btn_ok = dialogView.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(v -> {
            // A null or blank reason keeps the dialog open with a toast; a valid one is saved in
            // contetnString before goHeLve sends it.
            if (et_hulve.getText() != null && !ObjectUtil.isBlank(et_hulve.getText().toString())) {
                alertDialog.dismiss();
                contetnString = et_hulve.getText().toString();
                goHeLve();
            } else {
                Toast.makeText(BaoXiuDetailActivity.this, "请输入忽略原因", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the report id and the saved reason; its reply is handled by the HU_LVE_SUCCESS branch,
     * which closes the screen on most outcomes.
     */
    private void goHeLve() {
        Map<String, String> map = new HashMap<>();
        String tokenString = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        String token = SendUtil.send(tokenString);
        map.put("id", SendUtil.send(id));
        map.put("remarks", SendUtil.send(contetnString));
        map.put("token", token);
        // Uses a fresh base URL for the same reason as setFenPai, because the url field already
        // carries a path.
        String url = new Common().getRequstUrl() + "repair/ignoreRepair";
        OkHttp3Utils.doSynPost(url, map, new Callback() {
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
                if (response.isSuccessful()) {//回调的方法执行在子线程。

                    String mess = response.body().string();
                    Message message1 = new Message();
                    message1.what = HU_LVE_SUCCESS;
                    message1.obj = mess;
                    handler.sendMessage(message1);

                } else {
                    response.close();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void OnBannerClick(int position) {
        Log.i("tag", "你点了第" + position + "张轮播图");
    }


    /**
     * Loads each list_path entry into its banner page with Glide; the path arrives as an Object
     * because the banner passes its images untyped.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }

}
