package alrino.org.earhospital.activity.Main.shortWork;

import android.content.Context;

import alrino.org.earhospital.activity.Main.catch9.jiaojieban.SelectorPeosensAdapter;

import java.util.List;

/**
 * The letter-grouped people list of CityActivity: SelectorPeosensAdapter in its multi-select mode,
 * so every row shows its check mark.
 */
public class CityAdapter extends SelectorPeosensAdapter {

    public CityAdapter(Context context, List<CityBean> list) {
        super(context, list, "");
    }
}
