package unnamed;

import android.view.View;

/** Utility helper for managing the "offsetting" of a view. */
class ViewOffsetHelper {
  private final View view;

  private int layoutTop;
  private int layoutLeft;
  private int offsetTop;
  private int offsetLeft;

  public ViewOffsetHelper(View view) {
    this.view = view;
  }

  /**
   * Layout resets the view's position, so this must run after each layout pass to record the new
   * base and reapply the stored offsets.
   */
  public void onViewLayout() {
    // Now grab the intended top
    layoutTop = view.getTop();
    layoutLeft = view.getLeft();

    // And offset it as needed
    applyOffsets();
  }

  private void applyOffsets() {
      // Passes only the difference still needed, e.g. layoutTop 100, current top 110 and offsetTop
      // 25 give 15. A view already at the target gets 0.
      view.offsetTopAndBottom(offsetTop - (view.getTop() - layoutTop));
      view.offsetLeftAndRight(offsetLeft - (view.getLeft() - layoutLeft));

  }

  /**
   * Set the top and bottom offset for this {@link ViewOffsetHelper}'s view.
   *
   * @param offset the offset in px.
   * @return true if the offset has changed
   */
  public boolean setTopAndBottomOffset(int offset) {
    // An unchanged offset skips the reapply and returns false.
    if (offsetTop != offset) {
      offsetTop = offset;
      applyOffsets();
      return true;
    }
    return false;
  }

  /**
   * Set the left and right offset for this {@link ViewOffsetHelper}'s view.
   *
   * @param offset the offset in px.
   * @return true if the offset has changed
   */
  public boolean setLeftAndRightOffset(int offset) {
    if (offsetLeft != offset) {
      offsetLeft = offset;
      applyOffsets();
      return true;
    }
    return false;
  }

  public int getTopAndBottomOffset() {
    return offsetTop;
  }
}
