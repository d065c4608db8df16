/*
 * Android Application subclass that stores itself as a static instance on creation, so getIns
 * returns null before onCreate runs, and shares one fixed pool of 15 threads.
 */
package cybeza.isms.hikvision.com.zhyjtalklib;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseApplication extends Application {
    public static ExecutorService LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(15);

    private static BaseApplication instance;

    public static BaseApplication getIns() {
        return instance;
    }

    @Override public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
