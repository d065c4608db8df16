/*
 * Player parameters for a local file: the SurfaceHolder from the base plus a file path, which
 * FilePC requires to be non-null before start.
 */
package zhy.petrel.hikvision.com.lib_common.component;

import android.view.SurfaceHolder;

/**
 * 本地文件播放参数
 */
public class FilePCParam extends BasePCParam {
    private final String mFilePath;

    public FilePCParam(SurfaceHolder surfaceHolder, String filePath) {
        super(surfaceHolder);
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
