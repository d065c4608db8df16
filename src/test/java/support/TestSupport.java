/*
 * Keeps tests in step with the app's background work. countAppWork swaps the app's AsyncTask
 * executor, LIMITED_TASK_EXECUTOR and the thread pools of two AsyncHttpClient instances for
 * executors that share the sAppWork counter. waitForAppWork then polls until that counter is zero,
 * the replaced HTTP pools have no running task, and the main looper is idle. waitFor is the
 * polling loop behind it and idles the main looper between checks. countAppWork must run before
 * the work it should count is submitted.
 */
package support;

import android.os.AsyncTask;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.hikvision.netsdk.HCNetSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizCloud;

import cybeza.isms.hikvision.com.zhyjtalklib.BaseApplication;
import cybeza.isms.hikvision.com.zhyjtalklib.TALKSDK;
import cybeza.isms.hikvision.com.zhyjtalklib.ZHYJConstants;
import cybeza.isms.hikvision.com.zhyjtalklib.httpUtils.core.AsyncHttpExecute;
import platform.PlatformServer;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;
import zhy.petrel.hikvision.com.lib_common.utils.ImageUtils;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试辅助: 等待异步结果(回调在主线程上)
 */
public final class TestSupport {

    /** 应用交出而还没跑完的后台任务数; 任务跑完时, 它的结果已交给主线程 */
    private static final AtomicInteger sAppWork = new AtomicInteger();
    /**
     * Fifteen threads both core and maximum, with an unbounded queue, so extra tasks wait in the
     * queue instead of adding threads. A task is counted as soon as it is submitted.
     */
    private static final ThreadPoolExecutor sLimitedPool = countingPool(15, 15, new LinkedBlockingQueue<Runnable>());
    /**
     * No core threads, an unbounded maximum and a SynchronousQueue: every request gets a thread at
     * once, and idle threads end after 60 seconds.
     */
    private static final ThreadPoolExecutor sHttpPool = countingPool(0, Integer.MAX_VALUE, new SynchronousQueue<Runnable>());
    /**
     * Pools replaced by sHttpPool whose earlier requests may still be running. waitForAppWork
     * keeps checking them.
     */
    private static final List<ThreadPoolExecutor> sEarlierHttpPools = new ArrayList<>();

    private TestSupport() {
    }

    private static ThreadPoolExecutor countingPool(int core, int max, BlockingQueue<Runnable> queue) {
        // The counter rises in execute, before the task is queued, and falls in afterExecute,
        // which also runs when the task throws. Queued and running tasks therefore both count.
        return new ThreadPoolExecutor(core, max, 60, TimeUnit.SECONDS, queue) {
            @Override
            public void execute(Runnable command) {
                sAppWork.incrementAndGet();
                super.execute(command);
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                sAppWork.decrementAndGet();
            }
        };
    }

    /**
     * 数着应用交出的后台任务: AsyncTask 与平台请求改交给同样大小、会计数的线程池 (AsyncTask 仍逐个执行)
     */
    public static void countAppWork() {
        // Each AsyncTask is counted when it is submitted and still runs through SERIAL_EXECUTOR,
        // so tasks keep running one at a time. The finally block lowers the count even when a task
        // throws.
        AsyncTask.setDefaultExecutor(command -> {
            sAppWork.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    command.run();
                } finally {
                    sAppWork.decrementAndGet();
                }
            });
        });
        // Only tasks submitted after this assignment use the counting pool.
        BaseApplication.LIMITED_TASK_EXECUTOR = sLimitedPool;
        // Both clients are read by reflection: the private field client of the AsyncHttpExecute
        // singleton and the static field sClient of ImageUtils. Renaming either field breaks this
        // lookup.
        for (AsyncHttpClient client : new AsyncHttpClient[]{ReflectionHelpers.getField(AsyncHttpExecute.getIns(), "client"),
                ReflectionHelpers.getStaticField(ImageUtils.class, "sClient")}) {
            // The identity check makes repeated calls harmless. A client's old pool is recorded
            // once, and sHttpPool itself is never added to the earlier pools.
            if (client.getThreadPool() != sHttpPool) {
                // 换池之前已发出的请求 (如应用启动时取萤石 token) 留在原池里, 等它跑完
                sEarlierHttpPools.add((ThreadPoolExecutor) client.getThreadPool());
                client.setThreadPool(sHttpPool);
            }
        }
    }

    /**
     * 等应用自己的加载都结束: 数着的后台任务都已跑完, 它们交给主线程的结果也都已处理
     */
    public static void waitForAppWork() {
        waitFor(() -> {
            for (ThreadPoolExecutor pool : sEarlierHttpPools) {
                // getActiveCount counts only running tasks, not queued ones, and the value is
                // approximate.
                if (pool.getActiveCount() != 0) {
                    return false;
                }
            }
            // isIdle is false while the main looper has runnable tasks. waitFor idles the looper
            // between checks, so results posted by finished tasks are handled before this returns
            // true.
            return sAppWork.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /**
     * 让应用指向平台替身, 如同绑定平台后一样
     */
    public static void pointAppAt(PlatformServer server) {
        String port = String.valueOf(server.getPort());
        Config.getIns().setServerAddress("127.0.0.1");
        Config.getIns().setServerPort(port);
        ConstantsUrl.URL.setCommon_url("127.0.0.1", port);
        // The common URL is built from the address and port set just above, so this line must come
        // after setCommon_url.
        Config.getIns().setServerAdd(ConstantsUrl.URL.getCommon_url());
    }

    /**
     * 应用登录后的样子: 两个 SDK 已用平台下发的萤石账号初始化 (设备登录指向本机), 替身回到数据文件的状态
     */
    public static void talkSdkReady() {
        // The server address is set, and the SDK singletons' static state is reset, before TALKSDK
        // is initialized with the fixed key and token. Each test therefore starts from a freshly
        // initialized SDK.
        ZHYJConstants.EZVIZ_SERVER_ADDRESS = "127.0.0.1";
        EzvizCloud.reset();
        HCNetSDK.reset();
        EZOpenSDK.resetForTest();
        TALKSDK.getInstance().initTALKSDK("stub-ezviz-appkey-0001");
        TALKSDK.getInstance().setEzAccessToken("stub-ezviz-token-0001");
    }

    public static void waitFor(Callable<Boolean> condition) {
        // A wall-clock deadline 20 seconds away; the main looper being idled does not stretch it.
        long end = System.currentTimeMillis() + 20000;
        try {
            // A condition that is already true returns at once, without idling the looper.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws AssertionError, which is an Error, so it passes the catch below
                    // unwrapped and keeps its message.
                    fail("timed out waiting");
                }
                // Runs everything posted to the main looper, then sleeps 10 ms so background
                // threads can progress before the next check.
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Checked exceptions from the condition, or from an interrupted sleep, surface as
            // AssertionError.
            throw new AssertionError(e);
        }
    }
}
