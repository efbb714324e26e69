package app.group.ui;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class TabPagerAdapter extends b.l.d.s {
    public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    public ArrayList<String> titles = new ArrayList<String>();

    public TabPagerAdapter(b.l.d.n fm) {
        super(fm);
    }

    /**
     * Returns the fragment count. titles is not read in this class.
     */
    @Override
    public int a() {
        return this.fragments.size();
    }
}
