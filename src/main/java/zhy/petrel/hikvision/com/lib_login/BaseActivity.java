/*
 * Base activity for the login module: onCreate passes each instance to
 * BaseAplication.getInstance().addActivity, and onDestroy passes it to finishActivity. Subclasses
 * must call super in both methods to keep this pairing.
 */
package zhy.petrel.hikvision.com.lib_login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import zhy.petrel.hikvision.com.lib_common.BaseAplication;

public class BaseActivity extends AppCompatActivity {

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
