/*
 * Tests that HelpActivity shows the help text chosen by the integer helpType extra, and that
 * unmapped codes fall back to a generic unknown-error text. open builds the intent and starts the
 * screen through Screens. The first test also checks that opening the screen logs an analytics
 * event and that the back button finishes it.
 */
package zhy.petrel.hikvision.com.lib_zhy;

import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private static HelpActivity open(int helpType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        intent.putExtra("helpType", helpType);
        return Screens.open(HelpActivity.class, intent);
    }

    @Test
    public void showsTheHelpForTheDeviceAddError() {
        // Clears recorded analytics events so the contains check sees only what this open logged.
        MobclickAgent.reset();
        HelpActivity activity = open(120002);
        assertEquals(activity.getString(R.string.device_no_exist), Screens.text(activity, R.id.help_txt));
        assertTrue(MobclickAgent.getEvents().contains("videoIntercomHelp"));

        Screens.click(activity, R.id.activity_head_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedAndUnknownCodes() {
        HelpActivity activity = open(400901);
        assertEquals(activity.getString(R.string.device_is_unline), Screens.text(activity, R.id.help_txt));
        activity = open(120021);
        assertEquals(activity.getString(R.string.device_onLine_not_add), Screens.text(activity, R.id.help_txt));
        // 424242 is a code the screen has no text for, so the unKnow_error fallback is expected.
        activity = open(424242);
        assertEquals(activity.getString(R.string.unKnow_error), Screens.text(activity, R.id.help_txt));
    }
}
