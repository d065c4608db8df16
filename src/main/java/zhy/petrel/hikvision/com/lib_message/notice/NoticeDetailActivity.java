/*
 * Hosts the detail view for one notice. It reads the notice and its list position from the intent
 * and hands both to NoticeDetailFragment through that fragment's constructor. Then it wires the
 * header title and the back arrow, which belong to the activity layout rather than to the
 * fragment.
 */
package zhy.petrel.hikvision.com.lib_message.notice;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zhy.petrel.hikvision.com.lib_message.R;
import zhy.petrel.hikvision.com.lib_message.data.bean.HistoryNotice;

public class NoticeDetailActivity extends FragmentActivity {

    NoticeDetailFragment noticeFragment;

    protected ImageView activityHeadBack;
    protected TextView activityHeadTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        int position = getIntent().getIntExtra("notice", 0);
        HistoryNotice notice = getIntent().getParcelableExtra("notice_list");
        // The position is read with a default of 0. The fragment turns it into a one-based page
        // number for fetching the following notice.
        noticeFragment = new NoticeDetailFragment(position, notice);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.notice_detail_contanor, noticeFragment).commitNow();
        activityHeadBack = (ImageView) findViewById(R.id.activity_head_back);
        activityHeadTitle = (TextView) findViewById(R.id.activity_head_title);
        activityHeadTitle.setText(R.string.notice_detail);
        activityHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
