/*
 * Shows the feedback records the server returns for the stored token, keeping only rows whose
 * state is not "1", in the same layout as the other tab. onCreate makes the progress dialog that
 * sendHttp and the handler use. onCreateView inflates the view and binds the adapter to the shared
 * list once, but calls sendHttp on every call, including when a cached view is reused. The OkHttp
 * callback only posts a Message; the handler parses the reply, rebuilds list and refreshes the
 * adapter.
 */
package alrino.org.earhospital.activity.Main.catch9.yijian;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.AdapterListView;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiJieJueFragment  extends Fragment {
        private SimpleDateFormat formater;
        private AdapterListView listView;
        protected YiJianAdapter adapter;
        private CustomProgressDialog progress;
        protected String orderMsgString;
        protected int position;
        protected String time;
        /**
         * Message codes sent from the HTTP callback to the handler; only their difference from
         * each other matters here.
         */
        private final int SEND_HTTP_SUCCESS = 12;
        private final int SEND_HTTP_ERROR = 13;
        /**
         * The same list object the adapter was built with, so changes made in the handler appear
         * after notifyDataSetChanged.
         */
        private List<Map<String, Object>> list = new ArrayList<>();
        /**
         * Cached root view, reused when the same instance creates its view again.
         */
        private View view;


        /**
         * Receives the outcome of sendHttp. An error shows a toast and hides the dialog; a success
         * is decoded, parsed and copied into list. Any exception outside the JSON parse is printed
         * and the message is dropped.
         */
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == SEND_HTTP_ERROR) {
                        Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
                        progress.stopProgressDialog();
                    }
                    if (msg.what == SEND_HTTP_SUCCESS) {
                        // The body passes through SendUtil.receive before parsing, and the dialog
                        // is hidden whether or not the parse succeeds.
                        String receive = SendUtil.receive(msg.obj.toString());
                        progress.stopProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(receive);
                            // On status 0 the data field is a JSON array stored as a string, so it
                            // is parsed again into rows.
                            if (jsonObject.getInt("status") == 0) {
                                String data = jsonObject.getString("data");
                                JSONArray rows = new JSONArray(data);
                                // Emptied first because sendHttp runs on every onCreateView;
                                // without this, each reload would append the same rows again.
                                list.clear();
                                for (int i = 0; i < rows.length(); i++) {
                                    Map<String, Object> map = new HashMap<>();
                                    JSONObject columns = rows.getJSONObject(i).getJSONObject("columns");
                                    // Rows in state "1" are skipped. For example, states "0", "1",
                                    // "2" give two maps. Unlike the other tab, state is not added
                                    // by hand, so a map has it only if it is among the column
                                    // names.
                                    if (!"1".equals("" + columns.getString("state"))) {
                                        JSONArray columnNames = rows.getJSONObject(i).getJSONArray("columnNames");
                                        JSONArray columnValues = rows.getJSONObject(i).getJSONArray("columnValues");
                                        // Each name is paired with the value at the same index. A
                                        // shorter values array throws a JSONException, which
                                        // leaves list partly filled with no adapter refresh.
                                        for (int j = 0; j < columnNames.length(); j++) {
                                            map.put(columnNames.getString(j), columnValues.get(j));
                                        }
                                        list.add(map);
                                    }

                                }
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                // A non-zero status shows the server's msg, and the
                                // user-verification-failed text also opens the login screen.
                                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                                    Intent intent = new Intent(getActivity(), LonginActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                // Created before onCreateView runs, because sendHttp starts this dialog and the
                // handler stops it.
                progress = CustomProgressDialog.createDialog(getActivity());
                formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            } catch (Exception e) {
                Toast.makeText(getActivity(), "您的请求有误，请重试！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }


        /**
         * Shows the dialog and posts the encoded token to findAllFeedBackRecord, turning the reply
         * or failure into one Message for the handler.
         */
        protected void sendHttp() {
            progress.startProgressDialog();
            Map<String, String> data = new HashMap<>();
            // With no stored token, the literal "无" is encoded and sent in its place.
            String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
            data.put("token", SendUtil.send(token));
            OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "findAllFeedBackRecord",
                    data, new okhttp3.Callback() {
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
                            // A 2xx reply forwards its body text; any other code, like an I/O
                            // failure, sends SEND_HTTP_ERROR with Common.REQUST_ERROR.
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
                                Log.d("response", response.body().toString());
                                // The unread error body is closed so its connection is released;
                                // on the success path string() closes it.
                                response.body().close();
                                handler.sendMessage(msg);
                            }
                        }
                    });
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            try {
                if (view != null) {

                    // A reused view must leave its previous parent before the container adds it
                    // again, since a view can have only one parent.
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                } else {
                    view = inflater.inflate(R.layout.jie_jue_fragment, null);
                    listView = (AdapterListView) view.findViewById(R.id.listView);
                    adapter = new YiJianAdapter(getActivity(), list);
                    listView.setAdapter(adapter);
                }
                // Runs on both branches, so every view creation refetches and rebuilds the list,
                // even when the cached view is reused.
                sendHttp();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }
