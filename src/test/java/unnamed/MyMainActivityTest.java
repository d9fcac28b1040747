/*
 * Checks that the started app has both pages, that a battery broadcast reaches both while the
 * activity is resumed, and that the receiver stops getting broadcasts once the activity is paused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.BatteryManager;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import photanastudio.batterySaver.MyMainActivity;
import photanastudio.batterySaver.R;

@RunWith(RobolectricTestRunner.class)
public class MyMainActivityTest {
    @Test
    public void startsBothPagesAndReceivesBatteryBroadcastsWhileRunning() {
        ActivityController<MyMainActivity> app = AppRun.start();
        ViewPager pager = app.get().findViewById(R.id.pager);
        // One page for the battery saver and one for stats.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Stats", pager.getAdapter().getPageTitle(1));
        assertNotNull(BatterySaverFragment.wifiToggle);
        assertNotNull(StatsFragment.cpuBar);

        AppRun.send(AppRun.battery(50, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(50, BatteryReceiver.level);
        assertEquals("50%", BatterySaverFragment.levelValue.getText().toString());
        // Built from the 3870 mV that AppRun.battery sets.
        assertEquals("3 V", StatsFragment.voltageValue.getText().toString());

        // Pausing unregisters the receiver.
        app.pause();
        AppRun.send(AppRun.battery(20, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        // Still 50, so the 20% broadcast was not received.
        assertEquals(50, BatteryReceiver.level);
    }
}
