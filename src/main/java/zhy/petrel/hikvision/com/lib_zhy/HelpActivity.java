/*
 * Help screen that turns a numeric error code, passed as the helpType extra, into an explanatory
 * message. It records an analytics event when opened and closes when the header back button is
 * tapped.
 */
package zhy.petrel.hikvision.com.lib_zhy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;

public class HelpActivity extends BaseActivity {

    private TextView mHelpTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        mHelpTxt = (TextView) findViewById(R.id.help_txt);
        // A missing extra gives 0, which is not a listed code, so the unknown-error text is shown.
        int helepType = getIntent().getIntExtra("helpType", 0);
        setType(helepType);
        findViewById(R.id.activity_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Logs the help-page event each time the screen is created.
        MobclickAgent.onEvent(this, "videoIntercomHelp");
    }

    /**
     * Maps codes to messages through a plain switch. Several codes share a message: 120022 and
     * 102002, 120007 and 400901, and 102007 and 120014. Code 1001 and every unlisted code show the
     * unknown-error text.
     */
    public void setType(int type) {
        switch (type) {
            case 120002:
                mHelpTxt.setText(getString(R.string.device_no_exist));
                break;
            case 120007:
                mHelpTxt.setText(getString(R.string.device_is_unline));
                break;
            case 120016:
                mHelpTxt.setText(getString(R.string.device_serial_is_initialize));
                break;
            case 120010:
                mHelpTxt.setText(getString(R.string.device_captch_is_failure));
                break;
            case 1000:
                mHelpTxt.setText(getString(R.string.serial_captch_is_failure));
                break;
            case 10005:
                mHelpTxt.setText(getString(R.string.device_add_no_data));
                break;
            case 120024:
                mHelpTxt.setText(getString(R.string.other_user_is_add_24));
                break;
            case 120022:
                mHelpTxt.setText(getString(R.string.other_user_is_add));
                break;
            case 102002:
                mHelpTxt.setText(getString(R.string.other_user_is_add));
                break;
            case 120013:
                mHelpTxt.setText(getString(R.string.other_user_is_add13));
                break;
            case 1001:
                mHelpTxt.setText(getString(R.string.unKnow_error));
                break;
            case 120008:
                mHelpTxt.setText(getString(R.string.device_response_timeout));
                break;
            case 102007:
                mHelpTxt.setText(getString(R.string.device_serial_is_failure));
                break;
            case 120006:
                mHelpTxt.setText(getString(R.string.device_net_work_error));
                break;
            case 120023:
                mHelpTxt.setText(getString(R.string.device_is_unline_23));
                break;
            case 120012:
                mHelpTxt.setText(getString(R.string.device_add_is_failure12));
                break;
            case 120014:
                mHelpTxt.setText(getString(R.string.device_serial_is_failure));
                break;
            case 120018:
                mHelpTxt.setText(getString(R.string.user_not_have_this_device));
                break;
            case 400901:
                mHelpTxt.setText(getString(R.string.device_is_unline));
                break;
            case 120021:
                // Passing the resource id directly gives the same text as the getString calls in
                // the other cases.
                mHelpTxt.setText(R.string.device_onLine_not_add);
                break;
            case 120029:
                mHelpTxt.setText(getString(R.string.device_unLine_is_self_add));
                break;
            default:
                mHelpTxt.setText(getString(R.string.unKnow_error));
                break;
        }
    }
}
