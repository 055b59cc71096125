// Stand-in for the sliding-menu widget library, which is not served: only the members this app calls.
package com.slidingmenu.lib2;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu lying behind the activity's content. Opening it shifts the content sideways by the
 * behind width (right for LEFT mode, left for RIGHT mode) so the menu shows beside it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private FrameLayout behind;
	private View above;
	private int mode = LEFT;
	private int behindWidth = 0;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean showing = false;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(behind);
		layoutBehind();
	}

	private void layoutBehind() {
		int w = behindWidth > 0 ? behindWidth : LayoutParams.MATCH_PARENT;
		behind.setLayoutParams(new LayoutParams(w, LayoutParams.MATCH_PARENT,
				mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		layoutBehind();
	}

	public void setBehindWidth(int px) {
		behindWidth = px;
		layoutBehind();
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	/**
	 * Takes the activity's content view (SLIDING_CONTENT) or the decor's only child (SLIDING_WINDOW)
	 * above the menu and puts this view in its place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_WINDOW
				? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		above = parent.getChildAt(0);
		parent.removeView(above);
		addView(above);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
		int w = behindWidth > 0 ? behindWidth : getWidth();
		above.setTranslationX(mode == RIGHT ? -w : w);
		showing = true;
	}

	public void showContent() {
		behind.setVisibility(View.GONE);
		above.setTranslationX(0);
		showing = false;
	}

	public void toggle() {
		if (showing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}
}
