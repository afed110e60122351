/*
 * Shows a list of people (CityBean entries) grouped by the uppercase first pinyin letter of each
 * name, with a letter bar that jumps to a group, and returns the choice to the caller through
 * setResult. The "souce" extra picks the mode. "login" returns the tapped bean with code 15;
 * "keshi" returns it with code 256, or null through the "all" button when isShowAll is set. Any
 * other value toggles selection on each tap and returns the collected selectorList with code 15
 * from tv_true. initList must run after the beans arrive, since getCityBean fills nameSort, the
 * sort groups by it and the adapter indexes the sorted order.
 */
package alrino.org.earhospital.activity.Main.catch9.jiaojieban;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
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

public class SelectorPeosensActivity extends AppCompatActivity {
    private ArrayList<CityBean> mCityNames;
    private TextView overlay;
    /**
     * Beans currently marked selected; seeded from the incoming flags in getCityBean and kept in
     * step with taps in multi-select mode.
     */
    private ArrayList<CityBean> selectorList;
    private ListView mCityLit;
    private QuicLocationBar mQuicLocationBar;
    private SelectorPeosensAdapter adapter;
    /**
     * Maps each letter to the first row of its group, taken from the adapter after sorting; the
     * letter bar scrolls with it.
     */
    private HashMap<String, Integer> alphaIndexer;
    private final int REUSLT_CODE = 15;
    private String office_name;
    /**
     * getStringExtra may overwrite this with null, so each comparison below puts the string
     * literal first.
     */
    private String souce = "";
    private boolean isShowAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_peosens);
        // Expects the launching intent to carry an ArrayBeanUtil under "bean"; without it
        // getExtras or the cast fails before any view is set up.
        ArrayBeanUtil arrayBeanUtil = (ArrayBeanUtil) getIntent().getExtras().getSerializable("bean");
        mCityNames = arrayBeanUtil.getBeans();

        mQuicLocationBar = findViewById(R.id.city_loactionbar);
        mQuicLocationBar.setOnTouchLitterChangedListener(new LetterListViewListener());
        overlay = findViewById(R.id.city_dialog);
        TextView titleText = findViewById(R.id.titleText);
        mCityLit = findViewById(R.id.city_list);
        TextView tv_true = findViewById(R.id.tv_true);
        mQuicLocationBar.setTextDialog(overlay);
        try {
            souce = getIntent().getStringExtra("souce");
            isShowAll = getIntent().getBooleanExtra("isShowAll", false);
            //来源于登录
            if ("login".equals(souce)) {
                tv_true.setVisibility(View.GONE);
            } else if ("keshi".equals(souce)) {
                // In "keshi" mode tv_true becomes an "all" button only when isShowAll is true;
                // otherwise tapping a row is the only way to return a result.
                if (isShowAll) {
                    tv_true.setVisibility(View.VISIBLE);
                    tv_true.setText("全部");
                    tv_true.setBackgroundResource(R.drawable.white_line_shape);
                } else {
                    tv_true.setVisibility(View.GONE);
                }
            } else {
                // Any other or missing source is multi-select mode, where tv_true confirms the
                // selection.
                tv_true.setVisibility(View.VISIBLE);
            }
            titleText.setText(getIntent().getStringExtra("title"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        initList();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.tv_true:
                // The "all" choice is sent as a null cityBean under result code 256, the same code
                // a single pick in this mode uses, so the caller tells them apart by the null.
                if ("keshi".equals(souce) && isShowAll) {
                    Intent intent1 = new Intent();
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("cityBean", null);
                    intent1.putExtras(bundle1);
                    setResult(256, intent1);
                    finish();
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                ArrayBeanUtil arrayBeanUtil = new ArrayBeanUtil();
                // Returns whatever is toggled on, including entries that arrived already selected.
                arrayBeanUtil.setBeans(selectorList);
                bundle.putSerializable("cityBean", arrayBeanUtil);
                intent.putExtras(bundle);
                setResult(REUSLT_CODE, intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void initList() {
        mCityNames = getCityBean();
        // Sorting must come after getCityBean has filled nameSort and before the adapter is built,
        // because the adapter records the first position of each letter assuming equal letters are
        // adjacent.
        Collections.sort(mCityNames, new SortClass());
        adapter = new SelectorPeosensAdapter(this, mCityNames, souce);
        mCityLit.setAdapter(adapter);
        alphaIndexer = adapter.getCityMap();
        mCityLit.setOnItemClickListener(new CityListOnItemClick());
    }

    private ArrayList<CityBean> getCityBean() {
        PinYinUtil pinyin = new PinYinUtil();
        selectorList = new ArrayList<>();
        for (int i = 0; i < mCityNames.size(); i++) {
            // Only the first character of the name decides the group.
            String name = pinyin.getCharacterPinYin(mCityNames.get(i).getCityName().charAt(0));
            // Subtracting 32 turns an ASCII lowercase letter into its uppercase form, e.g. 'z'
            // (122) becomes 'Z' (90), so group keys are uppercase letters.
            char szDstStr = (char) (name.charAt(0) - 32);
            mCityNames.get(i).setNameSort(String.valueOf(szDstStr));
            if (mCityNames.get(i).isSelector()) {
                selectorList.add(mCityNames.get(i));
            }
        }
        return mCityNames;
    }

    /**
     * Returns the first pinyin letter of each character in lowercase, e.g. "张三" gives "zs"; tones
     * are dropped and ü is written as v. Characters with no pinyin, such as digits, are copied
     * unchanged, and for characters with several readings only the first reading is used. The full
     * spelling is built in all but only printed.
     */
    public static String getPinYin(String zhongWen) {
//利用hanyupinyin包来转换
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        System.out.println("请输入联系人的名字:");
        char[] input;
        input = zhongWen.toCharArray();//String---转化成数组；
        StringBuilder first = new StringBuilder();
        StringBuilder all = new StringBuilder();
        String[] temp;
        // 遍历每一个汉字转化成拼音
        for (int i = 0; i < input.length; i++) {
            temp = new String[]{};
            try {
                temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // pinyin4j returns null for characters it has no pinyin for, and temp stays empty if
            // the format is rejected; in both cases the raw character is kept.
            if (temp == null || temp.length == 0) {
                first.append(input[i]);
                all.append(input[i]);
                continue;
            }
            first.append(temp[0].charAt(0));
            all.append(temp[0]);
        }
        System.out.println(first);
        System.out.println(all.toString());

        return first.toString();
    }

    private class LetterListViewListener implements QuicLocationBar.OnTouchLetterChangedListener {
        @Override
        public void touchLetterChanged(String s) {
            // Letters with no entries in the list are absent from the map and are ignored, leaving
            // the scroll position unchanged.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                mCityLit.setSelection(position);
            }
        }
    }

    private class CityListOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The single-pick modes return at once and never change selection flags.
            if ("login".equals(souce)) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("cityBean", mCityNames.get(position));
                intent.putExtras(bundle);
                setResult(REUSLT_CODE, intent);
                finish();
                return;
            } else if ("keshi".equals(souce)) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("cityBean", mCityNames.get(position));
                intent.putExtras(bundle);
                setResult(256, intent);
                finish();
                return;
            }
            // The flag is flipped first so the adapter redraws the checkbox, and then selectorList
            // is updated to match the new flag.
            if (mCityNames.get(position).isSelector()) {
                mCityNames.get(position).setSelector(false);
            } else {
                mCityNames.get(position).setSelector(true);
            }
            adapter.notifyDataSetChanged();
            if (mCityNames.get(position).isSelector()) {
                selectorList.add(mCityNames.get(position));
            } else {
                selectorList.remove(mCityNames.get(position));
            }
        }
    }
}
