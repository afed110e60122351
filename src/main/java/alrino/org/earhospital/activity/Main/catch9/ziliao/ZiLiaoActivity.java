/*
 * Lets the user pick one or more spare-part entries from a server-loaded list and return their ids
 * and names to the caller. onCreate builds the views and then requests the list; the network
 * callback hands the body to the handler, which fills mList and calls initList. initList derives a
 * sort letter per entry, sorts, and builds a new adapter and letter index, and resetList feeds
 * filtered subsets through the same path. Item clicks toggle each bean's selected flag and keep
 * selectorList in step. The submit button joins selectorList into comma-separated strings and
 * finishes with result code 0xff.
 */
package alrino.org.earhospital.activity.Main.catch9.ziliao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.jiaojieban.SelectorPeosensAdapter;
import alrino.org.earhospital.activity.Main.shortWork.CityBean;
import alrino.org.earhospital.activity.Main.shortWork.PinYinUtil;
import alrino.org.earhospital.activity.Main.shortWork.QuicLocationBar;
import alrino.org.earhospital.activity.Main.shortWork.SortClass;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.Common;
import alrino.org.earhospital.util.OkHttp3Utils;
import alrino.org.earhospital.util.SendUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZiLiaoActivity extends AppCompatActivity{

    private ListView listView;
    /**
     * Full list from the server. initList(mList) sorts this list in place, because getCityBean
     * returns the list it was given.
     */
    private List<CityBean> mList;
    /**
     * Beans the user has ticked, in the order they were ticked; this order decides the order of
     * ids and names handed back on submit.
     */
    private List<CityBean> selectorList;
    private SelectorPeosensAdapter adapter;
    private QuicLocationBar mQuicLocationBar;
    private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
    private TextView overlay;  //对话框首字母textview
    private TextView titleText;//搜索tv
    private Button ben_smt;
    /**
     * True while the search bar is shown in place of the title; flipped on each tap of tv_sousuo.
     */
    private boolean isSouSuo;
    private EditText edt_search_content;
    private TextView tv_sousuo;
    private RelativeLayout re_sousuo;
    private Intent mIntent;
    private StringBuffer persionID;
    private CustomProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zi_liao);
        progress = CustomProgressDialog.createDialog(this);
        mList = new ArrayList<>();
        selectorList = new ArrayList<>();
        // initUI must run first: the data request ends in initList, which uses listView.
        initUI();
        initData();
    }

    private void initUI() {

        listView = (ListView) findViewById(R.id.listView);
        //快速选择进行按字母选择  city_dialog
        mQuicLocationBar = (QuicLocationBar) findViewById(R.id.city_loactionbar);
        //设置事件监听
        mQuicLocationBar.setOnTouchLitterChangedListener(new LetterListViewListener());
        //设置加载到屏幕中间的文本框
        overlay = (TextView) findViewById(R.id.city_dialog);
        mQuicLocationBar.setTextDialog(overlay);
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setVisibility(View.VISIBLE);
        re_sousuo = (RelativeLayout) findViewById(R.id.re_sousuo);
        re_sousuo.setVisibility(View.GONE);
        tv_sousuo = (TextView) findViewById(R.id.tv_sousuo);
        tv_sousuo.setText("搜索");
        isSouSuo = false;
        edt_search_content = (EditText) findViewById(R.id.edt_search_content);
        edt_search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. An empty box restores the full list and
                // consumes the event; a non-empty box filters and returns false like every other
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (null == edt_search_content.getText() || edt_search_content.getText().toString().length() <= 0) {
                        initList(mList);
                        return true;
                    } else {
                        resetList(edt_search_content.getText().toString());
                    }
                }
                return false;
            }
        });
        ben_smt = (Button) findViewById(R.id.ben_smt);

    }

    // 保留名称中包含搜索内容每一个字符的条目
    private void resetList(String s) {
        // With no loaded data there is nothing to filter, so the shown list is left as it is.
        if (null == mList || mList.size() == 0) {
            Toast.makeText(this, "无数据", Toast.LENGTH_SHORT).show();
            return;
        }
        Character[] mCharArr = new Character[s.length()];
        List mL = new ArrayList<CityBean>();
        for (int i = 0; i < mList.size(); i++) {
            String cityName = mList.get(i).getCityName();
            int flag = 0;
            // Each search character is checked on its own, anywhere in the name: "ab" keeps "cab"
            // but drops "ac", and "aa" keeps any name containing 'a'. A name passes only when
            // every character is found (flag == s.length()).
            for (int j = 0; j < s.length(); j++) {
                mCharArr[j] = s.charAt(j);
                if (cityName.contains(s.charAt(j) + "")) {
                    flag++;
                }
            }
            if (flag == s.length()) {
                mL.add(mList.get(i));
            }
        }
       // The subset goes through initList, so it is re-sorted and gets a fresh adapter and letter
       // index that match what is shown.
       initList(mL);
    }

    /**
     * Called for the full list and for each search result. Each call replaces the adapter, the
     * click listener and alphaIndexer, so letter-bar jumps and click positions always refer to the
     * list currently shown.
     */
    private void initList(List<CityBean> list) {
        final List<CityBean> pinyinList = getCityBean(list);
        Collections.sort(pinyinList, new SortClass());
        adapter = new SelectorPeosensAdapter(this, pinyinList, "ziliao");
        listView.setAdapter(adapter);
        alphaIndexer = adapter.getCityMap();
        //select事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes pinyinList, the list this adapter was built from. The flag is
                // flipped first and the adapter redrawn, then selectorList gains or loses the bean
                // to match the new flag.
                if (pinyinList.get(position).isSelector()) {
                    pinyinList.get(position).setSelector(false);
                }else{
                    pinyinList.get(position).setSelector(true);
                }
                adapter.notifyDataSetChanged();
                if (pinyinList.get(position).isSelector()) {
                    selectorList.add(pinyinList.get(position));
                }else{
                    selectorList.remove(pinyinList.get(position));
                }
            }
        });


    }

    /**
     * Sets a sort letter on every bean and returns the same list object, not a copy. Every name
     * must have at least one character, because charAt(0) is read.
     */
    private List<CityBean> getCityBean(List<CityBean> list) {
        PinYinUtil pinYinUtil = new PinYinUtil();
        for (int i = 0; i < list.size(); i++) {
            // The pinyin's first letter minus 32 turns a lowercase ASCII letter into its uppercase
            // form: 'z' (122) becomes 'Z' (90).
            String pinyin=pinYinUtil.getCharacterPinYin(list.get(i).getCityName().charAt(0));
            // 拼音首字母转为大写作为排序字母
                        list.get(i).setNameSort((char)(pinyin.charAt(0)-32) +"");
            // A bean marked selected is added to selectorList unless it is there already (a
            // search shows beans picked before).
            if (list.get(i).isSelector() && !selectorList.contains(list.get(i))) {
                selectorList.add(list.get(i));
            }
        }
        return list;
    }


    /**
     * Dispatches by view id.
     */
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.ben_smt:
               persionID = new StringBuffer();
               StringBuffer persionName=new StringBuffer();
               // With nothing selected the screen stays open and returns nothing.
               if (selectorList == null || selectorList.size() == 0) {
                   Toast.makeText(this, "请选择材料后重试！", Toast.LENGTH_SHORT).show();
                   return;
               }
               // A comma goes only between entries: ids "3" and "7" become "3,7", and names are
               // joined the same way.
               for (int i = 0;i<selectorList.size();i++){
                   if (i==selectorList.size()-1){
                       persionID.append(selectorList.get(i).getPersionID());
                       persionName.append(selectorList.get(i).getCityName());
                   }else{
                       persionID.append(selectorList.get(i).getPersionID());
                       persionName.append(selectorList.get(i).getCityName());
                       persionID.append(",");
                       persionName.append(",");
                   }
               }
               mIntent = new Intent();
               mIntent.putExtra("persionID", persionID.toString());
               mIntent.putExtra("persionName", persionName.toString());
               // ZiLiaoConfirmActivity accepts the result only when both the request code and this
               // result code are 0xff.
               setResult(0xff, mIntent);
               finish();
               break;
           // Clearing the text does not restore the list by itself; the full list returns when a
           // search is run on the empty box.
           case R.id.btn_clear:
                edt_search_content.setText("");
                break;
           case R.id.imgBack:
               finish();
               break;
           case R.id.tv_sousuo:
               // Swaps the title for the search bar, or back, and sets the button label to match
               // the new mode.
               if (isSouSuo) {
                   titleText.setVisibility(View.VISIBLE);
                   re_sousuo.setVisibility(View.GONE);
                   tv_sousuo.setText("搜索");

               } else {
                   titleText.setVisibility(View.GONE);
                   re_sousuo.setVisibility(View.VISIBLE);
                   tv_sousuo.setText("返回");
               }
               isSouSuo = !isSouSuo;
               break;
       }


    }
    /**
     * Scrolls the list to the first row for the touched letter. A letter that is missing from the
     * index, or a touch before any list is built, leaves the list where it is.
     */
    private class LetterListViewListener implements QuicLocationBar.OnTouchLetterChangedListener {

        @Override
        public void touchLetterChanged(String s) {
            int position = 0;
            if (null != alphaIndexer && null != alphaIndexer.get(s)) {
                position = alphaIndexer.get(s);
                listView.setSelection(position);  //设置字母栏指向listview
            }
        }
    }



    /**
     * Sends the stored token, passed through SendUtil.send (with a fallback value if none is
     * saved), to the base URL plus "findSpares". Both callbacks only build a Message, so parsing
     * and view updates happen in the handler.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        String utoken = MyApplication.mSettings.getString(MyApplication.TOKEN, "无");
        utoken = SendUtil.send(utoken);
        params.put("token", utoken);
        Common common = new Common();
        String requstUrl = common.getRequstUrl();
        requstUrl = requstUrl + "findSpares";
        OkHttp3Utils.doSynPost(requstUrl, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Dong", "IOException:" + call.request().body().toString());
                e.printStackTrace();
                Message message = new Message();
                message.what = SEND_HTTP_ERROR;
                message.obj = "请求数据失败，请重试！";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A successful response hands over the raw body. Any other status closes the
                // response and reports an error text.
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    Message message = new Message();
                    message.what = GET_DATA_SUCCESS;
                    message.obj = s;
                    handler.sendMessage(message);
                } else {
                    response.close();
                    Message message = new Message();
                    message.what = SEND_HTTP_ERROR;
                    message.obj = "您的请求有误，请重试！";
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * These codes are compared only within this activity's handler.
     */
    private final int SEND_HTTP_ERROR = 2;
    private final int GET_DATA_SUCCESS = 1;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SEND_HTTP_ERROR) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == GET_DATA_SUCCESS) {
                progress.stopProgressDialog();
                // The body goes through SendUtil.receive before it is parsed. Status 0 means
                // "data" holds a JSON array, stored as text and parsed a second time; any other
                // status shows the server's "msg".
                String result = "" + msg.obj;
                result = SendUtil.receive(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CityBean cityBean = new CityBean();
                            JSONObject jobTemp = jsonArray.getJSONObject(i);
                            cityBean.setSelector(false);
                            cityBean.setCityName(jobTemp.getString("spares_model"));
                            cityBean.setPersionID(jobTemp.getString("id"));
                            // Every server entry starts unselected; "spares_model" fills the
                            // displayed name and "id" the value returned on submit.
                            mList.add(cityBean);
                        }
                        initList(mList);
                    } else {
                        String m = jsonObject.getString("msg");
                        Toast.makeText(ZiLiaoActivity.this, "" + m, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


}
