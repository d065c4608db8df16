/*
 * Base activity that passes itself to BaseAplication.getInstance() via addActivity when created
 * and finishActivity when destroyed; subclasses overriding either method must call super to keep
 * that pairing.
 */
package zhy.petrel.hikvision.com.lib_common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Description ：自定义activity基础类，用于管理所打开的应用的 Activity
 * 目的：在需要关闭应用的时候，可统一关闭在后台运行activity。
 */

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseAplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseAplication.getInstance().finishActivity(this);
    }
}
