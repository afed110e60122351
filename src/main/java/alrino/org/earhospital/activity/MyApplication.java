package alrino.org.earhospital.activity;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyApplication extends Application {
    /** App settings, file "settings". */
    public static SharedPreferences mSettings;
    public static SharedPreferences.Editor editor;

    public static final String TOKEN = "token";
    public static final String ISLOGIN = "isLogin";
    /** 离线模式 on/off */
    public static final String IS_OPEN_LIXIAN = "is_open_lixian";
    /** The user's display name as the server knows it. */
    public static final String USERID_KEY_KU = "userid_key_ku";
    /** Queue of offline uploads (UpDataUtil). */
    public static final String UP_DATA_JSON = "up_data_json";
    /** ACache key of the offline patrol list. */
    public static final String XUN_GENG_LIST = "xungenglixian";
    public static final String buildId = "buildId";
    public static final String building_name = "building_name";
    public static final String floor_id = "floor_id";
    public static final String floor_name = "floor_name";

    /** The scale's Bluetooth connection, shared by the weighing screens. */
    private static BluetoothSocket socket;
    private static String socketName;

    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mSettings = getSharedPreferences("settings", MODE_PRIVATE);
        editor = mSettings.edit();
        Fresco.initialize(this);
    }

    /** Registers a screen for onTerminate; screens destroyed since the last call are let go. */
    public void addActivity(Activity activity) {
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().isDestroyed()) {
                it.remove();
            }
        }
        activities.add(activity);
    }

    /**
     * Quits the app: finishes every activity registered with addActivity.
     */
    @Override
    public void onTerminate() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        super.onTerminate();
    }

    public static BluetoothSocket getSocket() {
        return socket;
    }

    public static String getSocketName() {
        return socketName;
    }

    public static void setSocket(BluetoothSocket socket, String name) {
        MyApplication.socket = socket;
        MyApplication.socketName = name;
    }

    /** Closes a scale socket; when it is the shared one, later screens no longer get it. */
    public static void closeSocket(BluetoothSocket s) {
        if (s == null) {
            return;
        }
        if (s == socket) {
            setSocket(null, null);
        }
        try {
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
