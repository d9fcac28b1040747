/*
 * Supplies ViewPager pages and tab titles from two lists matched by index, so titles needs at
 * least as many entries as fragments.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;
    private List<String> titles;
    final int pageCount = 2;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    // page count
    @Override
    public int getCount() {
        // The count follows the list size, not pageCount.
        return fragments.size();

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: causes adapter to reload all Fragments when notifyDataSetChanged is called
        return POSITION_NONE;
    }

    // page at a position
    @Override
    public Fragment getItem(int position) {
        // Returns the list's own instance, so the same fragment is handed back for a position each
        // time the pager asks.
        return fragments.get(position);
    }

    // page title
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
