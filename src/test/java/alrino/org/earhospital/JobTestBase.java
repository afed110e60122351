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
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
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
    // ---- helpers of the inspection, maintenance and fault-report jobs (fully qualified: append-only) ----

    /** Taps row position of a list (its view as the adapter makes it). */
    protected static void tapRow(android.widget.AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result of the finished screen done back to caller, which started it with started. */
    protected static void backTo(Activity caller, Intent started, Activity done) {
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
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
            backTo(a, started, scanner);
        }
        return scanner;
    }

    /** Taps add (util.ProcessImageUtil's chooser), picks 相册 and hands back a small picture, as the gallery does. */
    protected static void addPhoto(Activity a, View add) throws Exception {
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(add);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = nextStarted(a);
        java.io.File photo = new java.io.File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), System.nanoTime() + ".png");
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/server/upload/xunjian_5001.png"), photo.toPath());
        android.net.Uri uri = android.net.Uri.fromFile(photo);
        org.robolectric.fakes.RoboCursor row = new org.robolectric.fakes.RoboCursor(); // the gallery's record of it
        row.setColumnNames(java.util.Collections.singletonList(android.provider.MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{photo.getAbsolutePath()}});
        shadowOf(a.getContentResolver()).setCursor(uri, row);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Taps the home menu tile titled title (the grid is filled from the server's menu). */
    protected static void tapMenu(MainPageActivity main, String title) {
        tapGridItem(main, R.id.menuRecyclerView, title);
    }

    /** Taps the home menu tile titled title and returns the intent it starts. */
    protected static Intent openMenu(MainPageActivity main, String title) {
        return openGridItem(main, R.id.menuRecyclerView, title);
    }

    /** Taps the item with this title (item_tv) in a menu grid of activity a; returns the intent it starts. */
    protected static Intent openGridItem(Activity a, int gridId, String title) {
        tapGridItem(a, gridId, title);
        return nextStarted(a);
    }

    private static void tapGridItem(Activity a, int gridId, String title) {
        RecyclerView menu = a.findViewById(gridId);
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = menu.findViewHolderForAdapterPosition(i);
            if (h != null && title.equals(((TextView) h.itemView.findViewById(R.id.item_tv)).getText().toString())) {
                tap(h.itemView);
                return;
            }
        }
        throw new AssertionError("no menu " + title);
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

    /** Waits for a row of lv showing text (in any of its TextViews) and returns its position. */
    protected static int rowOf(ListView lv, String text) {
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
                if (hasText(rowView(lv, i), text)) { at[0] = i; return true; }
            return false;
        });
        return at[0];
    }

    /** Row i of lv as its adapter makes it (with the row's own listeners). */
    protected static View rowView(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    protected static void clickRow(ListView lv, String text) {
        int i = rowOf(lv, text);
        lv.performItemClick(rowView(lv, i), i, lv.getItemIdAtPosition(i));
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The shown row of list holding a text view with this text (waits until the list shows it). */
    protected static View row(AdapterView<?> list, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) if (hasText(list.getChildAt(i), text)) found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the shown row of list holding this text, as a finger on it does. */
    protected static void tapRow(AdapterView<?> list, String text) {
        View r = row(list, text);
        list.performItemClick(r, list.getPositionForView(r), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds a picture the way a user does on screens that use util.ProcessImageUtil: tap the add
     * button, grant the permissions, choose 相册 and pick a small picture from the album.
     */
    protected static void addAlbumPicture(Activity a, View addButton) throws Exception {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(addButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Album.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(Album.picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        Intent pick = nextStarted(a);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the main page's settings tab: offline mode on, download the offline data, back to the home tab. */
    protected static void goOffline(MainPageActivity main) {
        tap(main.findViewById(R.id.main_tab_set));
        tap(main.findViewById(R.id.switch1));
        tap(main.findViewById(R.id.btn_down_load));
        waitFor(() -> ACache.get(main).getAsJSONArray(MyApplication.XUN_GENG_LIST) != null); // the last of the five lists
        tap(main.findViewById(R.id.main_tab_home));
    }

    /** The album's media store: every row is the picture a test put there. */
    public static class Album extends ContentProvider {
        static File picture;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] columns, String s, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picture.getPath()});
            return c;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /** Robolectric's ImageDecoder reads streams, not descriptors: refused here, an image view reads a stream. */
        @Override public android.content.res.AssetFileDescriptor openTypedAssetFile(Uri uri, String type, android.os.Bundle opts)
                throws java.io.FileNotFoundException {
            if (type.startsWith("image/")) throw new java.io.FileNotFoundException(uri.toString());
            return super.openTypedAssetFile(uri, type, opts);
        }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public String getType(Uri uri) { return "image/jpeg"; }

        @Override public int delete(Uri uri, String s, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String s, String[] args) { return 0; }
    }
}
