package alrino.org.earhospital.itemDecoration;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps around the cells of a picture grid: half the gap on each side of a cell, so two
 * neighbours are one gap apart.
 */
public class MyItemDecoration3 extends RecyclerView.ItemDecoration {
    private final int half;

    public MyItemDecoration3() {
        this(4);
    }

    protected MyItemDecoration3(int gapDp) {
        half = Math.round(gapDp * Resources.getSystem().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(half, half, half, half);
    }
}
