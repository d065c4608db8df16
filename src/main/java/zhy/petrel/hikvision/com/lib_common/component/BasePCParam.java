/*
 * Base for player component parameters, holding the SurfaceHolder fixed at construction;
 * FilePCParam extends it with a file path.
 */
package zhy.petrel.hikvision.com.lib_common.component;

import android.view.SurfaceHolder;

/**
 * 播放组件参数基类: 显示画面的 SurfaceHolder
 */
public abstract class BasePCParam {
    private final SurfaceHolder mSurfaceHolder;

    protected BasePCParam(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }
}
