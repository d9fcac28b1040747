/*
 * Robolectric tests for the battery saver page. They start from a device with every radio on, a 60
 * s timeout and brightness 200, then drive the switches with performClick and the charger with
 * AppRun broadcasts. Each test checks both the shadowed device state and the switches. Because the
 * fragment's views are static, each test reads the page built by its own AppRun.start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver settings = context.getContentResolver();
    private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    private final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    /**
     * Runs before each test; the device must be set first because the fragment reads it when its
     * view is created.
     */
    @Before
    public void deviceWithEverythingOn() {
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        telephony.setDataEnabled(true);
        // 60000 is above the 15000 threshold and 200 above 20, so both switches start checked.
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 200);
        AppRun.start();
    }

    /**
     * The flag covers the three radios; the timeout and brightness must match exactly.
     */
    private void assertDevice(boolean on, int timeout, int brightness) {
        assertEquals(on, wifi.isWifiEnabled());
        assertEquals(on, BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(on, telephony.isDataEnabled());
        assertEquals(timeout, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(brightness, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    @Test
    public void fastChargeTurnsAllOffUntilUnplugged() {
        AppRun.send(AppRun.battery(60, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("60%", BatterySaverFragment.levelValue.getText().toString());
        // A click flips the switch and fires its listener, as a tap would.
        BatterySaverFragment.fastChargeToggle.performClick();
        // 15000 and 20 are the fragment's short timeout and low brightness.
        assertDevice(false, 15000, 20);
        assertFalse(BatterySaverFragment.wifiToggle.isChecked());
        assertEquals(View.VISIBLE, BatterySaverFragment.batteryCircleView.getVisibility());

        // A wireless charger still charges, so nothing is restored.
        AppRun.send(AppRun.battery(61, BatteryManager.BATTERY_PLUGGED_WIRELESS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Still charging over wireless, so the states saved at fast charge are not yet written
        // back.
        assertDevice(false, 15000, 20);
        assertTrue(BatterySaverFragment.fastChargeToggle.isChecked());
        assertEquals(View.VISIBLE, BatterySaverFragment.batteryCircleView.getVisibility());

        // Unplugged and discharging: the states saved when fast charge was turned on should now be
        // restored.
        AppRun.send(AppRun.battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // 60000 and 200 are the values the fragment saved from the setup.
        assertDevice(true, 60000, 200);
        assertTrue(BatterySaverFragment.wifiToggle.isChecked() && BatterySaverFragment.brightnessToggle.isChecked());
        assertFalse(BatterySaverFragment.fastChargeToggle.isChecked());
        // After unplugging, the circle is expected to be INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, BatterySaverFragment.batteryCircleView.getVisibility());
    }

    @Test
    public void eachSwitchStartsFromTheDeviceAndAppliesItsSetting() {
        // Both start checked because the setup turned Bluetooth on and set a timeout above 15000.
        assertTrue(BatterySaverFragment.bluetoothToggle.isChecked() && BatterySaverFragment.screenTimeoutToggle.isChecked());
        // The first click turns Wi-Fi off and the second turns it back on.
        BatterySaverFragment.wifiToggle.performClick();
        assertFalse(wifi.isWifiEnabled());
        BatterySaverFragment.wifiToggle.performClick();
        assertTrue(wifi.isWifiEnabled());

        BatterySaverFragment.bluetoothToggle.performClick();
        BatterySaverFragment.mobileDataToggle.performClick();
        BatterySaverFragment.screenTimeoutToggle.performClick();
        BatterySaverFragment.brightnessToggle.performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(telephony.isDataEnabled());
        assertEquals(15000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(20, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, 0));

        // The second click on each switch writes back the values saved when the view was created:
        // 60000 and 200.
        BatterySaverFragment.bluetoothToggle.performClick();
        BatterySaverFragment.mobileDataToggle.performClick();
        BatterySaverFragment.screenTimeoutToggle.performClick();
        BatterySaverFragment.brightnessToggle.performClick();
        assertDevice(true, 60000, 200);
    }
}
