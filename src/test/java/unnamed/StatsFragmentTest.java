/*
 * Drives the stats screen through a faked system state and checks what it displays. The first test
 * plants memory figures in the shadowed ActivityManager, starts the app through AppRun and sends
 * one charging battery broadcast. It then advances the main looper and checks each text field and
 * both bars, before changing the shared memory percentage and sending a refresh message that must
 * re-animate the RAM bar. The second test builds a tab page on its own and checks that its
 * argument reaches the text view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photanastudio.batterySaver.R;

@RunWith(RobolectricTestRunner.class)
public class StatsFragmentTest {
    /**
     * Converts the view's CharSequence to a String, because assertEquals against a String literal
     * would fail on a styled CharSequence holding the same characters.
     */
    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void broadcastFillsThePageAndRefreshesReanimateTheBars() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting by 20 multiplies by 1,048,576, so this is 1536 MiB free of 3072 MiB total,
        // which the RAM bar must show as 50%.
        memory.availMem = 1536L << 20;
        memory.totalMem = 3072L << 20;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        AppRun.start();
        AppRun.send(AppRun.battery(50, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        // Two seconds of fake time let delayed posts and the bar animations run to their end
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("3 V", text(StatsFragment.voltageValue));
        assertEquals("31 \u00B0C", text(StatsFragment.tempValue));
        assertEquals("Good", text(StatsFragment.healthValue));
        assertEquals("Li-ion", text(StatsFragment.technologyValue));
        assertEquals("1000.0 mAH", text(StatsFragment.currentValue));
        assertEquals("0 ", text(StatsFragment.backgroundValue));
        // A non-default typeface shows the fragment applied its own font to the value texts.
        assertNotEquals(Typeface.DEFAULT, StatsFragment.tempValue.getTypeface());
        assertEquals("50%", StatsFragment.ramBar.getTitle());
        assertEquals("RAM Usage", StatsFragment.ramBar.getSubTitle());
        assertEquals((int) BatteryReceiver.cpuUsage + "%", StatsFragment.cpuBar.getTitle());
        assertEquals("CPU Consumption", StatsFragment.cpuBar.getSubTitle());
        // The banner is expected to stay hidden, as no ad loads during the test.
        assertEquals(View.GONE, StatsFragment.cpuBar.getRootView().findViewById(R.id.adView).getVisibility());

        // Writing the shared field directly; the expected 25% for 25.9 shows the title drops the
        // fraction rather than rounding.
        BatteryReceiver.memUsagePercent = 25.9;
        StatsFragment.refreshHandler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("25%", StatsFragment.ramBar.getTitle());
    }

    @Test
    public void tabPageShowsItsFragmentContent() {
        TabFragment tab = new TabFragment();
        Bundle arguments = new Bundle();
        arguments.putString("fragmentContent", "Hello");
        tab.setArguments(arguments);
        // Called directly with no container or saved state, so the arguments must be set
        // beforehand for the text to appear.
        View view = tab.onCreateView(LayoutInflater.from(RuntimeEnvironment.getApplication()), null, null);
        assertEquals("Hello", text(view.findViewById(R.id.text)));
    }
}
