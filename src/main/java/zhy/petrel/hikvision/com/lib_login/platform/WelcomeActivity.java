/*
 * Entry page whose single button opens BindPlatformActivity with a fade transition, leaving this
 * page on the stack beneath it.
 */
package zhy.petrel.hikvision.com.lib_login.platform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import zhy.petrel.hikvision.com.lib_login.BaseActivity;
import zhy.petrel.hikvision.com.lib_login.R;

/**
 * (欢迎页)
 *
 * @Description welcome page
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_welcome);
        findViewById(R.id.login_now_bind_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, BindPlatformActivity.class));
                // Called right after startActivity so that the fade applies to this transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

}
