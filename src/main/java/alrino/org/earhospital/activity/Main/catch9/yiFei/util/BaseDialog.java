/*
 * A base dialog that shows a subclass's layout in a full-width, content-high window placed by
 * gravity, with translucent system bars and a hidden navigation bar. Each constructor stores its
 * arguments and then calls init. init sets the content and window attributes, applies the cancel
 * rules, and then runs the subclass hooks initView and initListener.
 */
package alrino.org.earhospital.activity.Main.catch9.yiFei.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import alrino.org.earhospital.R;

public abstract class BaseDialog extends Dialog {
    /**
     * These defaults stand when a shorter constructor leaves them out: centered, and cancelable by
     * back press and by outside touch.
     */
    protected int dialogLayoutId;
    protected int gravity = Gravity.CENTER;
    protected boolean cancelable = true;
    protected boolean canceledOnTouchOutside = true;

    public BaseDialog(@NonNull Context context, int dialogLayoutId) {
        super(context, R.style.AppTheme);
        this.dialogLayoutId = dialogLayoutId;
        // init runs inside the super constructor chain. Subclass field initializers therefore run
        // after initView and initListener and overwrite anything those hooks assigned to such
        // fields.
        init();
    }

    public BaseDialog(@NonNull Context context, int dialogLayoutId, int gravity) {
        super(context, R.style.AppTheme);
        this.dialogLayoutId = dialogLayoutId;
        this.gravity = gravity;
        init();
    }

    public BaseDialog(@NonNull Context context, int dialogLayoutId, int gravity, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context, R.style.AppTheme);
        this.dialogLayoutId = dialogLayoutId;
        this.gravity = gravity;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        // The content must be set before the hooks run, because initView looks up its views in
        // this layout.
        setContentView(dialogLayoutId);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The window is placed according to the gravity field.
        layoutParams.gravity = gravity;
        getWindow().setAttributes(layoutParams);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Both translucent-bar flags are added only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // This hook is called after the cancel settings are applied, so an override can replace
        // them.
        setCanceledOnTouchOutside();
        initView();
        initListener();
        // Applied after the hooks. Android clears this flag when the user interacts with the
        // screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    protected void setCanceledOnTouchOutside() {
        //供子类覆盖，默认不做处理
    }

    /**
     * Called once from init, during construction, after the layout is set.
     */
    protected abstract void initView();

    protected abstract void initListener();
}
