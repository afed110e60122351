/*
 * Obtains an image for a FragmentActivity either from the camera or by picking from the gallery,
 * using the inherited ProcessFragment for permission requests and activity results. The public
 * entry points only request permissions, and each permission Runnable then launches the capture or
 * the picker. Each result callback turns the returned image into a File plus its Uri and hands
 * both to the ImageResultCallback installed by setImageResultCallback. The uri field is shared
 * state: takePhoto sets it before launching the camera, and the camera result callback reads it
 * back, so a capture result is always matched to the most recent takePhoto call.
 */
package alrino.org.earhospital.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import alrino.org.earhospital.R;

import java.io.File;

public class ProcessImageUtil extends ProcessResultUtil{
    /**
     * Holds the activity passed to the constructor; the cursor queries cast it back to Activity to
     * reach its content resolver.
     */
    private Context mContext;
    private String[] mCameraPermissions;
    private String[] mAlumbPermissions;
    private boolean mNeedCrop;
    private final static String CROP_IMAGE_FILE_NAME = "bala_crop.jpg";
    private File mCameraResult;
    private File mCorpResult;
    private Runnable mCameraPermissionCallback;
    private Runnable mAlumbPermissionCallback;
    private ActivityResultCallback mCameraResultCallback;
    private ActivityResultCallback mAlumbResultCallback;
    private ActivityResultCallback mCropResultCallback;
    private ImageResultCallback mResultCallback;
    /**
     * Output location of the current capture: a URI from ObjectUtil.createImageUri on Q and later,
     * a FileProvider URI on N through P, and a plain file URI below N.
     */
    private Uri uri;

    public ProcessImageUtil(FragmentActivity activity){
        super(activity);
        mContext = activity;

        // The camera path asks for the storage permissions plus CAMERA, while the album path asks
        // only for the two storage permissions.
        mCameraPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
        mAlumbPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Handed to requestPermissions as the callback that starts the capture, so takePhoto runs
        // through the fragment rather than directly from getImageByCamera.
        mCameraPermissionCallback = new Runnable() {
            @Override
            public void run() {
                takePhoto();
            }
        };

        mAlumbPermissionCallback = new Runnable() {
            @Override
            public void run() {
                chooseFile();
            }
        };

        mCameraResultCallback = new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                if(mResultCallback != null){
                    // On Q and later the camera wrote into the uri from ObjectUtil.createImageUri,
                    // so the real path is read from its DATA column; below Q the camera wrote
                    // straight into mCameraResult.
                    if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        Cursor cursor = ((Activity)mContext).getContentResolver().query(uri,filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath  = cursor.getString(columnIndex);
                        cursor.close();
                        File file = new File(picturePath);
                        mResultCallback.onSuccess(file,uri);
                    }else{
                        mResultCallback.onSuccess(mCameraResult,uri);
                    }
                }
            }

            @Override
            public void onFailure() {
                // On Q and later a cancelled capture deletes the entry at uri, so the item created
                // for the photo is not left behind in the media store.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
                    mContext.getContentResolver().delete(uri, null, null);
                }
                Toast.makeText(mContext,R.string.img_camera_cancel,Toast.LENGTH_SHORT).show();
            }
        };

        mAlumbResultCallback = new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                if(mResultCallback != null) {
                    // The picker returns a content URI in the result intent; its file path comes
                    // from the DATA column, and both the File and the original URI are forwarded.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    Cursor cursor = ((Activity)mContext).getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath  = cursor.getString(columnIndex);
                    cursor.close();
                    File file = new File(picturePath);
                    mResultCallback.onSuccess(file,selectedImage);
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(mContext,R.string.img_alumb_cancel,Toast.LENGTH_SHORT).show();
            }
        };

        mCropResultCallback = new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                if(mResultCallback != null ) {
                    // Uses the single-argument onSuccess, passing only mCorpResult and no Uri.
                    mResultCallback.onSuccess(mCorpResult);
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(mContext,R.string.img_crop_cancel,Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * The crop flag is stored before the permission request, because the capture itself happens
     * later in the permission callback.
     */
    public void getImageByCamera(boolean crop){
        mNeedCrop = crop;
        requestPermissions(mCameraPermissions,mCameraPermissionCallback);
    }

    public void getImageByCamera(){
        // Calling without an argument turns cropping on.
        getImageByCamera(true);
    }

    public void getImageByAlumb(){
        requestPermissions(mAlumbPermissions,mAlumbPermissionCallback);
    }

    private void takePhoto(){
        if(mResultCallback != null){
            // beforeCamera runs before the output file and the uri are created for this capture.
            mResultCallback.beforeCamera();
        }
        Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
        // mCameraResult is created on every version, but the camera writes into it only below Q;
        // from Q onward it is only a fallback that is never returned.
        mCameraResult = ObjectUtil.getNewFile(mContext,"yizhongxin.jpg");
        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){

            uri = ObjectUtil.createImageUri(mContext);
        }
        else if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.N)
        {

            // The authority is the package name plus ".fileImageProvider", and FileProvider
            // resolves it only if a provider with exactly that authority is declared.
            uri = FileProvider.getUriForFile(mContext,
                    mContext.getPackageName() + ".fileImageProvider", mCameraResult);


            getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }else{
            uri = Uri.fromFile(mCameraResult);

        }
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                uri);//将拍取的照片保存到指定URI

        // The write grant is added on every version, so even the Q and pre-N branches pass it to
        // the camera app.
        getImageByCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(getImageByCamera,mCameraResultCallback);
    }

    private void chooseFile(){
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, mAlumbResultCallback);
    }

    public void setImageResultCallback(ImageResultCallback resultCallback){
        this.mResultCallback = resultCallback;
    }

    @Override
    public void release() {
        // Clearing mResultCallback after releasing the fragment means any result arriving later is
        // dropped by the null checks in the callbacks.
        super.release();
        mResultCallback = null;
    }
}
