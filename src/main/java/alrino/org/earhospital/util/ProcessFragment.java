/*
 * Each request takes a fresh code from one counter that permission and activity requests share.
 * Its callback is parked in a SparseArray under that code and taken out exactly once, when the
 * matching result comes back. A result whose code has no parked callback is ignored, and release
 * drops every pending callback.
 */
package alrino.org.earhospital.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Headless fragment that runs permission requests and activity-for-result flows and hands each
 * answer to the callback given with the request.
 */
public class ProcessFragment extends Fragment {
    private final SparseArray<Runnable> mPermissionCallbacks = new SparseArray<>();
    private final SparseArray<ActivityResultCallback> mResultCallbacks = new SparseArray<>();
    private int mRequestCode;

    private int nextRequestCode() {
        // Fragment request codes must fit in 16 bits.
        mRequestCode = mRequestCode % 0xfff + 1;
        return mRequestCode;
    }

    /**
     * Runs enableCallback at once when every permission is granted, else after the user grants
     * them all.
     */
    public void requestPermissions(String[] permissions, Runnable enableCallback) {
        boolean granted = true;
        // An empty permission list leaves granted true, so the callback runs at once.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            enableCallback.run();
            return;
        }
        int code = nextRequestCode();
        mPermissionCallbacks.put(code, enableCallback);
        // Calls Fragment's own (String[], int) overload, so the answer arrives in
        // onRequestPermissionsResult below.
        requestPermissions(permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Runnable callback = mPermissionCallbacks.get(requestCode);
        // The callback is removed before it is checked, so after a denial it is gone and a later
        // result with the same code cannot run it.
        mPermissionCallbacks.remove(requestCode);
        // An empty grantResults array means the request was interrupted, and nothing runs.
        if (callback == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), "未获得所需权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        callback.run();
    }

    public void startActivityForResult(Intent intent, ActivityResultCallback resultCallback) {
        int code = nextRequestCode();
        mResultCallbacks.put(code, resultCallback);
        startActivityForResult(intent, code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback callback = mResultCallbacks.get(requestCode);
        mResultCallbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        // Viewers and pickers answer with their own codes (200, 15, 256), so only a cancel fails.
        if (resultCode != Activity.RESULT_CANCELED) {
            // data may be null, for example when the started screen sets only a result code.
            callback.onSuccess(data);
        } else {
            callback.onFailure();
        }
    }

    public void release() {
        mPermissionCallbacks.clear();
        mResultCallbacks.clear();
    }
}
