/*
 * Builds one page per Image for a ViewPager. Pictures become zoomable ImageViewTouch views, and
 * videos become an inflated thumbnail page whose play button reports the video path and page
 * position. Each created page is stored in mPages by position, so orientation and background
 * changes reach pages already built, and getPicImageView can return the current picture view.
 * getItemPosition returns POSITION_NONE, so after the shared list changes and notifyDataSetChanged
 * is called, the pager destroys and rebuilds its pages.
 */
package zhy.petrel.hikvision.com.lib_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import zhy.petrel.hikvision.com.lib_image.bean.Image;

/**
 * 大图浏览页: 图片为可缩放的 ImageViewTouch, 录像为缩略图加播放按钮
 */
public class ImageViewPagerAdapter extends PagerAdapter {

    private final Context mContext;
    /** 与 Activity 共用, 删除后调用 notifyDataSetChanged */
    private final List<Image> mImageList;
    /**
     * Pages the pager currently holds, keyed by position. Filled in instantiateItem and cleared in
     * destroyItem.
     */
    private final SparseArray<View> mPages = new SparseArray<View>();
    private int mBackgroundColor;
    private boolean mIsLandscape;
    /**
     * Target size passed to ImageLoader.loadBitmap for both full pictures and video thumbnails.
     */
    private final int mScreenWidth;
    private OnVideoPlayButtonClickedListener mVideoPlayButtonClickedListener;

    public interface OnVideoPlayButtonClickedListener {
        void OnVideoPlayButtonClicked(String filePath, int position);
    }

    public ImageViewPagerAdapter(Context context, List<Image> imageList, int bgColor, boolean isLandscape,
                                 int screenWidth) {
        mContext = context;
        mImageList = imageList;
        mBackgroundColor = bgColor;
        mIsLandscape = isLandscape;
        mScreenWidth = screenWidth;
    }

    public void setVideoPlayButtonClickedListener(OnVideoPlayButtonClickedListener listener) {
        mVideoPlayButtonClickedListener = listener;
    }

    /**
     * 横竖屏切换后图片重新适应页面大小
     */
    public void setOrientation(boolean isLandscape) {
        // Returns early when the orientation is unchanged, so existing zoom is kept unless it
        // really changes.
        if (mIsLandscape == isLandscape) {
            return;
        }
        mIsLandscape = isLandscape;
        for (int i = 0; i < mPages.size(); i++) {
            View page = mPages.valueAt(i);
            if (page instanceof ImageViewTouch) {
                ImageViewTouch imageView = (ImageViewTouch) page;
                // Setting the same bitmap again with resetSupp true recomputes the base fit from
                // the view's current size and drops the user's zoom and pan.
                imageView.setImageBitmapResetBase(imageView.mBitmapDisplayed.getBitmap(), true);
            }
        }
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        for (int i = 0; i < mPages.size(); i++) {
            mPages.valueAt(i).setBackgroundColor(color);
        }
    }

    /**
     * 已创建的图片页, 录像页或未创建时为 null
     */
    public ImageViewTouch getPicImageView(int position) {
        View page = mPages.get(position);
        // Null for a video page and for a position not in mPages, such as one the pager has
        // already destroyed.
        return page instanceof ImageViewTouch ? (ImageViewTouch) page : null;
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // 删除后全部页面重新创建
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final Image image = mImageList.get(position);
        View page;
        if (image.getType() == Image.ImageType.PICTURE) {
            ImageViewTouch imageView = new ImageViewTouch(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // A null result is passed straight on; ImageViewTouch then keeps a base zoom of 1 and
            // its center does nothing.
            Bitmap bitmap = ImageLoader.getInstance().loadBitmap(image.getImagePath(), mScreenWidth);
            imageView.setImageBitmapResetBase(bitmap, true);
            page = imageView;
        } else {
            page = LayoutInflater.from(mContext).inflate(R.layout.images_video_page, container, false);
            ImageView thumbnailView = (ImageView) page.findViewById(R.id.images_video_thumbnail_imageview);
            Bitmap bitmap = ImageLoader.getInstance().loadBitmap(image.getThumbnailPath(), mScreenWidth);
            if (bitmap != null) {
                thumbnailView.setImageBitmap(bitmap);
            } else {
                thumbnailView.setImageResource(R.drawable.images_default_thumbnail);
            }
            // The listener field is read at click time, so a listener set after the page was built
            // still gets the click. The position is the one captured when the page was created.
            page.findViewById(R.id.images_video_play_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mVideoPlayButtonClickedListener != null) {
                        mVideoPlayButtonClickedListener.OnVideoPlayButtonClicked(image.getImagePath(), position);
                    }
                }
            });
        }
        page.setBackgroundColor(mBackgroundColor);
        container.addView(page);
        // Replaces any earlier page stored at this position, which is why destroyItem removes an
        // entry only when it still holds the destroyed object.
        mPages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The identity check keeps a newer page stored for the same position, for example one made
        // during a rebuild, from being dropped.
        if (mPages.get(position) == object) {
            mPages.remove(position);
        }
    }
}
