package alrino.org.earhospital.util;

import android.content.Intent;

/**
 * Result of an activity started through ProcessFragment: onSuccess for any result but
 * RESULT_CANCELED, onFailure for that.
 */
public abstract class ActivityResultCallback {

    public abstract void onSuccess(Intent intent);

    public void onFailure() {
    }
}
