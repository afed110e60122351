/*
 * Shows a swipeable, deletable gallery in which each page is a zoomable photo view whose image
 * Fresco loads from a URI string. initView reads the Intent extras, fills the pager and the
 * "current/total" counter, and listens for scrolling to keep the shared index field current.
 * onClick reports that index back when delete is pressed. Each page's controller waits for the
 * final image and then hands its pixel size to the photo view, so zoom and fit are computed
 * against the real image.
 */
package alrino.org.earhospital.activity.Main.WeiXiuWorking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import alrino.org.earhospital.R;
import alrino.org.earhospital.util.MultiTouchViewPager;

import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

public class PictureDisplayActivityTwo extends Activity {

    private TextView tv_content;
    /**
     * Zero-based page on screen. It is seeded from the "index" extra, updated while scrolling, and
     * returned by the delete action.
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
        // A missing extra means true, so callers must pass false to hide deletion.
        boolean isCanDelete = getIntent().getBooleanExtra("isCanDelete", true);
        Button btn = (Button) findViewById(R.id.btn_delete);
        if (isCanDelete) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
        mListUri = getIntent().getStringArrayListExtra("uris");
        MultiTouchViewPager viewPager = (MultiTouchViewPager) findViewById(R.id.view_pager);
        tv_content = (TextView) findViewById(R.id.tv_content);
        // One-based display: a starting index of 0 with three URIs shows "1/3".
        tv_content.setText((index + 1) + "/" + mListUri.size());
        viewPager.setAdapter(new DraweePagerAdapter(this, mListUri));
        // Called after setAdapter so that the requested page exists to jump to.
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Updated on every scroll callback with the leftmost visible page. Both the
                // counter and the index a delete would return follow the swipe as it happens.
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
                in.putExtra("index", index);
                // Result code 200 carries the index of the page on screen, and the activity then
                // closes.
                setResult(200, in);
                finish();
                break;
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * Builds a PhotoDraweeView for each position. Returning the view itself as the page key makes
     * the identity comparison in isViewFromObject and the cast in destroyItem valid.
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
            final PhotoDraweeView photoDraweeView = new PhotoDraweeView(container.getContext());
            // The black backdrop shows around images whose aspect ratio differs from the pager's.
            photoDraweeView.setBackgroundColor(Color.BLACK);

            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri(mDrawables.get(position));
            // Passing the view's existing controller lets Fresco reuse it where one exists.
            controller.setOldController(photoDraweeView.getController());
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    // A null info gives no size to scale against, so the view is left as it is.
                    if (imageInfo == null) {
                        return;
                    }
                    // Without the real width and height, the photo view cannot fit its zoom to the
                    // image.
                    photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            });

            photoDraweeView.setController(controller.build());
            // Failures while adding the view are only logged, and the page view is returned either
            // way.
            try {
                container.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photoDraweeView;
        }
    }


}
