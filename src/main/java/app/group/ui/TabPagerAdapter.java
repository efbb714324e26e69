/*
 * Serves ViewPager pages from a public list: the page count is fragments.size() and page i is
 * fragments.get(i).
 */
package app.group.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {
    public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    public ArrayList<String> titles = new ArrayList<String>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The same Fragment instance is returned each time; FragmentPagerAdapter calls getItem
        // only when it has no fragment stored for that position.
        return this.fragments.get(position);
    }
}
