/*
 * Shared one-second ticker. Registering the first callback starts a worker thread that sleeps a
 * second, then calls every registered callback while holding the list lock. Removing the last
 * callback sets the quit flag and joins that thread.
 */
package zhy.petrel.hikvision.com.lib_common.component;

import java.util.Iterator;
import java.util.LinkedList;

class RecordTimer implements Runnable {

    private static RecordTimer mInstance = null;
    private Thread mThread = null;
    /**
     * Volatile so the worker thread sees the quit request set by the unregistering thread.
     */
    private volatile boolean mQuitFlag = false;

    private final LinkedList<IRecordTimerCallback> mObServerList = new LinkedList<>();

    public static synchronized RecordTimer getInstance() {
        if (mInstance == null) {
            mInstance = new RecordTimer();
        }
        return mInstance;
    }

    public synchronized void registerRecordTimerCallback(IRecordTimerCallback callBack) {
        synchronized (mObServerList) {
            mObServerList.add(callBack);
        }

        // A thread starts only when none is running; later registrations join the existing loop.
        if (mThread == null) {
            mQuitFlag = false;
            mThread = new Thread(this);
            mThread.start();
        }
    }

    public synchronized void unregisterRecordTimerCallback(IRecordTimerCallback callBack) {
        boolean isEmpty;
        synchronized (mObServerList) {
            mObServerList.remove(callBack);
            isEmpty = mObServerList.isEmpty();
        }
        // 在列表锁之外等待线程退出，避免与定时线程互相等待
        if (isEmpty) {
            mQuitFlag = true;
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThread = null;
        }
    }

    @Override
    public void run() {
        // The flag is checked only after each sleep and callback pass, so stopping can take about
        // one second.
        while (!mQuitFlag) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (mObServerList) {
                Iterator<IRecordTimerCallback> iter = mObServerList.iterator();
                while (iter.hasNext()) {
                    iter.next().OnRecordTimerCallback();
                }
            }
        }
    }

    public interface IRecordTimerCallback {
        void OnRecordTimerCallback();
    }
}
