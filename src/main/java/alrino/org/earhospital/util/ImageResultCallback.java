package alrino.org.earhospital.util;

import android.net.Uri;

import java.io.File;

public interface ImageResultCallback {
    /** Called before the camera is started. */
    void beforeCamera();

    /** Cropped image. */
    void onSuccess(File file);

    /** Image from the camera or the album, with its uri. */
    void onSuccess(File file, Uri uri);

    void onFailure();
}
