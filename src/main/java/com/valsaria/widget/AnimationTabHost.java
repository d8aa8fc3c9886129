/*
 * A TabHost that animates tab changes when animation is switched on and the tab really changes.
 * The old content starts an out animation before the switch and the new content an in animation
 * after it.
 */
package com.valsaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.valsaria.t.trunk.R;

/**
 * A TabHost that slides the tab content in from the side of the new tab when the tab changes.
 */
public class AnimationTabHost extends TabHost {

	/**
	 * Off by default, so the class acts as a plain TabHost until setOpenAnimation(true) is called.
	 */
	private boolean openAnimation = false;

	public AnimationTabHost(Context context) {
		super(context);
	}

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean openAnimation) {
		this.openAnimation = openAnimation;
	}

	public int getTabCount() {
		return getTabWidget().getTabCount();
	}

	@Override
	public void setCurrentTab(int index) {
		int current = getCurrentTab();
		// Worked out before the switch, because getCurrentTab returns index once
		// super.setCurrentTab has run; no animation runs when there is no view yet or the tab is
		// unchanged.
		boolean slide = openAnimation && getCurrentView() != null && index != current;
		if (slide) {
			// A higher index slides to the left and a lower one to the right; going from tab 1 to
			// tab 3 plays slide_left_out and then slide_left_in.
			getCurrentView().startAnimation(AnimationUtils.loadAnimation(getContext(),
					index > current ? R.anim.slide_left_out : R.anim.slide_right_out));
		}
		super.setCurrentTab(index);
		if (slide) {
			getCurrentView().startAnimation(AnimationUtils.loadAnimation(getContext(),
					index > current ? R.anim.slide_left_in : R.anim.slide_right_in));
		}
	}
}
