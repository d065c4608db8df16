/*
 * Shared base for the park screens. onCreate registers each instance with ActivityUtil and
 * onDestroy removes it. There are two header bindings. initeBaseView fills the protected title_*
 * fields. initHeadView fills the private activity_head_* fields used by setTitleText,
 * setMenuImage, customTitleView and getRootView, and it routes the back and menu buttons to
 * onClickBack and onClickMenu, which subclasses override. A subclass must call setContentView and
 * then initHeadView before using those helpers, because their fields start out null.
 */
package zhy.petrel.hikvision.com.lib_park;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import zhy.petrel.hikvision.com.lib_common.utils.ActivityUtil;

/**
 * Activity基础类，用于抽象Activity界面通用方法。
 */
public class BaseActivity extends Activity {
    protected final Activity mActivity = this;
    private View rootView = null;
    private ImageView leftBtn = null;
    private TextView title = null;
    private FrameLayout title_container = null;
    private ImageView rightBtn = null;

    // 头部参数定义
    protected View mTitleBar;
    protected ImageView mRightImg;
    protected TextView mTitle;

    protected View lin_tab_change;

    protected View mBack;
    protected ImageView mRightText;

    /**
     * This only looks views up and sets no listeners. Any field whose id is absent from the
     * current layout stays null.
     */
    protected void initeBaseView() {
        mTitle = (TextView) findViewById(zhy.petrel.hikvision.com.lib_common.R.id.title_title);
        mBack = findViewById(zhy.petrel.hikvision.com.lib_common.R.id.title_back);
        mRightImg = (ImageView) findViewById(zhy.petrel.hikvision.com.lib_common.R.id.title_ic_right);
        mRightText = (ImageView) findViewById(zhy.petrel.hikvision.com.lib_common.R.id.title_ic_right);
        lin_tab_change = findViewById(zhy.petrel.hikvision.com.lib_common.R.id.lin_tab_change);
    }

    protected void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    /**
     * The size is forced to 20 sp on every call, overriding whatever size the layout gives the
     * header title.
     */
    protected void setTitleText(CharSequence title) {
        this.title.setTextSize(20);
        this.title.setText(title);
    }

    public TextView getTitleTxtView() {
        return title;
    }

    protected void setMenuImage(int drawableId) {
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(drawableId);
    }

    public void setMenuImage(Drawable drawable) {
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageDrawable(drawable);
    }

    /**
     * The default title is hidden and the layout is inflated into title_container. Because inflate
     * gets a parent and no attach flag, the layout is attached to it, and the returned view is the
     * container itself rather than the inflated root.
     */
    public View customTitleView(int layoutId) {
        title.setVisibility(View.GONE);

        title_container.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(layoutId, title_container);

        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the removal in onDestroy, so the instance leaves
        // ActivityUtil's list when it is destroyed.
        ActivityUtil.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityUtil.removeActivity(this);
        super.onDestroy();
    }

    protected void onClickBack() {
        finish();
    }

    /**
     * Empty by default, so the menu button does nothing unless a subclass overrides this method.
     */
    protected void onClickMenu() {
    }

    /**
     * 状态栏改变
     */
    protected void changeSystemStatus() {
        // Translucent status bars need API 19 (KITKAT), so on older versions this method does
        // nothing. On newer versions the header root gets a minimum height and top padding from
        // the two dimension resources, placing its content below the status bar drawn over it. The
        // padding applies only if initHeadView ran first; otherwise only the window flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int minHeight = getResources().getDimensionPixelSize(zhy.petrel.hikvision.com.lib_common.R.dimen.head_and_status_height);
            int paddingTop = getResources().getDimensionPixelSize(zhy.petrel.hikvision.com.lib_common.R.dimen.head_status_height);
            if (rootView != null) {
                rootView.setMinimumHeight(minHeight);
                rootView.setPadding(0, paddingTop, 0, 0);
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    protected void initHeadView() {
        rootView = findViewById(zhy.petrel.hikvision.com.lib_common.R.id.activity_head_root);
        leftBtn = (ImageView) findViewById(zhy.petrel.hikvision.com.lib_common.R.id.activity_head_back);
        title = (TextView) findViewById(zhy.petrel.hikvision.com.lib_common.R.id.activity_head_title);
        title_container = (FrameLayout) findViewById(zhy.petrel.hikvision.com.lib_common.R.id.activity_head_title_container);
        rightBtn = (ImageView) findViewById(zhy.petrel.hikvision.com.lib_common.R.id.activity_head_menu);

        // Both buttons call overridable methods instead of fixed actions. This lets a subclass
        // decide, for example, whether back actually closes the screen.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBack();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMenu();
            }
        });
    }

    protected ImageView getLeftBtn() {
        return leftBtn;
    }

    protected ImageView getRightBtn() {
        return rightBtn;
    }

}
