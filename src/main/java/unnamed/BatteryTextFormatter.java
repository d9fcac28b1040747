/*
 * Turns a BatteryState prediction into display text: the remaining time, shown in its two largest
 * units, and a charging or draining label from string resources. It also saves preference edits.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import photanastudio.batterySaver.R;

public class BatteryTextFormatter {
  private Resources resources;
  public BatteryTextFormatter(Resources resources) {
    this.resources = resources;
  }

  public String formatDuration(BatteryState state) {
    BatteryState.Duration duration = state.prediction.remaining;
    String remainingText;
    // Only the two largest units appear, e.g. 0 days, 2 hours, 5 minutes gives 2h 5m; under an
    // hour gives e.g. 45mins.
    if (duration.days > 0) {
      remainingText = duration.days + "d " + duration.hours + "h";
    } else if (duration.hours > 0) {
      remainingText = duration.hours + "h " +  duration.minutes + "m";
    } else {
      remainingText = duration.minutes + "mins";
    }
    return remainingText;
  }

  public String formatRemaining(BatteryState state) {
    return formatDuration(state);
  }

  public String activityLabel(BatteryState state) {
    // 0: no activity, 2: charging, otherwise draining
    if (state.prediction.activity == 0) {
      return "";
    } else if (state.prediction.activity == 2) {
      return resources.getString(R.string.activity_until_charged);
    } else {
      return resources.getString(R.string.activity_until_drained);
    }
  }

  public static void commitPrefs(SharedPreferences.Editor ed) {
    // apply writes in the background on API 9 and later; older versions fall back to the blocking
    // commit.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      ed.apply();
    } else {
      //noinspection CommitPrefEdits
      ed.commit();
    }
  }
}
