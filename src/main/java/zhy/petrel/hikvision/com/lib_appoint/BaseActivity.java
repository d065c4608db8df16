/*
 * Base class for this module's screens. It registers each instance with ActivityUtil on create and
 * removes it on destroy. After setContentView, initHeadView finds the shared header views and
 * routes back and menu clicks to the overridable onClickBack and onClickMenu hooks. The title,
 * menu, custom-title and status-bar helpers all use those header fields, so they need initHeadView
 * to have run first. initeBaseView fills a separate set of protected fields from other title-bar
 * ids, which none of these helpers read.
 */
package zhy.petrel.hikvision.com.lib_appoint;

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
 * 
 * @Description:   基础类
 */
public class BaseActivity extends Activity {

	/**
	 * Filled only by initeBaseView; initHeadView and the helpers below use the private header
	 * fields instead.
	 */
	protected  View mTitleBar;
	protected  View mBack;
	protected  TextView mTitle;
	protected ImageView mRightImg;
	protected  ImageView mRightText;
	protected  View lin_tab_change;

	protected void initeBaseView() {
		mTitle = (TextView) findViewById(zhy.petrel.hikvision.com.lib_common.R.id.title_title);
		mBack = findViewById(zhy.petrel.hikvision.com.lib_common.R.id.title_back);
		mRightImg = (ImageView) findViewById(zhy.petrel.hikvision.com.lib_common.R.id.title_ic_right);
		mRightText = (ImageView) findViewById(zhy.petrel.hikvision.com.lib_common.R.id.title_ic_right);
		lin_tab_change = findViewById(zhy.petrel.hikvision.com.lib_common.R.id.lin_tab_change);
	}
	
	protected void setTitleText(int resId){
		setTitleText(getString(resId));
	}
	
	protected void setTitleText(CharSequence title){
		// TextView.setTextSize(float) takes scaled pixels, so the title is always set to 20sp,
		// overriding the layout's size.
		this.title.setTextSize(20);
		this.title.setText(title);
		}
	public TextView getTitleTxtView(){
		return title;
		}
	protected void setMenuImage(int drawableId){
		// The menu button is made visible before its image is set.
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(drawableId);
		}
	public void setMenuImage(Drawable icon){
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageDrawable(icon);
		}
	/**
	 * The text title is swapped for a custom layout inflated into the title container. With a
	 * non-null root, inflate attaches the layout and returns the container itself, so callers look
	 * up their views inside the returned container.
	 */
	public View customTitleView(int layoutId){
		title.setVisibility(View.GONE);
		title_container.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(layoutId, title_container);
		return v;
		}
	protected final Activity mActivity=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the subclass's onCreate body runs, and removed in onDestroy before
		// super.onDestroy.
		ActivityUtil.addActivity(this);
	}
	@Override
	protected void onDestroy() {
		ActivityUtil.removeActivity(this);
		super.onDestroy();
	}
	/**
	 * Back-button hook; the default closes the screen.
	 */
	protected void onClickBack() {
		this.finish();
	}
	/**
	 * Menu-button hook; empty unless a subclass overrides it.
	 */
	protected void onClickMenu() {
		
	}
	protected void changeSystemStatus(){
		// From KitKat on, the status bar is made translucent so content draws under it. The header
		// is then given a minimum height of header plus status bar, and top padding equal to the
		// status bar height, so its contents sit below the bar. If initHeadView has not found the
		// root view, only the flag is applied.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int height = getResources().getDimensionPixelSize(zhy.petrel.hikvision.com.lib_common.R.dimen.head_and_status_height);
			int top = getResources().getDimensionPixelSize(zhy.petrel.hikvision.com.lib_common.R.dimen.head_status_height);
			if(rootView != null){
                rootView.setMinimumHeight(height);
                rootView.setPadding(0, top, 0, 0);
            }
        }
	}
	
	/**
	 * Returns null until initHeadView has run.
	 */
	public View getRootView(){return rootView;}
	
	//通用标题栏
	private View rootView=null;
	private ImageView leftBtn=null;
	private TextView title=null;
	private FrameLayout title_container=null;
	private ImageView rightBtn=null;
	protected void initHeadView(){
		rootView=findViewById(zhy.petrel.hikvision.com.lib_common.R.id.activity_head_root);
		leftBtn=(ImageView)findViewById(zhy.petrel.hikvision.com.lib_common.R.id.activity_head_back);
		title=(TextView)findViewById(zhy.petrel.hikvision.com.lib_common.R.id.activity_head_title);
		title_container=(FrameLayout)findViewById(zhy.petrel.hikvision.com.lib_common.R.id.activity_head_title_container);
		rightBtn=(ImageView)findViewById(zhy.petrel.hikvision.com.lib_common.R.id.activity_head_menu);

		// Both buttons are dereferenced directly, so the layout must contain these header ids or
		// initHeadView throws.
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
	protected ImageView getLeftBtn(){return leftBtn;}
	protected ImageView getRightBtn(){return rightBtn;}
}
