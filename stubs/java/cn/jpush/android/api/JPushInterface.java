/*
 * A stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): only the calls the app
 * makes. There is no push server; the alias and tags are kept in the SharedPreferences file
 * "jpush" (keys "alias", "tags", "sequence") so they can be read back.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static SharedPreferences.Editor edit(Context context, int sequence) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putInt("sequence", sequence);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        edit(context, sequence).putString("alias", alias).commit();
    }

    public static void deleteAlias(Context context, int sequence) {
        edit(context, sequence).remove("alias").commit();
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        edit(context, sequence).putStringSet("tags", new HashSet<>(tags)).commit();
    }

    public static void cleanTags(Context context, int sequence) {
        edit(context, sequence).remove("tags").commit();
    }
}
