/*
 * Shows a list of images one per page, with a position label. init reads the paths and start index
 * after injection. initView then draws the snapshot, attaches the adapter, jumps to the start
 * index and shows the label. The adapter builds one ImageView per page, loads it through the
 * shared ImageLoader with the list display options, and removes it when the pager drops the page.
 * Every page change resets the label to position+1 over the total.
 */
package com.quararen.yum.laigao.activity.image;

import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.activity.BaseActivity;
import com.quararen.yum.laigao.utils.IntentUtils;
import com.quararen.yum.laigao.utils.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Full-screen pager over the images of a live or interview entry: "bundle_key_images" holds every
 * path, "bundle_key_index" the tapped one. The caller's screen snapshot ("preview_image", may be
 * absent) stays behind the pages while they load. A tap on an image closes the preview.
 */
@EActivity(R.layout.activity_image_preview)
public class ImagePreviewActivity extends BaseActivity {
    /**
     * Intent key of the String array of image paths or URLs passed to ImageLoader.
     */
    public static final String BUNDLE_KEY_IMAGES = "bundle_key_images";
    /**
     * Intent key of the page to open first.
     */
    public static final String BUNDLE_KEY_INDEX = "bundle_key_index";

    @ViewById(R.id.view_pager)
    protected ViewPager mViewPager;
    @ViewById(R.id.tv_index)
    protected TextView mTvIndex;
    @ViewById(R.id.iv_snapshot)
    protected ImageView mIvSnapshot;

    private String[] imagePaths;
    private int index;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @AfterInject
    public void init() {
        imagePaths = getIntent().getStringArrayExtra(BUNDLE_KEY_IMAGES);
        if (imagePaths == null) {
            // An empty array keeps getCount and the label free of null access; the pager then has
            // no pages.
            imagePaths = new String[0];
        }
        // A missing index opens the first image.
        index = getIntent().getIntExtra(BUNDLE_KEY_INDEX, 0);
        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();
    }

    @AfterViews
    public void initView() {
        byte[] snapshot = getIntent().getByteArrayExtra(IntentUtils.KEY_PREVIEW_IMAGE);
        if (snapshot != null) {
            // decodeByteArray returns null for bytes it cannot decode, which leaves the snapshot
            // view empty.
            mIvSnapshot.setImageBitmap(BitmapFactory.decodeByteArray(snapshot, 0, snapshot.length));
        }
        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // ViewPager clamps the item to the valid range, so the label reads getCurrentItem instead
        // of index. showIndex is also called directly because the listener may not fire for this
        // first selection.
        mViewPager.setCurrentItem(index);
        showIndex(mViewPager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Position 0 of five paths shows "1/5".
        mTvIndex.setText((position + 1) + "/" + imagePaths.length);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imagePaths.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is keyed by its own ImageView, the object instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built for each page and never reused; destroyItem removes it from the
            // pager.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Loads asynchronously, so the snapshot behind shows until the image arrives.
            imageLoader.displayImage(imagePaths[position], imageView, options);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
