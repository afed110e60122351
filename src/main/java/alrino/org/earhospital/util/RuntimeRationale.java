/*
 * AndPermission Rationale for runtime requests: it builds a message string from the readable names
 * of the requested permissions, then lets the request go ahead at once through the executor.
 */
package alrino.org.earhospital.util;

import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import alrino.org.earhospital.R;

import java.util.List;

public class RuntimeRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {

        context.getString(R.string.a_zuo,
                TextUtils.join("\n", Permission.transformText(context, permissions)));

        executor.execute();
    }
}
