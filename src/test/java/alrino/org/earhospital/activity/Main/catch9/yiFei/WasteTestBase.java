package alrino.org.earhospital.activity.Main.catch9.yiFei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alrino.org.earhospital.JobTestBase;
import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MainPageActivity;
import alrino.org.earhospital.activity.MyApplication;

import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.LocalDate;
import java.time.Year;
import java.util.HashMap;
import java.util.Map;

/**
 * Job tests of the medical-waste screens: the way in from the main page, and the devices the
 * screens use (the scanner stand-in, the Bluetooth scale, the camera, the signature pad).
 */
public abstract class WasteTestBase extends JobTestBase {
    private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();

    @Before
    public void freshDevices() {
        SCREENS.clear();
        MyApplication.setSocket(null, null); // a new app process holds no scale connection
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.setupContentProvider(Media.class, "media");
        ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
    }

    /** Logs in and taps 医疗废物 on the main page. */
    protected FeiWuActivity hub() {
        MainPageActivity main = login("admin", "123456");
        TextView counts = main.findViewById(R.id.xunjian_num);
        waitFor(() -> counts.length() > 0); // the home counts, which bring the module's menu (menuMedical)
        tapMenu(main, "医疗废物");
        return start(FeiWuActivity.class, nextStarted(main));
    }

    /** The screen the module's cell opens. */
    protected <T extends Activity> T open(String cell, Class<T> screen) {
        FeiWuActivity hub = hub();
        tapMenu(hub, cell);
        return start(screen, nextStarted(hub));
    }

    /** Builds the screen an intent of the app starts, after checking it is that screen. */
    protected static <T extends Activity> T start(Class<T> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, started).setup();
        SCREENS.put(c.get(), c);
        return c.get();
    }

    /** The finished screen done closes (pause, stop, destroy) and its result goes back to caller, which started it with started. */
    protected static void back(Activity caller, Intent started, Activity done) {
        assertTrue(done.isFinishing());
        SCREENS.remove(done).pause().stop().destroy();
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }




    /** Taps the scan field (tv_no), types code into the scanner stand-in and presses OK. */
    protected static void scanBag(Activity a, String code) {
        tap(a.findViewById(R.id.tv_no));
        Intent started = nextStarted(a);
        CaptureActivity scanner = start(CaptureActivity.class, started);
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code);
        tap(form.getChildAt(1));
        back(a, started, scanner);
    }

    /** Scans bag code on the list screen a, taps its row and builds the weighing screen that opens. */
    protected static <T extends Activity> ActivityController<T> weighingFor(Activity a, String code, Class<T> screen) {
        scanBag(a, code);
        ListView bags = a.findViewById(R.id.listView);
        waitFor(() -> bags.getAdapter().getCount() == 1);
        tapRow(bags, 0);
        Intent started = nextStarted(a);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    /** The hand-held scanner's broadcast of a code. */
    protected static void handScan(Activity a, String code) {
        a.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A Bluetooth device named name near the weighing screen a, found by the screen's discovery. */
    protected static void found(Activity a, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:0E:EA:CF:" + (name.length() + 10) + ":34");
        shadowOf(device).setName(name);
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the scale list (btn_lanya) of weighing screen a: each device discovery finds shows in it as it comes. */
    protected static void checkScaleList(Activity a) {
        tap(a.findViewById(R.id.btn_lanya));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        found(a, "SCALE-2");
        found(a, "PRINTER-1");
        assertEquals(2, list.getCount());
    }

    /** Puts a bag of kg on the connected scale (it sends "wn<kg>kg" lines) and presses 称重 until the screen shows it. */
    protected static void weigh(Activity a, String kg) throws Exception {
        if (MyApplication.getSocket() == null) {
            found(a, "HC-06"); // the scale: connected as soon as it is found
            waitFor(() -> MyApplication.getSocket() != null);
        }
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 10; i++) lines.append("wn").append(kg).append("kg\r\n");
        shadowOf(MyApplication.getSocket()).getInputStreamFeeder().write(lines.toString().getBytes());
        TextView shown = a.findViewById(R.id.tv_weight);
        waitFor(() -> {
            tap(a.findViewById(R.id.btn_set_weight));
            return kg.contentEquals(shown.getText());
        });
    }

    /** Signs the area of a's document with a stroke on the pad and saves it. */
    protected static void sign(Activity a, int area) {
        tap(a.findViewById(area));
        View pad = ShadowDialog.getLatestDialog().findViewById(R.id.signView);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20 + action * 10, 20 + action * 5, 0));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
    }

    /** Signs both areas of a's document, submits it with 签字 and waits for a to close. */
    protected static void signOff(Activity a) {
        sign(a, R.id.re_5);
        sign(a, R.id.re_6);
        tap(a.findViewById(R.id.btn_qian_zi));
        waitFor(a::isFinishing);
    }

    /** Taps the camera cell (the last) of a's photo grid and hands back a picture taken into the place the camera was given. */
    protected static void photo(Activity a, RecyclerView grid) throws Exception {
        tap(item(grid, grid.getAdapter().getItemCount() - 1));
        Intent camera = nextStarted(a);
        Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", Media.file(out));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the range start..end (yyyy-MM-dd) into the open date dialog; true when its OK button takes it. */
    protected static boolean typeRange(Dialog range, String start, String end) {
        String[] parts = (start + "-" + end).split("-");
        int[] fields = {R.id.et_start_yean, R.id.et_start_month, R.id.et_start_day, R.id.et_end_yean, R.id.et_end_month, R.id.et_end_day};
        for (int i = 0; i < fields.length; i++) ((EditText) range.findViewById(fields[i])).setText(parts[i]);
        return range.findViewById(R.id.btn_ok).isClickable();
    }

    /**
     * A document list's range dialog (iv_rili) refuses a day that does not exist and a start after the end, takes
     * a leap day, and once a range in an earlier year is applied still takes the current year.
     */
    protected static void checkRangeDialog(Activity docs) {
        tap(docs.findViewById(R.id.iv_rili));
        Dialog range = ShadowDialog.getLatestDialog();
        int year = LocalDate.now().getYear(), leap = year - 1;
        while (!Year.isLeap(leap)) leap--;
        assertFalse(typeRange(range, year + "-04-31", year + "-05-01"));
        assertFalse(typeRange(range, year + "-05-02", year + "-05-01"));
        assertTrue(typeRange(range, leap + "-02-29", leap + "-02-29"));
        tap(range.findViewById(R.id.btn_ok)); // a range in an earlier year applied, the current year is still open
        tap(docs.findViewById(R.id.iv_rili));
        assertTrue(typeRange(ShadowDialog.getLatestDialog(), leap + "-02-29", year + "-01-01"));
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The device's media store (host side): pictures inserted for the camera, kept as files. */
    public static class Media extends ContentProvider {
        private static final Map<Uri, File> FILES = new HashMap<>();

        static File file(Uri uri) {
            File f = FILES.get(uri);
            f.getParentFile().mkdirs();
            return f;
        }

        /** A new picture, at the path given (_data) or in the store's own folder. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri item = Uri.withAppendedPath(uri, String.valueOf(System.nanoTime()));
            String data = values == null ? null : values.getAsString(android.provider.MediaStore.MediaColumns.DATA);
            FILES.put(item, data != null ? new File(data) : new File(new File(getContext().getCacheDir(), "media"), item.getLastPathSegment() + ".jpg"));
            return item;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
