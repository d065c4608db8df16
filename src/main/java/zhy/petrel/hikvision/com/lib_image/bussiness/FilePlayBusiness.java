/*
 * Plays a local recording file onto a SurfaceHolder through one IPlayComponent made by
 * PlayComponentFactory, and tracks a stop/playing/pause state. startPlay stops and releases any
 * earlier component before it creates the next one, so at most one player is held at a time. The
 * methods that use the player are synchronized on the instance. While no player exists they do
 * nothing and return false or 0. The component's end-of-play callback is passed on to the
 * registered onFilePlayEndListener. A capture takes a JPEG frame from the component, has
 * CaptureBusiness write the full picture and the thumbnail, and registers the result with
 * ImagesManager.
 */
package zhy.petrel.hikvision.com.lib_image.bussiness;

import android.view.SurfaceHolder;

import java.io.File;
import java.util.Calendar;

import zhy.petrel.hikvision.com.lib_common.bean.JpegData;
import zhy.petrel.hikvision.com.lib_common.component.FilePCParam;
import zhy.petrel.hikvision.com.lib_common.component.IPlayComponent;
import zhy.petrel.hikvision.com.lib_common.component.PlayComponentFactory;
import zhy.petrel.hikvision.com.lib_image.ImagesManager;
import zhy.petrel.hikvision.com.lib_image.bean.Image;
import zhy.petrel.hikvision.com.lib_image.capture.CaptureBusiness;

import cybeza.isms.hikvision.com.zhyjtalklib.utils.LocalFileUtil;

/**
 * 文件回放功能模块
 *
 */
public class FilePlayBusiness {

    /**
     * 未播放
     */
    public static final int STAT_STOP = 0;
    /**
     * 播放中
     */
    public static final int STAT_PLAYING = 1;
    /**
     * 回放暂停
     */
    public static final int STAT_PAUSE = 2;

    /**
     * Name prefix for capture files, parsed from the played file's path by parseDeviceName. It
     * keeps its earlier value, initially null, when a new path has no separator or no usable
     * underscore.
     */
    private String mDeviceName;
    /**
     * Holds one of the STAT_ constants. Whenever mPlayer is null this is STAT_STOP: every path
     * that clears mPlayer runs stop() first, and stop() resets the state whenever it finds a
     * player.
     */
    private int mPlayStat;

    private IPlayComponent mPlayer;

    /**
     * Read by the end-play callback without the instance lock. When it is null the end event is
     * dropped.
     */
    private onFilePlayEndListener mPlayEndListener;

    public FilePlayBusiness() {
        mPlayStat = STAT_STOP;
    }

    /**
     * 设置回放结束回调
     *
     */
    public void SetFilePlayEndListener(onFilePlayEndListener listener) {
        this.mPlayEndListener = listener;
    }

    /**
     * 获取播放状态
     */
    public synchronized int getPlayStatus() {
        return mPlayStat;
    }

    /**
     * 开启回放
     */
    public synchronized boolean startPlay(String filePath, SurfaceHolder surfaceHolder) {
        boolean ret = false;
        if (surfaceHolder != null) {
            // filePath must be non-null here, because parseDeviceName calls lastIndexOf on it
            // before anything else runs.
            parseDeviceName(filePath);
            // 先停止并释放上一个播放组件
            stop();
            FilePCParam filePCParam = new FilePCParam(surfaceHolder, filePath);
            mPlayer = PlayComponentFactory.createPlayComponent(filePCParam);
            // start() alone decides the result, and the end listener is attached only after it
            // succeeds.
            ret = mPlayer.start();
            if (ret) {
                mPlayer.setOnEndPlayListener(new IPlayComponent.OnEndPlayPCListener() {
                    @Override
                    public void onPlayEndBG() {
                        onFilePlayEnd();
                    }
                });
                // The state changes only on a successful start. A component that failed is
                // released and mPlayer is cleared.
                mPlayStat = STAT_PLAYING;
            } else {
                mPlayer.release();
                mPlayer = null;
            }
        }

        // A null surfaceHolder returns false and leaves the current player and state untouched.
        return ret;
    }

