/*
 * Draws the image clipped to the circle inscribed in the view, rebuilding the circular path on
 * every draw so size changes are followed.
 */
package zhy.petrel.hikvision.com.lib_common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 按控件内切圆裁剪后再画图片
 */
public class AvatarImageView extends ImageView {

    private final Path mClipPath = new Path();

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        mClipPath.reset();
        // The radius is half the shorter side, e.g. a 200x120 view gives a 60px circle centred at
        // (100, 60).
        mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // save and restore keep the clip limited to this view's image drawing.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
