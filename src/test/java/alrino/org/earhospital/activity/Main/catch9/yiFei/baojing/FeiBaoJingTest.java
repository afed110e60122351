/*
 * Runs the leak-alarm flow against the fake server: the alarm list, the leak detail screen with
 * its weighings and photo, and responding to the alarm from its list row. Fixture records are
 * edited on the server before the screens start, so each screen loads the changed data. The other
 * two tests check that a rejected token leads to the login screen, and that a leak whose bag has
 * no photo shows an empty picture list.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.baojing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.Main.catch9.yiFei.WasteTestBase;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FeiBaoJingTest extends WasteTestBase {

    @Test
    public void anAlarmIsOpenedWithItsBagsWeighingsAndPhotoThenRespondedTo() throws Exception {
        server.files.put("upload/leak.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}); // photo of the leak at warehouse-in
        // The entry at index 2 of the bag's mwDetail array is the stage the detail shows in
        // weighing row 2, labelled 入库称重. Setting its imgUrl gives the detail one photo to list.
        JSONObject in = server.where("mwInfos", "code_num", "YF0031").get(0).getJSONArray("mwDetail").getJSONObject(2);
        in.put("imgUrl", "upload/leak.jpg");
        // The list is reached through the hub's 报警信息 menu here. The later tests start it from a
        // bare intent instead.
        FeiBaoJingListActivity alarms = start(FeiBaoJingListActivity.class, openMenu(hub(), "报警信息"));
        ListView list = alarms.findViewById(R.id.listView);
        // Rows arrive after an asynchronous load, so the test waits on the adapter count before
        // reading any row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = rowView(list, 0);
        assertEquals("泄露报警 YF0031", text(row, R.id.tv_name) + " " + text(row, R.id.tv_id));
        // A visible ll_btns marks an alarm not yet responded to; after the response the same row
        // is expected to hide it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_btns).getVisibility());

        YiLouActivity detail = start(YiLouActivity.class, openRow(alarms, list, 0));
        waitFor(() -> text(detail, R.id.tv_no).equals("YF0031"));
        assertEquals("检验科 感染性 系统自动报警", text(detail, R.id.tv_keshi) + " " + text(detail, R.id.tv_fei_leixing) + " " + text(detail, R.id.tv_user));
        ListView weights = detail.findViewById(R.id.weightListView);
        assertEquals(3, weights.getAdapter().getCount());
        TextView inWeight = rowView(weights, 2).findViewById(R.id.tv_weight);
        assertEquals("入库称重（kg） 2.75", text(rowView(weights, 2), R.id.tv_name) + " " + inWeight.getText());
        assertEquals(detail.getResources().getColor(R.color.red_color), inWeight.getCurrentTextColor()); // worn at warehouse-in
        assertEquals("入库称重人 张伟", text(rowView(detail.findViewById(R.id.weightDetileListView), 2), R.id.tv_weight_name) + " "
                + text(rowView(detail.findViewById(R.id.weightDetileListView), 2), R.id.tv_weight_peple));
        RecyclerView photos = detail.findViewById(R.id.menuRecyclerView);
        tap(item(photos, 0));
        // The viewer gets the server base URL joined with the stored relative path:
        // "upload/leak.jpg" becomes server.url() + "upload/leak.jpg".
        assertEquals(server.url() + "upload/leak.jpg", nextStarted(detail).getStringExtra("img_url"));

        // The response is tapped on the list screen, not on the detail. The row view is fetched
        // again from the adapter each time because the row refreshes after the server call.
        tap(rowView(list, 0).findViewById(R.id.tv_xiangying));
        // The alarm object is fetched once, before waiting. The wait therefore only passes if byId
        // hands back the record that the server itself updates.
        JSONObject alarm = server.byId("mwAlarms", "1");
        waitFor(() -> "已确认".equals(alarm.optString("alarmConfirmStatus")));
        waitFor(() -> text(rowView(list, 0), R.id.tv_time).startsWith("响应时间："));
        assertEquals("已响应", latestToast());
        assertEquals(View.GONE, rowView(list, 0).findViewById(R.id.ll_btns).getVisibility());
        // The responder stored on the alarm is the logged-in user, the same name shown as the
        // warehouse-in weigher above.
        assertEquals("张伟", alarm.getString("principle"));
    }

    @Test
    public void aRejectedTokenOpensTheLoginScreen() {
        // An expired token is written straight into preferences instead of logging in, so the
        // first request is refused. commit() writes synchronously, so the activity reads the new
        // value at once.
        MyApplication.editor.putString(MyApplication.TOKEN, "expired").commit();
        FeiBaoJingListActivity alarms = start(FeiBaoJingListActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeiBaoJingListActivity.class));
        Intent next = nextStarted(alarms);
        assertEquals(LonginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("用户信息验证失败", latestToast());
    }

    @Test
    public void aLeakWithoutPhotosShowsNoPicture() {
        // This test leaves the bag's stages untouched, so no imgUrl is set and the photo list is
        // expected to hold 0 items.
        login("admin", "123456");
        FeiBaoJingListActivity alarms = start(FeiBaoJingListActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeiBaoJingListActivity.class));
        ListView list = alarms.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        YiLouActivity detail = start(YiLouActivity.class, openRow(alarms, list, 0));
        waitFor(() -> text(detail, R.id.tv_no).equals("YF0031"));
        assertEquals(0, ((RecyclerView) detail.findViewById(R.id.menuRecyclerView)).getAdapter().getItemCount());
    }
}
