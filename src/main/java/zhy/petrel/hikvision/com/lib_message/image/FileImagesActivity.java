/*
 * Full-screen pager over the image paths passed in "image_list", opened at "image_current_index".
 * The header shows a one-based "current/total" counter, which onPageSelected keeps up to date as
 * the user swipes. ImageAdapter supplies the pages from the same list. If the list extra is
 * missing, the pager gets no adapter and the title stays unset.
 */
package zhy.petrel.hikvision.com.lib_message.image;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.videogo.util.Utils;

import java.util.List;

import zhy.petrel.hikvision.com.lib_message.R;

public class FileImagesActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    protected ImageView activityHeadBack;
    protected TextView activityHeadTitle;
    private List<String> imageList;
    private int mCurrentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_images);

        activityHeadBack = (ImageView) findViewById(R.id.activity_head_back);
        activityHeadTitle = (TextView) findViewById(R.id.activity_head_title);
        activityHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        init();
    }

    private void init() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.images_viewpager);
        // The listener is registered before setCurrentItem, so jumping to a non-zero start index
        // already fires onPageSelected and sets the title.
        viewPager.addOnPageChangeListener(this);
        imageList = getIntent().getStringArrayListExtra("image_list");
        mCurrentPosition = getIntent().getIntExtra("image_current_index", 0);
        if (imageList != null) {
            ImageAdapter imageAdapter = new ImageAdapter(getSupportFragmentManager(), imageList);
            viewPager.setAdapter(imageAdapter);
            viewPager.setCurrentItem(mCurrentPosition);
            // Leaves a 15 dp gap between neighbouring images while swiping.
            viewPager.setPageMargin(Utils.dip2px(this, 15));
            // Index 0 needs the title set by hand. setCurrentItem(0) does not change the page, so
            // onPageSelected is not called. For start index 3 of 5, the callback writes "4/5"
            // instead.
            if (mCurrentPosition == 0) {
                activityHeadTitle.setText(1 + "/" + imageList.size());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The pager position is zero-based and the counter is one-based, so page 0 of 3 images
        // reads "1/3".
        activityHeadTitle.setText((position + 1) + "/" + imageList.size());
        mCurrentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
