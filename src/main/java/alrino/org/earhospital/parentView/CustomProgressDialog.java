package alrino.org.earhospital.parentView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import alrino.org.earhospital.R;

/**
 * The busy indicator shown while a request runs: a spinner with an optional message. Back closes
 * it; a touch outside does not.
 */
public class CustomProgressDialog extends Dialog {
    private final Context owner;
    private final TextView tvMessage;

    private CustomProgressDialog(Context context) {
        super(context);
        owner = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress_dialog);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);
        tvMessage = findViewById(R.id.tv_progress_message);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    public void startProgressDialog() {
        startProgressDialog("加载中...");
    }

    /**
     * Shows the dialog with this message; an empty message shows the spinner alone.
     */
    public void startProgressDialog(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // A screen that is closing can no longer show a window.
        if (owner instanceof Activity && ((Activity) owner).isFinishing()) {
            return;
        }
        if (!isShowing()) {
            show();
        }
    }

    public void stopProgressDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
