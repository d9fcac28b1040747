package unnamed;

import android.content.Context;

/** Feeds battery samples to a ScalingGovernor, which predicts when the current trajectory ends. */
public class ChargeEstimator {
    private final ScalingGovernor governor = new ScalingGovernor(-1, -1, -1, -1);

    public ChargeEstimator(Context context) {
    }

    public void update(BatteryState state) {
        governor.update(state, System.currentTimeMillis());
        // 2 charging and 0 discharging, as the governor reads them; full and any other status
        // has no activity.
        state.prediction.activity = state.status == 2 ? 2 : state.status == 0 ? 1 : 0;
    }
}
