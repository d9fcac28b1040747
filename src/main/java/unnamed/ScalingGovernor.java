package unnamed;

public class ScalingGovernor {
  /**
   * Fallback step periods, in the order of the constructor arguments, used for any argument passed
   * as -1.
   */
  private static final int[] PERIODS = {864000, 108000, 144000, 216000};
  private BatteryState sample;
  public int state;
  /** One slot for each index classify() can return (0 to 3). */
  private double[] rates = new double[4];
  private int stepDirection;
  private boolean ramping;
  private double threshold;
  private int startLevel;
  private int lastLevel;
  private int lastStatus = -1;
  private int lastPlugType;
  private boolean settled;
  /**
   * Indexed by battery level 0..100; each slot holds the time in ms at which that level was
   * reached on the current trajectory.
   */
  private long[] history = new long[101];
  private long deadline;
  private long now;
  // > 100: time window in ms, > 0: number of steps, -1: slope, -3: median of the estimates
  private int mode = -3;


  public ScalingGovernor(float dischargeRate, float acRate, float wirelessRate, float usbRate) {
    // A value of -1 selects the default period for that slot; any other value is stored as given.
    rates[0] = (dischargeRate == -1) ? PERIODS[0] : dischargeRate;
    rates[1] = (acRate == -1) ? PERIODS[1] : acRate;
    rates[2] = (wirelessRate == -1) ? PERIODS[2] : wirelessRate;
    rates[3] = (usbRate == -1) ? PERIODS[3] : usbRate;
  }

  public void update(BatteryState s, long now) {
    // Samples with status 1 are dropped before any field or the deadline changes.
    if (s.status == 1)
      return;
    this.sample = s;
    this.state = classify();
    this.now = now;

    // The deadline is always kept at least 60 s ahead of now, even if the trajectory checks below
    // return early.
    if (deadline < this.now + 60000) {
      deadline = this.now + 60000;
      sample.prediction.setTime(deadline);
    }

    // Same status and plug type, not full, and the level has not moved behind the trajectory start.
    if (sample.status == lastStatus && sample.plugType == lastPlugType &&
        !(sample.status == 5) &&
        !(sample.status == 2 && BatteryState.level < startLevel) &&
        !(sample.status == 0 && BatteryState.level > startLevel)) {
      if (sample.status == 2 && BatteryState.level < lastLevel ||
          sample.status != 2 && BatteryState.level > lastLevel) {
        // Level moved against the trajectory: restart from here.
        settled = false;
        history[BatteryState.level] = this.now;
        commit();
      } else {
        // We have some history to work with.
        int interval = Math.abs(lastLevel - BatteryState.level);
        if (interval != 0) {
          // Normal step.
          settled = false;
          // ms per level step since the last recorded level, e.g. 600000 ms over 2 levels gives
          // 300000.
          double period = (double) (this.now - history[lastLevel]) / interval;
          // Back-fills every crossed level with evenly spaced times, newest at the current level.
          for (int i = 0; i < interval; i++)
            history[BatteryState.level + stepDirection * i] = this.now - (long) (i * period);
          if (ramping) {
            // The first step after a new trajectory only feeds the rates if it took at least the
            // saved threshold; a shorter one is recorded in history and otherwise ignored.
            if (period >= threshold) {
              ramping = false;
            } else {
              // Still ramping: record history only.
              ramping = false;
              startLevel = BatteryState.level;
              saveState();
              return;
            }
          }
          for (int i = 0; i < interval; i++) {
            // Moving average with weight 0.002 per crossed level, e.g. rate 1000 and period 2000
            // gives 1002 after one level.
            rates[state] = rates[state] * 0.998 + (1 - 0.998) * period;
          }
        } else {
          // Interval is 0 -- no edge.
          // Should we abort?
          if (!shouldStep())
            return;
          settled = true;
        }
        commit();
      }
    } else {
      // A new trajectory starts when status or plug type changed, the status is 5, or the level is
      // behind the trajectory start.
      ramping = true;
      settled = false;
      startLevel = BatteryState.level;
      // -1 while status is 2 because the level rises, so earlier levels lie below the current one.
      stepDirection = (sample.status == 2 ? -1 : 1);
      history[BatteryState.level] = now;
      commit();
    }
  }

  /** Returns the current estimate of the battery draw for the current state. */
  public double getRate() {
    return rates[state];
  }

  private boolean shouldStep() {
    if (!settled && now - history[lastLevel] <= threshold) {
      return false;
    }
    if (!settled &&  estimateSettled() <= deadline) {
      return false;
    }
    return true;
  }

  /** Find the next deadline as if the current sample were settled. */
  private long estimateSettled() {
    return estimate(true);
  }

  /**
   * Find the estimated time of the next edge, optionally off a constant
   * sample.
   */
  private long estimate(boolean assumeSettled) {
    // Overrides settled only for this computation and restores it, so callers see no change.
    boolean wasSettled = settled;
    settled = assumeSettled;

    long result = computeDeadline();
    settled = wasSettled;
    return result;
  }

  /** Compute and schedule the next deadline, then record the current state. */
  private void commit() {
    deadline = computeDeadline();
    scheduleNext();
    saveState();
  }

