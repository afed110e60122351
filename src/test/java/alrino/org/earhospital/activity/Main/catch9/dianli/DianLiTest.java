/*
 * Logs in as xunjian and opens the 电力图纸 card grid. It checks that each titled card starts the
 * activity at the same index of `screens`. After `recovery_type` "1" is saved in the application
 * preferences, the A区 card starts `MoreHuiShouActivity` instead.
 */
package alrino.org.earhospital.activity.Main.catch9.dianli;

import static org.junit.Assert.assertEquals;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.baojing.FeiBaoJingListActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.chuKu.ChuKuActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou.MoreHuiShouActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou.SimpleHuiShouActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.ruKu.RuKuActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.tongji.FeiTongJiActivity;
import alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun.MoreZanCunActivity;
import alrino.org.earhospital.activity.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DianLiTest extends JobTestBase {

    @Test
    public void eachCardOpensTheScreenTheCodeNames() {
        DianLiActivity cards = Robolectric.buildActivity(DianLiActivity.class, openMenu(login("xunjian", "123456"), "电力图纸")).setup().get();
        // The two arrays pair by index, so a title and its expected screen must sit at the same
        // position.
        String[] titles = {"A区图纸", "B区图纸", "C区图纸", "D区图纸", "门诊图纸", "急诊图纸"};
        Class<?>[] screens = {SimpleHuiShouActivity.class, MoreZanCunActivity.class, RuKuActivity.class, ChuKuActivity.class,
                FeiBaoJingListActivity.class, FeiTongJiActivity.class};
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], screens[i].getName(), openCell(cards, R.id.menuRecyclerView_1, titles[i]).getComponent().getClassName());
        MyApplication.editor.putString("recovery_type", "1").commit(); // as the medical-waste home saves it
        assertEquals(MoreHuiShouActivity.class.getName(), openCell(cards, R.id.menuRecyclerView_1, "A区图纸").getComponent().getClassName());
    }
}
