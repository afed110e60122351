/*
 * Adds a ProcessFragment without a view to the activity under the tag "ProcessFragment" and sends
 * permission requests and result-returning launches through it; release is passed on to that
 * fragment.
 */
package alrino.org.earhospital.util;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class ProcessResultUtil {
    protected ProcessFragment mFragment;

    public ProcessResultUtil(FragmentActivity activity){
        mFragment = new ProcessFragment();
        FragmentManager fm = activity.getSupportFragmentManager();
        // commit() is asynchronous, so the fragment is attached only once the fragment manager
        // runs the transaction.
        fm.beginTransaction().add(mFragment,"ProcessFragment").commit();
    }

    public void requestPermissions(String[] permissions, Runnable enableCallback){
        mFragment.requestPermissions(permissions,enableCallback);
    }

    public void startActivityForResult(Intent intent, ActivityResultCallback resultCallback){
        mFragment.startActivityForResult(intent,resultCallback);
    }

    public void release(){
        if(mFragment != null){
            mFragment.release();
        }
    }
}
