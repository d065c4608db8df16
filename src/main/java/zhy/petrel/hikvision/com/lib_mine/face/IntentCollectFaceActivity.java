/*
 * Shows an introductory screen before face collection: its button opens CollectFaceActivity and
 * closes this screen, and the back image only closes it.
 */
package zhy.petrel.hikvision.com.lib_mine.face;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import zhy.petrel.hikvision.com.lib_common.BaseActivity;
import zhy.petrel.hikvision.com.lib_mine.R;

public class IntentCollectFaceActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_intent_collect_face );

        Button intent_face_button = (Button) findViewById( R.id.intent_face_button );
        ImageView activity_head_back = (ImageView) findViewById( R.id.activity_head_back );
        activity_head_back.setOnClickListener( this );
        intent_face_button.setOnClickListener( this );

    }

    @Override
    public void onClick( View v ) {
        int id = v.getId();
        if ( id == R.id.intent_face_button ) {
           Intent intent = new Intent( this,CollectFaceActivity.class );
           startActivity( intent );
           // Finishing here removes this screen from the back stack, so leaving the collection
           // screen does not return to it.
           finish();
        } else if ( id == R.id.activity_head_back ) {
            finish();
        }
    }
}
