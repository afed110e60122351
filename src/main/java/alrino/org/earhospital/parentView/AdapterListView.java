package alrino.org.earhospital.parentView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that takes the full height of its rows, for lists inside a ScrollView. isOnMeasure
 * is true while it measures, so adapters can skip binding rows that are only being measured.
 */
public class AdapterListView extends ListView {
    public boolean isOnMeasure;

    public AdapterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        isOnMeasure = true;
        // A bound no list reaches, so every row is measured and counted.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        isOnMeasure = false;
    }
}
