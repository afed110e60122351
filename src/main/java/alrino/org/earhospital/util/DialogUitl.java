/*
 * Shows a plain list dialog built from string resource ids and reports the tapped row through
 * StringArrayDialogCallback, with the row's text and its id.
 */
package alrino.org.earhospital.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUitl {

    /**
     * Lists the given string resources; the callback gets the chosen text and its resource id.
     */
    public static void showStringArrayDialog(Context context, final Integer[] array, final StringArrayDialogCallback callback) {
        // Texts are resolved once, up front, so items and array stay index-aligned: row which
        // shows items[which] and came from array[which].
        final String[] items = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            items[i] = context.getString(array[i]);
        }
        new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the callback runs; with a null callback a tap
                        // only closes it.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onItemClick(items[which], array[which]);
                        }
                    }
                })
                .show();
    }

    public interface StringArrayDialogCallback {
        void onItemClick(String text, int tag);
    }
}
