/*
 * Creates the two pages by position and provides a plain page that shows text passed in its
 * arguments.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import photanastudio.batterySaver.R;

public class TabFragment extends Fragment {
    private TextView textView;

    public static Fragment createTab(int position) {
        Fragment f = null;
        // Positions other than 0 and 1 return null.
        switch (position) {
            case 0:
                f = new BatterySaverFragment();
                break;
            case 1:
                f = new StatsFragment();
                break;

        }
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tab, null);

        textView = view.findViewById(R.id.text);
        // Needs an arguments bundle, since getArguments returns null without one; a missing
        // fragmentContent key shows no text.
        textView.setText(getArguments().getString("fragmentContent"));

        return view;
    }

}
