/*
 * Shows a swipeable gallery of image URIs passed in the launching Intent. It opens on a requested
 * page and keeps a "current/total" counter in step as the user swipes. initView reads the extras,
 * sets up the pager and counter, and installs a page listener that writes the shared index field.
 * onClick later reads that same index to report which picture to delete, finishing with result
 * code 200 and the index extra. The back control finishes without setting a result.
 */
package alrino.org.earhospital.activity.Main.WeiXiuWorking;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import alrino.org.earhospital.R;
import alrino.org.earhospital.util.MultiTouchViewPager;

import java.util.List;

public class PictureDisplayActivity extends Activity {

    private TextView tv_content;
    /**
     * Zero-based position of the page on screen. It starts from the "index" extra, follows
     * scrolling, and is what the delete result sends back.
     */
    private int index;
    private List<String> mListUri;
    private String img_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_display);
        initView();
    }

    private void initView() {
        img_url = getIntent().getStringExtra("img_url");
        index = getIntent().getIntExtra("index", 0);
        // Defaults to true, so the delete button shows unless the caller passes false.
        boolean isCanDelete = getIntent().getBooleanExtra("isCanDelete", true);
        Button btn = (Button) findViewById(R.id.btn_delete);
        if (isCanDelete) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
        // The "uris" list must be present, because its size drives both the counter and the page
        // count.
        mListUri = getIntent().getStringArrayListExtra("uris");
        MultiTouchViewPager viewPager = (MultiTouchViewPager) findViewById(R.id.view_pager);
        tv_content = (TextView) findViewById(R.id.tv_content);
        // The counter is one-based: index 2 with five URIs reads "3/5".
        tv_content.setText((index + 1) + "/" + mListUri.size());
        viewPager.setAdapter(new DraweePagerAdapter(this, mListUri));
        // Setting the current item after the adapter opens the gallery on the requested picture
        // rather than the first.
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // onPageScrolled fires throughout a drag with the position of the leftmost visible
                // page. Index and counter therefore follow that page and settle on the final page
                // once the swipe ends.
                index = arg0;
                tv_content.setText((index + 1) + "/" + mListUri.size());
            }

            @Override
            public void onPageSelected(int arg0) {

            }

        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                // 删除
                Intent in = new Intent();
                // Returns the zero-based index of the page on screen under result code 200, then
                // closes the viewer.
                in.putExtra("index", index);
                setResult(200, in);
                finish();
                break;
            case R.id.back:
                // Back closes without setting a result.
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * Pager adapter that gives each position a full-size ImageView. The view itself is the page
     * key, which is why isViewFromObject compares by identity and destroyItem removes the object
     * as a view.
     */
    public class DraweePagerAdapter extends PagerAdapter {
        private final Context mContext;
        private List<String> mDrawables;

        public DraweePagerAdapter(Context context, final List<String> resources) {
            mContext = context;
            mDrawables = resources;
        }

        @Override
        public int getCount() {
            return mDrawables.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            // Loads the page from the URI string at this position in the activity's list, the same
            // list passed to the constructor.
            imageView.setImageURI(Uri.parse(mListUri.get(position)));
            ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            container.addView(imageView, mParams);
            return imageView;
        }
    }


}
