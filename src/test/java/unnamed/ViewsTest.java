/*
 * Checks two custom views under Robolectric. The offset test lays a view out, records that layout
 * and moves it, then lays it out again at the old bounds to show the stored offsets are put back.
 * The progress test animates a circular bar and logs every listener call in order to check the
 * first and last events and the values at each end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photanastudio.batterySaver.CircularProgressBar;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    @Test
    public void offsetsSurviveALayoutPass() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(10, 100, 60, 150);
        ViewOffsetHelper helper = new ViewOffsetHelper(view);
        helper.onViewLayout();
        // True means the offset changed; repeating the same 25 returns false. Top becomes 100 + 25
        // = 125 and left 10 - 5 = 5.
        assertTrue(helper.setTopAndBottomOffset(25));
        assertFalse(helper.setTopAndBottomOffset(25));
        assertTrue(helper.setLeftAndRightOffset(-5));
        assertEquals(125, view.getTop());
        assertEquals(5, view.getLeft());

        view.layout(10, 100, 60, 150);
        // The new layout put top back at 100; onViewLayout re-applies the stored offsets, giving
        // top 125, bottom 150 + 25 = 175 and left 5.
        helper.onViewLayout();
        assertEquals(125, view.getTop());
        assertEquals(175, view.getBottom());
        assertEquals(5, view.getLeft());
    }

    @Test
    public void progressBarReportsStartProgressAndEnd() {
        // Final so the anonymous listener can append to it.
        final List<String> events = new ArrayList<>();
        CircularProgressBar bar = new CircularProgressBar(RuntimeEnvironment.getApplication(), null);
        // The target 42.7 is later reported as 42, so progress values reach the listener truncated
        // to int.
        bar.animateProgressTo(0, 42.7f, new CircularProgressBar.ProgressListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onProgress(int progress) {
                events.add(String.valueOf(progress));
            }

            @Override
            public void onEnd() {
                events.add("end");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("start", events.get(0));
        assertEquals("0", events.get(1));
        assertEquals("42", events.get(events.size() - 2));
        assertEquals("end", events.get(events.size() - 1));
        // More than four events means at least three progress updates between start and end, so
        // the bar moved in steps rather than jumping.
        assertTrue(events.size() > 4);
    }
}
