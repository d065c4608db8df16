/*
 * Shows every image that ImagesManager lists, across all its dates, as one flat list in a
 * swipeable pager. It opens at the index passed in the intent and keeps a one-based "n/total"
 * title. The back, delete and share buttons act on the page shown, and a play button on a video
 * page starts LocalPlayActivity. Pictures can be panned, pinch-zoomed and double-tap zoomed, and a
 * single tap on any page shows or hides the title and tool bars. While the activity is started, a
 * background task ticks every 500 ms and hides the bars once no touch has come for 10 seconds. The
 * touch listener, the pager listener and the gesture listeners share mCurrentPosition, mOnScale,
 * mOnPagerScoll and mIsViewsHidden.
 */
package zhy.petrel.hikvision.com.lib_image.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;
import com.pelnezo.utils.Toaster;
import zhy.petrel.hikvision.com.lib_image.BaseActivity;
import zhy.petrel.hikvision.com.lib_image.BuildDeleteImageDialog;
import zhy.petrel.hikvision.com.lib_image.ImageViewPager;
import zhy.petrel.hikvision.com.lib_image.ImageViewPagerAdapter;
import zhy.petrel.hikvision.com.lib_image.ImageViewTouch;
import zhy.petrel.hikvision.com.lib_image.ImagesManager;
import zhy.petrel.hikvision.com.lib_image.OnDeleteImageListener;
import zhy.petrel.hikvision.com.lib_image.R;
import zhy.petrel.hikvision.com.lib_image.bean.Image;

/**
 * Serves as the click listener for the back, delete and share buttons and tells them apart by view
 * id.
 */
public class ImagesViewActivity extends BaseActivity implements View.OnClickListener{

    /** key for current image in inited image index **/
    public static final String CURRENT_IMG_INDEX_KEY = "current_image_index";

    private ImageViewPager mImageViewPager;
    private TextView mTitleView;
    private Button mBackButton;
    private Button mDeleteButton;
    /**
     * Height of the navigation bar as set in the layout, read once in findViews; landscape uses
     * half of it, so a 96 px bar becomes 48 px.
     */
    private int mTitlePortraitHeight;
    private Button mShareButton;

    private RelativeLayout mNavigationBarLayout;
    private LinearLayout mToolbarLayout;
    private LinearLayout mToolbarBlankLayoutLeft;
    private LinearLayout mToolbarBlankLayoutRight;

    private AlertDialog mDeleteDialog;

    /**
     * Index into mImageList of the page on screen, updated in onPageSelected; sharing, deleting,
     * the title and every touch handler read it.
     */
    private int mCurrentPosition = 0;

    private ImageViewPagerAdapter mPagerAdapter;
    private List<Image> mImageList;

