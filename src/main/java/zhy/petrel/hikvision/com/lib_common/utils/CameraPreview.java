/*
 * Ties the Camera's lifetime to the preview surface and to the host's resume and pause calls.
 * resume opens the camera at once if the surface exists, or registers for surface callbacks and
 * opens in surfaceCreated. pause releases the camera, and removes the callback only while no
 * surface exists. mHasSurface records whether the surface is alive between those calls.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览: 预览界面就绪后打开相机开始预览, 界面暂停时释放。扫码与人脸采集共用。
 */
public class CameraPreview implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    private final SurfaceView mSurfaceView;
    /**
     * 每一帧预览数据的接收者; 为 null 时不接收
     */
    private final Camera.PreviewCallback mPreviewCallback;
    private Camera mCamera;
    private boolean mHasSurface = false;

    public CameraPreview(SurfaceView surfaceView, Camera.PreviewCallback previewCallback) {
        mSurfaceView = surfaceView;
        mPreviewCallback = previewCallback;
    }

    /**
     * 界面 onResume 时调用
     */
    public void resume() {
        SurfaceHolder holder = mSurfaceView.getHolder();
        if (mHasSurface) {
            open(holder);
        } else {
            // Registration happens only while no surface exists; once a surface exists the
            // callback stays registered so surfaceDestroyed can still clear the flag.
            holder.addCallback(this);
        }
    }

    /**
     * 界面 onPause 时调用
     */
    public void pause() {
        close();
        if (!mHasSurface) {
            mSurfaceView.getHolder().removeCallback(this);
        }
    }

    /**
     * 当前打开的相机, 未打开时为 null
     */
    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Ignores a repeated creation notice so the camera is not opened twice.
        if (!mHasSurface) {
            mHasSurface = true;
            open(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag; the camera itself is released by pause or close.
        mHasSurface = false;
    }

    private void open(SurfaceHolder holder) {
        // A second open while a camera is held does nothing.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open opens the first back-facing camera and returns null when there is none.
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            mCamera.setPreviewDisplay(holder);
            if (mPreviewCallback != null) {
                mCamera.setPreviewCallback(mPreviewCallback);
            }
            mCamera.startPreview();
        } catch (Exception e) {
            Logger.e(TAG, "open camera failed: " + e);
            // Releasing on failure leaves mCamera null, so the next resume tries to open again.
            close();
        }
    }

    /**
     * 释放相机
     */
    public void close() {
        if (mCamera != null) {
            // The frame callback is removed before stopping, so no frame reaches the receiver
            // after release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
