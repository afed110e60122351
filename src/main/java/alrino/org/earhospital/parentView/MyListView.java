package alrino.org.earhospital.parentView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-height ListView for lists nested in scrolling layouts; see AdapterListView.
 */
public class MyListView extends AdapterListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
