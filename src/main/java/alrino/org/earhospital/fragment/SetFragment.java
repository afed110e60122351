/*
 * Settings screen for offline mode. It lets the user pick an external or internal server address,
 * toggle an offline flag, open the upload screen, and download five kinds of offline task data
 * into an ACache. A download click shows a progress dialog, sets index to 1 and calls
 * initXunJianData. Each HTTP callback posts a message to handler, which stores the result through
 * saveData, advances index and requests the next type until index passes 5. The shared index field
 * is both the current type and, when the cancel button sets it to 100, a stop marker. Server
 * settings live in MyApplication's shared preferences and are written only when the dialog's OK
 * button passes validation.
 */
package alrino.org.earhospital.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.updata.UpDataActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.util.ACache;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetFragment extends Fragment {
    private Switch switch1;
    private TextView et_wangzhi;
    /**
     * Selected network kind: 1 for the external address, 2 (from the radio group) for the internal
     * one. It is loaded from the network_state preference, changed live by the radio group, and
     * reloaded from preferences on cancel.
     */
    private int type;
    /**
     * The server address dialog, kept as a field so the OK and cancel listeners can dismiss it.
     */
    private AlertDialog alertDialog;
    private ACache aCache;



    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what==SEND_HTTP_ERROR){
                Toast.makeText(getContext(),""+msg.obj,Toast.LENGTH_SHORT).show();
                // A failed type resets the bar to 0, and the next success sets it to that type's
                // step. For example, a failure on type 2 shows 0, then a success on type 3 shows
                // 60.
                mProgress.setProgress(0);
                // Advancing past the failed type means one failure does not stop the remaining
                // types.
                index++;
                // Types run from 1 to 5. Once index passes 5, the batch is closed and the dialog
                // dismissed, even if the last request failed, unless the download was cancelled.
                if(index>=100){
                    // download was cancelled
                }else if(index>5){
                    mProgress.setProgress(100);
                    Toast.makeText(getContext(),"数据下载完成",Toast.LENGTH_SHORT).show();
                    mDownloadDialog.dismiss();

                }else{
                    // Requests the next type. For example, a failure of type 2 makes index 3 and
                    // asks for "3".
                    initXunJianData(index+"");
                }

            }
            if(msg.what==SAVE_XUN_JIAN_SUCCESS){
                // The result is stored under the index before it is incremented, so it matches the
                // type that was just requested. After a cancel, index is 100, which matches no
                // case in saveData, so a late response is parsed but not cached.
                saveData(index,""+msg.obj);
                index++;
                // After type 5, index is 6 and the batch ends. After a cancel, index is 101, which
                // also lands here, and the inner check leaves the already dismissed dialog alone.
                if(index>5){
                    if(index>=100){
                        // download was cancelled
                    }else{
                        mProgress.setProgress(100);
                        mDownloadDialog.dismiss();
                        Toast.makeText(getContext(),"数据下载完成",Toast.LENGTH_SHORT).show();
                    }

                }else{
                    initXunJianData(index+"");
                }
            }
        }
    };
    /**
     * Decodes the response with SendUtil.receive and reads the integer status. For status 0 it
     * parses the data string as a JSON array, caches it under the key for that type, and moves the
     * bar to the type's step: 20, 40, 60, 80 or 100 for types 1 to 5. A non-zero status only shows
     * a Toast and leaves the cache unchanged. Parse or key errors are caught and printed, so the
     * handler still moves on to the next type.
     */
    private void saveData(int index,String result) {
        try {
            result=SendUtil.receive(result);
            JSONObject json=new JSONObject(result);
            // getInt throws if status is missing or not a number, and the catch below then skips
            // caching for this type.
            int status=json.getInt("status");
            switch (index){
                case 1:
                    if(status==0){
                        mProgress.setProgress(20);
                        String data=json.getString("data");
                        JSONArray jsonArray=new JSONArray(data);
                        aCache.put("xunjianlixian",jsonArray);

                    }else {
                        Toast.makeText(getContext(),"巡检数据数据下载失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case  2:
                    if(status==0){
                        mProgress.setProgress(40);
                        String data=json.getString("data");
                        JSONArray jsonArray=new JSONArray(data);
                        aCache.put("weixiulixian",jsonArray);

                    }else {
                        Toast.makeText(getContext(),"维修数据数据下载失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    if(status==0){
                        mProgress.setProgress(60);
                        String data=json.getString("data");
                        JSONArray jsonArray=new JSONArray(data);
                        aCache.put("baoyanglixian",jsonArray);

                    }else {
                        Toast.makeText(getContext(),"保养数据数据下载失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    if(status==0){
                        mProgress.setProgress(80);
                        String data=json.getString("data");
                        JSONArray jsonArray=new JSONArray(data);
                        aCache.put("baojinglixian",jsonArray);

                    }else {
                        Toast.makeText(getContext(),"报警数据数据下载失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    if(status==0){
                        String data=json.getString("data");
                        mProgress.setProgress(100);
                        JSONArray jsonArray=new JSONArray(data);
                        // Type 5 is cached under the MyApplication constant rather than a literal
                        // key like the four cases above.
                        aCache.put(MyApplication.XUN_GENG_LIST,jsonArray);

                    }else {
                        Toast.makeText(getContext(),"巡更数据数据下载失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message codes for handler: 1 carries the raw response body, 2 carries the failure text to
     * show.
     */
    private int SAVE_XUN_JIAN_SUCCESS=1;
    private int SEND_HTTP_ERROR=2;

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.activity_set_li_xian,container,false);
        // The cache is opened before initUI so that download results have somewhere to be stored.
        aCache = ACache.get(getActivity());
        initUI(view);
        return view;
    }
    @SuppressLint("SetTextI18n")
    private void initUI(View view) {
        switch1=view.findViewById(R.id.switch1);
        view.findViewById(R.id.btn_up_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), UpDataActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.btn_down_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog must exist before the first request, because the handler updates
                // mProgress and dismisses mDownloadDialog.
                showDownloadDialog();
                // Resetting index to 1 here makes a batch that was cancelled (index 100) or
                // finished (index 6) start over from the first type.
                index=1;
                initXunJianData("1");
            }
        });
        et_wangzhi = view.findViewById(R.id.et_wangzhi);
        Common common=new Common();
        int type =common.getType();
        // The label uses Common's type and URL, while the type field below is read separately from
        // the network_state preference, defaulting to 1.
        et_wangzhi.setText((type==1?"外网:":"内网")+common.getRequstUrl());
        this.type = MyApplication.mSettings.getInt("network_state", 1);
        et_wangzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View view = LayoutInflater.from(getActivity()).inflate(R.layout.wang_luo_selector,null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                alertDialog=builder.setView(view).create();

                alertDialog.show();
                EditText et_waiwang = view.findViewById(R.id.et_waiwang);
                EditText et_neiwang = view.findViewById(R.id.et_neiwang);
                RadioGroup rg = view.findViewById(R.id.rg_1);
                RadioButton rb_wai_wang = view.findViewById(R.id.rb_wai_wang);
                RadioButton rb_nai_wang = view.findViewById(R.id.rb_nai_wang);
                // "空" is the default when no address was saved. In that case the built-in constant
                // for the selected kind fills its box.
                String requst_url =MyApplication.mSettings.getString("requst_url", "空");
                // Only the box matching the saved kind shows the saved address. The other box
                // shows its built-in constant.
                if(SetFragment.this.type==1){
                    rb_wai_wang.setChecked(true);
                    rb_nai_wang.setChecked(false);
                    if(requst_url.equals("空")){
                        et_waiwang.setText(Common.REQUST_URL1);
                    }else{
                        et_waiwang.setText(requst_url);
                    }
                    et_neiwang.setText(Common.REQUST_URL2);
                }else{
                    rb_nai_wang.setChecked(true);
                    rb_wai_wang.setChecked(false);
                    if(requst_url.equals("空")){
                        et_neiwang.setText(Common.REQUST_URL2);
                    }else{
                        et_neiwang.setText(requst_url);
                    }
                    et_waiwang.setText(Common.REQUST_URL1);
                }
                view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Validates and saves only the box for the currently selected kind. A
                        // blank box shows a Toast and returns, leaving the dialog open and nothing
                        // written.
                        if(SetFragment.this.type==1){
                            if(et_waiwang.getText()==null||ObjectUtil.isBlank(et_waiwang.getText().toString())){
                                Toast.makeText(getActivity(),"请输入外网地址", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            MyApplication.editor.putString("requst_url",et_waiwang.getText().toString());

                        }else{
                            if(et_neiwang.getText()==null||ObjectUtil.isBlank(et_neiwang.getText().toString())){
                                Toast.makeText(getActivity(),"请输入内网地址", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            MyApplication.editor.putString("requst_url",et_neiwang.getText().toString());
                        }
                        // The kind and address are committed together, then requst_url is reread
                        // so the label reflects what was stored.
                        MyApplication.editor.putInt("network_state",SetFragment.this.type);
                        MyApplication.editor.commit();
                        String requst_url = MyApplication.mSettings.getString("requst_url", "空");
                        if("空".equals(requst_url)){
                            et_wangzhi.setText((SetFragment.this.type==1?"外网:":"内网:")+Common.REQUST_URL1);
                        }else{
                            et_wangzhi.setText((SetFragment.this.type==1?"外网:":"内网:")+requst_url);
                        }
                        ((MyApplication)Objects.requireNonNull(getActivity()).getApplication()).onTerminate();
                        // The dialog closes after the settings are committed and the application's
                        // onTerminate has been called.
                        alertDialog.dismiss();
                    }

                });
                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel discards any radio change by reloading the saved kind, so the
                        // field again matches what is stored.
                        SetFragment.this.type = MyApplication.mSettings.getInt("network_state", 1);
                        alertDialog.dismiss();
                    }
                });

                // Radio changes only update the field. Nothing is persisted until OK is pressed.
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId==R.id.rb_wai_wang){
                            SetFragment.this.type = 1;

                        }else{
                            SetFragment.this.type = 2;
                        }
                    }
                });
            }
        });


        // The offline switch starts from the saved IS_OPEN_LIXIAN flag, which defaults to false.
        // Each toggle is committed immediately, with no confirmation.
        boolean open = MyApplication.mSettings.getBoolean(MyApplication.IS_OPEN_LIXIAN,false);
        switch1.setChecked(open);
        // Add listener
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("DONG","isceck"+isChecked);
                MyApplication.editor.putBoolean(MyApplication.IS_OPEN_LIXIAN,isChecked);
                MyApplication.editor.commit();
            }
        });

    }
    /**
     * Builds the JSON {"type": type} and passes it, along with the stored token (default "无"),
     * through SendUtil.send. Both values are posted as form fields named data and token to the
     * offlineDownload path of Common's request URL. A successful HTTP status sends the body to
     * handler with code 1. A transport failure or an unsuccessful status sends a per-type error
     * text with code 2, so the handler chain moves on either way.
     */
    private void initXunJianData(final String type){
        Map<String,String> typeList=new HashMap<>();
        typeList.put("type",type);
        JSONObject typeJson=new JSONObject(typeList);
        String send_data=SendUtil.send(typeJson.toString());
        Map<String,String> params=new HashMap<>();
        params.put("data",send_data);
        //获取本地token数据
        String token=MyApplication.mSettings.getString(MyApplication.TOKEN,"无");
        String send_token=SendUtil.send(token);
        // 封装请求参数
        params.put("token",send_token);
        Common common=new Common();
        String url=common.getRequstUrl()+"tblTask/offlineDownload";
        OkHttp3Utils.doSynPost(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong","IOException:"+call.request().body().toString());
                e.printStackTrace();
                Message message=new Message();
                message.what=SEND_HTTP_ERROR;
                // Types outside 1 to 5 get an empty text, which the handler shows as an empty
                // Toast.
                if("1".equals(type)){
                    message.obj="下载巡检离线数据失败，请重试！";
                }else if("2".equals(type)){
                    message.obj="下载维修离线数据失败，请重试！";
                }else if("3".equals(type)){
                    message.obj="下载保养离线数据失败，请重试！";
                }else if("4".equals(type)){
                    message.obj="下载报警离线数据失败，请重试！";
                }else if("5".equals(type)){
                    message.obj="下载安防离线数据失败，请重试！";
                }else{
                    message.obj="";
                }
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    // The body is passed on undecoded for saveData to handle. A successful HTTP
                    // status does not guarantee status 0 inside the JSON.
                    String result=response.body().string();
                    Message message=new Message();
                    message.what=SAVE_XUN_JIAN_SUCCESS;
                    message.obj=result;
                    handler.sendMessage(message);

                }else{
                    // The unread body is closed on this path, since only the success path consumes
                    // it.
                    response.close();
                    Message message=new Message();
                    message.what=SEND_HTTP_ERROR;
                    if("1".equals(type)){
                        message.obj="下载巡检离线数据失败，请重试！";
                    }else if("2".equals(type)){
                        message.obj="下载维修离线数据失败，请重试！";
                    }else if("3".equals(type)){
                        message.obj="下载保养离线数据失败，请重试！";
                    }else if("4".equals(type)){
                        message.obj="下载报警离线数据失败，请重试！";
                    }else if("5".equals(type)){
                        message.obj="下载安防离线数据失败，请重试！";
                    }else{
                        message.obj="";
                    }
                    handler.sendMessage(message);

                }

            }
        });
    }
    /**
     * showDownloadDialog replaces both of these on every download click.
     */
    private ProgressBar mProgress;
    private AlertDialog mDownloadDialog;

    /**
     * Builds a dialog with a 0 to 100 bar that touches outside it do not dismiss. Its only button
     * is the cancel button.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setTitle("     正在下载，请稍后.    ");
        View v= LayoutInflater.from(getContext()).inflate(R.layout.update_progress,null);
        mProgress=v.findViewById(R.id.update_progress);
        mProgress.setMax(100);
        builder.setView(v);
        builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mProgress.setProgress(0);
                // Setting index to 100 does not stop the request in flight. It makes the handler
                // skip caching that result and not start the next type.
                index=100;
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.show();

    }

    /**
     * Type number of the request in flight, 1 to 5, or 100 after a cancel. It is written only by
     * the handler, the download click and the cancel button.
     */
    int index=1;




}
