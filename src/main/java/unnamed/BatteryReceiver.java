/*
 * Collects device figures on each broadcast and shows them in the two tab fragments. onReceive
 * samples CPU load from /proc/stat, memory from ActivityManager and battery extras, then keeps the
 * results in public static fields that StatsFragment reads. It also writes labels straight into
 * static views of BatterySaverFragment and StatsFragment. A charge-time estimate is built from the
 * sticky battery intent and formatted by BatteryTextFormatter. When not plugged in, it turns wifi,
 * bluetooth and mobile data back on where their saved flags are set, writes back the saved screen
 * timeout and brightness, and sets each matching switch checked.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;

import java.io.RandomAccessFile;

import photanastudio.batterySaver.MyMainActivity;

public class BatteryReceiver extends BroadcastReceiver {
    private ChargeEstimator estimator;
    /**
     * Static so the fragments can read the latest figures without holding this receiver; each
     * broadcast overwrites them.
     */
    public static String timeText, activityText, technology, healthText;
    private BatteryState batteryState;
    public static int level, temperature, voltage, health, runningTasks;
    public static float cpuUsage;
    public static double memUsagePercent;
    Resources resources;
    BatteryTextFormatter formatter;

    @Override
    public void onReceive(final Context context,  Intent intent) {
        // readCpuUsage normally returns a 0..1 fraction and blocks for about 360 ms; scaling by
        // 100 gives a percentage, e.g. 0.3 becomes 30.
        cpuUsage=readCpuUsage();
        cpuUsage*=100;

       ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
       ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
       activityManager.getMemoryInfo(mi);
       // Both figures are whole megabytes (1048576 bytes), truncated by long division.
       long availableMegs = mi.availMem / 1048576L;
       long totalMemory= mi.totalMem / 1048576L;
       // This is available memory as a percentage of total, e.g. 1500 of 3000 MB available gives
       // 50.0.
       memUsagePercent= ((double) availableMegs / (double) totalMemory)*100;

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, which holds battery extras even when the received intent
        // does not.
        Intent batteryStatus = context.registerReceiver(null, ifilter);


            // New objects are built on every broadcast, and the order matters: the state is filled
            // from the sticky intent first, then the estimator updates it, the prediction
            // recomputes its remaining time, and only then are the two labels formatted from it.
            estimator = new ChargeEstimator(context);
            batteryState = new BatteryState();
            batteryState.readFrom(batteryStatus);
            resources = context.getResources();
            formatter = new BatteryTextFormatter(resources);
            estimator.update(batteryState);
            batteryState.prediction.updateRemaining();
            timeText = formatter.formatRemaining(batteryState);
            activityText = formatter.activityLabel(batteryState);

            // Level comes from the sticky intent (-1 if absent), while the values below come from
            // the received intent, so they fall back to 0 or unknown health when it carries no
            // battery extras.
            level = batteryStatus.getIntExtra("level", -1);
            int plugstat = intent.getIntExtra("plugged", 0);
            temperature = intent.getIntExtra("temperature", 0);
            voltage = intent.getIntExtra("voltage", 0);
            health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
            technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
            // Integer division turns millivolts into whole volts, e.g. 4200 becomes 4.
            voltage /= 1000;
            // Counts the tasks returned when no upper limit is set.
            runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE).size();
            BatterySaverFragment.levelValue.setText(level + "%");
            // trim drops the trailing space when activityLabel returns an empty string.
            BatterySaverFragment.timeValue.setText((timeText + " " + activityText).trim());
            // The stats page re-animates its bars to the new figures once its view exists.
            if (StatsFragment.refreshHandler != null) StatsFragment.refreshHandler.sendEmptyMessage(0);

        // Any health value not listed here, including BATTERY_HEALTH_UNKNOWN, shows as Unknown.
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                 healthText = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText = "Over Heat";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText = "Unspecified Failure";
                break;
            default:
                healthText = "Unknown";
        }



        // ARE WE PLUGGED IN?
            if (plugstat == BatteryManager.BATTERY_PLUGGED_AC || plugstat == BatteryManager.BATTERY_PLUGGED_USB || plugstat == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                //UPDATE STATS
                StatsFragment.voltageValue.setText(voltage + " V");
                // This branch runs only for AC, USB or wireless; any other plug value, including 0,
                // takes the restore branch. Temperature arrives in tenths of a degree, e.g. 315
                // shows as 31.
                StatsFragment.tempValue.setText(temperature / 10 + " \u00B0C");
                StatsFragment.healthValue.setText(healthText);
                StatsFragment.technologyValue.setText(technology);
                StatsFragment.currentValue.setText(MyMainActivity.getBatteryCapacity() + " mAH");
                StatsFragment.backgroundValue.setText(runningTasks + " ");

            } else {
                //HIDE CHARGE ANIM
                BatterySaverFragment.batteryCircleView.clearAnimation();
                // Runs on every broadcast while not plugged in, so the restore steps repeat each
                // time; the isChecked guards stop a repeat from flipping a switch back off.
                BatterySaverFragment.batteryCircleView.setVisibility(View.INVISIBLE);
                //RESTORE TOGGLE SERVICES
                if(BatterySaverFragment.fastChargeToggle.isChecked()) BatterySaverFragment.fastChargeToggle.toggle();
                //WIFI
                if(BatterySaverFragment.wifiEnabled==true)
                {
                    ((WifiManager) BatterySaverFragment.activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
                    // toggle flips the switch, so it is called only when unchecked, leaving it
                    // checked once wifi is enabled.
                    if(!BatterySaverFragment.wifiToggle.isChecked()) BatterySaverFragment.wifiToggle.toggle();
                }
                //BLUETOOTH
                if (BatterySaverFragment.bluetoothEnabled==true) {
                    BatterySaverFragment.bluetoothAdapter.enable();
                    if(!BatterySaverFragment.bluetoothToggle.isChecked()) BatterySaverFragment.bluetoothToggle.toggle();
                }
                //MOBILE DATA
                if (BatterySaverFragment.mobileDataEnabled==true) {
                    BatterySaverFragment.setMobileData(true,BatterySaverFragment.activity);
                    if(!BatterySaverFragment.mobileDataToggle.isChecked()) BatterySaverFragment.mobileDataToggle.toggle();
                }

                //SCREEN TIMEOUT
                try {
                    // A failing write, such as one refused for lacking settings permission, is
                    // printed and skipped; the switch below is still set checked.
                    Settings.System.putInt(BatterySaverFragment.activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, BatterySaverFragment.savedScreenTimeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(!BatterySaverFragment.screenTimeoutToggle.isChecked()) BatterySaverFragment.screenTimeoutToggle.toggle();

                //BRIGHTNESS
                try
                {
                    Settings.System.putInt(BatterySaverFragment.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, BatterySaverFragment.savedBrightness);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if(!BatterySaverFragment.brightnessToggle.isChecked()) BatterySaverFragment.brightnessToggle.toggle();

                // The same six stats fields as the plugged branch, so the stats page is refreshed
                // whether or not the device is charging.
                StatsFragment.voltageValue.setText(voltage + " V");
                StatsFragment.tempValue.setText(temperature / 10 + " \u00B0C");
                StatsFragment.healthValue.setText(healthText);
                StatsFragment.technologyValue.setText(technology);
                StatsFragment.currentValue.setText(MyMainActivity.getBatteryCapacity() + " mAH");
                StatsFragment.backgroundValue.setText(runningTasks + " ");



        }

    }

    //GET CPU USAGE FUNCTION
    private float readCpuUsage() {
        // Reads the first line of /proc/stat twice and returns the busy share of the time that
        // passed; busy counters are the tokens at positions 2, 3 and 5 to 8, and idle is position
        // 4.
        float value=0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();

            String[] toks = load.split(" +");  // Split on one or more spaces

            long idle1 = Long.parseLong(toks[4]);
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5]) + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);



            try {
                // The gap between the two reads; it blocks the calling thread for that long.
                Thread.sleep(360);
            } catch (Exception e) {
            }

            // Rewinds the same file to read fresh counters instead of opening it again.
            reader.seek(0);
            load = reader.readLine();
            reader.close();
            toks = load.split(" +");

            long idle2 = Long.parseLong(toks[4]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5]) + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            // Example: busy rises by 30 and idle by 70, so 30 / (30 + 70) = 0.3. If neither total
            // moved, this is 0/0 in float, which gives NaN rather than throwing.
            value=(float)(cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));

        }catch(Exception e){
            e.printStackTrace();
            // Any exception, such as an unreadable file or a line with too few tokens, makes the
            // result 0.
            value=0;

        }
        return value;

    }
    //END GET CPU USAGE FUNCTION
}
