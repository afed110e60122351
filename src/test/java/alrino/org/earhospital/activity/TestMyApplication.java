/*
 * Replaces the image pipeline that MyApplication.onCreate sets up with one that runs on the JVM.
 */
package alrino.org.earhospital.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

/**
 * The Application Robolectric starts ("Test" + the manifest's application class). The app's own
 * onCreate runs, then Fresco is set up again without native code, which the JVM lacks.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // The pipeline built by super.onCreate is shut down before a new one is initialized, so
        // the new configuration takes its place.
        Fresco.shutDown();
        // Buffer memory chunks, the Java transcoder, native code disabled and the final false
        // argument keep Fresco from needing its native libraries.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setImageDecoder((encodedImage, length, qualityInfo, options) -> {
                    // BitmapFactory, which Robolectric provides, does the decoding. The image's
                    // rotation angle is passed on so its orientation is kept.
                    Bitmap bitmap = BitmapFactory.decodeStream(encodedImage.getInputStream());
                    return new CloseableStaticBitmap(bitmap, SimpleBitmapReleaser.getInstance(), qualityInfo,
                            encodedImage.getRotationAngle());
                })
                .experiment().setNativeCodeDisabled(true)
                .build(), null, false);
    }
}
