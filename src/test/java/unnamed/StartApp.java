/*
 * Builds a fake device from this machine's memory figures, starts the app and delivers one battery
 * broadcast built from system properties. It then waits for the animations to finish. For each
 * pager page, it prints the visible text and switch states and draws the page into a PNG.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import photanastudio.batterySaver.CircularProgressBar;

/**
 * Starts the app, sends the battery broadcast given by -Dlevel, -Dplugged and -Dstatus (and
 * optionally -Dvoltage, -Dtemperature, -Dhealth, -Dtechnology), prints what each page shows and
 * writes target/page-0.png and target/page-1.png. Run by `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    /**
     * A property that is not an integer throws NumberFormatException and fails the run.
     */
    private static int property(String name, int fallback) {
        return Integer.parseInt(System.getProperty(name, String.valueOf(fallback)));
    }

    @Test
    public void start() throws Exception {
        // The device's memory and running task are this machine's, as its CPU figure is.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Each /proc/meminfo line looks like "MemTotal: 16318460 kB"; stripping the non-digits
        // leaves the kB count, which is then multiplied by 1024 to get bytes.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            long bytes = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            if (line.startsWith("MemTotal:")) memory.totalMem = bytes;
            if (line.startsWith("MemAvailable:")) memory.availMem = bytes;
        }
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setMemoryInfo(memory);
        // A single empty task, so code that asks for running tasks gets one entry.
        shadowOf(activityManager).setTasks(Collections.singletonList(new ActivityManager.RunningTaskInfo()));

        AppRun.start();
        AppRun.send(AppRun.battery(property("level", 50), property("plugged", BatteryManager.BATTERY_PLUGGED_AC),
                property("status", BatteryManager.BATTERY_STATUS_CHARGING))
                .putExtra(BatteryManager.EXTRA_VOLTAGE, property("voltage", 3870))
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, property("temperature", 315))
                .putExtra(BatteryManager.EXTRA_HEALTH, property("health", BatteryManager.BATTERY_HEALTH_GOOD))
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion")));
        // Advances the main looper's clock past the 1500 ms progress animation, so the bars are
        // drawn at their final values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Starts from a known view on each page and climbs to the page itself.
        View[] pages = {page(BatterySaverFragment.levelValue), page(StatsFragment.cpuBar)};
        for (int i = 0; i < pages.length; i++) {
            System.out.println("== Page " + i);
            print(pages[i]);
            Bitmap bitmap = Bitmap.createBitmap(pages[i].getWidth(), pages[i].getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A white background first, so transparent areas of the page are not left transparent
            // in the PNG.
            canvas.drawColor(Color.WHITE);
            pages[i].draw(canvas);
            try (FileOutputStream out = new FileOutputStream("target/page-" + i + ".png")) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("-> target/page-" + i + ".png");
        }
    }

    /** The pager's child that holds the view: one whole page. */
    private static View page(View view) {
        // Climbs parents until the next one up is the ViewPager; the view reached is that page's
        // root.
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void print(View view) {
        // A hidden view is reported by class name and its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            System.out.println("(hidden " + view.getClass().getSimpleName() + ")");
        } else if (view instanceof CircularProgressBar) {
            CircularProgressBar bar = (CircularProgressBar) view;
            System.out.println("[" + bar.getTitle() + " " + bar.getSubTitle() + "]");
        } else if (view instanceof CompoundButton) {
            System.out.println(((CompoundButton) view).getText() + ": " + (((CompoundButton) view).isChecked() ? "on" : "off"));
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Containers are walked depth first, so the output follows the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
