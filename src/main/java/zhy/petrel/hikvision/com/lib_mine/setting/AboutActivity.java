/*
 * Shows the app name from resources and the version name of the installed package, read through
 * PackageManager.
 */
package zhy.petrel.hikvision.com.lib_mine.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_mine.R;

/**
 * 关于: 应用名称与版本号
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.activity_head_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.about_app_name_txt)).setText(getString(R.string.app_name));
        // Stays empty if the package lookup fails, so the version line is still formatted, with an
        // empty version.
        String version = "";
        try {
            // Looks up the app's own package with flags 0, since only versionName is needed.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version_txt)).setText(getString(R.string.about_version, version));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activity_head_back) {
            finish();
        }
    }
}
