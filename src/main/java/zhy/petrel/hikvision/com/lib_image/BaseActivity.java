/*
 * Activity base that wires a title bar with back button, title text and a right text menu to the
 * overridable onClickBack and onClickMenu. initHeadView must run after setContentView and before
 * the title, menu or left-button accessors, since it is the only place the views are looked up.
 */
package zhy.petrel.hikvision.com.lib_image;

import android.view.View;
import android.widget.TextView;

/**
 * 图片模块 Activity 基础类: 标题栏(返回、标题、右侧文字菜单)
 */
public class BaseActivity extends zhy.petrel.hikvision.com.lib_common.BaseActivity {

    private View mLeftBtn;
    private TextView mTitle;
    private TextView mMenu;

    /**
     * 在 setContentView 之后调用, 布局中需含 activity_head_back、activity_head_title、activity_head_menu
     */
    protected void initHeadView() {
        mLeftBtn = findViewById(R.id.activity_head_back);
        mTitle = (TextView) findViewById(R.id.activity_head_title);
        mMenu = (TextView) findViewById(R.id.activity_head_menu);

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBack();
            }
        });
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMenu();
            }
        });
    }

    protected void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    protected void setTitleText(CharSequence title) {
        mTitle.setText(title);
    }

    protected void setMenuText(String text) {
        // Setting text also makes the menu visible, whatever its state in the layout.
        mMenu.setVisibility(View.VISIBLE);
        mMenu.setText(text);
    }

    protected void onClickBack() {
        // The default back action just finishes; override to intercept it.
        finish();
    }

    /**
     * 默认无操作, 子类处理右侧菜单
     */
    protected void onClickMenu() {
    }

    protected View getLeftBtn() {
        return mLeftBtn;
    }
}
