package alrino.org.earhospital.activity.Main.catch9.yiFei.huiShou;

import android.content.Context;

import alrino.org.earhospital.activity.Main.catch9.yiFei.zanCun.ResultAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Choice list of waste types for a dialog, one row per map showing its "name".
 */
public class SimpleListAdapter extends ResultAdapter {
    public SimpleListAdapter(Context context, ArrayList<Map<String, Object>> list) {
        super(context, list);
    }
}
