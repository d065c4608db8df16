/*
 * Shows the stored phone number with one action. Tapping the change row routes to the verify
 * screen with 103 under intent_user_change_phone_one, and the back arrow closes the screen.
 */
package zhy.petrel.hikvision.com.lib_mine.acount;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_mine.R;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        RelativeLayout change_phone_rl = (RelativeLayout) findViewById(R.id.change_phone_rl);
        TextView change_phone_txt= (TextView) findViewById(R.id.change_phone_txt);
        ImageView activity_head_back= (ImageView) findViewById(R.id.activity_head_back);
        activity_head_back.setOnClickListener(this);
        // The number is shown in full here, unlike the masked form in AcountInfoActivity.
        change_phone_txt.setText(Config.getIns().getUserPhone());
        change_phone_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==R.id.change_phone_rl){
            // The value 103 sent under this key differs from the 105 that AcountInfoActivity's
            // reset row sends.
            ARouter.getInstance().build("/login/verify").withInt("intent_user_change_phone_one", 103).navigation();
        }else if(id==R.id.activity_head_back){
            finish();
        }
    }
}
