/*
 * Shows one kind of message list on a single screen. onCreate binds the header views and then
 * reads the "message_type" extra, which defaults to the alert type. That value picks the alert,
 * leave or notice fragment and the matching title string. initView has to run before initData,
 * because initUI writes to the header views that initView looks up.
 */
package zhy.petrel.hikvision.com.lib_message.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zhy.petrel.hikvision.com.lib_message.Constant;
import zhy.petrel.hikvision.com.lib_message.R;

public class MessageDetailActivity extends FragmentActivity {

    protected ImageView activityHeadBack;
    protected TextView activityHeadTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_message_detail);

        initView();
        initData();
    }

    private void initData() {
        Fragment fragment = null;
        int titleId = 0;
        // A missing "message_type" extra falls back to the alert list and its title.
        int type = getIntent().getIntExtra("message_type", Constant.Message_TYPE.ALERT_MESSAGE);
        if (type == Constant.Message_TYPE.ALERT_MESSAGE) {
            fragment = new AlertFragment();
            titleId = R.string.message_alert;
        } else if (type == Constant.Message_TYPE.LEAVE_MESSAGE) {
            fragment = new LeaveFragment();
            titleId = R.string.message_leave;
        } else if (type == Constant.Message_TYPE.NOTICE_MESSAGES) {
            fragment = new NoticeFragment();
            titleId = R.string.message_system;
        }
        initUI(fragment, titleId);
    }

    private void initUI(Fragment fragment, int titleId) {
        // The title resource chosen in initData is shown only now, after initView has bound the
        // header text view.
        activityHeadTitle.setText(titleId);
        activityHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved. The cost is that the change may not survive a restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commitAllowingStateLoss();

    }

    private void initView() {
        activityHeadBack = (ImageView) findViewById(R.id.activity_head_back);
        activityHeadTitle = (TextView) findViewById(R.id.activity_head_title);
    }
}
