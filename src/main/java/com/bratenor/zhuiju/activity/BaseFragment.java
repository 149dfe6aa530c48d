/*
 * Base for the app's fragments; subclasses override getHeadView to supply a tab header.
 */
package com.bratenor.zhuiju.activity;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

	/** The view a tab shows at its top; null where the fragment has none. */
	public View getHeadView() {
		return null;
	}
}
