/*
 * Shows the locally stored records that are still waiting to be sent and uploads them one at a
 * time, either as a batch from the first row or as a single retried row. upDate reads the stored
 * JSON array into mList (pending) and successList (state "1"). startSave posts the entry at
 * position, either as multipart with image files or as a plain form, and every callback returns to
 * the main thread through handler with a message code. The handler clears isSending and, by the
 * reply status, calls startNext to drop the entry and mark it sent, or startErrorNext to mark it
 * failed and move on. Only one request is in flight at a time: isSending blocks new starts, and
 * batch mode chains the next startSave from those two methods.
 */
package alrino.org.earhospital.activity.Main.catch9.updata;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.lzyzsd.circleprogress.DonutProgress;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.NetWorkUtils;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;
import alrino.org.earhospital.util.UpData;
import alrino.org.earhospital.util.UpDataUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDataActivity extends AppCompatActivity implements UpDataAdapter.IUpData {
    private DonutProgress progress;
    /**
     * Entries not yet sent, in the same order as they appear in the stored JSON; an index here
     * differs from the stored index by the number of sent entries before it, which startNext and
     * startErrorNext correct for.
     */
    private ArrayList<UpData> mList;
    /**
     * Entries whose stored state is "1"; rebuilt by each upDate and handed to OverUpDataActivity.
     */
    private ArrayList<UpData> successList;
    private ListView listView;
    private UpDataAdapter mAdapter;
    /**
     * Pending count at the time initUI ran; the fixed denominator of the progress ring, so each
     * removal from mList raises the percentage.
     */
    private int mListSize;
    private Intent mIntent;
    /**
     * State codes kept both on each UpData and in the persisted JSON; UpDataAdapter labels "2" and
     * "4", shows nothing for "0" and shows its re-upload control for any other code.
     */
    private final String UP_SUCCESS = "1";
    private final String UP_WHIT = "4";
    private final String UP_ERROR = "3";
    private final String UP_NOW = "2";
    /**
     * True when upDate found at least one pending entry; initUI uses it to enable or grey out the
     * send button.
     */
    private boolean canUp;
    /**
     * True for a single-row retry started from the list, false for a batch started by the send
     * button; when true, startNext and startErrorNext stop after the current entry.
     */
    private boolean isItem;
    private AlertDialog alertDialog;
    /**
     * Message code for replies from post_file; the other codes are declared after post_file1, and
     * all four values differ.
     */
    private final int SAVE_SUCCESS = 3;
    private TextView tv_no_data;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Cleared for every code before branching, so a row tap or the send button is accepted
            // again even while the order dialog is still open.
            isSending = false;

            if (message.what == SAVE_SUCCESS) {

                Log.d("Dog", message.obj.toString());
                // Replies pass through SendUtil.receive before JSON parsing; a status of 0 means
                // the server accepted the entry.
                String receive = SendUtil.receive(message.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(receive);
                    if (jsonObject.getInt("status") == 0) {
                        Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                        mAdapter.notifyDataSetChanged();
                        //弹窗
                        if (mList.get(position).isError()) {
                            // An entry flagged as error gets the order dialog instead of
                            // advancing; startNext then runs only from the dialog's buttons or its
                            // cancel, so the batch waits on the user.
                            showCustomAlertDialog();
                        } else {
                            startNext();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // For this fixed server message LonginActivity is started instead of
                        // startErrorNext, so the entry keeps its current state and a batch stops
                        // at it.
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        } else {
                            startErrorNext();
                        }
                    }
                } catch (Exception e) {
                    // Any failure while parsing the reply or running the branch above counts as a
                    // failed entry, so the batch still moves on.
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    startErrorNext();
                }
            }


            // Reply to the order posted by CreateOrder after the dialog; success removes the same
            // entry, which is still at position.
            if (message.what == CREATE_ORDER_SUCCESS) {
                Log.d("Dog", message.obj.toString());
                String receive = SendUtil.receive(message.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(receive);
                    if (jsonObject.getInt("status") == 0) {
                        Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                        startNext();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        } else {
                            startErrorNext();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    startErrorNext();
                }
            }

            // Transport failures and non-2xx responses from all three senders land here; obj
            // carries the text to show.
            if (message.what == SEND_HTTP_ERROR) {
                startErrorNext();
                Toast.makeText(getApplicationContext(), message.obj + "", Toast.LENGTH_SHORT).show();
            }
            // Reply from upData's plain form post; handled like SAVE_SUCCESS except that no dialog
            // is offered for error-flagged entries.
            if (message.what == SEND_HTTP_SUCCESS) {
                String receive = SendUtil.receive(message.obj.toString());
                try {
                    JSONObject jsonObject = new JSONObject(receive);
                    if (jsonObject.getInt("status") == 0) {
                        startNext();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                            Intent intent = new Intent(getApplicationContext(), LonginActivity.class);
                            startActivity(intent);
                        } else {
                            startErrorNext();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    startErrorNext();
                }
            }
        }
    };

    /**
     * Asks whether to raise an order for an entry whose save succeeded but is flagged as error.
     * Cancel, the back key or a tap outside just advances the queue. OK calls CreateOrder and
     * waits for its reply. If inflating the dialog or finding a button throws, the exception is
     * swallowed and the queue stays on this entry.
     */
    private void showCustomAlertDialog() {
        try {
            View activate_dialog = LayoutInflater.from(this).inflate(R.layout.dailog_item, null);
            alertDialog = new AlertDialog.Builder(this)
                    .setView(activate_dialog)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            startNext();
                        }
                    })
                    .create();

            alertDialog.show();

            Button cancel = (Button) activate_dialog.findViewById(R.id.cancel);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    startNext();

                }
            });
            Button ok = (Button) activate_dialog.findViewById(R.id.ok);
            ok.setBackgroundResource(R.drawable.x_log_click_smt);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();

                    CreateOrder();
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Posts the current entry's token, data and files to the fixed saveWarrantyBill endpoint under
     * the Common base URL, with the same payload startSave builds; the reply arrives as
     * CREATE_ORDER_SUCCESS. It relies on position still pointing at the entry, which holds because
     * startNext has not run for it yet.
     */
    private void CreateOrder() {
        try {

            Map<String, Object> params = new HashMap<String, Object>();
            // The stored token, or the fallback text when none is saved, passed through
            // SendUtil.send; the same value goes in the form and in the query string.
            String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
            params.put("token", token);
            params.put("data", mList.get(position).getParames());
            List<File> mFiles = new ArrayList<>();
            if (mList.get(position).getFiles() != null && mList.get(position).getFiles().size() > 0) {
                for (String path : mList.get(position).getFiles()) {
                    mFiles.add(new File(path));
                }

            }
            String url = new Common().getRequstUrl() + "/tblTask/saveWarrantyBill?token=" + token;
            // Set before posting so row taps and the send button are ignored until the handler
            // sees the reply.
            isSending = true;
            post_file1(url, params, mFiles);

        } catch (Exception e) {

        }
    }

    /**
     * Same multipart request as post_file, but its reply is tagged CREATE_ORDER_SUCCESS, so the
     * handler advances directly and never reopens the order dialog.
     */
    private void post_file1(String url, Map<String, Object> params, List<File> files) {

        OkHttpClient client = new OkHttpClient();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                // Every file goes as a repeated "imgs" part with an image media type, whatever its
                // real format.
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), files.get(i));
                String fileName = files.get(i).getName();
                builder.addFormDataPart("imgs", files.get(i).getName(), fileBody);
            }
        }
        if (params != null) {

            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Map values become text parts through String.valueOf, so token and data travel as
                // plain form fields beside the images.
                builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }

        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = Common.REQUST_ERROR;
                message.what = SEND_HTTP_ERROR;
                handler.sendMessage(message);
                Log.i("upload_log", "onFailure");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only 2xx replies are read as text and passed on; anything else is reported as a
                // failure carrying Common.REQUST_ERROR.
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    Message message = new Message();
                    message.obj = s;
                    message.what = CREATE_ORDER_SUCCESS;
                    handler.sendMessage(message);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    handler.sendMessage(msg);
                    response.close();
                }

                Log.d("dongjing", "onResponse" + response.body().toString());
            }
        });
    }

    private final int CREATE_ORDER_SUCCESS = 4;
    private final int SEND_HTTP_ERROR = 1;
    private final int SEND_HTTP_SUCCESS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_data);

        initUI();
        initData();

    }

    /**
     * upDate runs before anything else here because mList decides the list or empty text, the
     * button state, mListSize and the adapter contents.
     */
    private void initUI() {
        progress = (DonutProgress) findViewById(R.id.progress);
        Button btn_smt = (Button) findViewById(R.id.btn_smt);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        mList = new ArrayList<>();
        successList = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listView);
        upDate();
        if (mList.size() <= 0) {
            listView.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
        }
        if (canUp) {
            btn_smt.setClickable(true);
            btn_smt.setBackgroundResource(R.drawable.btn_blue_shap);
        } else {
            btn_smt.setClickable(false);
            btn_smt.setBackgroundResource(R.drawable.e3_content);
        }
        // Captured once, after loading, so progress is measured against the count shown when the
        // screen opened.
        mListSize = mList.size();
        mAdapter = new UpDataAdapter(UpDataActivity.this, mList, UpDataActivity.this);
        listView.setAdapter(mAdapter);
        //重发
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignored while a request is in flight so position is not overwritten mid-send.
                if (isSending) {
                    return;
                }
                try {
                    // Single-row mode: only this row is marked uploading, and the queue stops
                    // after its reply.
                    isItem = true;
                    mList.get(i).setState(UP_NOW);
                    mAdapter.setList(mList);
                    mAdapter.notifyDataSetChanged();
                    startSave(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Reloads both lists from UpDataUtil.getJSON, splitting entries on state "1"; an entry missing
     * any key, or whose files value is not an array, is skipped with its stack trace. canUp ends
     * up true exactly when mList is non-empty.
     */
    private void upDate() {
        JSONArray json = UpDataUtil.getJSON();
        successList.clear();
        mList.clear();
        for (int i = 0; i < json.length(); i++) {
            UpData upData = new UpData();
            try {
                JSONObject getJSONObject = json.getJSONObject(i);
                upData.setUrl(getJSONObject.getString("url"));
                upData.setUpdataTime(getJSONObject.getString("time"));
                upData.setTitle(getJSONObject.getString("title"));
                upData.setState(getJSONObject.getString("state"));
                upData.setError(getJSONObject.getBoolean("error"));
                upData.setParames(getJSONObject.getString("parames"));
                // With an empty files array setFiles is not called, which the senders allow for by
                // checking getFiles for null.
                JSONArray jsonArray = getJSONObject.getJSONArray("files");
                List<String> paths = new ArrayList<>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    paths.add(jsonArray.getString(j));
                    upData.setFiles(paths);
                }
                if (UP_SUCCESS.equals(getJSONObject.getString("state"))) {
                    successList.add(upData);
                } else {
                    mList.add(upData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mList.size() > 0) {
            canUp = true;
        } else {
            canUp = false;
        }
    }

    private void initData() {

    }

    /**
     * Click handler dispatching on view id: imgBack closes, space2 opens OverUpDataActivity with
     * the sent entries wrapped in ArrayBeanUtil under "list", btn_smt starts a batch.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.space2:
                mIntent = new Intent(UpDataActivity.this, OverUpDataActivity.class);
                ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
                // Reloaded first so entries sent since the screen opened are included; this also
                // clears and refills mList from storage.
                upDate();
                arrayBeanUtil.setUpData(successList);
                mIntent.putExtra("list", arrayBeanUtil);
                startActivity(mIntent);
                break;
            case R.id.btn_smt:
                if (isSending) {
                    break;
                }
                isItem = false;
                // Batch mode always starts at the first pending row, including rows already marked
                // failed.
                startSave(0);

                break;
        }
    }


    /**
     * Index in mList of the entry being sent; startSave sets it, startErrorNext advances it, and
     * startNext keeps it because removing the entry shifts the next one into the same index.
     */
    private int position = 0;

    /**
     * True while a request for the entry at position is outstanding.
     */
    private boolean isSending;

    /**
     * Sends the entry at position. Without a connection it shows a toast and returns before
     * setting isSending or position, which ends a batch at this row.
     */
    public void startSave(int position) {

        String s = mList.get(position).toString();
        if (!NetWorkUtils.isNetworkConnected(getApplicationContext())) {
            Toast.makeText(this, "请链接网络后重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        // In batch mode every call repaints the states: the row at position shows as uploading and
        // later rows as waiting.
        if (!isItem) {
            for (int i = 0; i < mList.size(); i++) {
                if (i == position) {
                    mList.get(i).setState(UP_NOW);
                } else if (i > position) {
                    mList.get(i).setState(UP_WHIT);
                }
            }
        }
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();
        // Recorded before sending because the handler's follow-ups read position to know which
        // entry the reply belongs to.
        this.position = position;
        isSending = true;
        // Entries whose URL contains one of these endpoint fragments are sent as multipart with
        // their image files through post_file; all others go through upData as a plain form
        // without files.
        if (mList.get(position).getUrl().contains("tblTask/saveEquipmentThreshol")
                || mList.get(position).getUrl().contains("repair/saveEmergencyRepair")
                || mList.get(position).getUrl().contains("tblTask/saveWarrantyBill")
                || mList.get(position).getUrl().contains("tblTask/repairTaskComplete")
                || mList.get(position).getUrl().contains("tblTask/saveEquipmentThreshol")
                || mList.get(position).getUrl().contains("alarmDetail/saveAlarmDetail")
                || mList.get(position).getUrl().contains("alarmMw/saveAlarmDetailResult")) {
            Map<String, Object> params = new HashMap<String, Object>();
            String token = SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无"));
            params.put("token", token);
            params.put("data", mList.get(position).getParames());
            List<File> mFiles = new ArrayList<>();
            if (mList.get(position).getFiles() != null && mList.get(position).getFiles().size() > 0) {
                for (String path : mList.get(position).getFiles()) {
                    mFiles.add(new File(path));
                }

            }
            // The token goes both in the query string and as a form field.
            String url = mList.get(position).getUrl() + "?token=" + token;
            post_file(url, params, mFiles);
        } else {
            upData(mList.get(position));
        }


    }


    /**
     * Multipart upload for startSave: image parts first, then token and data as text parts; its
     * reply is tagged SAVE_SUCCESS so the handler can offer the order dialog.
     */
    protected void post_file(String url, Map<String, Object> params, List<File> files) {

        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), files.get(i));
                builder.addFormDataPart("imgs", files.get(i).getName(), fileBody);
            }
        }

        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }

        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = Common.REQUST_ERROR;
                message.what = SEND_HTTP_ERROR;
                handler.sendMessage(message);
                Log.i("upload_log", "onFailure");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    Message message = new Message();
                    message.obj = s;
                    message.what = SAVE_SUCCESS;
                    handler.sendMessage(message);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    handler.sendMessage(msg);
                    response.close();
                }

                Log.d("dongjing", "onResponse" + response.body().toString());
            }
        });
    }

    /**
     * Plain form post of the token and data, without files. Replies come back under SEND_HTTP_SUCCESS
     * and SEND_HTTP_ERROR.
     */
    private void upData(final UpData upData) {
        Map<String, String> map = new HashMap<>();
        map.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        map.put("data", upData.getParames());
        // Both outcomes are forwarded to handler like the multipart senders, but a failure carries
        // a fixed retry message instead of Common.REQUST_ERROR.
        OkHttp3Utils.doSynPost(upData.getUrl(), map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    Message message = new Message();
                    message.what = SEND_HTTP_SUCCESS;
                    message.obj = s;
                    handler.sendMessage(message);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = "请求网络错误，请重试！";
                    Log.d("response", response.body().toString());
                    handler.sendMessage(msg);
                    response.close();
                }
            }
        });

    }

    /**
     * 成功移除一条 启动下一条
     */
    private void startNext() {
        // Removes the sent entry first, so the next pending entry now sits at position and
        // mListSize minus the new size is the sent count.
        mList.remove(position);
        JSONArray json = UpDataUtil.getJSON();
        // Maps the mList index to the stored index by stepping past each sent entry at or before
        // it. Example: stored states 1,3,1,4 and position 1: index 0 is sent so pp becomes 2,
        // index 2 is sent so pp becomes 3, the stored index of the second pending entry. Entries
        // sent earlier in this session are already "1" in storage and gone from mList, so they are
        // skipped the same way.
        int pp = position;
        for (int i = 0; i < json.length(); i++) {
            try {
                JSONObject object = json.getJSONObject(i);
                if (UP_SUCCESS.equals(object.getString("state"))) {
                    if (i <= pp) {
                        pp++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "catch3", Toast.LENGTH_SHORT).show();
            }
        }
        try {
            UpDataUtil.changeState(pp, UP_SUCCESS);
            // Percent sent, truncated: with 3 pending at start and 1 left, (3 - 1) / 3 * 100 =
            // 66.67 gives 66. It reaches 100 only when mList is empty.
            int i = (int) ((double) (mListSize - mList.size()) / (double) mListSize * 100);
            progress.setProgress(i);
            if (progress.getProgress() == 100) {

                progress.setTextColor(Color.parseColor("#1371cc"));
                tv_no_data.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                // Nothing is pending now: the send button as initUI sets it for an empty queue.
                findViewById(R.id.btn_smt).setClickable(false);
                findViewById(R.id.btn_smt).setBackgroundResource(R.drawable.e3_content);
            } else {
                tv_no_data.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                progress.setTextColor(Color.parseColor("#909090"));
            }
            // Batch mode only: the entry that shifted into position is sent next; a single retry
            // stops here, and so does a batch once position is past the end.
            if (mList.size() > position) {
                if (!isItem) {
                    startSave(position);
                    mList.get(position).setState(UP_NOW);
                }
            }
            mAdapter.setList(mList);
            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "catch2", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 失败
     */
    private void startErrorNext() {
        JSONArray json = UpDataUtil.getJSON();
        // The failed entry stays in mList marked "3", so a later batch or row tap retries it.
        mList.get(position).setState(UP_ERROR);
        // Same stored-index mapping as in startNext, skipping entries whose stored state is "1".
        int pp = position;
        for (int i = 0; i < json.length(); i++) {
            try {
                JSONObject object = json.getJSONObject(i);
                if (UP_SUCCESS.equals(object.getString("state"))) {
                    if (i <= pp) {
                        pp++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "catch1", Toast.LENGTH_SHORT).show();
            }
        }
        // Persisted as failed so the state survives a reload by upDate.
        UpDataUtil.changeState(pp, UP_ERROR);
        // Advanced because the failed entry is not removed; the next batch entry sits one index
        // further on.
        position++;
        if (mList.size() > position) {
            if (!isItem) {
                mList.get(position).setState(UP_NOW);
                startSave(position);
            }
        }
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void AdapterUpData(int positon) {
    }
}
