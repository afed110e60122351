/*
 * Screen that reads weight text from a Bluetooth device, lets the user copy the latest reading and
 * enter a piece count, then returns both to the caller with result code 12. onCreate reuses the
 * socket kept by MyApplication and starts reading at once, or, without one, starts discovery. The
 * BroadcastReceiver auto-connects to a device with a fixed name, or the user picks one from a
 * dialog, and connServer opens the socket. An RWStream reader on a background thread posts each
 * received string to the main-thread handler as what 1, where the newest "wn…kg" value becomes
 * weight. what 11 enables the set-weight button and what 2 reports a failed connection. onResume
 * and onPause register the receiver and pause or restart the reader through readerPause.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import alrino.org.earhospital.R;
import alrino.org.earhospital.activity.MyApplication;
import alrino.org.earhospital.parentView.CustomProgressDialog;
import alrino.org.earhospital.util.ObjectUtil;
import alrino.org.earhospital.util.RWStream;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class YiFeiWeightActivity extends AppCompatActivity {

    private ListView listView;
    private Button btn_smt;
    private TextView tv_type, tv_no, tv_keshi, tv_weight, tv_yes_lanya;
    private EditText et_number;
    private LinearLayout no_lanya;
    private TextView btn_set_weight;
    private TextView title;
    private BluetoothAdapter bluetoothAdapter;
    private AlertDialog dialog;
    private CustomProgressDialog progress;
    /**
     * The socket is either taken from MyApplication in onCreate or created in connServer, which
     * replaces it.
     */
    private BluetoothSocket socket;
    /**
     * The reader is built on a background thread in mysocket or connServer. Its run() blocks that
     * thread while reading.
     */
    private RWStream client;
    private boolean mIsRunning;
    /**
     * onPause calls pause() on it. In onResume, a true result from resume() makes mysocket start a
     * new reader on the current socket.
     */
    private final RWStream.Pause readerPause = new RWStream.Pause();

    /** Lets client read unless the screen is paused; a paused one is started by onResume. */
    private void startReader() {
        mIsRunning = readerPause.start(client);
    }

    /**
     * Passed to setResult together with the "weight" and "number" extras.
     */
    private final int RESULT_CODE = 12;
    /**
     * devices and deviceNames are kept parallel, so one index selects both a device and its shown
     * name. The device dialog relies on this when a row is clicked.
     */
    ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    ArrayList<String> deviceNames = new ArrayList<String>();

    private ArrayAdapter adapter;

    /**
     * 请求启动蓝牙
     */
    private static final int REQUEST_ENABLE = 1001;

    /**
     * The latest parsed reading, as a formatted string. A blank value means no reading yet. It is
     * copied into backWeight only when the set-weight button is pressed.
     */
    private String weight;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                String str = msg.obj + "";
                // One message may hold several lines. Searching from the last line backward makes
                // the newest reading win. For "wn0.80kg\r\nwn1.25kg", the last line yields the
                // text between "wn" and "kg", "1.25", which is passed to BigDecimal.
                String[] split = str.split("\r\n");
                for (int i = split.length - 1; i >= 0; i--) {
                    if (split[i].contains("wn") && split[i].contains("kg")) {
                        // Text between the markers that is not a number, or "kg" placed before
                        // "wn", throws. The exception is caught, weight keeps its previous value,
                        // and the break still stops earlier lines from being tried.
                        try {
                            String wn = split[i].substring(split[i].indexOf("wn") + 2, split[i].indexOf("kg"));
                            BigDecimal bigDecimal = new BigDecimal(wn);
                            weight = ObjectUtil.formatMoney(bigDecimal);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
            // what 11 means a socket is ready: the progress dialog ends and the set-weight button
            // is enabled and highlighted.
            if (msg.what == 11) {
                progress.stopProgressDialog();
                btn_set_weight.setEnabled(true);
                btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                btn_set_weight.setTextColor(Color.WHITE);
            }
            // what 2 means the connection failed: the progress dialog is stopped and the user told.
            if (msg.what == 2) {
                progress.stopProgressDialog();
                Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_fei_weight);

        // The permission request is asynchronous, so the rest of onCreate runs without waiting. A
        // refusal is handled in onRequestPermissionsResult.
        checkBluetoothAndLocationPermission();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        progress = CustomProgressDialog.createDialog(YiFeiWeightActivity.this);

        initUI();
        // A kept socket is used without calling connect again. The button is enabled here, and
        // mysocket only starts reading on it.
        socket = MyApplication.getSocket();
        if (socket != null) {
            no_lanya.setVisibility(View.GONE);
            tv_yes_lanya.setVisibility(View.VISIBLE);
            btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
            btn_set_weight.setTextColor(Color.WHITE);
            btn_set_weight.setEnabled(true);
            tv_yes_lanya.setText(MyApplication.getSocketName());
            progress.startProgressDialog("正在连接蓝牙请稍后...");
            mysocket();
        } else {
            progress.startProgressDialog("正在连接蓝牙请稍后...");
            // Without a kept socket, discovery begins and the receiver decides whether to connect.
            scan();

        }


    }

    private static final int LOCATION_PERMISSION_CODE = 1231;

    /**
     * 为了扫描到周围的设备，添加对位置权限的处理
     * 允许状态 PackageManager.PERMISSION_GRANTED = 0;
     */
    @TargetApi(23)
    private void checkBluetoothAndLocationPermission() {
        boolean a = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED;
        boolean b = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED;
        if (a || b) {
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, LOCATION_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // isGranted starts true, so results for other request codes never close the screen. An
        // empty grantResults also counts as granted.
        boolean isGranted = true;
        if (requestCode == LOCATION_PERMISSION_CODE) {
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                }
            }
        }

        if (!isGranted) {
            Toast.makeText(this, "Permission error !!!", Toast.LENGTH_SHORT).show();
            finish();
        }


    }

    /**
     * Runs on a new thread because client.run() blocks while reading. what 11 is sent before
     * reading starts, and startReader runs before run() so a screen that is paused is honoured.
     */
    private void mysocket() {

        new Thread() {
            @Override
            public void run() {
                super.run();

                client = new RWStream(socket, new RWStream.DataShow() {
                    @Override
                    public void getMessager(String message) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                });
                Message msg1 = new Message();
                msg1.what = 11;
                msg1.obj = "";
                handler.sendMessage(msg1);
                startReader();
                client.run();
            }
        }.start();

    }

    /**
     * This is the weight returned to the caller. It is "" until set-weight is pressed, or fixed at
     * "0.00" when the weight row is hidden.
     */
    private String backWeight = "";

    private void initUI() {

        final String no = getIntent().getStringExtra("no");
        final String keshi = getIntent().getStringExtra("keshi");
        final String type = getIntent().getStringExtra("type");
        tv_no = findViewById(R.id.tv_no);
        tv_no.setText(no);
        tv_keshi = findViewById(R.id.tv_keshi);
        tv_keshi.setText(keshi);
        tv_type = findViewById(R.id.tv_type);
        tv_type.setText(type);
        et_number = findViewById(R.id.et_number);
        tv_weight = findViewById(R.id.tv_weight);
        tv_yes_lanya = findViewById(R.id.tv_yes_lanya);
        btn_set_weight = findViewById(R.id.btn_set_weight);

        // With a debugger attached, weight starts at "0.8" and recovery_type is forced to "1". The
        // weight path can then be used without a device.
        if (Debug.isDebuggerConnected()) {
            weight = "0.8";
        } else {
            weight = "";
        }

        btn_smt = findViewById(R.id.btn_smt);
        no_lanya = findViewById(R.id.no_lanya);
        LinearLayout ll_weight = findViewById(R.id.ll_weight);
        String recovery_type = MyApplication.mSettings.getString("recovery_type", "");
        if (Debug.isDebuggerConnected()) {
            recovery_type = "1";
        }
        // The check is by substring, so any setting containing "1" shows the weight row and keeps
        // submit disabled until a weight is set. Any other setting hides the row, fixes both
        // weights at "0.00" and enables submit at once.
        if (recovery_type.contains("1")) {
            ll_weight.setVisibility(View.VISIBLE);
            btn_smt.setEnabled(false);

        } else {
            ll_weight.setVisibility(View.GONE);
            weight = "0.00";
            backWeight = "0.00";
            btn_smt.setEnabled(true);
            btn_smt.setTextColor(Color.WHITE);
            btn_smt.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
        }


    }


    public void onClick(View view) {
        // Dispatches on the clicked view's id: set weight, submit, pick a device, or go back.
        switch (view.getId()) {
            case R.id.btn_set_weight:
                // A non-blank reading such as "0.8" is formatted into tv_weight and backWeight,
                // and submit is enabled. A blank one greys out and disables submit but leaves
                // backWeight as it was.
                if (!ObjectUtil.isBlank(weight)) {
                    BigDecimal bigDecimal = new BigDecimal(weight);
                    String format = ObjectUtil.formatMoney(bigDecimal);
                    tv_weight.setText(format);
                    backWeight = format;
                    btn_smt.setTextColor(Color.WHITE);
                    btn_smt.setBackgroundColor(getResources().getColor(R.color.fei_blue_color));
                    btn_smt.setEnabled(true);
                } else {
                    btn_smt.setTextColor(Color.parseColor("#909090"));
                    btn_smt.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    btn_smt.setEnabled(false);
                }

                break;
            case R.id.btn_smt:
                // A piece count is required. The result carries backWeight, not the live reading,
                // and the piece count is passed as entered.
                if (et_number.getText() == null || ObjectUtil.isBlank(et_number.getText().toString())) {
                    Toast.makeText(this, "请输入件数", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("weight", backWeight);
                intent.putExtra("number", et_number.getText().toString());
                setResult(RESULT_CODE, intent);
                finish();

                break;
            case R.id.btn_lanya:

                //连接蓝牙，并且跳转
                if (!bluetoothAdapter.isEnabled()) {
                    //请求打开蓝牙设备
                    startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
                    return;
                }

                // The dialog's list is backed by deviceNames. scan() below clears the lists and
                // notifies the adapter, and the receiver then refills them from ACTION_FOUND.
                View layout = LayoutInflater.from(this).inflate(R.layout.lan_ya_list, null);
                dialog = new AlertDialog.Builder(this).setView(layout).create();
                listView = layout.findViewById(R.id.listView);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                        // The chosen row's index selects the matching entry of devices. Discovery
                        // is cancelled before connServer, which cancels it again.
                        dialog.dismiss();
                        progress.startProgressDialog();
                        bluetoothAdapter.cancelDiscovery();
                        no_lanya.setVisibility(View.GONE);
                        tv_yes_lanya.setVisibility(View.VISIBLE);
                        tv_yes_lanya.setText(deviceNames.get(position));
                        connServer(devices.get(position));


                    }
                });
                // The receiver updates title only once it is non-null, which is after this dialog
                // has been opened.
                title = layout.findViewById(R.id.title);
                adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, deviceNames);
                listView.setAdapter(adapter);
                dialog.show();
                scan();

                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * Opens an RFCOMM socket on channel 1 through reflection. connect() runs on a nested thread
     * because it blocks. On IOException the socket is closed and what 2 is sent instead of what
     * 11, so the button is not enabled by this path.
     */
    private void connServer(BluetoothDevice device) {

        bluetoothAdapter.cancelDiscovery();
        final BluetoothDevice finalDevice = device;
        new Thread() {
            @Override
            public void run() {

                // The name is read before the socket is swapped, so it can be stored with the new
                // socket.
                String name = finalDevice.getName();
                try {
                    Method m = finalDevice.getClass().getDeclaredMethod("createRfcommSocket", new Class[]{int.class});
                    // The socket being replaced is closed, and no longer offered to later screens.
                    MyApplication.closeSocket(socket);
                    socket = (BluetoothSocket) m.invoke(finalDevice, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // connect() runs on this second thread. A successful connect stores the socket and
                // name in MyApplication, so a later onCreate reuses it.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            socket.connect();
                            mIsRunning = true;

                            MyApplication.setSocket(socket, name);
                            Message msg = new Message();
                            msg.what = 11;
                            handler.sendMessage(msg);
                            client = new RWStream(socket, new RWStream.DataShow() {
                                @Override
                                public void getMessager(String message) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = message;
                                    handler.sendMessage(msg);
                                }
                            });

                            startReader();
                            client.run();
                        } catch (IOException e) {
                            // Errors while closing are ignored so that what 2 is still sent.
                            try {
                                if (socket != null) {
                                    socket.close();
                                }
                            } catch (Exception e1) {
                            }
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = "蓝牙连接失败，请重试！";
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        }.start();


    }

    /**
     * Discovery results arrive only through the receiver, which is registered between onResume and
     * onPause. When Bluetooth is off, the progress dialog started by onCreate is stopped here.
     */
    public void scan() {

        if (bluetoothAdapter.isEnabled()) {
            devices.clear();
            deviceNames.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            bluetoothAdapter.startDiscovery();
        } else {
            Toast.makeText(YiFeiWeightActivity.this, "请先开启蓝牙", Toast.LENGTH_SHORT).show();
            progress.stopProgressDialog();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each ACTION_FOUND broadcast appends an entry, so a device reported twice is
                // listed twice. A device with an empty name is shown with a fixed placeholder.
                devices.add(device);
                deviceNames.add(TextUtils.isEmpty(device.getName()) ? "未命名" : device.getName());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // With a debugger attached, a different fixed name is matched and the button is
                // enabled at once, before the connection finishes. Otherwise the button waits for
                // what 11.
                if (Debug.isDebuggerConnected()) {
                    if ("DJP-android".equals(device.getName())) {
                        bluetoothAdapter.cancelDiscovery();
                        no_lanya.setVisibility(View.GONE);
                        tv_yes_lanya.setVisibility(View.VISIBLE);
                        tv_yes_lanya.setText(device.getName());
                        connServer(device);
                        btn_set_weight.setEnabled(true);
                        btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                        btn_set_weight.setTextColor(Color.WHITE);
                    }
                } else {
                    // Cancelling discovery after a match stops further ACTION_FOUND broadcasts
                    // while connServer runs.
                    if ("HC-06".equals(device.getName())) {
                        bluetoothAdapter.cancelDiscovery();
                        no_lanya.setVisibility(View.GONE);
                        tv_yes_lanya.setVisibility(View.VISIBLE);
                        tv_yes_lanya.setText(device.getName());
                        connServer(device);
                    }
                }


                //设置动态变化
                if (title != null) {
                    title.setText("设备扫描中，请稍后。。。");
                }

            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // No scale was picked or found, so the connecting dialog of onCreate ends here.
                if (tv_yes_lanya.getVisibility() != View.VISIBLE) {
                    progress.stopProgressDialog();
                }
                if (title != null) {
                    title.setText("请选择对应的的设备连接！");
                }

            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    if (title != null) {
                        title.setText("正在配对" + device.getName());
                    }
                    tv_yes_lanya.setVisibility(View.GONE);
                    no_lanya.setVisibility(View.VISIBLE);
                } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    if (title != null) {
                        title.setText("完成配对" + device.getName());
                    }

                    progress.dismiss();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "配对完成", Toast.LENGTH_SHORT).show();
                    tv_yes_lanya.setVisibility(View.VISIBLE);
                    no_lanya.setVisibility(View.GONE);
                    btn_set_weight.setEnabled(true);
                    btn_set_weight.setBackgroundResource(R.drawable.ffc769_yellow_shape);
                    btn_set_weight.setTextColor(Color.WHITE);

                } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    if (title != null) {
                        title.setText("取消配对" + device.getName());
                    }


                    progress.dismiss();
                    Toast.makeText(context, "取消了连接", Toast.LENGTH_SHORT).show();
                    tv_yes_lanya.setVisibility(View.GONE);
                    no_lanya.setVisibility(View.VISIBLE);
                    btn_set_weight.setEnabled(false);
                    btn_set_weight.setBackgroundResource(R.drawable.e3_content);
                    btn_set_weight.setTextColor(Color.parseColor("#909090"));
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENABLE) {//如果是开启蓝牙,就初始化数据
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "蓝牙已开启", Toast.LENGTH_SHORT).show();
                getMyBondedDevices();
            } else {

                Toast.makeText(this, "蓝牙未开启", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 手机的蓝牙配对列表
     */
    private void getMyBondedDevices() {

        // Both lists are refilled in the same order so indexes still match. Unlike the receiver, a
        // null name is stored as is, and no adapter is notified here.
        deviceNames.clear();
        devices.clear();


        Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
        if (bluetoothDevices != null) {
            List<BluetoothDevice> list = new ArrayList<BluetoothDevice>(bluetoothDevices);
            devices.addAll(list);
            for (int i = 0; i < list.size(); i++) {
                BluetoothDevice device = list.get(i);
                deviceNames.add(device.getName());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens only while the screen is in the foreground. Each registration is
        // undone in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(receiver, filter);
        // A reader stopped by onPause is started again on the connected socket.
        if (readerPause.resume()) {
            mysocket();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);

        // Pausing readerPause stops the reader while the screen is hidden. onResume restarts it
        // through mysocket.
        mIsRunning = false;
        readerPause.pause();


    }
}
