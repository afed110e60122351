package alrino.org.earhospital.activity.Main.catch9.updata;

import android.util.Log;

import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.util.OkHttp3Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ExceptionString {
    /**
     * Appends e's stack trace, wrapped in CRLF, to str and posts it. Any exception while
     * formatting or sending is swallowed, so reporting never throws to the caller.
     */
    public static void getEceptionStr(Exception e,String str){
        try{
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String eceptionStr = "\r\n"+sw.toString()+"\r\n";
            sw.close();
            pw.close();
            sendHttpError(str + eceptionStr);
        }catch(Exception e_1){

        }
    }

    public static void sendHttpError(String logs){
        final Map<String,String> map = new HashMap<String, String>();
        map.put("method","apploghelper");
        map.put("log",logs);
        // Sends the text as form fields method and log to the setting "log_url" (default: the log
        // server's address). A failed request is ignored; a response is only written to the debug log.
        OkHttp3Utils.doSynPost(MyApplication.mSettings.getString("log_url", "http://203.0.113.1:9212/phoneserver.aspx"),map,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("DOMNG",response.toString());
            }
        });
    }
}