    /**
     * 停止回放
     */
    public synchronized void stop() {
        // With no player this does nothing, which lets startPlay call it before every start.
        if (null != mPlayer) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mPlayStat = STAT_STOP;
        }
    }

    /**
     * 暂停回放
     * @return 是否成功
     */
    public synchronized boolean pause() {
        boolean ret = false;
        if (null != mPlayer) {
            // The state moves to STAT_PAUSE only when the component reports success; otherwise it
            // keeps its old value.
            ret = mPlayer.pause();
            if (ret) {
                mPlayStat = STAT_PAUSE;
            }
        }
        return ret;
    }

    /**
     * 回放继续
     * @return 是否成功
     */
    public synchronized boolean resume() {
        boolean ret = false;
        if (null != mPlayer) {
            ret = mPlayer.resume();
            if (ret) {
                mPlayStat = STAT_PLAYING;
            }
        }
        return ret;
    }

    /**
     * 打开音频
     * @return 是否成功
     */
    public synchronized boolean openSound() {
        boolean ret = false;
        if (null != mPlayer) {
            ret = mPlayer.openAudio();
        }
        return ret;
    }

    /**
     * 关闭音频
     * @return 是否成功
     */
    public synchronized boolean closeSound() {
        boolean ret = false;
        if (null != mPlayer) {
            ret = mPlayer.closeAudio();
        }
        return ret;
    }

    /**
     * 获取文件总时长
     * @return 总时长，返回0表示回放未初始化或失败
     */
    public synchronized long getFileTime() {
        long iFileTime = 0;
        if (null != mPlayer) {
            iFileTime = mPlayer.getTotalTime();
        }
        return iFileTime;
    }

    /**
     * 获取回放时长
     * @return 已回放的时长，返回0表示回放未初始化或失败
     */
    public synchronized int getPlayedTime() {
        int iPlayTime = 0;
        if (null != mPlayer) {
            iPlayTime = mPlayer.getPlayTime();
        }
        return iPlayTime;
    }

    /**
     * 获取回放进度
     * @return 回放的进度，已回放时长 / 总时长，返回0表示回放未初始化或失败
     */
    public synchronized double getPlayProgress() {
        long fileTime;
        int playedTime;
        double progress = 0;
        if (null != mPlayer) {
            fileTime = mPlayer.getTotalTime();
            // The fileTime > 0 guard avoids dividing by zero. For example, played 30 of total 120
            // gives 30 / 120.0 = 0.25. The result is not clamped to the range 0 to 1.
            if (fileTime > 0) {
                playedTime = mPlayer.getPlayTime();
                progress = playedTime / (double) fileTime;
            }
        }
        return progress;
    }

    /**
     * 设置回放进度
     * @param progress 回放的进度
     * @return 是否成功
     */
    public synchronized boolean setPlayProgress(double progress) {
        boolean ret = false;
        long iFileTime, playTime = 0;
        if (null != mPlayer) {
            iFileTime = mPlayer.getTotalTime();
            if (iFileTime > 0) {
                // The cast truncates toward zero, so total 120 with progress 0.5 seeks to 60.
                // progress is passed through as given, and a value outside 0 to 1 yields a target
                // outside the file length for the component to handle.
                playTime = (long) (iFileTime * progress);
                ret = mPlayer.setPlayTime(playTime);
            }
        }
        return ret;
    }

    /**
     * 抓取图片
     * @return 是否成功
     */
    public synchronized boolean capturePictrue() {
        boolean ret = false;

        if (null != mPlayer) {
            // One base name, built from mDeviceName, is shared by the picture path and the
            // thumbnail path.
            String fileName = LocalFileUtil.getFormatedFileName(mDeviceName);
            String filePath = LocalFileUtil.getCaptureFileFullPath(fileName, true);
            String thumbnailsPath = LocalFileUtil.getThumbnailsFileFullPath(fileName, true);

            JpegData jpegData = mPlayer.capture();

            if (null != jpegData) {
                // If either path helper returns null, the capture fails and nothing is written.
                if (null != filePath && null != thumbnailsPath) {
                    ret = CaptureBusiness.getInstance().createPicture(jpegData, filePath);
                    // Only the full picture decides ret. The thumbnail's result is ignored, so a
                    // capture can succeed without a thumbnail on disk.
                    if (ret) {
                        //create thumbnails picture
                        CaptureBusiness.getInstance().createThumbnailsPicture(jpegData, thumbnailsPath);
                        File file = new File(filePath);
                        if (file.exists()) {
                            // The record is added only if the picture file exists. Its date is the
                            // current date formatted by %tF as year-month-day, and its name is the
                            // base name plus .jpg.
                            Image img = new Image(Image.ImageType.PICTURE, fileName + ".jpg", filePath, thumbnailsPath,
                                    String.format("%tF", Calendar.getInstance()), file.lastModified());
                            ImagesManager.getInstance().addImage(img);
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * 文件播放完毕回调方法
     */
    private void onFilePlayEnd() {
        // Runs on whatever thread the component calls back on, without the instance lock.
        // mPlayStat is not changed here, so getPlayStatus keeps reporting the last state until
        // stop() is called.
        if (mPlayEndListener != null) {
            mPlayEndListener.onFilePlayEnd();
        }
    }

    /**
     * 获取设备、通道名称
     * @param filePath 文件转码路径
     */
    private void parseDeviceName(String filePath) {
        int index = -1;
        String fileStr = "";
        if ((index = filePath.lastIndexOf(java.io.File.separator)) != -1) {
            fileStr = filePath.substring(index + 1);
            // Takes the part before the last underscore of the file name. For example,
            // /a/b/Cam_1_clip.mp4 gives Cam_1_clip.mp4, whose last underscore is at index 5, so
            // the name is Cam_1. An underscore at index 0 is not accepted.
            if ((index = fileStr.lastIndexOf("_")) >= 1) {
                mDeviceName = fileStr.substring(0, index);
            }
        }
    }

    public interface onFilePlayEndListener {
        void onFilePlayEnd();
    }
}
