/*
 * Base activity that registers each screen with ActivityUtil while it exists and wires a shared
 * head bar. initHeadView binds the title views and the back and menu buttons. The back button
 * calls onClickBack, which finishes the screen, and the menu button calls onClickMenu, which does
 * nothing unless overridden. The title and menu setters use those bound views, so initHeadView
 * must run after setContentView and before them. changeSystemStatus makes the status bar
 * translucent on API 19 and later and pads the head bar below it.
 */
package zhy.petrel.hikvision.com.lib_appoint_new;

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

import zhy.petrel.hikvision.com.lib_common.R;
import zhy.petrel.hikvision.com.lib_common.utils.ActivityUtil;

public class BaseActivity extends Activity {

	protected View lin_tab_change;
	protected View mBack;
	protected TextView mTitle;
	protected ImageView mRightImg;// 右边图片
	protected ImageView mRightText;
	protected View mTitleBar;

	private View rootView = null; //根部
	// 左边按钮和右边按钮,统一采用图片方式
	private ImageView leftBtn = null;
	private TextView title = null;
	private FrameLayout title_container = null;
	private ImageView rightBtn = null;

	protected final Activity mActivity = this;

	/**
	 * Binds a separate set of title views that the title and menu setters below do not use.
	 */
	protected void initeBaseView() {
		mTitle = (TextView) findViewById(R.id.title_title);
		mBack = findViewById(R.id.title_back);
		mRightImg = (ImageView) findViewById(R.id.title_ic_right);
		// Looked up by the same id as mRightImg, so both fields hold the same ImageView.
		mRightText = (ImageView) findViewById(R.id.title_ic_right);
		lin_tab_change = findViewById(R.id.lin_tab_change);
	}
	
    protected void setTitleText(int resId){
    	setTitleText(getString(resId));
    }
    
    protected void setTitleText(CharSequence title){
        // Every title set this way is shown at 20 sp, the unit TextView.setTextSize(float) uses.
        this.title.setTextSize(20);
    	this.title.setText(title);
    }
    
    public  TextView getTitleTxtView(){
    	return title;
    }

    protected void setMenuImage(int drawableId){
    	// The menu button becomes visible only once an image is set.
    	rightBtn.setVisibility(View.VISIBLE);
    	rightBtn.setImageResource(drawableId);
    }
    
    public void setMenuImage(Drawable drawable){
    	rightBtn.setVisibility(View.VISIBLE);
    	rightBtn.setImageDrawable(drawable);
    }
    
    public View customTitleView(int resId){
		title.setVisibility(View.GONE);
		title_container.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Because a parent is given, the layout is attached to title_container and inflate returns
		// title_container itself rather than the inflated layout; each call adds another copy.
		View v = inflater.inflate(resId, title_container);
		return v;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so ActivityUtil holds each screen only while
		// it exists.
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

	protected void onClickMenu() {
		
	}

	protected void changeSystemStatus() {
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			// 透明状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int height = getResources().getDimensionPixelSize(R.dimen.head_and_status_height);
			int padingTop = getResources().getDimensionPixelSize(R.dimen.head_status_height);
			// Without initHeadView there is no root view, and only the status bar flag is applied.
			if (rootView != null) {
				rootView.setMinimumHeight(height);
				rootView.setPadding(0, padingTop, 0, 0);
			}

		}
	}

	public View getRootView() {
		return rootView;
	}

	protected void initHeadView() {
		rootView = findViewById(R.id.activity_head_root);
		leftBtn = (ImageView) findViewById(R.id.activity_head_back);
		title = (TextView) findViewById(R.id.activity_head_title);
		title_container = (FrameLayout) findViewById(R.id.activity_head_title_container);
		rightBtn = (ImageView) findViewById(R.id.activity_head_menu);

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickBack();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
