/*
 * Publishes itself through two identical static getters once onCreate runs; both return null
 * before that. Startup initializes ARouter, ImageLoader with a custom downloader, the shared image
 * display options and a ScreenInitControl. It also keeps a list of open activities: activities
 * register through addActivity, and finishActivity or finishAllActivity remove and finish them.
 */
package zhy.petrel.hikvision.com.lib_common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.android.arouter.launcher.ARouter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;
import zhy.petrel.hikvision.com.lib_common.utils.ScreenInitControl;

/**
 * Description ：应用基础类，管理打开的 Activity，初始化路由、图片加载和屏幕参数
 */
public class BaseAplication extends BaseApplication {

    private static BaseAplication instance;

    /**
     * 是否正在通话中
     */
    public boolean mIsCalling = false;

    /**
     * Holds each activity at most once, since addActivity checks contains before adding.
     */
    private final List<Activity> mActivityList = new ArrayList<>();

    private ScreenInitControl mScreenInitControl;

    private DisplayImageOptions mImageLoaderOptions;

    public static BaseAplication getIns() {
        return instance;
    }

    public static BaseAplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate, so the initialization steps below and anything they
        // call can already use getInstance.
        instance = this;
        ARouter.init(this);
        // ImageLoader must be initialized before any displayImage call, such as the one in
        // AppointmentInfoActivity.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new PlatformImageDownloader(this))
                .build());
        // Shared options cache in memory and on disk and decode to RGB_565, which uses two bytes
        // per pixel instead of four.
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mScreenInitControl = new ScreenInitControl(this);
    }

    /**
     * 平台使用自签名证书, 图片下载与 AsyncHttpExecute 一样不校验证书
     */
    private static class PlatformImageDownloader extends BaseImageDownloader {

        /**
         * 不校验证书的 SSL 连接工厂, 第一次下载 https 图片时建立, 之后共用
         */
        private SSLSocketFactory mSocketFactory;

        PlatformImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection connection = super.createConnection(url, extra);
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            }
            return connection;
        }

        private synchronized SSLSocketFactory getSocketFactory() throws IOException {
            if (mSocketFactory == null) {
                try {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new TrustManager[]{new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }}, null);
                    mSocketFactory = context.getSocketFactory();
                } catch (GeneralSecurityException e) {
                    throw new IOException(e);
                }
            }
            return mSocketFactory;
        }
    }

    public ScreenInitControl getScreenInitControl() {
        return mScreenInitControl;
    }

    public DisplayImageOptions getImageLoaderOptions() {
        return mImageLoaderOptions;
    }

    public void addActivity(Activity activity) {
        // Activity does not override equals, so this check is by identity.
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    /**
     * 从列表移除(在 onDestroy 中调用)
     */
    public void finishActivity(Activity activity) {
        // A null is ignored; finish is skipped when the activity is already finishing, so calling
        // this from onDestroy does not finish it twice.
        if (activity != null) {
            mActivityList.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭指定类的所有 Activity
     */
    public void finishActivity(Class<?> cls) {
        // Iterates a copy because finishActivity removes from mActivityList, which would throw
        // ConcurrentModificationException on the live list; only an exact class match counts, not
        // subclasses.
        for (Activity activity : new ArrayList<>(mActivityList)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(mActivityList)) {
            finishActivity(activity);
        }
        // Leaves the list empty even if a finish call added an entry back during the loop.
        mActivityList.clear();
    }
}
