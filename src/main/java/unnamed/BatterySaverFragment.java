/*
 * Builds the battery saver page. Each switch starts from the device's current Wi-Fi, Bluetooth,
 * mobile data, screen timeout and brightness state and then applies its own setting when toggled.
 * The views, saved states and activity are static fields, so code outside the fragment can read
 * them; each new view replaces them. Turning fast charge on saves the current states, unchecks
 * every saver switch so that their listeners turn things off, and shows a pulsing battery circle.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import photanastudio.batterySaver.R;

/**
 * Switches that save battery, and a fast-charge switch that turns them all off while charging.
 * The views and the saved states are static so that BatteryReceiver can restore them once the
 * charger is unplugged.
 */
public class BatterySaverFragment extends Fragment {
    /**
     * Milliseconds, the value written when the timeout switch is off.
     */
    private static final int SHORT_SCREEN_TIMEOUT = 15000;
    /**
     * On the 0..255 SCREEN_BRIGHTNESS scale, the value written when the brightness switch is off.
     */
    private static final int LOW_BRIGHTNESS = 20;

    static ImageView batteryCircleView;
    static TextView levelValue;
    static TextView timeValue;
    static Switch fastChargeToggle;
    static Switch wifiToggle;
    static Switch bluetoothToggle;
    static Switch mobileDataToggle;
    static Switch screenTimeoutToggle;
    static Switch brightnessToggle;
    /**
     * Only the fast-charge listener writes these three, capturing the radio states just before it
     * turns them off.
     */
    static boolean wifiEnabled;
    static boolean bluetoothEnabled;
    static boolean mobileDataEnabled;
    /**
     * Read from settings in onCreateView and refreshed by fast charge; these are the values the
     * timeout and brightness switches write back when turned on.
     */
    static int savedScreenTimeout;
    static int savedBrightness;
    /**
     * The most recent fragment's activity; putSetting and the mobile-data listener resolve
     * settings and services through it.
     */
    static Activity activity;
    static BluetoothAdapter bluetoothAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.battery_saver_fragment, container, false);
        activity = getActivity();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Uses 60000 ms if the setting is absent.
        savedScreenTimeout = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // Uses 102 if the setting is absent.
        savedBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);

        batteryCircleView = view.findViewById(R.id.battery_circle);
        levelValue = view.findViewById(R.id.tv_level);
        timeValue = view.findViewById(R.id.tv_time);
        fastChargeToggle = view.findViewById(R.id.switch_fast_charge);
        wifiToggle = view.findViewById(R.id.switch_wifi);
        bluetoothToggle = view.findViewById(R.id.switch_bluetooth);
        mobileDataToggle = view.findViewById(R.id.switch_mobile_data);
        screenTimeoutToggle = view.findViewById(R.id.switch_screen_timeout);
        brightnessToggle = view.findViewById(R.id.switch_brightness);

        // The switches start from the device's state, before their listeners are set.
        wifiToggle.setChecked(wifiManager.isWifiEnabled());
        bluetoothToggle.setChecked(bluetoothAdapter.isEnabled());
        mobileDataToggle.setChecked(telephonyManager.isDataEnabled());
        // A switch being checked means the normal setting: a timeout of exactly 15000 ms already
        // counts as off.
        screenTimeoutToggle.setChecked(savedScreenTimeout > SHORT_SCREEN_TIMEOUT);
        // Brightness of 20 or lower reads as off.
        brightnessToggle.setChecked(savedBrightness > LOW_BRIGHTNESS);

        wifiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                wifiManager.setWifiEnabled(checked);
            }
        });
        bluetoothToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    bluetoothAdapter.enable();
                } else {
                    bluetoothAdapter.disable();
                }
            }
        });
        mobileDataToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                setMobileData(checked, activity);
            }
        });
        screenTimeoutToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // E.g. with a saved timeout of 60000, on writes 60000 and off writes 15000.
                putSetting(Settings.System.SCREEN_OFF_TIMEOUT, checked ? savedScreenTimeout : SHORT_SCREEN_TIMEOUT);
            }
        });
        brightnessToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Same pattern as the timeout: on restores savedBrightness and off writes 20.
                putSetting(Settings.System.SCREEN_BRIGHTNESS, checked ? savedBrightness : LOW_BRIGHTNESS);
            }
        });
        // Turning fast charge off undoes nothing here: BatteryReceiver restores the saved states
        // once the charger is unplugged.
        fastChargeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Turning fast charge off does nothing here.
                if (!checked) return;
                // The states must be captured before the switches are unchecked below, because
                // unchecking turns them off and a later read would save "off".
                wifiEnabled = wifiManager.isWifiEnabled();
                bluetoothEnabled = bluetoothAdapter.isEnabled();
                mobileDataEnabled = telephonyManager.isDataEnabled();
                // If the setting is missing, the previously saved value is kept.
                savedScreenTimeout = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
                savedBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
                // setChecked fires a listener only when the state actually changes, so a switch
                // that is already off writes nothing.
                wifiToggle.setChecked(false);
                bluetoothToggle.setChecked(false);
                mobileDataToggle.setChecked(false);
                screenTimeoutToggle.setChecked(false);
                brightnessToggle.setChecked(false);

                // The circle is shown here; nothing in this class hides it again.
                batteryCircleView.setVisibility(View.VISIBLE);
                // Fades between full and 30% opacity every 800 ms, reversing forever, so the
                // circle keeps pulsing until its animation is cleared.
                Animation charging = new AlphaAnimation(1f, 0.3f);
                charging.setDuration(800);
                charging.setRepeatMode(Animation.REVERSE);
                charging.setRepeatCount(Animation.INFINITE);
                batteryCircleView.startAnimation(charging);
            }
        });
        return view;
    }

    /**
     * Static and given its activity, so it can be called without a fragment instance.
     */
    public static void setMobileData(boolean enabled, Activity activity) {
        ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(enabled);
    }

    /** Writing system settings can throw, e.g. a SecurityException without settings permission. */
    private static void putSetting(String name, int value) {
        try {
            // Uses the static activity, so it needs onCreateView to have run first.
            Settings.System.putInt(activity.getContentResolver(), name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
