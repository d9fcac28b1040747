/*
 * Shows CPU and memory figures in two circular bars and battery details in six text fields, with
 * an ad banner. The views are kept in static fields so BatteryReceiver can set the battery texts
 * directly, and refreshHandler lets the receiver ask for the bars to be redrawn from its latest
 * static values. Both bars animate up from 0, at creation and on each refresh. The ad follows the
 * fragment lifecycle through pause, resume and destroy.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import photanastudio.batterySaver.CircularProgressBar;
import photanastudio.batterySaver.R;

public class StatsFragment extends Fragment {
    /**
     * Static so BatteryReceiver can write into them; they are assigned only in onCreateView and
     * stay null until it first runs.
     */
    static CircularProgressBar ramBar;
    static CircularProgressBar cpuBar;
    static TextView tempValue;
    static TextView voltageValue;
    static TextView currentValue;
    static TextView technologyValue;
    static TextView healthValue;
    static TextView backgroundValue;
    /**
     * Null while the fragment has no view: set by onCreateView, cleared by onDestroyView. Any
     * message re-reads the BatteryReceiver values, and the message content is not used.
     */
    public static Handler refreshHandler = null;
    private AdView adView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stats_fragment, container, false);
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only once an ad has loaded, so a failed load leaves
                // it as the layout set it.
                adView.setVisibility(View.VISIBLE);
            }
        };

        adView.setAdListener(adListener);
        adView.loadAd(adRequest);
        cpuBar=view.findViewById(R.id.cpu_progressBar);
        ramBar=view.findViewById(R.id.ram_progressBar);
        tempValue=view.findViewById(R.id.tv_temp_value);
        voltageValue=view.findViewById(R.id.tv_voltage_value);
        currentValue=view.findViewById(R.id.tv_current_value);
        technologyValue=view.findViewById(R.id.tv_technology_value);
        healthValue=view.findViewById(R.id.tv_health_value);
        backgroundValue=view.findViewById(R.id.tv_background_value);
        // Loads the font from the app's assets on each view creation and applies it to the six
        // text fields, not to the bars.
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/MyriadPro-Regular.otf");
        tempValue.setTypeface(tf);
        voltageValue.setTypeface(tf);
        currentValue.setTypeface(tf);
        technologyValue.setTypeface(tf);
        healthValue.setTypeface(tf);
        backgroundValue.setTypeface(tf);

        // Starts from the figures of the last broadcast; before any broadcast the static values
        // are 0, so the bars animate to 0.
        cpuBar.animateProgressTo(0,BatteryReceiver.cpuUsage, new CircularProgressBar.ProgressListener() {
            @Override
            public void onStart() {
                cpuBar.setSubTitle("CPU Consumption");

            }

            @Override
            public void onProgress(int progress) {
                cpuBar.setTitle(progress + "%");
            }

            @Override
            public void onEnd() {

            }
        });

        ramBar.animateProgressTo(0,(float) BatteryReceiver.memUsagePercent, new CircularProgressBar.ProgressListener() {
            @Override
            public void onStart() {
                ramBar.setSubTitle("RAM Usage");

            }

            @Override
            public void onProgress(int progress) {
                ramBar.setTitle(progress+"%");

            }

            @Override
            public void onEnd() {

            }
        });


        //START HANDLER FOR PROGRESS BAR REFRESH
        refreshHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                // The no-argument Handler binds to the looper of the thread running onCreateView,
                // the main thread, so the bars are touched there; it repeats the initial
                // animations with the current BatteryReceiver values.
                super.handleMessage(msg);
                //CPU PROGRESS BAR
                cpuBar.animateProgressTo(0,BatteryReceiver.cpuUsage, new CircularProgressBar.ProgressListener() {
                    @Override
                    public void onStart() {
                        cpuBar.setSubTitle("CPU Consumption");
                    }

                    @Override
                    public void onProgress(int progress) {
                        cpuBar.setTitle(progress + "%");
                    }

                    @Override
                    public void onEnd() {}
                });


                ramBar.animateProgressTo(0,(float) BatteryReceiver.memUsagePercent, new CircularProgressBar.ProgressListener() {
                    @Override
                    public void onStart() {
                        ramBar.setSubTitle("RAM Usage");
                    }

                    @Override
                    public void onProgress(int progress) {
                        ramBar.setTitle(progress + "%");
                    }

                    @Override
                    public void onEnd() {

                    }
                });

            }
        };

        //END HANDLER FOR PROGRESS BAR REFRESH

        return view;
    }




    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the fragment as visible to the user each time its state is saved.
        this.setUserVisibleHint(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);



    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes, so BatteryReceiver's null check stops it from posting a
        // refresh for a view that no longer exists.
        refreshHandler = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pauses the ad before the fragment pauses and resumes it after; adView is null if no view
        // was ever created.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when the fragment resumes */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the fragment is destroyed */
    @Override
    public void onDestroy() {
        // Releases the ad view before the fragment is destroyed.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
