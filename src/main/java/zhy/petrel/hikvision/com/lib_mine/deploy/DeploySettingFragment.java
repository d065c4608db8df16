/*
 * Shows the defence areas of one arming scene in a list. When its lazy view is created, it reads
 * its page index from the arguments and sets the shared IndoorDevice to the matching scene. Only
 * then does it fetch the device's defence areas and hand them to a DeployAreaListAdapter.
 */
package zhy.petrel.hikvision.com.lib_mine.deploy;

import android.os.Bundle;
import android.widget.ListView;

import com.shizhefei.fragment.LazyFragment;

import java.util.ArrayList;

import zhy.petrel.hikvision.com.lib_mine.R;

import cybeza.isms.hikvision.com.zhyjtalklib.IndoorDevice;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.ConfigConstant;
import cybeza.isms.hikvision.com.zhyjtalklib.bean.DefenceArea;

public class DeploySettingFragment extends LazyFragment {

    /**
     * Argument key that the activity's adapter fills with the page index.
     */
    public final static String INTENT_INT_POSITION = "intent_int_position";
    private ListView mDeployListView;
    private ArrayList<DefenceArea> mDefenceAreaList = new ArrayList<>();

    @Override protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView( R.layout.fragment_deploy_setting );
        mDeployListView = (ListView) findViewById( R.id.deploy_area_listview );
        IndoorDevice indoorDevice = DeployDataInstance.getIns().getData();
        // A missing key gives 0, which selects the home scene.
        int position = getArguments().getInt( INTENT_INT_POSITION, 0 );
        if ( position == 0 ) {
            indoorDevice.setDeployConfigSceneType( ConfigConstant.SCENE_TYPE.SCENE_HOME );
        } else if ( position == 1 ) {
            indoorDevice.setDeployConfigSceneType( ConfigConstant.SCENE_TYPE.SCENE_OUTDOOR );
        } else if ( position == 2 ) {
            indoorDevice.setDeployConfigSceneType( ConfigConstant.SCENE_TYPE.SCENE_SLEEP );
        } else if ( position == 3 ) {
            indoorDevice.setDeployConfigSceneType( ConfigConstant.SCENE_TYPE.SCENE_CUSTOM );
        }

        // Runs after the scene type is set, so the list is read while this page's scene is active
        // on the shared device.
        mDefenceAreaList = indoorDevice.getAllDefenceAreaWithClone();
        DeployAreaListAdapter mDeployAreaAdapter = new DeployAreaListAdapter( getActivity(),
                mDefenceAreaList );
        mDeployListView.setAdapter( mDeployAreaAdapter );
    }
}
