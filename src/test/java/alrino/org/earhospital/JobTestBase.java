package alrino.org.earhospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.My.LonginActivity;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.util.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import server.Backend;

/**
 * Job tests run the app's screens under Robolectric against the replacement back end
 * (stubs/server), started on a free port of 127.0.0.1 and set as the app's server address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected Backend server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start(0);
        MyApplication.editor.putString("requst_url", server.url());
        MyApplication.editor.putString("log_url", server.url() + "phoneserver.aspx"); // ExceptionString's error log
        MyApplication.editor.putBoolean("isfirser_end", false); // terms accepted
        MyApplication.editor.commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until cond holds (about 10 s at most): replies arrive on OkHttp's threads. */
    protected static void waitFor(BooleanSupplier cond) {
        // counted, not clocked: the sandbox's clock is Robolectric's
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A finger drag of dy pixels on view v (down, two moves, up). */
    protected static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = dy > 0 ? 50 : 50 - dy;
        float[] ys = {y, y + dy / 4, y + dy, y + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view the way a user does: performClick, then the looper runs. */
    protected static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until activity a starts another screen and returns that intent. */
    protected static Intent nextStarted(Activity a) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in on the login screen and opens the main page it starts. */
    protected MainPageActivity login(String account, String password) {
        LonginActivity login = Robolectric.buildActivity(LonginActivity.class).setup().get();
        type(login, R.id.et_login_name, account);
        type(login, R.id.et_login_psw, password);
        tap(login.findViewById(R.id.btn_login));
        Intent main = nextStarted(login);
        return Robolectric.buildActivity(MainPageActivity.class, main).setup().get();
    }



    /** Types code into the scanner that a opened and presses OK; a code it takes goes back to a. */
    protected static com.yzq.zxinglibrary.android.CaptureActivity scan(Activity a, String code) {
        Intent started = nextStarted(a);
        com.yzq.zxinglibrary.android.CaptureActivity scanner =
                Robolectric.buildActivity(com.yzq.zxinglibrary.android.CaptureActivity.class, started).setup().get();
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        tap(form.getChildAt(1));
        if (scanner.isFinishing()) {
            returnResult(scanner, a, started);
        }
        return scanner;
    }


    /** In the team picker on screen (XuanJianBanZuDialog and BanZuDialog) ticks the team or member named name, then 确定. */
    protected static void pickTeam(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ExpandableListView list = d.findViewById(R.id.expandListView);
        waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            View group = a.getGroupView(g, true, null, list);
            if (name.contentEquals(((TextView) group.findViewById(R.id.tv_title)).getText())) {
                tap(group.findViewById(R.id.iv_select));
            }
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View child = a.getChildView(g, c, false, null, list);
                if (name.contentEquals(((TextView) child.findViewById(R.id.tv_title)).getText())) {
                    tap(child.findViewById(R.id.iv_check));
                }
            }
        }
        tap(d.findViewById(R.id.btn_ok));
    }

    /** The view of position of a RecyclerView, as its adapter makes and binds it. */
    @SuppressWarnings("unchecked")
    protected static View item(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    /** Taps the cell titled title (item_tv) of the grid gridId of a. */
    protected static void tapCell(Activity a, int gridId, String title) {
        RecyclerView grid = a.findViewById(gridId);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (title.contentEquals(((TextView) item(grid, i).findViewById(R.id.item_tv)).getText())) {
                tap(item(grid, i));
                return;
            }
        }
        throw new AssertionError("no cell " + title);
    }

    /** Taps the cell titled title of the grid gridId of a and returns the intent it starts. */
    protected static Intent openCell(Activity a, int gridId, String title) {
        tapCell(a, gridId, title);
        return nextStarted(a);
    }

    /** Taps the menu cell titled title (the main page's and the waste module's grid). */
    protected static void tapMenu(Activity a, String title) {
        tapCell(a, R.id.menuRecyclerView, title);
    }

    /** Taps the menu cell titled title and returns the intent it starts. */
    protected static Intent openMenu(Activity a, String title) {
        return openCell(a, R.id.menuRecyclerView, title);
    }

    /** Taps row position of list and returns the intent it starts from a. */
    protected static Intent openRow(Activity a, AdapterView<?> list, int position) {
        tapRow(list, position);
        return nextStarted(a);
    }

    /** Hands the result child finished with back to parent, which started it with started. */
    protected static void returnResult(Activity child, Activity parent, Intent started) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps add (permissions granted), answers the camera/album chooser with "album" and picks an image. */
    protected static void pickPhoto(Activity a, View add) throws Exception {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(add);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = new File(a.getCacheDir(), System.nanoTime() + ".jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
        Robolectric.setupContentProvider(Photos.class, "test.photos");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.photos" + f.getPath())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row position of a list (its view as the adapter makes it). */
    protected static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(rowView(list, position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of list showing text. */
    protected static void tapRow(AdapterView<?> list, String text) {
        tapRow(list, rowOf(list, text));
    }

    /** The row of list showing text, as its adapter makes it. */
    protected static View row(AdapterView<?> list, String text) {
        return rowView(list, rowOf(list, text));
    }

    /** Waits for a row of lv showing text (in any of its TextViews) and returns its position. */
    protected static int rowOf(AdapterView<?> lv, String text) {
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
                if (hasText(rowView(lv, i), text)) { at[0] = i; return true; }
            return false;
        });
        return at[0];
    }

    /** Row i of lv as its adapter makes it (with the row's own listeners). */
    protected static View rowView(AdapterView<?> lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }


    protected static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The album as pickPhoto answers it: content: uris of image files, with their path column. */
    public static class Photos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{u.getPath()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(u.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri u) { return null; } // image decoders then read it as a stream
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }




    /** On the main page's settings tab: offline mode on, download the offline data, back to the home tab. */
    protected static void goOffline(MainPageActivity main) {
        tap(main.findViewById(R.id.main_tab_set));
        tap(main.findViewById(R.id.switch1));
        tap(main.findViewById(R.id.btn_down_load));
        waitFor(() -> ACache.get(main).getAsJSONArray(MyApplication.XUN_GENG_LIST) != null); // the last of the five lists
        tap(main.findViewById(R.id.main_tab_home));
    }

}
