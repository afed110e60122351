/*
 * Shows the signed-in user's profile from MyApplication settings, checks the server for a newer
 * app version, and handles the logout, password reset, version check and cache clearing rows.
 * Network callbacks post Messages to the instance handler. That handler parses the version reply
 * (what 0), shows errors (1 and SEND_HTTP_ERROR), and on LOGOUT_SUCCESS clears the login settings,
 * opens LonginActivity and asks for the push tag and alias to be deleted. The static handler1
 * turns a byte count into a megabyte label on the static tv_qingli, which iniUI sets and
 * onDestroyView clears. Logout first reads the pending upload records, and any record not in state
 * "1" opens a dialog instead of logging out directly.
 */
package alrino.org.earhospital.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.WebActivity;
import alrino.org.earhospital.activity.Main.catch9.updata.UpDataActivity;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.My.SetPassWordAcitivty;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.util.ACache;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.ExampleUtil;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;
import alrino.org.earhospital.util.TagAliasOperatorHelper;
import alrino.org.earhospital.util.UpData;
import alrino.org.earhospital.util.UpDataUtil;
import alrino.org.earhospital.util.UpdateManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the four rows registered in iniUI, and as the
 * UpdateManager.MustApk callback passed to UpdateManager in udpate.
 */
public class MyFragment extends Fragment implements UpdateManager.MustApk, View.OnClickListener {

    /**
     * tv_new is the marker that the version reply shows when the server has a newer version.
     */
    private TextView tv_new, tv_banben, bu_men,name;
    private TextView tv_mingcheng, tv_phone, tv_address;
    private ImageView iv_touxiang;
    private String downloadApkUrl;
    /**
     * Set only by the version reply handler: true when the server version is newer than the local
     * one. It stays false until a reply is parsed, so the check row shows the "already latest"
     * toast before then.
     */
    private boolean isNew;
    /**
     * This is static so the static handler1 can reach it. It holds the view from the most recent
     * iniUI until onDestroyView, and handler1 skips the update while it is null.
     */
    private static TextView tv_qingli;
    /**
     * Base request URL taken from Common in onCreate; sendHttpLogout appends its path to it.
     */
    private String url;
    private Button btn_login_out;
    private Intent mIntent;
    /**
     * Host activity, cast in onAttach; the version check row calls checkApp on it.
     */
    private MainPageActivity activity;
    /**
     * Holds whichever of the two custom dialogs was created last, so each dialog's buttons dismiss
     * that dialog.
     */
    private AlertDialog alertDialog;

