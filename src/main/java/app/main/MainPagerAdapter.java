package app.main;

import androidx.fragment.app.FragmentPagerAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Holds the three main tabs as fixed instances, created once; getItem() indexes the array directly.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
	
	public Fragment[] fragments;

	public MainPagerAdapter(FragmentManager fm) {
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		fragments = new Fragment[] {new HomeFragment(), new DownloadsFragment(), new OthersFragment()};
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
