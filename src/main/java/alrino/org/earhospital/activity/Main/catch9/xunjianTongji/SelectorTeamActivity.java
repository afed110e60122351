/*
 * Shows a pinyin-sorted list of beans passed in through the Intent and returns the user's pick to
 * the calling activity. onCreate reads the bean list plus the "souce", "isShowAll" and "title"
 * extras, then initList derives each bean's first-letter key, sorts the list and builds the
 * adapter and letter index. The mode in souce decides the flow: "login" and "keshi" return the
 * tapped bean at once, and any other value toggles beans into selectorList until tv_true confirms.
 * The letter bar jumps the list by looking up alphaIndexer, which the adapter fills.
 */
package alrino.org.earhospital.activity.Main.catch9.xunjianTongji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.jiaojieban.SelectorPeosensAdapter;
import alrino.org.earhospital.activity.Main.shortWork.ArrayBeanUtil;
import alrino.org.earhospital.activity.Main.shortWork.CityBean;
import alrino.org.earhospital.activity.Main.shortWork.PinYinUtil;
import alrino.org.earhospital.activity.Main.shortWork.QuicLocationBar;
import alrino.org.earhospital.activity.Main.shortWork.SortClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SelectorTeamActivity extends AppCompatActivity {
    /**
     * Result code for a "login" pick and for a confirmed multi-selection; "keshi" results use 256
     * instead.
     */
    private final int REUSLT_CODE = 15;
    private QuicLocationBar mQuicLocationBar;//首字母导航栏
    private ListView mCityLit;
    private SelectorPeosensAdapter adapter;
    /**
     * Comes from the adapter after it is built, so it is null until initList has run.
     */
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String office_name;
    private TextView overlay;// 对话框首字母textview
    private ArrayList<CityBean> mCityNames;//城市实体类
    /**
     * Starts with the beans already flagged as selected on arrival, then follows every toggle in
     * multi-select mode.
     */
    private ArrayList<CityBean> selectorList;//保存被选中的实体
    private String souce = "";
    private boolean isShowAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_peosens);
        // Needs a non-null extras bundle holding an ArrayBeanUtil under "bean"; otherwise onCreate
        // fails here.
        ArrayBeanUtil util = (ArrayBeanUtil) getIntent().getExtras().getSerializable("bean");
        mCityNames = util.getBeans();
        mQuicLocationBar = findViewById(R.id.city_loactionbar);
        mQuicLocationBar.setOnTouchLitterChangedListener(new LetterListViewListener());
        overlay = findViewById(R.id.city_dialog);
        TextView titleTxt = findViewById(R.id.titleText);
        mCityLit = findViewById(R.id.city_list);
        TextView tv_true = findViewById(R.id.tv_true);//确定
        mQuicLocationBar.setTextDialog(overlay);
        // The exception guard also covers a missing title; whatever happens, initList still runs
        // afterwards.
        try {
            souce = getIntent().getStringExtra("souce");
            isShowAll = getIntent().getBooleanExtra("isShowAll", false);
            if ("login".equals(souce)) {
                tv_true.setVisibility(View.GONE);
            } else if ("keshi".equals(souce)) {
                if (isShowAll) {
                    tv_true.setVisibility(View.VISIBLE);
                    tv_true.setText("全部");
                    tv_true.setBackgroundResource(R.drawable.white_line_shape);
                } else {
                    tv_true.setVisibility(View.GONE);
                }
            } else {
                tv_true.setVisibility(View.VISIBLE);
            }
            titleTxt.setText(getIntent().getStringExtra("title"));
        } catch (Exception E) {
            E.printStackTrace();
        }
        // Runs after souce is read, because the adapter is built with that mode value.
        initList();
    }

    /**
     * Receives clicks from the back image and from tv_true, telling them apart by view id.
     */
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.imgBack) {

            finish();

        } else if (id == R.id.tv_true) {
            // In "keshi" mode with isShowAll, tv_true reads "全部" and returns a null cityBean under
            // code 256, meaning no single bean was chosen.
            if ("keshi".equals(souce) && isShowAll) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                CityBean cityBean = null;
                bundle.putSerializable("cityBean", cityBean);
                intent.putExtras(bundle);
                setResult(256, intent);
                finish();
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Wraps the current selectorList so the whole multi-selection goes back as one
                // serializable extra.
                ArrayBeanUtil bean = new ArrayBeanUtil();
                bean.setBeans(selectorList);
                bundle.putSerializable("cityBean", bean);
                intent.putExtras(bundle);
                setResult(REUSLT_CODE, intent);
                finish();
            }
        }
    }

    @SuppressWarnings("static-access")
    private void initList() {
        // Letter keys must be set before the sort, because SortClass is given the beans only after
        // getCityBean has filled them in.
        mCityNames = getCityBean();
        Collections.sort(mCityNames, new SortClass());
        adapter = new SelectorPeosensAdapter(this, mCityNames, souce);
        mCityLit.setAdapter(adapter);
        alphaIndexer = adapter.getCityMap();
        mCityLit.setOnItemClickListener(new CityListOnItemClick());
    }

    /*
     * 设置每项的拼音首字母，并收集已选中的项
     */
    private ArrayList<CityBean> getCityBean() {
        // Each name must be non-empty, because the code reads its first character.
        PinYinUtil pinyinutil = new PinYinUtil();
        selectorList = new ArrayList<>();
        for (int i = 0; i < mCityNames.size(); i++) {
            char firstChar = mCityNames.get(i).getCityName().charAt(0);
            String firstWord = pinyinutil.getCharacterPinYin(firstChar);
            // Subtracting 32 turns a lowercase ASCII letter into uppercase. For example, a pinyin
            // starting with 'z' (122) gives 90, which is 'Z'.
            mCityNames.get(i).setNameSort(String.valueOf((char) (firstWord.charAt(0) - 32)));
            if (mCityNames.get(i).isSelector())
                selectorList.add(mCityNames.get(i));
        }
        return mCityNames;
    }

    /**
     * 城市列表的点击监听事件
     */
    private class CityListOnItemClick implements AdapterView.OnItemClickListener {

        /**
         * The position indexes mCityNames directly, so it matches the sorted order the adapter
         * shows.
         */
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            if ("login".equals(souce)) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("cityBean", mCityNames.get(position));
                intent.putExtras(bundle);
                setResult(REUSLT_CODE, intent);
                finish();
            } else if ("keshi".equals(souce)) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("cityBean", mCityNames.get(position));
                intent.putExtras(bundle);
                setResult(256, intent);
                finish();
            } else {
                // Flips the bean's own flag so the adapter redraws its check state after
                // notifyDataSetChanged.
                if (mCityNames.get(position).isSelector()) {
                    mCityNames.get(position).setSelector(false);
                } else {
                    mCityNames.get(position).setSelector(true);
                }
                adapter.notifyDataSetChanged();
                // Keeps selectorList in step with the flag: it adds the bean on select and removes
                // it on deselect.
                if (mCityNames.get(position).isSelector()) {
                    selectorList.add(mCityNames.get(position));
                } else {
                    selectorList.remove(mCityNames.get(position));
                }
            }
        }

    }

    /**
     * 首字母导航栏滑动监听
     */
    private class LetterListViewListener implements QuicLocationBar.OnTouchLetterChangedListener {
        @SuppressWarnings("static-access")
        public void touchLetterChanged(final String s) {
            // Letters with no matching entry are ignored, so touching them leaves the list where
            // it is.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                mCityLit.setSelection(position);
            }
        }
    }


    /**
     * 获取字符串的拼音首字母
     *
     * @param chs
     */
    public static String getPinYin(String chs) {
        // 设置转拼音的格式，这里是全部小写，也可以大写啊
        HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // 不加音调
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // 碰到 ü 时显示为v
        outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        System.out.println("请输入联系人的名字:");
        // Builds two strings at once, the initials (returned) and the full pinyin (only printed),
        // using lowercase toneless output with ü written as v.
        char[] arr = chs.toCharArray();
        StringBuilder abbr = new StringBuilder();
        StringBuilder full = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            String[] pinYinArr = new String[0];
            try {
                // A character with several readings takes only its first reading, index 0.
                pinYinArr = PinyinHelper.toHanyuPinyinStringArray(arr[i], outputFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // Characters with no pinyin, such as digits or Latin letters, are copied unchanged
            // into both strings.
            if (pinYinArr == null || pinYinArr.length == 0) {
                abbr.append(arr[i]);
                full.append(arr[i]);
                continue;
            }
            abbr.append(pinYinArr[0].charAt(0));
            full.append(pinYinArr[0]);
        }
        // 首字母
        System.out.println(abbr);

        // 全拼
        System.out.println(full.toString());
        return abbr.toString();
    }
}
