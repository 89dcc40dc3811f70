/*
 * Shows the photos in the uikidcim folder on external storage, the same folder FitCamera saves
 * into, as a swipeable pager of zoomable images. onCreate lists the folder before initView builds
 * the pager, because the adapter's count and every page read the allFiles array. Tapping any photo
 * toggles immersive mode for the window.
 */
package com.cymelio.freshtime.ui.health;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;
import com.cymelio.freshtime.ui.health.imageloader.ImageLoaderFactory;
import com.cymelio.freshtime.ui.health.imageloader.ImageLoaderWrapper;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FitAlbumsActivity extends BaseTitileActivity {
    public static final String EXTRA_IMAGE_INFO = "ImageInfo";
    public static final String EXTRA_IMAGE_INFO_LIST = "ImageInfoList";
    public static final String EXTRA_NEW_IMAGE_LIST = "NewImageList";

    private static final String TAG = "FitAlbumsActivity";

    private ViewPager viewPager;
    private ImageLoaderWrapper mImageLoaderWrapper;
    /**
     * Snapshot of the folder taken once in onCreate; photos saved later do not appear until the
     * activity is created again.
     */
    private File[] allFiles;

    private PhotoViewAttacher.OnViewTapListener mOnPreviewTapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float v, float v1) {
            toggleImmersiveMode();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_fitalbums;
        super.onCreate(savedInstanceState);
        // Must precede initView, which reads allFiles.length for the adapter and the starting
        // page.
        getFileList();
        initView();
    }

    /**
     * 初始化View
     */
    private void initView(){
        setTitileBarColor(R.color.colorWithe);
        mImageLoaderWrapper = ImageLoaderFactory.getLoader();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ImageAdapter());
        // Opens on the last entry, in the order listFiles returned the folder's contents.
        viewPager.setCurrentItem(allFiles.length-1);
    }

    /**
     * 获取文件
     */
    private void getFileList(){
        File folder = new File(Environment.getExternalStorageDirectory()+"/uikidcim/");
        allFiles = folder.listFiles();
        // No folder before the first photo: an empty album.
        if (allFiles == null) {
            allFiles = new File[0];
        }
    }

    public class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return allFiles.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh and added to the container; destroyItem removes it
            // again, and the returned view doubles as the page's key object for isViewFromObject.
            View galleryItemView = View.inflate(FitAlbumsActivity.this, R.layout.item_imageviewpager, null);
            PhotoView galleryPhotoView = (PhotoView) galleryItemView.findViewById(R.id.imageview);
            galleryPhotoView.setOnViewTapListener(mOnPreviewTapListener);

            // Placeholder shown while the file loads, and the fallback image if loading fails.
            ImageLoaderWrapper.DisplayOption option = new ImageLoaderWrapper.DisplayOption();
            option.loadErrorResId = R.mipmap.img_error;
            option.loadingResId = R.mipmap.img_default;


            mImageLoaderWrapper.displayImage(galleryPhotoView, allFiles[position], option);

            container.addView(galleryItemView);
            return galleryItemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Besides the identity check, each call resets that page's zoom to 1, so a zoomed
            // photo snaps back whenever the pager asks about the page.
            PhotoView photoView = (PhotoView) view.findViewById(R.id.imageview);
            photoView.setScale(1);
            return view == o;
        }
    }

    private void toggleImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Starts from the current flags and XORs each one, so one tap sets them and the next
            // tap clears them; each flag is touched only on API levels that define it.
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }
}
