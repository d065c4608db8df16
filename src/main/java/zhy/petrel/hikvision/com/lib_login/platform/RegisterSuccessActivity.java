/*
 * Registration success screen whose only action is a button that routes to the /home/main path
 * through ARouter. The activity does not finish itself when navigating.
 */
package zhy.petrel.hikvision.com.lib_login.platform;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;

import zhy.petrel.hikvision.com.lib_login.BaseActivity;
import zhy.petrel.hikvision.com.lib_login.R;

/**
 * 注册成功页, 从这里进入首页 (首页 onResume 时关闭本页)
 */
public class RegisterSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        findViewById(R.id.register_success_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras or flags are attached to the route.
                ARouter.getInstance().build("/home/main").navigation();
            }
        });
    }
}
