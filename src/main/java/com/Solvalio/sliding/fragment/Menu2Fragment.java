/*
 * Builds the second sliding menu. Every direct child of listMenu2_layout sends its clicks to
 * onClick, which toggles sm2, starts an update check, or opens News_collect. A ToggleButton stores
 * the push setting as "1" or "0" under the name "tuisongToggle" through Funcs and restores it each
 * time the view is built.
 */
package com.Solvalio.sliding.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.Solvalio.Activity.News_collect;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.util.AutoUpdate;
import com.Solvalio.util.Funcs;
import com.hzlh.Solvalio.R;
import com.slidingmenu.lib2.SlidingMenu;

public class Menu2Fragment extends Fragment implements View.OnClickListener {
	private int index = -1;
	private ViewPager mViewPager = null;
	private FrameLayout mFrameLayout = null;
	private MainActivity mActivity = null;
	private View contextView = null;
	private FragmentManager fragmentManager = null;
	private ContentFragment contentFragmen = null;
	/**
	 * Reads and writes the push setting stored under "tuisongToggle".
	 */
	private Funcs funcs = new Funcs();
			 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taken here, not in onCreate, which a retained fragment skips for the activity a rotation makes.
		mActivity = (MainActivity) getActivity();

		contextView = inflater.inflate(R.layout.list_menu2, container, false);
		LinearLayout layout = (LinearLayout) contextView.findViewById(R.id.listMenu2_layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			layout.getChildAt(i).setOnClickListener(this);
		}

		//设置推送开关
		ToggleButton tuisongToggle=(ToggleButton)contextView.findViewById(R.id.slipBtn);
	    String tuisT=funcs.readFileSdcard(getActivity(), "tuisongToggle");		
		// A null read leaves the layout's default state; otherwise "1" after trimming turns the
		// switch on and any other value turns it off.
		if(tuisT!="" && tuisT!=null){
				if(tuisT.trim().equals("1"))
					tuisongToggle.setChecked(true);
				else
					tuisongToggle.setChecked(false);
		}

		// The listener is attached after the saved state is restored, so restoring it neither
		// rewrites the file nor shows a toast.
		tuisongToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
		    @Override  
		    public void onCheckedChanged(CompoundButton buttonView,  
		            boolean isChecked) {  
		    	// Each change is written at once, so the next onCreateView restores the state the
		    	// user chose last.
		    	if(isChecked==true){
		    		funcs.writeFileSdcard(getActivity(), "tuisongToggle", "1");
		    		mActivity.showToast("推送已打开");
		    	}else{
		    		funcs.writeFileSdcard(getActivity(), "tuisongToggle", "0");
		    		mActivity.showToast("推送已关闭");
		    	}
		    }  
		});

		return contextView;
	}
	private SlidingMenu getSlidingMenu() {
		return mActivity.sm2;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listMenu_1:
			// Opens or closes the activity's sm2 menu, the menu this fragment's rows act on.
			mActivity.sm2.toggle();
			break;
		case R.id.listMenu_checkUpdate:
		{
			AutoUpdate up=new AutoUpdate();
			// The update check runs asynchronously, so the menu stays responsive while it runs.
			up.asyncGetversion(getActivity(), true);
		}
			break;
		case R.id.listMenu_collect:
		{
			Intent intent_newsCollect=new Intent(getActivity(),
					News_collect.class);
			getActivity().startActivity(intent_newsCollect);
			// Once the collection screen is launched, touch on the content above the activity's
			// getSlidingMenu menu is turned off.
			mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			break;
		}
		}
	}

}
