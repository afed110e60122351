/*
 * Runs a three-step update flow. checkUpdate asks the user in a dialog that back and outside taps
 * cannot dismiss. download streams the apk at mUrl to a local file on OkHttp's background thread.
 * install hands that file to the system installer through a FileProvider uri. Success and failure
 * are posted back through mHandler, so toasts and the install intent run on the main thread.
 */
package alrino.org.earhospital.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App self-update: asks, downloads the apk at url and hands it to the package installer.
 */
public class UpdateManager {
    private final Context mContext;
    private final MustApk mMustApk;
    private final String mUrl;
    /**
     * Bound to the main looper: the OkHttp callbacks below run on other threads and post their UI
     * work through this handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context, MustApk mustApk, String url) {
        mContext = context;
        mMustApk = mustApk;
        mUrl = url;
    }

    public void checkUpdate() {
        new AlertDialog.Builder(mContext)
                .setTitle("软件更新")
                .setMessage("检测到新版本，是否立即下载安装？")
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        download();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The caller decides whether refusing ends the app (a forced update).
                        if (mMustApk != null) {
                            mMustApk.finishApp();
                        }
                    }
                })
                .show();
    }

    private void download() {
        // Prefers the app's external downloads folder; when external storage is unavailable that
        // call returns null and the internal cache dir is used instead.
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = mContext.getCacheDir();
        }
        dir.mkdirs();
        // The file name is fixed, so each download overwrites the previous update.apk, since
        // FileOutputStream truncates the file on open.
        final File apk = new File(dir, "update.apk");
        Toast.makeText(mContext, "正在下载新版本...", Toast.LENGTH_SHORT).show();
        Request request = new Request.Builder().url(mUrl).build();
        OkHttp3Utils.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response is closed at once to free the connection, then reported like
                // a network failure.
                if (!response.isSuccessful()) {
                    response.close();
                    failed();
                    return;
                }
                // try-with-resources closes both the body stream and the file, even when the copy
                // throws.
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    // A failed copy leaves a partly written file behind and skips the install.
                    failed();
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        install(apk);
                    }
                });
            }
        });
    }

    private void failed() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "下载失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void install(File apk) {
        // The authority is the package name plus .fileImageProvider. That FileProvider must be
        // declared with paths covering the chosen folder, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileImageProvider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }

    public interface MustApk {
        /** Called when the user refuses the update. */
        void finishApp();
    }
}
