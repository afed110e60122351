package alrino.org.earhospital.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class JiePingUtil {

    /**
     * 截屏: draws the view as it is laid out into a new bitmap.
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
