/*
 * Keeps a list of upload records as one JSON array string in MyApplication.mSettings under
 * UP_DATA_JSON. Each method reads the whole string, rebuilds a JSONArray, changes it and writes
 * the full array back with commit. The indices taken by remove and changeState are therefore
 * positions in the stored array as it is at the time of the call. setJSON appends one object with
 * the fields url, parames, state, title, time, error and files.
 */
package alrino.org.earhospital.util;

import alrino.org.earhospital.activity.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDataUtil {

    /**
     * There are three outcomes: an array when the stored text parses, an empty array when the key
     * is missing or ObjectUtil.isBlank accepts the value, and null when the text does not parse.
     */
    public static JSONArray getJSON() {
        String jsonString = MyApplication.mSettings.getString(MyApplication.UP_DATA_JSON, "空");
        JSONArray array = null;
        if (!jsonString.equals("空") && !ObjectUtil.isBlank(jsonString)) {
            try {
                array = new JSONArray(jsonString);
                return array;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return new JSONArray();
        }
        return null;

    }

    public static void remove(int index) {
        String jsonString = MyApplication.mSettings.getString(MyApplication.UP_DATA_JSON, "空");
        JSONArray array = null;
        try {
            array = new JSONArray(jsonString);
            // JSONArray.remove shifts the later elements down: removing index 2 from [a,b,c,d]
            // leaves [a,b,d], and the element that was at index 3 is now at index 2.
            array.remove(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyApplication.editor.putString(MyApplication.UP_DATA_JSON, array.toString());
        // commit writes to storage synchronously before returning, so the next read sees the
        // change.
        MyApplication.editor.commit();
    }

    public static void changeState(int postion, String state) {
        String jsonString = MyApplication.mSettings.getString(MyApplication.UP_DATA_JSON, "空");
        JSONArray array = null;
        try {
            array = new JSONArray(jsonString);
            JSONObject jsonObject = array.getJSONObject(postion);
            jsonObject.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyApplication.editor.putString(MyApplication.UP_DATA_JSON, array.toString());
        MyApplication.editor.commit();
    }

    public static void setJSON(UpData data) {
        String jsonString = MyApplication.mSettings.getString(MyApplication.UP_DATA_JSON, "无");
        JSONArray array = null;
        // This method uses a different fallback text than the others, and an empty stored string
        // also starts a new array.
        if ("".equals(jsonString) || jsonString.equals("无")) {
            array = new JSONArray();
        } else {
            try {
                array = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", data.getUrl());
            jsonObject.put("parames", data.getParames());
            jsonObject.put("state", data.getState());
            jsonObject.put("title", data.getTitle());
            jsonObject.put("time", data.getUpdataTime());
            jsonObject.put("error", data.isError());
            JSONArray jsArray = new JSONArray();
            // files is always written, as an empty array when getFiles is null or empty, so every
            // stored record has the key.
            if (data.getFiles() != null && data.getFiles().size() > 0) {
                for (String file : data.getFiles()) {
                    jsArray.put(file);
                }
            }
            jsonObject.put("files", jsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(jsonObject);

        MyApplication.editor.putString(MyApplication.UP_DATA_JSON, array.toString());
        MyApplication.editor.commit();
    }
}
