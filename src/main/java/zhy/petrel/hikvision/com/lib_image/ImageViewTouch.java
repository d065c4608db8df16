/*
 * Displays one bitmap through a matrix made of two parts. mBaseMatrix fits and centres the bitmap
 * in the view, mSuppMatrix holds the user's zoom and pan on top, and getImageViewMatrix
 * concatenates them; every change reapplies the result with setImageMatrix. The zoom methods scale
 * mSuppMatrix around a point, capped at mMaxZoom except through zoomToNoCenterValue. center then
 * shifts the image so it sits centred where smaller than the view and leaves no empty border where
 * larger. onLayout recomputes the base fit when the size changes and keeps the user matrix.
 */
package zhy.petrel.hikvision.com.lib_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放、平移的图片控件。mBaseMatrix 把图片按比例放进控件, mSuppMatrix 记录用户的缩放和平移,
 * 缩放值 {@link #getScale()} 是相对于适应控件大小时的倍数。
 */
public class ImageViewTouch extends ImageView {

    /**
     * Length of zoomToNoCenterWithAni; frames are reposted about every 16 ms until this time has
     * passed.
     */
    private static final int ZOOM_ANIMATION_MS = 300;

    /** 当前显示的图片 */
    public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
    /** 适应控件时图片的缩放比例(小于 1 表示图片被缩小) */
    public float mBaseZoom = 1f;
    public float mMinZoom = 1f;
    /**
     * Cap applied by zoomToNoCenter, and so by zoomToPoint and zoomTo. zoomToNoCenterValue and the
     * animation do not apply it.
     */
    public float mMaxZoom = 3f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    /**
     * Scratch array reused by getScale on each call.
     */
    private final float[] mMatrixValues = new float[9];

    /**
     * 当前显示的图片
     */
    public static class DisplayedBitmap {
        private Bitmap mBitmap;

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }

    public ImageViewTouch(Context context) {
        super(context);
        // MATRIX scale type makes ImageView draw with the matrix given to setImageMatrix instead
        // of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only on a real size change with a bitmap set. The user matrix is kept, so zoom and
        // pan remain but now apply on top of the new base fit.
        if (changed && mBitmapDisplayed.getBitmap() != null) {
            setBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * 设置图片; resetSupp 为 true 时恢复到适应控件的大小
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        // Stored before setBaseMatrix, which reads the bitmap from mBitmapDisplayed.
        mBitmapDisplayed.mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        // If the view is not laid out yet, width or height is 0 and the base stays identity;
        // onLayout computes the real fit later.
        setBaseMatrix();
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    private void setBaseMatrix() {
        mBaseMatrix.reset();
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            mBaseZoom = 1f;
            return;
        }
        // Fits the whole bitmap. For example, a 2000x1000 bitmap in a 1000x1000 view gives
        // min(0.5, 1.0) = 0.5, so it is drawn at 1000x500, and the translate moves it 0 px right
        // and 250 px down to centre it.
        float scale = Math.min(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        mBaseZoom = scale;
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2f,
                (viewHeight - bitmap.getHeight() * scale) / 2f);
    }

    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        // postConcat applies the user matrix after the base, so user zoom and pan act in view
        // coordinates.
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Reads only the user matrix, so 1 means the fitted size whatever mBaseZoom is. These
        // methods add no rotation or skew, so MSCALE_X is the zoom factor.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    /**
     * 以控件中心缩放到 scale 并居中
     */
    public void zoomTo(float scale) {
        zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * 以 (x, y) 为中心缩放到 scale(不超过最大值)并居中
     */
    public void zoomToPoint(float scale, float x, float y) {
        zoomToNoCenter(scale, x, y);
        center(true, true);
    }

    /**
     * 以 (x, y) 为中心缩放到 scale, 不超过最大值, 不居中
     */
    public void zoomToNoCenter(float scale, float x, float y) {
        zoomToNoCenterValue(Math.min(scale, mMaxZoom), x, y);
    }

    /**
     * 以 (x, y) 为中心缩放到给定的 scale, 不限制, 不居中
     */
    public void zoomToNoCenterValue(float scale, float x, float y) {
        float oldScale = getScale();
        // A zero old scale would divide by zero, and a non-positive target would collapse or flip
        // the image, so such calls do nothing.
        if (oldScale <= 0 || scale <= 0) {
            return;
        }
        // Scales by the ratio needed to reach the target. For example, going from 1.5 to 3 gives
        // delta 2 around (x, y).
        float delta = scale / oldScale;
        mSuppMatrix.postScale(delta, delta, x, y);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * 在 {@link #ZOOM_ANIMATION_MS} 内从 from 缩放到 to
     */
    public void zoomToNoCenterWithAni(final float from, final float to, final float x, final float y) {
        // Each frame derives the scale from the time elapsed since start, so a late frame jumps
        // ahead instead of stretching the animation.
        final long startTime = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                // Example: 150 ms into the 300 ms animation, fraction is 0.5, so a zoom from 1 to
                // 3 is at 2.
                float fraction = Math.min(1f, elapsed / (float) ZOOM_ANIMATION_MS);
                zoomToNoCenterValue(from + (to - from) * fraction, x, y);
                if (fraction < 1f) {
                    postDelayed(this, 16);
                } else {
                    // Centring waits for the last frame, so the intermediate frames are not
                    // shifted.
                    center(true, true);
                }
            }
        });
    }

    public void panBy(float dx, float dy) {
        // No bound is applied here; a later center call pulls the image back to the edges.
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * 图片比控件小的方向居中, 比控件大的方向不留空白
     */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        if (bitmap == null) {
            return;
        }
        // Maps the bitmap's own bounds through the full matrix to find where it is drawn in the
        // view.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            deltaY = centerDelta(rect.top, rect.bottom, getHeight());
        }
        if (horizontal) {
            deltaX = centerDelta(rect.left, rect.right, getWidth());
        }
        mSuppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    private static float centerDelta(float start, float end, int viewSize) {
        float size = end - start;
        // When the image is smaller than the view, it is centred. For example, start 100 and end
        // 500 in a 1000 px view give (1000 - 400) / 2 - 100 = 200, which moves it to 300..700.
        if (size < viewSize) {
            return (viewSize - size) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
