/*
 * Fetches the user's request records from the "findTblMaters" endpoint and lists those whose state
 * is not "1". Tapping a row opens the detail screen with that record. onCreate prepares the
 * progress dialog before onCreateView inflates the list, binds a ZiLiaoAdapter to this fragment's
 * list object and calls sendHttp. Network callbacks only post Messages; handleMessage decodes and
 * parses the reply, refills the list and refreshes the adapter. Each onCreateView call inflates a
 * new view and sends a new request.
 */
package alrino.org.earhospital.activity.Main.catch9.ziliao;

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
import android.widget.AdapterView;
import android.widget.Toast;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yijian.ZhiLiaoBean;
import alrino.org.earhospital.activity.Main.catch9.yijian.ZiLiaoAdapter;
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

public class WeiChuLiFragment extends Fragment {
    private View view;

    protected ZiLiaoAdapter adapter;
    /**
     * Codes that tell handleMessage which case a Message carries. Success puts the raw response
     * text in obj.
     */
    private final int SEND_HTTP_SUCCESS = 12;
    private final int SEND_HTTP_ERROR = 13;

    private AdapterListView listView;
    private CustomProgressDialog progress;
    /**
     * Shared with the adapter by reference, so refilling it in place changes what the list shows
     * once notifyDataSetChanged runs.
     */
    private List<ZhiLiaoBean> list = new ArrayList<ZhiLiaoBean>();
    private SimpleDateFormat formater;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Stopping the dialog here as well keeps the spinner from staying up after a
                // failed request.
                if (msg.what == SEND_HTTP_ERROR) {
                    Toast.makeText(getActivity(), "查询数据失败", Toast.LENGTH_SHORT).show();
                    progress.stopProgressDialog();
                }
                if (msg.what == SEND_HTTP_SUCCESS) {
                    // SendUtil.receive is applied before JSON parsing, mirroring SendUtil.send on
                    // the outgoing token.
                    String s = SendUtil.receive(msg.obj.toString());
                    //停止等待框
                    progress.stopProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Only status 0 carries a "data" array. Other statuses show the server's
                        // "msg".
                        if (jsonObject.getInt("status") == 0) {
                            String data = jsonObject.getString("data");
                            JSONArray jsonArray = new JSONArray(data);
                            // Each reply replaces the earlier rows rather than adding to them.
                            list.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ZhiLiaoBean bean = new ZhiLiaoBean();
                                JSONObject json = jsonArray.getJSONObject(i);
                                String state = "" + json.getString("state");
                                // entries with state "1" are left out of this list
                                if (!"1".equals(state)) {
                                    JSONArray itmeArr = json.getJSONArray("content");
                                    // Builds the content text by joining spares_model values with
                                    // "、". Two parts X and Y give "X、Y", and an empty content
                                    // array leaves an empty string.
                                    StringBuilder sb = new StringBuilder();
                                    for (int j = 0; j < itmeArr.length(); j++) {
                                        JSONObject json2 = itmeArr.getJSONObject(j);
                                        if (j == itmeArr.length() - 1) {
                                            sb.append(json2.getString("spares_model"));
                                        } else {
                                            sb.append(json2.getString("spares_model"));
                                            sb.append("、");
                                        }
                                    }
                                    bean.setApply_reason(json.getString("apply_reason"));
                                    bean.setId(json.getString("id"));
                                    bean.setContent(sb.toString());
                                    bean.setApply_time(json.getString("apply_time"));
                                    bean.setAccept_time(json.getString("accept_time"));
                                    bean.setState(json.getString("state"));
                                    list.add(bean);
                                }
                            }
                            // The adapter already holds this same list. The notify call is what
                            // triggers the redraw.
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // This exact message opens the login screen and ends handling. Other
                            // messages are only shown as a toast.
                            if ("用户信息验证失败".equals(jsonObject.getString("msg"))) {
                                Intent intent = new Intent(getActivity(), LonginActivity.class);
                                startActivity(intent);
                                return;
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
    protected String orderMsgString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            progress = CustomProgressDialog.createDialog(getActivity());
            formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "您的请求有误，请重试！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    protected int position;
    protected String time;

    protected void sendHttp() {
        // Uses the dialog built in onCreate, which the lifecycle runs before onCreateView calls
        // this method.
        progress.startProgressDialog();
        Map<String, String> data = new HashMap<String, String>();
        // The saved token, or "无" if none is stored, is encoded by SendUtil.send and sent as the
        // only form field.
        data.put("token", SendUtil.send(MyApplication.mSettings.getString(MyApplication.TOKEN, "无")));
        OkHttp3Utils.doSynPost(new Common().getRequstUrl()
                + "findTblMaters", data, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                // Transport failures and non-success HTTP replies both become SEND_HTTP_ERROR with
                // Common.REQUST_ERROR, so the user sees the same toast either way.
                Message msg = new Message();
                msg.what = SEND_HTTP_ERROR;
                msg.obj = Common.REQUST_ERROR;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body string is read here, because an OkHttp response body can be
                    // consumed only once.
                    String result = response.body().string();
                    Message msg = new Message();
                    msg.what = SEND_HTTP_SUCCESS;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = SEND_HTTP_ERROR;
                    msg.obj = Common.REQUST_ERROR;
                    Log.d("response", response.body().toString());
                    // Closing the unread body releases the connection.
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

            // A new view is inflated on every call, so returning to this fragment rebuilds the
            // list and fetches again.
            view = inflater.inflate(R.layout.jie_jue_fragment, null);
            listView = (AdapterListView) view.findViewById(R.id.listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // pos is a position in the same list the adapter shows, so it selects the
                    // tapped record.
                    ZhiLiaoBean bean = list.get(pos);
                    Intent intent = new Intent(getActivity(), ZiLiaoHostoryDetileActivity.class);
                    intent.putExtra("ziliao", bean);
                    startActivity(intent);
                }
            });
            adapter = new ZiLiaoAdapter(getActivity(), list);
            listView.setAdapter(adapter);
            sendHttp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

}