    /**
     * Compared with the "state" field of each pending upload record in upDate.
     */
    private final String UP_SUCCESS = "1";
    /**
     * Handler what codes; 0 and 1 are used as literals for the version reply and its failure.
     */
    private final int SEND_HTTP_ERROR = 11;
    private final int LOGOUT_SUCCESS = 4;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common common = new Common();
        url = common.getRequstUrl();
        // The version request starts when the fragment is created, before onCreateView has run,
        // and its result reaches the UI only through handler.
        getServerVersionInfo();
    }

    /**
     * A Handler made with no Looper argument binds to the looper of the thread that runs this
     * static initializer.
     */
    @SuppressLint("HandlerLeak")
    public static Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // msg.obj must be a boxed Long; the cast unboxes it and throws ClassCastException
                // for any other type.
                double megabytes = (double) (long) msg.obj;
                // Decimal megabytes. For example, 2,345,678 bytes becomes 2.345678, and
                // setScale(1, DOWN) gives "2.3".
                megabytes = megabytes * 1.00 / 1000 / 1000;
                String ss = BigDecimal.valueOf(megabytes).setScale(1, RoundingMode.DOWN).toPlainString();

                // With scale 1, toPlainString already has exactly one digit after the point, so
                // the substring keeps ss as it is. s stays "0" only if ss has no point, and the
                // label reads like "2.3MB".
                String s = "0";
                if (ss.contains(".")) {
                    int a = ss.indexOf(".");
                    if (ss.length() >= (a + 2)) {
                        s = ss.substring(0, (a + 2));
                    }
                }
                s += "MB";
                // Null after onDestroyView, and before the first iniUI, so messages sent then are
                // dropped.
                if (tv_qingli != null) {
                    tv_qingli.setText(s);
                }
            }

        }
    };

    /**
     * Posts an empty form to appVersion/getAppInfo. The body of a successful reply goes to handler
     * as what 0; a failure goes as what 1, carrying the exception or the response.
     */
    public void getServerVersionInfo() {
        Common common = new Common();
        final String url = common.getRequstUrl() + "appVersion/getAppInfo";
        Map<String, String> params = new HashMap<>();
        OkHttp3Utils.doSynPost(url, params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                System.out.println("getTimeNO onFailure！");
                Message message = handler.obtainMessage(1, e);
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so it can be read only once.
                    String message = response.body().string();
                    try {
                        Message message1 = handler.obtainMessage(0, message);
                        handler.sendMessage(message1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message1 = handler.obtainMessage(1, e);
                        handler.sendMessage(message1);
                    }

                } else {
                    // Closes the unsuccessful response before handing it to the handler, which
                    // uses only the what code.
                    response.close();
                    Message message1 = handler.obtainMessage(1, response);
                    handler.sendMessage(message1);
                }
            }
        });
    }

    /**
     * Header text for the update dialog; the server's "content" text is appended to it in handler.
     */
    String content = "\n" + "更新内容" + "\n" + "\n" + "---------------------" + "\n" + "\n";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                try {
                    // Local version name and code are read before parsing; they fall back to
                    // "1.0.0" and 1 if the package lookup fails.
                    String versionName = getVersionName();
                    int versionCode = getVersionCode();

                    //解密服务器数据
                    String reply = "" + msg.obj;
                    // The raw reply passes through SendUtil.receive before it is parsed as JSON.
                    reply = SendUtil.receive(reply);
                    JSONObject jsonObject = new JSONObject(reply);
                    // Any exception in this block, such as a missing key, sends control to the
                    // numeric fallback below.
                    try {
                        String serviceName = jsonObject.getString("appVersion");
                        content += jsonObject.getString("content");
                        downloadApkUrl = jsonObject.getString("downloadApkUrl");
                        // The ".apk" suffix makes the local name one part longer. Local "1.2.3"
                        // becomes ["1","2","3","apk"]; against server "1.2.4", part 3 is below 4,
                        // so a newer version is flagged. Against server "1.2.3" all shared parts
                        // match, the local name has more parts, and it counts as latest.
                        versionName += ".apk";
                        // This local shadows the field. CompareIOSVersion returns true when local
                        // is at least the server version, so the field receives the opposite.
                        boolean isNew = CompareIOSVersion(versionName, serviceName);
                        if (!isNew) {//新版本
                            MyFragment.this.isNew = true;
                            tv_new.setVisibility(View.VISIBLE);
                        } else {
                            MyFragment.this.isNew = false;
                            tv_new.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Fallback that compares the integer versionCode with appVersion read as
                        // an int. It is the only path here that shows the update dialog; a
                        // non-numeric appVersion throws into the outer catch.
                        if (versionCode < jsonObject.getInt("appVersion")) {
                            content += jsonObject.getString("content");
                            String url = jsonObject.getString("downloadApkUrl");
                            showAlertDialog(content, url);
                            return;
                        } else {
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // what 1 shows a fixed error text and ignores msg.obj.
            if (msg.what == 1) {
                Toast.makeText(getActivity(), "请求出错了，请重试！！", Toast.LENGTH_SHORT).show();
            }

            if (msg.what == SEND_HTTP_ERROR) {
                // msg.obj is already the user-facing text put there by sendHttpLogout.
                Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }

            if (msg.what == LOGOUT_SUCCESS) {
                String a = msg.obj.toString();
                SendUtil.receive(a);

                // Ends the login state: ISLOGIN false, the user id replaced by "无", token and
                // pending upload JSON emptied. commit writes synchronously before the login screen
                // starts.
                MyApplication.editor.putBoolean(MyApplication.ISLOGIN, false);
                MyApplication.editor.putString(MyApplication.USERID_KEY_KU, "无");
                MyApplication.editor.putString(MyApplication.TOKEN, "");
                MyApplication.editor.putString(MyApplication.UP_DATA_JSON, "");
                MyApplication.editor.commit();

                Intent intent = new Intent(MyFragment.this.getActivity(), LonginActivity.class);
                // officeName and user_id are not among the keys cleared above, so they still hold
                // the values of the user who is leaving.
                String officeName = MyApplication.mSettings.getString("officeName", "");
                String userId = MyApplication.mSettings.getString("user_id", "");
                intent.putExtra("isHouTai", true);
                startActivity(intent);

                // Uses the departing user's office name and id to ask for deletion of the push tag
                // and alias bound to them.
                setTag(officeName);
                setAlias(userId);
            }
        }
    };

    //弹出自定义对话框
    public void showCustomAlertDialog() {
        // Confirmation dialog for clearing the cache; the cancel button only dismisses it.
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.qingli_dialog_item, null);
        alertDialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
        alertDialog.show();
        Button button = (Button) dialogView.findViewById(R.id.cancel);
        //取消
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        //确定
        Button button1 = (Button) dialogView.findViewById(R.id.ok);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();//清理缓存
                // Clears the ACache store, then asks ACache to measure it again for the size
                // label.
                ACache.get(getActivity()).clear();
                caclCache();
            }
        });
    }

    //弹出自定义对话框
    public void LoginOutShowCustom() {
        // Shown by upDate when some upload records are not in the success state. One button clears
        // the cache and logs out anyway; the other opens UpDataActivity.
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.out_login_dialog_item, null);
        alertDialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
        alertDialog.show();
        TextView textView = (TextView) dialogView.findViewById(R.id.msg2);
        Button button = (Button) dialogView.findViewById(R.id.btn_out_login);
        //清理缓存退出登录
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ACache.get(getActivity()).clear();
                caclCache();
                // Posted rather than handled inline, so the logout runs on the handler's looper
                // after this click returns.
                Message message = new Message();
                message.what = LOGOUT_SUCCESS;
                message.obj = "退出成功";
                handler.sendMessage(message);
            }
        });
        Button button1 = (Button) dialogView.findViewById(R.id.ok);
        //跳转到上传页面
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                mIntent = new Intent(getContext(), UpDataActivity.class);
                startActivity(mIntent);
            }
        });
    }

    /**
     * Sends the stored token, passed through SendUtil.send (default "无"), to login/outLogin. A
     * successful body becomes a LOGOUT_SUCCESS message; any failure becomes SEND_HTTP_ERROR with
     * fixed text.
     */
    private void sendHttpLogout() {
        Map<String, String> params = new HashMap<>();
        String token = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        params.put("token", SendUtil.send(token));
        OkHttp3Utils.doSynPost(url + "login/outLogin", params, new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    Message message = new Message();
                    message.what = LOGOUT_SUCCESS;
                    message.obj = s;
                    handler.sendMessage(message);
                } else {
                    response.close();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "请求网络错误，请重试！";
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求网络错误，请重试！";
                handler.sendMessage(message);
            }
        });
    }

    //获取版本名称
    private String getVersionName() {
        // requireNonNull throws NullPointerException if the fragment is not attached. If the
        // package lookup throws, the name stays "1.0.0".
        PackageManager packageManager = Objects.requireNonNull(getActivity()).getPackageManager();
        // 0 表示不附加任何标志
        PackageInfo packInfo = null;
        String versionName = "1.0.0";
        try {
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            return versionName;
        }
        return versionName;
    }

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment.
     */
    public MyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = inflater.inflate(R.layout.my_fragment, container, false);
        iniUI(inflate);
        // Runs after iniUI so that tv_qingli already points at this layout's label.
        caclCache();
        return inflate;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the static reference so handler1 stops writing to the destroyed layout and no
        // longer holds it.
        tv_qingli = null;
    }

    /**
     * Binds the views. Both agreement rows open WebActivity and differ only in the "souce" extra;
     * the other four rows route to onClick.
     */
    private void iniUI(View view) {
        iv_touxiang = (ImageView) view.findViewById(R.id.iv_touxiang);
        name =  (TextView) view.findViewById(R.id.name);
        bu_men = (TextView) view.findViewById(R.id.bu_men);

        tv_mingcheng = (TextView) view.findViewById(R.id.tv_mingcheng);
        tv_new = (TextView) view.findViewById(R.id.tv_new);
        tv_banben = (TextView) view.findViewById(R.id.tv_banben);

        View re4 = view.findViewById(R.id.fuwu);
        View re5 = view.findViewById(R.id.fuwu2);
        re5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("souce", "yinsi");
                startActivity(intent);
            }
        });
        re4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("souce", "fuwu");
                startActivity(intent);
            }
        });

        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_qingli = (TextView) view.findViewById(R.id.tv_qingli);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        btn_login_out = (Button) view.findViewById(R.id.btn_login_out);
        btn_login_out.setOnClickListener(this);
        View re_reset = view.findViewById(R.id.re_reset);
        re_reset.setOnClickListener(this);

        View re_check_app = view.findViewById(R.id.re_check_app);
        re_check_app.setOnClickListener(this);

        View re_qingli = view.findViewById(R.id.re_qingli);
        re_qingli.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so changes saved on other screens appear when the user returns.
        // Each missing key falls back to its default; with both location keys missing, the address
        // reads "无-无".
        String phone = MyApplication.mSettings.getString("user_phone", "无");
        String officeName = MyApplication.mSettings.getString("officeName", "未知部门");
        String role = MyApplication.mSettings.getString("roleName", "未知");
        String unitName = MyApplication.mSettings.getString("unit_name", "样例诊所");
        String addressName = MyApplication.mSettings.getString("building_name", "无") + "-" + MyApplication.mSettings.getString("floor_name", "无");
        tv_mingcheng.setText(unitName);
        tv_address.setText(addressName);
        tv_phone.setText(phone);
        String userName = MyApplication.mSettings.getString(MyApplication.USERID_KEY_KU, "无");
        name.setText(userName);
        /***前勤人员显示单位名称，其他显示部门*/
        if ("前勤人员".equals(role)) {
            bu_men.setText("样例诊所");
        } else {
            bu_men.setText(officeName);
        }

        // The button label carries the local version name, or "1.0.0" if the lookup fails.
        String versionName = getVersionName();
        tv_banben.setText("检查版本（当前版本号：" + versionName + "）");
    }

    private void caclCache() {
        // Asks ACache for the current activity to compute its size; nothing in this method writes
        // to the label directly.
        ACache aCache = ACache.get(getActivity());
        aCache.getCaclSize();
    }

    //获取版本号
    private int getVersionCode() {
        PackageManager packageManager = getActivity().getPackageManager();
        // 0 表示不附加任何标志
        PackageInfo packInfo = null;
        // Used by the numeric fallback of the version check; it stays 1 if the package lookup
        // throws.
        int versionCode = 1;
        try {
            packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            return versionCode;
        }
        return versionCode;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a MainPageActivity.
        activity = (MainPageActivity) context;
    }

    @Override
    public void finishApp() {
    }

    public void udpate(String url) {
        // Passes this fragment as the MustApk callback, together with the download URL taken from
        // the version reply.
        UpdateManager updateManager = new UpdateManager(getContext(), this, url);
        updateManager.checkUpdate();
    }

    /**
     * 是否是最新的版本
     *
     * @param local  本地版本
     * @param server 服务器版本
     * @return true 本地版本大于等于服务器版本 false 本地版本小于服务器版本（有新版本）
     */
    private boolean CompareIOSVersion(String local, String server) {
        // Dot-separated parts are compared in turn, numerically when both are digits and as text
        // otherwise. The local name carries an ".apk" suffix added by the caller, and the server
        // string is used as received.
        String[] l = local.split("\\.");
        String[] s = server.split("\\.");
        int n1 = 0;
        for (int i = 0; n1 == 0 && i < Math.min(l.length, s.length); i++) {
            if (l[i].matches("\\d+") && s[i].matches("\\d+")) {
                // Removes leading zeros but keeps one digit, so "007" becomes "7" and "000"
                // becomes "0".
                String a = l[i].replaceFirst("^0+(?=\\d)", "");
                String b = s[i].replaceFirst("^0+(?=\\d)", "");
                // Among digit strings without leading zeros, the longer one is larger, and equal
                // lengths compare correctly as text. For example, "10" against "9" gives 2 - 1 =
                // 1, so local is newer.
                n1 = a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            } else {
                // When either part holds a non-digit, such as "apk", plain string order decides.
                n1 = l[i].compareTo(s[i]);
            }
        }
        // When every shared part is equal, the name with more parts counts as greater.
        if (n1 == 0) {
            n1 = l.length - s.length;
        }
        return n1 >= 0;
    }

    //提示升级
    public void showAlertDialog(String content, final String url) {
        // The update button passes the reply's download URL to udpate; cancel only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("版本更新")
                .setMessage(content)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        udpate(url);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void setAlias(String alias) {
        // An empty user id means there is no alias to remove.
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
        // The shared sequence counter is incremented before use, so this request gets a new number
        // for TagAliasOperatorHelper.
        TagAliasOperatorHelper.sequence++;

        tagAliasBean.alias = alias;

        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(getContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    /**
     * Returns the first pinyin reading of each character, in lowercase, without tones, and with v
     * for ü. Characters with no reading are dropped, including digits, letters and commas, so "耳科"
     * gives "erke". initials collects the first letters but is only printed.
     */
    private String getPinYin(String chinese) {
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);//小写形式
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//无音标数字
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);//用v表示ü
        char[] hanziChars = chinese.toCharArray();
        StringBuilder pinyin = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        String[] pinYinName;
        for (int i = 0; i < hanziChars.length; i++) {
            pinYinName = new String[0];
            try {
                // If the call throws, pinYinName stays an empty array and the character is skipped
                // below.
                pinYinName = PinyinHelper.toHanyuPinyinStringArray(hanziChars[i], defaultFormat);
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }
            // 非汉字没有拼音，跳过
            if (pinYinName == null || pinYinName.length == 0) {
                continue;
            }
            // For characters with several readings, only the first one is used.
            initials.append(pinYinName[0].charAt(0));
            pinyin.append(pinYinName[0]);
        }
        System.out.println(initials);
        System.out.println(pinyin.toString());
        return pinyin.toString();
    }

    private void setTag(String s) {
        // An office name such as "耳科" becomes "erke", which then becomes the single tag to delete.
        String inputPin = getPinYin(s);
        Set<String> tags = getInPutTags(inputPin);
        // Null means getInPutTags has already shown a toast, and no request is sent.
        if (tags == null) {
            return;
        }
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
        TagAliasOperatorHelper.sequence++;

        tagAliasBean.tags = tags;

        tagAliasBean.isAliasAction = false;
        TagAliasOperatorHelper.getInstance().handleAction(getContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    private Set<String> getInPutTags(String tagStr) {
        // An empty office name, or one with no Chinese characters, yields an empty pinyin string
        // and ends here.
        if (TextUtils.isEmpty(tagStr)) {
            Toast.makeText(getContext(), "推送异常，设置标签失败，组别出错了，请联系后台", Toast.LENGTH_SHORT).show();
            return null;
        }
        // getPinYin drops commas, so the split yields a single item.
        String[] sArray = tagStr.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // One invalid item rejects the whole set rather than only that item.
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                Toast.makeText(getContext(), "推送异常，设置标签失败，组别出错了，请联系后台", Toast.LENGTH_SHORT).show();
                return null;
            }
            tagSet.add(sTagItme);
        }
        if (tagSet.isEmpty()) {
            Toast.makeText(getContext(), "推送异常，设置标签失败，组别出错了，请联系后台", Toast.LENGTH_SHORT).show();
            return null;
        }
        return tagSet;
    }

    @Override
    public void onClick(View v) {
        // Each id here is a row that iniUI registered with this listener.
        switch (v.getId()) {
            case R.id.btn_login_out:
                upDate();
                break;
            case R.id.re_reset:
                mIntent = new Intent(getActivity(), SetPassWordAcitivty.class);
                startActivity(mIntent);
                break;
            case R.id.re_check_app:
                // The activity's update check runs only after the version reply has marked a newer
                // server version.
                if (isNew) {
                    activity.checkApp();
                } else {
                    Toast.makeText(getContext(), "已经是最新版本了", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.re_qingli:
                showCustomAlertDialog();
                break;
        }
    }

    /**
     * Checks pending upload records before logging out. A record whose state is "1" counts as a
     * success and any other state counts as a failure; a record that fails to parse is skipped and
     * counted in neither list.
     */
    private void upDate() {
        JSONArray jsonArray = UpDataUtil.getJSON();
        List<UpData> success = new ArrayList<>();
        List<UpData> fail = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            UpData upData = new UpData();
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                upData.setUrl(jsonObject.getString("url"));
                upData.setUpdataTime(jsonObject.getString("time"));
                upData.setTitle(jsonObject.getString("title"));
                upData.setState(jsonObject.getString("state"));
                upData.setError(jsonObject.getBoolean("error"));
                upData.setParames(jsonObject.getString("parames"));
                JSONArray files = jsonObject.getJSONArray("files");
                for (int j = 0; j < files.length(); j++) {
                    List<String> file = new ArrayList<>();
                    file.add(files.getString(j));
                    upData.setFiles(file);
                }
                // Compared as a string, so a state stored as a number is still turned into text by
                // getString first.
                if (UP_SUCCESS.equals(jsonObject.getString("state"))) {
                    success.add(upData);
                } else {
                    fail.add(upData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A single failed upload is enough to show the choice dialog. Otherwise the cache is
        // cleared and the logout runs straight away.
        if (fail.size() > 0) {
            LoginOutShowCustom();
        } else {
            ACache.get(getActivity()).clear();
            caclCache();
            Message message = new Message();
            message.what = LOGOUT_SUCCESS;
            message.obj = "退出成功";
            handler.sendMessage(message);
        }
    }

}
