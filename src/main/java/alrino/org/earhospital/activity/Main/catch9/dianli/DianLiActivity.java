/*
 * Shows a three-column grid of menu cards built from the fixed id list "1,2,3,4,5,6" and opens the
 * screen tied to each id when its card is tapped. setList turns the ids into maps holding
 * pageIndex, title and image, then pads the last row with blank cards. MenuGridDataAdapter
 * displays the cards and reports the tapped position, and the click handler switches on that
 * card's pageIndex. Blank cards carry no pageIndex, so tapping one does nothing.
 */
package alrino.org.earhospital.activity.Main.catch9.dianli;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.baojing.FeiBaoJingListActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.chuKu.ChuKuActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou.MoreHuiShouActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou.SimpleHuiShouActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.ruKu.RuKuActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.tongji.FeiTongJiActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun.MoreZanCunActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.adapter.MenuGridDataAdapter;
import alrino.org.earhospital.itemDecoration.MyItemDecoration2;
import alrino.org.earhospital.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DianLiActivity extends Activity {

    private RecyclerView menuRecyclerView;
    private String menuMedical;
    private Intent mIntent;//定义跳转对象
    /**
     * Card maps read by position in the click handler; initUI replaces this initial empty list
     * with the one from setList before handing it to the adapter.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private MenuGridDataAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dian_li);
        // Comma-separated ids of the cards to show, in display order.
        menuMedical = "1,2,3,4,5,6";
        initUI();
    }

    @SuppressLint("WrongConstant")
    private void initUI() {
        menuRecyclerView = (RecyclerView) findViewById(R.id.menuRecyclerView_1);

        list = setList(menuMedical.split(","));
        // Three cards per row, which is why setList pads the list to a multiple of 3.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        menuRecyclerView.setLayoutManager(manager);
        menuRecyclerView.addItemDecoration(new MyItemDecoration2());
        adapter = new MenuGridDataAdapter(list, 0);
        menuRecyclerView.setAdapter(adapter);

        //      recyclerView点击监听事件
        adapter.setOnItemClickListener(new MenuGridDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // 100 matches no case, so a card whose pageIndex is missing or not a number falls
                // through without opening anything; for a blank filler the lookup yields the text
                // "null", which fails to parse.
                int pageIndex = 100;
                try {
                    pageIndex = Integer.parseInt(list.get(position).get("pageIndex") + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (pageIndex) {//点击跳转
                    case 1: {//回收
                        // Recovery opens the multi-item screen only when the stored recovery_type
                        // is "1"; any other value, or none, opens the simple screen.
                        if ("1".equals(MyApplication.mSettings.getString("recovery_type", ""))) {
                            mIntent = new Intent(getApplicationContext(), MoreHuiShouActivity.class);
                            startActivity(mIntent);
                        } else {
                            mIntent = new Intent(getApplicationContext(), SimpleHuiShouActivity.class);
                            startActivity(mIntent);
                        }
                    } break;
                    case 2: {//暂存
                        mIntent = new Intent(getApplicationContext(), MoreZanCunActivity.class);
                        startActivity(mIntent);
                    } break;
                    case 3: {//入库
                        mIntent = new Intent(getApplicationContext(), RuKuActivity.class);
                        startActivity(mIntent);
                    } break;
                    case 4: {//出库
                        mIntent = new Intent(getApplicationContext(), ChuKuActivity.class);
                        startActivity(mIntent);
                    } break;
                    case 5: {//异常报警
                        mIntent = new Intent(getApplicationContext(), FeiBaoJingListActivity.class);
                        startActivity(mIntent);
                    } break;
                    case 6: {//异常统计
                        mIntent = new Intent(getApplicationContext(), FeiTongJiActivity.class);
                        startActivity(mIntent);
                    } break;
                }
            }

            @Override
            public void onLongClick(int position) {

            }
        });
    }

    /**
     * Maps each id to a card map and returns an empty list when the first id is blank.
     */
    private List<Map<String, Object>> setList(String[] split) {
        if (ObjectUtil.isBlank(split[0])) return new ArrayList<>();
        List<Map<String, Object>> mdList = new ArrayList<Map<String, Object>>();
        List<String> list1 = new ArrayList<>();
        List<String> list2 = new ArrayList<String>();
        for (int i = 0; i < split.length; i++) {
            // Ids 16, 17 and 18 are set aside in list1 and get no card; all other ids become cards
            // in their original order.
            if (("16".equals(split[i])) || ("17".equals(split[i])) || ("18".equals(split[i]))) {
                list1.add(split[i]);
            } else {
                list2.add(split[i]);
            }
        }
        for (int i = 0; i < list2.size(); i++) {
            Map<String, Object> itemLeft = new HashMap<String, Object>();
            itemLeft.put("pageIndex", list2.get(i));
            // An id outside 1 to 6 still gets a card, but with only pageIndex and no title or
            // image.
            switch (list2.get(i)) {
                case "1":
                    itemLeft.put("title", "A区图纸");
                    // The drawable resource id is stored as a string.
                    itemLeft.put("image", R.drawable.card_iamge_view + "");//卡片背景图
                    break;
                case "2":
                    itemLeft.put("title", "B区图纸");
                    itemLeft.put("image", R.drawable.card_iamge_view + "");
                    break;
                case "3":
                    itemLeft.put("title", "C区图纸");
                    itemLeft.put("image", R.drawable.card_iamge_view + "");
                    break;
                case "4":
                    itemLeft.put("title", "D区图纸");
                    itemLeft.put("image", R.drawable.card_iamge_view + "");
                    break;
                case "5":
                    itemLeft.put("title", "门诊图纸");
                    itemLeft.put("image", R.drawable.card_iamge_view + "");
                    break;
                case "6":
                    itemLeft.put("title", "急诊图纸");
                    itemLeft.put("image", R.drawable.card_iamge_view + "");
                    break;
            }
            mdList.add(itemLeft);
        }

        // 用空白项补齐最后一行
        int i = mdList.size() % 3;
        // Fills out the last row: 4 cards give 4 % 3 = 1, so j is 2 and two blanks are added,
        // while 6 cards give j = 3 and no padding. Each filler has an empty title, the empty image
        // and no pageIndex.
        int j = 3 - i;
        if (!(j == 3)) {
            for (int k = 0; k < j; k++) {
                Map<String, Object> itemLeft = new HashMap<String, Object>();
                itemLeft.put("title", "");
                itemLeft.put("image", R.drawable.null_iamge_view + "");
                mdList.add(itemLeft);
            }
        }
        return mdList;
    }
}
