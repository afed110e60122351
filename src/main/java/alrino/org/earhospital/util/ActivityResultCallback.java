package alrino.org.earhospital.util;

import android.content.Intent;

/**
 * Result of an activity started through ProcessFragment: onSuccess for RESULT_OK, onFailure
 * otherwise.
 */
public abstract class ActivityResultCallback {

    public abstract void onSuccess(Intent intent);

    public void onFailure() {
    }
}
