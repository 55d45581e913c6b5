package app.main;

import a.l.a.r;

import androidx.fragment.app.Fragment;

/**
 * Holds the three main tabs as fixed instances, created once; a() indexes the array directly.
 */
public class MainPagerAdapter extends r {
	
	public Fragment[] fragments;

	public MainPagerAdapter(a.l.a.j fm) {
		super(fm, 1);
		fragments = new Fragment[] {new HomeFragment(), new SecondTabFragment(), new OthersFragment()};
	}
	
	@Override
	public int a() {
		return fragments.length;
	}

	@Override
	public Fragment a(int position) {
		return fragments[position];
	}

}
