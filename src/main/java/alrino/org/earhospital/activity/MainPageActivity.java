package alrino.org.earhospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import alrino.org.earhospital.R;
import alrino.org.earhospital.fragment.HomePageFragment;
import alrino.org.earhospital.fragment.MyFragment;
import alrino.org.earhospital.fragment.SetFragment;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;
import alrino.org.earhospital.util.UpdateManager;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The main page after login: 首页 (HomePageFragment), 我的 (MyFragment) and 设置 (SetFragment),
 * switched by the bottom bar. Each page is made on first use and then only hidden and shown, so
 * it keeps its state.
 */
public class MainPageActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String PAGE = "page";
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ((MyApplication) getApplication()).addActivity(this); // so that MyApplication.onTerminate() closes it too
        tabs = new TextView[]{findViewById(R.id.main_tab_home), findViewById(R.id.main_tab_my), findViewById(R.id.main_tab_set)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showPage(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showPage(i);
            }
        }
    }

    private void showPage(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            Fragment page = fm.findFragmentByTag(PAGE + i);
            if (i == index) {
                if (page == null) {
                    ft.add(R.id.main_page_container, newPage(i), PAGE + i);
                } else {
                    ft.show(page);
                }
            } else if (page != null) {
                ft.hide(page);
            }
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.colorPrimary : R.color.gray_color));
        }
        ft.commit();
    }

    private Fragment newPage(int index) {
        if (index == 1) {
            return new MyFragment();
        }
        if (index == 2) {
            return new SetFragment();
        }
        // The login screen sets isFirst so the home page rebuilds its menu from the server reply.
        Bundle args = new Bundle();
        args.putBoolean("isFirst", getIntent().getBooleanExtra("isFirst", false));
        HomePageFragment home = new HomePageFragment();
        home.setArguments(args);
        return home;
    }

    /**
     * Called by MyFragment once the server reports a newer version: asks the server again for the
     * apk address (appVersion/getAppInfo, downloadApkUrl) and offers the download.
     */
    public void checkApp() {
        OkHttp3Utils.doSynPost(new Common().getRequstUrl() + "appVersion/getAppInfo", new HashMap<String, String>(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> offerUpdate(null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reply = response.isSuccessful() ? response.body().string() : null;
                response.close();
                runOnUiThread(() -> offerUpdate(reply));
            }
        });
    }

    private void offerUpdate(String reply) {
        if (isFinishing()) {
            return;
        }
        try {
            String url = new JSONObject(SendUtil.receive(reply)).getString("downloadApkUrl");
            // MyFragment answers a refused update (it does nothing).
            UpdateManager.MustApk mustApk = (UpdateManager.MustApk) getSupportFragmentManager().findFragmentByTag(PAGE + 1);
            new UpdateManager(this, mustApk, url).checkUpdate();
        } catch (Exception e) {
            Toast.makeText(this, "请求出错了，请重试！！", Toast.LENGTH_SHORT).show();
        }
    }
}