  private void scheduleNext() {
    if (deadline < now + 60000) {
      deadline = now + 60000;
    }
    sample.prediction.setTime(deadline);
  }

  /** Find the time when the current trajectory will next change. */
  private long computeDeadline() {
    return (sample.status == 2)
        ? deadlineForUp()
        : (sample.status == 0)
            ? deadlineForDown()
            : 0;
  }

  private long deadlineForDown() {
    int target = BatteryState.level;
    long deadline = history[BatteryState.level];
    // When settled, count from now, one step back.
    if (settled) {
      target -= stepDirection;
      deadline = now;
    }
    // Time to reach level 0, e.g. level 40 with a 60000 ms period gives history[40] + 2,400,000.
    return deadline + (long) (target * currentPeriod());
  }

  private long deadlineForUp() {
    int target = BatteryState.level;
    long deadline = history[BatteryState.level];
    if (settled) {
      target -= stepDirection;
      deadline = now;
    }
    // Counts the steps up to 101, e.g. level 90 gives 11 periods.
    return deadline + (long) ((101 - target) * currentPeriod());
  }

  private void saveState() {
    lastLevel= BatteryState.level;
    lastStatus = sample.status;
    lastPlugType = sample.plugType;

    threshold = currentPeriod();
  }

  private double currentPeriod() {
    // Because mode is -3, the period is the median of a 5-minute average, a 5-step average and the
    // stored rate.
    return (mode > 100) ? averageOver(mode)
         : (mode > 0) ? averageOfSteps(mode)
         : (mode == -1) ? slopeRate()
         : (mode != -3) ? rates[state]
         : median(averageOver(5 * 60 * 1000), averageOfSteps(5), rates[state]);
  }

  private double median(double a, double b, double c) {
    // Returns whichever of the three values lies between the other two.
    return (a >= b && b >= c) || (c >= b && b >= a)
        ? b
        : (!(b < a) && !(a < c)) || (!(c < a) && !(a < b)) ? a : c;
  }

  /** Average step period over the last {@code period} ms of history. */
  private double averageOver(double period) {
    int target = BatteryState.level;
    // back out the settled step.
    if (settled) {
      target -= stepDirection;
    }
    double intervals = 0;
    double aggregate = 0;
    double time = period;
    // Walks back from the current level to the trajectory start; when they are equal, no steps are
    // read.
    for (int i = target; i != startLevel; i += stepDirection) {
      double interval = 0;
      if (i == target && settled
          || i + stepDirection > 100
          || i + stepDirection < 0) {
        // use the time since the last recorded step.
        interval = now - history[BatteryState.level];
      } else {
        interval = history[i] - history[i + stepDirection];
      }
      if (interval > time) {
        // A step longer than the remaining window counts only as the fraction that fits.
        intervals += time / interval;
        aggregate += time;
        time = 0;
        break;
      }
      intervals++;
      aggregate += interval;
      time -= interval;
    }
    if (time > 0) {
      // Any part of the window not covered by history is filled at the stored rate.
      intervals += time / rates[state];
    }
    // E.g. a 300000 ms window with steps of 60000 and 60000 leaves 180000; at a stored rate of
    // 90000 that is 2 + 2 intervals, giving 75000.
    return period / intervals;
  }

  /** Average the last {@code samples} step periods. */
  private double averageOfSteps(double samples) {
    int target = BatteryState.level;
    if (settled) {
      target -= stepDirection;
    }
    // Falls back to the stored rate when there is no step to read or fewer than one sample is
    // requested.
    if (target == startLevel || samples < 1) {
      return rates[state];
    }
    double aggregate = 0;
    double remaining = samples;
    for (int i = target; i != startLevel && remaining > 0; i += stepDirection, remaining--) {
      double interval = 0;
      if (i == target && settled
          || i + stepDirection > 100
          || i + stepDirection < 0) {
        // use the time since the last recorded step.
        interval = now - history[BatteryState.level];
      } else {
        interval = history[i] - history[i + stepDirection];
      }
      aggregate += interval;
    }
    if (remaining > 0) {
      // Missing samples are padded with the stored rate before dividing.
      aggregate += remaining * rates[state];
    }
    return aggregate / samples;
  }

  /** Average the sampled rates by slope rather than interval distribution. */
  private double slopeRate() {
    double time = 0;
    double samples = 0;
    if (settled) {
      time += now - history[BatteryState.level];
      samples++;
    }
    time += history[BatteryState.level] - history[startLevel];
    samples += startLevel - BatteryState.level;
    // fall back to the stored rate when there is less than one step.
    if (samples < 1) {
      return rates[state];
    } else {
      return time / samples;
    }
  }

  /** Index into the rates: 0 when not charging, else by plug type. */
  private int classify() {
    // 0 whenever the status is not 2; otherwise plug type 2 maps to 3, plug type 4 maps to 2 and
    // every other plug type maps to 1.
    return (sample.status != 2)
        ? 0
        : (sample.plugType == 2)
            ? 3
            : (sample.plugType != 4)
                ? 1
                : 2;
  }


}
