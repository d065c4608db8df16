/*
 * Shows a four-tab screen for picking an arming scene (home, outdoor, sleep, custom). Each tab is
 * backed by a DeploySettingFragment that lists defence areas. The activity binds a tab indicator
 * to a ViewPager. Every page change writes the matching scene type into the IndoorDevice held by
 * DeployDataInstance, which is the same object the fragments read from. The opening tab comes from
 * Config: deploy status 1 forces the first tab, and otherwise the stored scene-mode text picks it.
 */
package zhy.petrel.hikvision.com.lib_mine.deploy;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import zhy.petrel.hikvision.com.lib_common.data.Config;
import zhy.petrel.hikvision.com.lib_mine.R;

import cybeza.isms.hikvision.com.zhyjtalklib.IndoorDevice;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.ConfigConstant;

public class DeploySettingActivity extends FragmentActivity {

    /**
     * Joins the tab indicator to the pager; it is created in initView and given MyAdapter there.
     */
    private IndicatorViewPager mIndicatorViewPager;
    /**
     * Inflater for the tab title views, read by MyAdapter.getViewForTab.
     */
    private LayoutInflater mInflate;


    @Override   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deploy_setting);
        initView();

    }

    private void initView() {

        findViewById(R.id.deploy_head_back_image).setOnClickListener( new View.OnClickListener(){
            @Override public void onClick(View v) {
                finish();
            }
        });

        ViewPager deployViewPager = (ViewPager) findViewById( R.id.deploy_main_viewpager );
        Indicator deployIndicator = (Indicator) findViewById( R.id.deploy_head_indicator );

        // Shared device object; both this listener and each fragment set its scene type, so it
        // follows the page being shown.
        final IndoorDevice indoorDevice = DeployDataInstance.getIns().getData();

        deployViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page index maps to scene in the same order as the tab titles and the fragment's
                // own mapping: 0 home, 1 outdoor, 2 sleep, 3 custom; any other index leaves the
                // scene as it was.
                if (position == 0) {
                    indoorDevice.setDeployConfigSceneType( ConfigConstant.SCENE_TYPE.SCENE_HOME );
                }else if (position == 1) {
                    indoorDevice.setDeployConfigSceneType( ConfigConstant.SCENE_TYPE.SCENE_OUTDOOR );
                }else if (position == 2) {
                    indoorDevice.setDeployConfigSceneType( ConfigConstant.SCENE_TYPE.SCENE_SLEEP );
                }else if (position == 3) {
                    indoorDevice.setDeployConfigSceneType( ConfigConstant.SCENE_TYPE.SCENE_CUSTOM );
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Blue slide bar of height 5 marks the selected tab.
        deployIndicator.setScrollBar( new ColorBar( getApplicationContext(),
                Color.BLUE, 5 ) );
        // Both sizes come out as 18 (18 × 1.0), so tabs change only colour, not size, when
        // selected.
        float unSelectSize = 18;   float selectSize = unSelectSize * 1.0f;
        int selectColor = this.getResources().getColor( R.color.login_main_color_alpha0 );
        int unSelectColor = this.getResources().getColor( R.color.login_welcome_text_color );
        deployIndicator.setOnTransitionListener(
                new OnTransitionTextListener().setColor( selectColor, unSelectColor ).setSize( selectSize,
                        unSelectSize ) );

        // With four pages, a limit of 4 keeps every page's fragment alive once created, so
        // switching tabs does not rebuild the lists.
        deployViewPager.setOffscreenPageLimit(4);
        mIndicatorViewPager = new IndicatorViewPager( deployIndicator, deployViewPager );
        // Must be assigned before setAdapter below, because the adapter inflates tab views with
        // it.
        mInflate = LayoutInflater.from( getApplicationContext() );

        MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
        mIndicatorViewPager.setAdapter(myAdapter);

        // Deploy status 1 always opens the home tab. Otherwise the saved scene-mode text is
        // compared with the localised scene names; for example, text equal to R.string.sleep opens
        // page 2, and any unmatched text falls back to page 0.
        if ( Config.getIns().getDeployStatus() == 1 ) {
            deployViewPager.setCurrentItem( 0 );
        } else {
            String type = Config.getIns().getSceneMode();
            if ( type.equals( this.getString( R.string.at_home ) ) ) {
                deployViewPager.setCurrentItem( 0 );
            } else if ( type.equals( this.getString( R.string.outDoor ) ) ) {
                deployViewPager.setCurrentItem( 1 );
            } else if ( type.equals( this.getString( R.string.sleep ) ) ) {
                deployViewPager.setCurrentItem( 2 );
            } else if ( type.equals( this.getString( R.string.custom ) ) ) {
                deployViewPager.setCurrentItem( 3 );
            } else {
                deployViewPager.setCurrentItem( 0 );
            }
        }

    }

    /**
     * Supplies four tabs and four pages; page i gets a DeploySettingFragment that learns its index
     * through the arguments bundle.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Inflates a new tab view only when the indicator has none to reuse; the layout's root
            // is cast to TextView, so it must be one.
            if (convertView == null) {
                convertView = mInflate.inflate( R.layout.deploy_setting_tab_top, container, false );
            }
            TextView textView = (TextView) convertView;
            if (position == 0) {
                textView.setText( getResources().getString( R.string.deploy_athome ) );
            } else if (position == 1) {
                textView.setText( getResources().getString( R.string.deploy_outdoor ) );
            } else if (position == 2) {
                textView.setText( getResources().getString( R.string.deploy_sleep ) );
            } else if (position == 3) {
                textView.setText( getResources().getString( R.string.deploy_custom ) );
            }
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Builds a fresh fragment on each call; the position is the only state it receives,
            // and the fragment derives its scene from it.
            DeploySettingFragment mainFragment = new DeploySettingFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(DeploySettingFragment.INTENT_INT_POSITION, position);
            mainFragment.setArguments(bundle);
            return mainFragment;
        }


    }


}
