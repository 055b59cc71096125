package com.Solvalio.sliding.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Plain page that only shows its text; the pagers use it for a title they have no page for.
 */
public class ContentFragment extends Fragment implements View.OnTouchListener {
	private String text = "";

	public ContentFragment(String text) {
		this.text = text;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		return tv;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
