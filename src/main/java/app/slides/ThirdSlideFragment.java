/*
 * Supplies the third slide by inflating third_sliding_content. attachToRoot is false because the
 * fragment manager adds the returned view itself.
 */
package app.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import unico.instantsaver.R;

public class ThirdSlideFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.third_sliding_content, container, false);
	}

}
