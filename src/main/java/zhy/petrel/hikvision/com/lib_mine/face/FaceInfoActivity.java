/*
 * Displays a registered face photo, loaded through the platform picture endpoint with the photo
 * path taken from the faceUrl extra. The recollect button is shown only when the type extra equals
 * 1; pressing it starts CollectFaceActivity and closes this screen.
 */
package zhy.petrel.hikvision.com.lib_mine.face;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_common.utils.ConstantsUrl;
import zhy.petrel.hikvision.com.lib_mine.R;

/**
 * 已登记的人脸照片。参数 faceUrl 为平台上的照片地址; type 为 1 (从"我的"进入) 时可重新采集
 */
public class FaceInfoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_info);
        findViewById(R.id.activity_head_back).setOnClickListener(this);
        View recollect = findViewById(R.id.face_recollect_button);
        recollect.setOnClickListener(this);
        // A missing type extra reads as 0 and hides the button.
        recollect.setVisibility(getIntent().getIntExtra("type", 0) == 1 ? View.VISIBLE : View.GONE);
        String faceUrl = getIntent().getStringExtra("faceUrl");
        // If the faceUrl extra is absent, string concatenation appends the text null to the query.
        String url = String.format(ConstantsUrl.URL.getPic, ConstantsUrl.URL.getCommon_url()) + "?url=" + faceUrl;
        // Caching is off, so the photo is always fetched fresh; RGB_565 uses 2 bytes per pixel.
        ImageLoader.getInstance().displayImage(url, (ImageView) findViewById(R.id.face_info_img),
                new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_icon)
                        .cacheInMemory(false).cacheOnDisk(false)
                        .bitmapConfig(Bitmap.Config.RGB_565).build(), null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_head_back) {
            finish();
        } else if (id == R.id.face_recollect_button) {
            startActivity(new Intent(this, CollectFaceActivity.class));
            // Finishing here means that leaving the collection screen does not return to this now
            // outdated photo.
            finish();
        }
    }
}
