package app.main;

import androidx.fragment.app.FragmentPagerAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SlidingPagerAdapter extends FragmentPagerAdapter {

	public Fragment[] fragments;
	
	/**
	 * Pages are the caller's array as given; getItem() indexes it directly by position.
	 */
	public SlidingPagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.fragments = fragments;
	}
	
	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}
	
}