    /** 执行一些事件的线程 **/
    private ImageViewTask mImageViewTask;
    /** 每500ms检查一下是否需要隐藏toolbar **/
    private static final int TASK_LOOP_INTERVAL = 500;
    /** 10秒没操作就隐藏toolbar **/
    private static final int HIDE_TIMEOUT_IN_MS = 10000;
    /** 记录上次开始时间 **/
    private long mStartTimeInMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.images_view_activity);
        // The order matters: initViews needs the views found here, and setListeners needs the
        // mPagerAdapter that initViews creates.
        findViews();
        initViews();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        layoutViews();
        // Restarts the idle timer so the bars are not hidden on the first tick after returning to
        // the activity.
        resetStartTime();
        // A new task is made on each start because an AsyncTask instance can only be executed
        // once.
        mImageViewTask = new ImageViewTask();
        mImageViewTask.execute(null, null, null);
    }

    @Override
    protected void onStop() {
        // cancel(false) does not interrupt the sleep; the loop sees the cancel flag when it wakes,
        // so the task ends within about one 500 ms interval.
        mImageViewTask.cancel(false);
        mImageViewTask = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the full-screen flags, bar height and spacers for the new orientation.
        layoutViews();
    }

    private void findViews() {
        mImageViewPager = (ImageViewPager)findViewById(R.id.images_viewpager);
        mTitleView = (TextView)findViewById(R.id.image_view_title);
        mBackButton = (Button)findViewById(R.id.image_view_back_btn);
        mDeleteButton = (Button)findViewById(R.id.image_view_delete_btn);
        mShareButton = (Button)findViewById(R.id.image_view_share_btn);

        mNavigationBarLayout = (RelativeLayout) findViewById(R.id.image_navigationbar_layout);
        mToolbarLayout = (LinearLayout) findViewById(R.id.image_view_toolbar_layout);
        mToolbarBlankLayoutLeft = (LinearLayout) findViewById(R.id.image_view_toolbar_blank_layout_left);
        mToolbarBlankLayoutRight = (LinearLayout) findViewById(R.id.image_view_toolbar_blank_layout_right);

        // The bar's parent must be a RelativeLayout for this cast; the height from the layout is
        // kept as the portrait reference.
        RelativeLayout.LayoutParams titlebarLayoutParam = (RelativeLayout.LayoutParams) mNavigationBarLayout.getLayoutParams();

        mTitlePortraitHeight = titlebarLayoutParam.height;
    }

    private void setListeners(){
        mImageViewPager.setOnPageChangeListener(mPageChangeListener);
        mDeleteButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mGestureDetector = new GestureDetector(this, new PictureGestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(this, new PictureScaleGestureListener());
        mVideoGestureDetector = new GestureDetector(this, new VideoGestureListener());
        mShareButton.setOnClickListener(this);
        mImageViewPager.setOnTouchListener(mViewPagerOnTouchListener);

        mPagerAdapter.setVideoPlayButtonClickedListener(new ImageViewPagerAdapter.OnVideoPlayButtonClickedListener() {

            @Override
            public void OnVideoPlayButtonClicked(String filePath, int position) {
                ImagesViewActivity.this.onVideoPlayButtonClicked(filePath, position);
            }

        });
    }

    private void layoutViews(){
        // The orientation comes from the application's screen control, not from the new
        // Configuration.
        boolean isLandScape = BaseAplication.getInstance().getScreenInitControl().isLandScape();

        if (isLandScape) {
            // 全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mNavigationBarLayout
                    .getLayoutParams();
            // Landscape goes full screen with a half-height bar. The back button and toolbar
            // spacers are made INVISIBLE, so they still take space, while portrait uses GONE for
            // the spacers.
            titleLayoutParams.height = mTitlePortraitHeight / 2;

            mBackButton.setVisibility(View.INVISIBLE);
            mToolbarBlankLayoutLeft.setVisibility(View.INVISIBLE);
            mToolbarBlankLayoutRight.setVisibility(View.INVISIBLE);
            mPagerAdapter.setOrientation(true);
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mNavigationBarLayout
                    .getLayoutParams();
            titleLayoutParams.height = mTitlePortraitHeight;

            mBackButton.setVisibility(View.VISIBLE);
            mToolbarBlankLayoutLeft.setVisibility(View.GONE);
            mToolbarBlankLayoutRight.setVisibility(View.GONE);
            mPagerAdapter.setOrientation(false);
        }
    }

    /**
     * Video Play button clicked.
     * 
     * @param filePath
     */
    private void onVideoPlayButtonClicked(String filePath, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("file_path", filePath);
        // current item
        bundle.putInt("current_index", position + 1);
        bundle.putInt("all_count", mImageList.size());

        Intent intent = new Intent(this, LocalPlayActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initViews(){
        // The list must exist before the adapter is built on it; the pager indexes this same list.
        mImageList = getImageList();

        int screenWidth = BaseAplication.getInstance().getScreenInitControl().getScreenWidth();
        boolean isLandscape = BaseAplication.getInstance().getScreenInitControl().isLandScape();

        mPagerAdapter = new ImageViewPagerAdapter(this, mImageList,
                getResources().getColor(R.color.list_bg_white),
                isLandscape, screenWidth);
        mImageViewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();
        // The intent must carry extras or this line throws. A missing key reads as 0, and a
        // negative index is clamped to 0.
        int imageIndex = getIntent().getExtras().getInt(CURRENT_IMG_INDEX_KEY);
        if(imageIndex < 0){
            imageIndex = 0;
        }
        mImageViewPager.setCurrentItem(imageIndex);
        mCurrentPosition = imageIndex;
        updateTitleText();

        // The dialog is built once and reused; confirming it deletes the image at mCurrentPosition
        // at that moment.
        mDeleteDialog = BuildDeleteImageDialog.buildDeleteImageDialog(this, new OnDeleteImageListener() {
            @Override
            public void onDeleteImage() {
                onDeleteButtonClick();
            }
        });
    }

    @Override
    public void onClick(final View v) {
    	final int viewId = v.getId();
        if (viewId == R.id.image_view_back_btn) {
            onBackButtonClick();
        }
        else if (viewId == R.id.image_view_delete_btn) {
                mDeleteDialog.show();
        }
        else if (viewId == R.id.image_view_share_btn) {
        	shareImage();
        }
    }
    
    private void shareImage() {
        final Image image = mImageList.get(mCurrentPosition);
        
        Uri uri = null;
        
        if (image != null && !TextUtils.isEmpty(image.getImagePath())){
        	uri = Uri.parse("file://" + image.getImagePath());
        }
        
        if (uri != null) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            if (image.getType() == Image.ImageType.PICTURE) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
            } else {
            	Toaster.showShort(this,R.string.not_share_video);
            }

        }
    }

    /**
     * Decides per event whether the zoomed picture or the pager gets the touch. Returning true
     * stops the pager's normal handling, so the explicit forward below is the only way it sees the
     * event.
     */
    private final View.OnTouchListener mViewPagerOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Image image = mImageList.get(mCurrentPosition);
            
            // A video page feeds only the tap detector and returns false, so the pager swipes as
            // usual.
            if (Image.ImageType.VIDEO == image.getType()) {
                mVideoGestureDetector.onTouchEvent(event);
                return false;
            } else {
                // Panning and taps are ignored during a pinch or a page drag, and the pinch
                // detector is fed only while the pager is not being dragged.
                if (!mOnScale && !mOnPagerScoll) {
                    mGestureDetector.onTouchEvent(event);
                }
                if (!mOnPagerScoll) {
                    mScaleGestureDetector.onTouchEvent(event);
                }

                // Only prevent PagerView's touch event when it reached around
                // left or right border
                ImageViewTouch imageView = getCurrentPicImageView();
                if (imageView == null) {
                    return true;
                }

                Bitmap bitmap = imageView.mBitmapDisplayed.getBitmap();
                if (bitmap == null) {
                    return true;
                }

                if (!mOnScale) {
                    Matrix m = imageView.getImageViewMatrix();
                    RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    m.mapRect(rect);

                    // The image keeps the event only when it overflows both edges. For example,
                    // with a view 1080 wide and a mapped rect from -200 to 1500, both edges
                    // overflow and the pager gets nothing; with left at 0 the pager receives it,
                    // so a swipe can turn the page. The 0.1 margin absorbs float rounding.
                    if (rect.right > imageView.getWidth() + 0.1 && rect.left < -0.1) {
                        /*
                         * get rect relate to ImageViewTouch's width The image is
                         * large than image view. So don't give any chance to
                         * viewpager.
                         */
                        return true;
                    }

                    // An exception from the pager is printed, and the event still counts as
                    // consumed.
                    try {
                        mImageViewPager.onTouchEvent(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
    };

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(final int state) {
            // Only dragging blocks picture gestures; settling and idle both clear the flag once
            // the finger lifts.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                mOnPagerScoll = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                mOnPagerScoll = false;
            } else {
                mOnPagerScoll = false;
            }
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            // The previous page's view is fetched before mCurrentPosition changes. Re-setting its
            // bitmap with a reset base restores its base scale, so going back to it shows it
            // unzoomed.
            ImageViewTouch preImageView = mPagerAdapter.getPicImageView(mCurrentPosition);
            mCurrentPosition = position;
            updateTitleText();
            if (preImageView != null) {
                preImageView.setImageBitmapResetBase(preImageView.mBitmapDisplayed.getBitmap(), true);
            }
        }

    };

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // 任何触摸操作都会重置计时
        resetStartTime();
        // Every touch anywhere in the window, toolbar included, restarts the 10 s idle countdown
        // before being dispatched.
        return super.dispatchTouchEvent(ev);
    }

    private List<Image> getImageList() {
        // The per-date lists are joined in the order getDateList returns them;
        // CURRENT_IMG_INDEX_KEY is an index into this joined list.
        List<Image> imageList = new ArrayList<Image>();
        List<String> dateList = ImagesManager.getInstance().getDateList();
        Iterator<String> dateIter = dateList.iterator();
        while (dateIter.hasNext()) {
            String date = dateIter.next();
            imageList.addAll(ImagesManager.getInstance().getImageListForDate(date));
        }
        return imageList;
    }

    private void onBackButtonClick() {
        finish();
    }

    private void onDeleteButtonClick() {
        // Guards against an index outside the list before removing anything.
        if (mCurrentPosition < 0 || mCurrentPosition >= mImageList.size()) {
            return;
        }

        Image image = mImageList.get(mCurrentPosition);
        // The image leaves the local list first, then the manager deletes it. mCurrentPosition is
        // not changed, so it now indexes the image that followed the deleted one.
        mImageList.remove(image);
        ImagesManager.getInstance().deleteImage(image);

        //如果已经删完了，直接finish
        if (!mImageList.isEmpty()) {
            mPagerAdapter.notifyDataSetChanged();
            updateTitleText();
        } else {
            mPagerAdapter.notifyDataSetChanged();

            finish();
        }
    }

    private void updateTitleText() {
        // Shows a one-based position, e.g. index 0 of 5 images reads "1/5".
        mTitleView.setText(String.format("%d/%d", mCurrentPosition + 1, mImageList.size()));
    }

    private ImageViewTouch getCurrentPicImageView() {
        return mPagerAdapter.getPicImageView(mCurrentPosition);
    }

    private GestureDetector mGestureDetector;

    private boolean mOnScale = false;

    private boolean mOnPagerScoll = false;

    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Handles one-finger gestures on picture pages: drag to pan, single tap to toggle the bars,
     * double tap to zoom.
     */
    private class PictureGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            if (!mOnScale) {
                ImageViewTouch imageView = getCurrentPicImageView();
                if (imageView == null) {
                    return true;
                }

                // The scroll distance is the previous position minus the current one, so it is
                // negated to move the image with the finger; the view is then re-centred on both
                // axes.
                imageView.panBy(-distanceX, -distanceY);
                imageView.center(true, true);
            }

            return true;
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            // Runs only after the double-tap timeout passes, so a double tap never toggles the
            // bars.
            showOrHideViews();
            return true;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            ImageViewTouch imageView = getCurrentPicImageView();
            if (imageView == null) {
                return true;
            }

            // When the base zoom is below 1, a double tap toggles between scale 1 and 3x at the
            // tap point, switching at 2. Otherwise it toggles between min and max zoom around
            // their midpoint: with min 1 and max 4 the midpoint is 2.5, so scale 3 zooms to 1 and
            // scale 1.2 zooms to 4 at the tap.
            if (imageView.mBaseZoom < 1f) {
                if (imageView.getScale() > 2f) {
                    imageView.zoomTo(1f);
                } else {
                    imageView.zoomToPoint(3f, e.getX(), e.getY());
                }
            } else {
                if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
                    imageView.zoomTo(imageView.mMinZoom);
                } else {
                    imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
                }
            }

            return true;
        }
    }

    /**
     * video play gesture detector.
     */
    private GestureDetector mVideoGestureDetector;

    /**
     * Video pages have no zoom or pan; a confirmed single tap only toggles the bars.
     */
    private class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            showOrHideViews();
            return true;
        }

    }

    private class PictureScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Holds the last scale and focus point from onScale so onScaleEnd can settle the zoom
         * there.
         */
        private float currentScale;

        private float currentMiddleX;

        private float currentMiddleY;

        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {
            // Raising mOnScale stops panning and forwarding to the pager until shortly after the
            // pinch ends.
            mOnScale = true;
            return true;
        }

        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {
            final ImageViewTouch imageView = getCurrentPicImageView();

            if (imageView == null) {
                return;
            }

            // The final scale is clamped. A pinch ending at 2.0 snaps to 1.5; one ending below 0.5
            // animates toward min zoom and is then set to 0.5; anything between is applied as is.
            // After that the image is re-centred.
            if (currentScale > 1.5) {

                currentScale = 1.5f;
                imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
            } else if (currentScale < 0.5) {

                imageView.zoomToNoCenterWithAni(currentScale, imageView.mMinZoom, currentMiddleX, currentMiddleY);
                currentScale = 0.5f;
                imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
            }

            else {
                imageView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
            }
            imageView.center(true, true);

            // mOnScale clears 300 ms later, so the pointer events left over as fingers lift are
            // not taken as a pan or a page swipe.
            imageView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mOnScale = false;
                }
            }, 300);
        }

        @Override
        public boolean onScale(final ScaleGestureDetector detector) {

            final float focusX = detector.getFocusX();
            final float focusY = detector.getFocusY();

            ImageViewTouch imageView = getCurrentPicImageView();
            if (imageView == null) {
                return true;
            }

            // The target is the current scale times this step's factor, e.g. 1.2 × 1.1 = 1.32. It
            // is stored for onScaleEnd and applied live only while the gesture is in progress.
            float scale = imageView.getScale() * detector.getScaleFactor();
            currentScale = scale;
            currentMiddleX = focusX;
            currentMiddleY = focusY;
            
            if(detector.isInProgress()){
                imageView.zoomToNoCenter(scale, focusX, focusY);	
            }
            
            return true;
        }
    }

    /**
     * Shows the bars, clears the hidden flag and sets the pager background back to white.
     */
    private void showViews() {
        mNavigationBarLayout.setVisibility(View.VISIBLE);
        mToolbarLayout.setVisibility(View.VISIBLE);
        mIsViewsHidden = false;

        mPagerAdapter.setBackgroundColor(getResources().getColor(R.color.list_bg_white));
    }

    /**
     * Hides the bars with GONE, so the pager can use their space, and sets the background to
     * black.
     */
    private void hideViews() {
        mNavigationBarLayout.setVisibility(View.GONE);
        mToolbarLayout.setVisibility(View.GONE);
        mIsViewsHidden = true;

        mPagerAdapter.setBackgroundColor(getResources().getColor(R.color.black));
    }

    private boolean mIsViewsHidden = false;

    private void showOrHideViews() {
        if (!mIsViewsHidden) {
            hideViews();
        } else {
            showViews();
        }
    }

    /**
     * 重置开始时间
     */
    private void resetStartTime() {
        // Uses wall-clock time, which processTaskUpdate compares against the same clock.
        mStartTimeInMillis = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * The background loop only sleeps 500 ms and publishes progress on each pass. onProgressUpdate
     * runs on the UI thread, so processTaskUpdate may change views.
     */
    private class ImageViewTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(final Void... canBeNull) {
            while (!isCancelled()) {
                try {
                    Thread.sleep(TASK_LOOP_INTERVAL);
                } catch (InterruptedException e) {
                    // nop
                }

                // Checked again after the sleep so a task cancelled during the sleep does not
                // publish another tick.
                if (isCancelled()) {
                // part of work might have been done, return directly
                    return null;
                }


                publishProgress();
            }


            // every work has been done
            return null;
        }

        @Override
        protected void onProgressUpdate(final Void... canBeNull) {
            processTaskUpdate();
        }
    }

    // 因为onStart和onStop，避免了task重复出现
    private void processTaskUpdate() {


        // Hides the bars only while they show and at least 10000 ms have passed since the last
        // touch. For example, a tick 10.2 s after the last touch hides them. The tap that shows
        // them again also resets the timer through dispatchTouchEvent.
        if (!mIsViewsHidden) {
            final long timeInMillisNow = Calendar.getInstance().getTimeInMillis();
            if (timeInMillisNow - mStartTimeInMillis >= HIDE_TIMEOUT_IN_MS) {
                hideViews();
            }
        }

    }
}
