/*
 * Helpers that drive Robolectric activities. Each screen is built and taken through setup, so its
 * views are created and resumed before the test touches them. nextStarted, openNext and started
 * all consume the same queue of started-activity intents on the application shadow; each intent
 * taken is gone for the other calls. Other helpers cover typing, clicking, reading text and
 * toasts, checking image colour, rendering a screen to PNG, and resetting ARouter between tests.
 */
package support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试辅助: 打开界面、输入、点击、取下一个被启动的界面
 */
public final class Screens {

    private Screens() {
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * 打开上一个界面启动的界面 (类型须相符)
     */
    public static <T extends Activity> T openNext(Class<T> cls) {
        // The intent is consumed even when it does not match. The assertion message prints it,
        // because it can no longer be read from the queue.
        Intent intent = nextStarted();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + intent);
        }
        return open(cls, intent);
    }

    /**
     * 取出已启动的界面, 看其中有没有 cls
     */
    public static boolean started(Class<?> cls) {
        Intent intent;
        // Drains the queue until a match is found. Intents started before the match are discarded,
        // and when nothing matches the queue is left empty.
        while ((intent = nextStarted()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static Intent nextStarted() {
        // Returns null once every started intent has been taken.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * setText runs the view's input filters and text watchers, so a filtered field can end up
     * holding less than was typed.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 图片中心的颜色是否接近 color (JPEG 有损) */
    public static boolean shows(ImageView image, int color) {
        // A drawable that is not a BitmapDrawable, or no drawable at all, counts as not showing
        // the colour.
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel must be within 40 of the expected colour. For pure red, a pixel of
        // (230,20,10) passes, while (200,0,0) fails because 55 ≥ 40.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /**
     * 把界面画成 PNG: target/screens/<界面类名>.png
     */
    public static File capture(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. A second capture of the same activity
        // class overwrites the first.
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * 每个测试有新的 Application, ARouter 只在第一次初始化: 重新初始化, 让路由从当前应用启动界面。
     */
    public static void watchRoutes() {
        // openDebug is set before init, and destroy drops the instance bound to the previous
        // Application. Resetting ShadowToast afterwards makes lastToast see only toasts from the
        // current test.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        ARouter.init(RuntimeEnvironment.getApplication());
        ShadowToast.reset();
    }
}
