package alrino.org.earhospital.util;

import alrino.org.earhospital.activity.MyApplication;

/**
 * Server address. The setting "requst_url" (saved by SetLiXianActivity / SetFragment) wins; while
 * it is unset ("空") the default for the network in "network_state" is used (1 外网, else 内网).
 */
public class Common {
    /** 外网 default */
    public static final String REQUST_URL1 = "http://127.0.0.1:8080/";
    /** 内网 default */
    public static final String REQUST_URL2 = "http://localhost:8080/";
    public static final String REQUST_ERROR = "网络请求失败，请检查网络后重试！";

    public Common() {
    }

    public String getRequstUrl() {
        String url = MyApplication.mSettings.getString("requst_url", "空");
        if ("空".equals(url)) {
            return getType() == 1 ? REQUST_URL1 : REQUST_URL2;
        }
        return url;
    }

    /**
     * Uploaded images are served under the same base as the API.
     */
    public String getImageRequstUrl() {
        return getRequstUrl();
    }

    /**
     * 1 : 外网; 2: 内网
     */
    public int getType() {
        return MyApplication.mSettings.getInt("network_state", 1);
    }
}
