package unnamed;

import android.content.Intent;
import android.os.BatteryManager;

/** One battery sample, in the codes that ScalingGovernor reads, and its prediction. */
public class BatteryState {
    /** The charge in percent, 0..100; ScalingGovernor indexes its history with it. */
    public static int level;
    /** BatteryManager's status, except that discharging is 0. */
    public int status;
    /** BatteryManager's plugged extra: 1 AC, 2 USB, 4 wireless, 0 unplugged. */
    public int plugType;
    public final Prediction prediction = new Prediction();

    public void readFrom(Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            status = 0;
        }
        plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
    }

    /** When the current trajectory ends, and what is left until then. */
    public static class Prediction {
        /** 0: none, 2: charging, any other value: draining. */
        public int activity;
        public final Duration remaining = new Duration();
        long time;

        /** The time in ms at which the trajectory ends. */
        public void setTime(long time) {
            this.time = time;
        }

        /** With no activity there is nothing to count down, so the remaining time is zero. */
        public void updateRemaining() {
            remaining.set(activity == 0 ? 0 : time - System.currentTimeMillis());
        }
    }

    /** A span of time in whole days, hours and minutes. */
    public static class Duration {
        public long days, hours, minutes;

        void set(long millis) {
            long totalMinutes = millis / 60000;
            days = totalMinutes / (24 * 60);
            hours = totalMinutes / 60 % 24;
            minutes = totalMinutes % 60;
        }
    }
}
