/*
 * Tests the charge-time estimate from start to finish. This covers parsing of a broadcast into
 * BatteryState, ScalingGovernor's first estimate for each plug type and how it learns a rate, the
 * activity codes set by ChargeEstimator, the text from BatteryTextFormatter and the label shown
 * after a real broadcast. A fixed NOW is passed to the governor so that expected times are exact.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChargeEstimateTest {
    private static final long NOW = 1_000_000_000L;

    /**
     * level is static, so building a sample overwrites the shared level; update must run before
     * another sample is made.
     */
    private static BatteryState sample(int level, int status, int plugType) {
        BatteryState state = new BatteryState();
        BatteryState.level = level;
        state.status = status;
        state.plugType = plugType;
        return state;
    }

    /** The prediction's end, in ms after NOW, of a new governor's first sample. */
    private static long firstEstimate(int level, int status, int plugType) {
        BatteryState state = sample(level, status, plugType);
        new ScalingGovernor(-1, -1, -1, -1).update(state, NOW);
        return state.prediction.time - NOW;
    }

    @Test
    public void broadcastShowsTheRemainingTimeAndItsLabel() {
        AppRun.start();
        AppRun.send(AppRun.battery(50, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        // 50% on AC gives 51 steps of 108000 ms = 5508000 ms, 91 whole minutes, shown as 1h 31m.
        assertEquals("1h 31m", BatteryReceiver.timeText);
        assertEquals("until charged", BatteryReceiver.activityText);
        assertEquals("1h 31m until charged", BatterySaverFragment.timeValue.getText().toString());
    }

    @Test
    public void batteryStateReadsTheBroadcastInTheGovernorsCodes() {
        BatteryState state = new BatteryState();
        state.readFrom(AppRun.battery(40, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_SCALE, 200));
        assertEquals(20, BatteryState.level);
        // Discharging is stored as 0.
        assertEquals(0, state.status);
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, state.plugType);
    }

    @Test
    public void firstSampleCountsTheStepsLeftAtThePlugTypesPeriod() {
        // Charging counts the current level up to 100, e.g. 100 - 50 + 1 = 51 steps; discharging
        // counts 40 steps down from 40.
        assertEquals(51 * 108000L, firstEstimate(50, 2, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals(11 * 216000L, firstEstimate(90, 2, BatteryManager.BATTERY_PLUGGED_USB));
        assertEquals(41 * 144000L, firstEstimate(60, 2, BatteryManager.BATTERY_PLUGGED_WIRELESS));
        assertEquals(40 * 864000L, firstEstimate(40, 0, 0));
    }

    @Test
    public void fullAndUnknownStatusesGiveNoTrajectory() {
        // A full battery (status 5) ends one minute after NOW.
        assertEquals(60000, firstEstimate(100, 5, BatteryManager.BATTERY_PLUGGED_AC));
        // An unknown status (1) leaves the end time at 0, which is -NOW relative to NOW.
        assertEquals(-NOW, firstEstimate(50, 1, BatteryManager.BATTERY_PLUGGED_AC));
    }

    @Test
    public void stepsTeachTheRateOnceATrajectoryHasRamped() {
        ScalingGovernor governor = new ScalingGovernor(-1, -1, -1, -1);
        governor.update(sample(50, 2, 1), NOW);
        // One level in 10 minutes: the period is the median of 600000 (the 5-minute window),
        // (600000 + 4 * 108984) / 5 (five steps padded with the rate) and the rate 108984.
        BatteryState next = sample(51, 2, 1);
        governor.update(next, NOW + 600000);
        assertEquals(108984.0, governor.getRate(), 0.001);
        // The predicted end is measured from the second sample's time, NOW + 600000.
        assertEquals(NOW + 600000 + 10359360, next.prediction.time);

        // The first steps of a new trajectory, faster than its starting period, only ramp.
        governor.update(sample(40, 0, 0), NOW);
        BatteryState drained = sample(38, 0, 0);
        governor.update(drained, NOW + 1200000);
        // Two levels in 20 minutes is faster than the 864000 ms unplugged period, yet the rate
        // stays at that period.
        assertEquals(864000.0, governor.getRate(), 0.001);
    }

    @Test
    public void formatterShowsTheTwoLargestUnitsAndTheActivity() {
        BatteryTextFormatter formatter = new BatteryTextFormatter(RuntimeEnvironment.getApplication().getResources());
        BatteryState state = new BatteryState();
        // 2 days, 5 hours and 7 minutes; only the two largest units are shown.
        state.prediction.remaining.set(((2 * 24 + 5) * 60 + 7) * 60000L);
        assertEquals("2d 5h", formatter.formatRemaining(state));
        // Duration.set truncates to whole minutes, so the extra 59999 ms is dropped.
        state.prediction.remaining.set((3 * 60 + 20) * 60000L + 59999);
        assertEquals("3h 20m", formatter.formatRemaining(state));
        state.prediction.remaining.set(45 * 60000L);
        // Under an hour, only minutes are shown.
        assertEquals("45mins", formatter.formatRemaining(state));

        // A new state has activity 0, which gives an empty label.
        assertEquals("", formatter.activityLabel(state));
        state.prediction.activity = 2;
        assertEquals("until charged", formatter.activityLabel(state));
        state.prediction.activity = 1;
        assertEquals("until drained", formatter.activityLabel(state));
    }

    @Test
    public void estimatorSetsTheActivityAndNoneLeavesZero() {
        ChargeEstimator estimator = new ChargeEstimator(RuntimeEnvironment.getApplication());
        BatteryState full = sample(100, 5, 1);
        estimator.update(full);
        full.prediction.updateRemaining();
        assertEquals(0, full.prediction.activity);
        // Status 5 gives activity 0, so updateRemaining sets the remaining time to zero.
        assertEquals(0, full.prediction.remaining.minutes);

        BatteryState draining = sample(40, 0, 0);
        estimator.update(draining);
        draining.prediction.updateRemaining();
        assertEquals(1, draining.prediction.activity);
        // 40 steps of 864000 ms = 576 minutes, which is 9 whole hours.
        assertEquals(9, draining.prediction.remaining.hours);
    }

    @Test
    public void commitPrefsSavesTheEdit() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", 0);
        BatteryTextFormatter.commitPrefs(prefs.edit().putInt("level", 42));
        assertEquals(42, prefs.getInt("level", 0));
    }
}
