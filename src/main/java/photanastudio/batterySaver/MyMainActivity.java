/*
 * Sets up the main screen as a ViewPager with two TabFragment pages, created with indexes 0 and 1,
 * and their titles from string resources. While the activity is resumed, a BatteryReceiver listens
 * for battery-changed broadcasts. Registration is posted to the pager so it runs after the pager's
 * pending work. onPause cancels a post that has not run yet and unregisters the receiver only if
 * it was registered. The application context is kept statically for getBatteryCapacity.
 */
package photanastudio.batterySaver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import java.util.Arrays;
import java.util.List;

import unnamed.BatteryReceiver;
import unnamed.TabFragment;
import unnamed.TabPagerAdapter;

/** The launcher: the battery saver and stats pages in a pager, fed by a BatteryReceiver. */
public class MyMainActivity extends FragmentActivity {
    /**
     * Set in onCreate so that the static getBatteryCapacity can build its reflective object.
     */
    private static Context appContext;
    private final BatteryReceiver batteryReceiver = new BatteryReceiver();
    /**
     * Guards onPause: unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered;
    private ViewPager pager;

    /** BatteryReceiver writes to both pages, so it is registered once the pager has laid them out. */
    private final Runnable registerBatteryReceiver = new Runnable() {
        @Override
        public void run() {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the
            // current battery state right away.
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            receiverRegistered = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.activity_main);
        List<Fragment> fragments = Arrays.asList(TabFragment.createTab(0), TabFragment.createTab(1));
        List<String> titles = Arrays.asList(getString(R.string.tab_battery_saver), getString(R.string.tab_stats));
        pager = findViewById(R.id.pager);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, titles));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queued on the pager's message queue, so it runs after the work the pager has already
        // scheduled.
        pager.post(registerBatteryReceiver);
    }

    @Override
    protected void onPause() {
        // If the activity pauses before the posted Runnable has run, removing it keeps the
        // receiver from being registered while paused.
        pager.removeCallbacks(registerBatteryReceiver);
        if (receiverRegistered) {
            unregisterReceiver(batteryReceiver);
            receiverRegistered = false;
        }
        super.onPause();
    }

    /** The battery's capacity in mAh, as the platform's power profile reports it; 0 if unknown. */
    public static double getBatteryCapacity() {
        try {
            // Looked up by reflection; any failure, such as the class or method being absent, ends
            // in the catch and returns 0.
            Object powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(appContext);
            // The result is cast to Double; a different return type throws ClassCastException,
            // which the catch also turns into 0.
            return (Double) powerProfile.getClass().getMethod("getBatteryCapacity").invoke(powerProfile);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
