package app.main;

import a.l.a.r;

import androidx.fragment.app.Fragment;

public class SlidingPagerAdapter extends r {

	public Fragment[] fragments;
	
	/**
	 * Pages are the caller's array as given; a() indexes it directly by position.
	 */
	public SlidingPagerAdapter(a.l.a.j fm, Fragment[] fragments, String[] titles) {
		super(fm, 1);
		this.fragments = fragments;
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
