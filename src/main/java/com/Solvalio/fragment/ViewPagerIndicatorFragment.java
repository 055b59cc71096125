/*
 * Main tab strip of seven news pages under a TabPageIndicator, each a News_DynaFragment told apart
 * by an int argument. The retained instance makes its adapter once in onCreate, and onCreateView
 * wires adapter, pager and indicator. The page listener records the selected position and switches
 * off above-content touch on both sliding menus of the host MainActivity. getCurItem uses that
 * recorded position to return the live page fragment.
 */
package com.Solvalio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.Solvalio.sliding.MainActivity;
import com.Solvalio.sliding.fragment.News_DynaFragment;
import com.hzlh.Solvalio.R;
import com.slidingmenu.lib2.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

public class ViewPagerIndicatorFragment extends Fragment 
             implements View.OnTouchListener{

	private static final String[] CONTENT = new String[] { "新闻中心", "考试信息", "职称资格","事业单位", "公告栏","公务员","社会化"  };
	private View ContextView = null;
	
	VpAdapter adapter = null;
	MainActivity mMain = null;
	TabPageIndicator indicator = null;
	ViewPager pager = null;
	/**
	 * Starts at 0 for the first page and is updated only by onPageSelected.
	 */
	int cur_position=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setRetainInstance(true);	
		adapter = new VpAdapter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Taken here, not in onCreate, which a retained fragment skips for the activity a rotation makes.
		mMain = (MainActivity) getActivity();
		ContextView = inflater.inflate(R.layout.simple_tabs, container, false);
		
		pager=(ViewPager) ContextView.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		
		indicator = (TabPageIndicator) ContextView.findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(onPageChangeListener);
		
		return ContextView;
	}
	
	//检测vp的变化监听器，记录当前页，并禁止两侧SlidingMenu被拉出
	ViewPager.SimpleOnPageChangeListener  onPageChangeListener 
	=new ViewPager.SimpleOnPageChangeListener(){
		@Override
		public void onPageSelected(int position) {
			// Used only by the last-page check below.
			int count = adapter.getCount();
			cur_position=position;
			switch(position){
				// Default falls through into case 0, so every position turns off touch on both the
				// activity's SlidingMenu and sm2; mMain must already be set by onCreateView.
				default:
				case 0:{
					mMain.getSlidingMenu().
					setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
					mMain.sm2.
					setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				}
				break;		
			}
			// With seven tabs, position 6 matches here and applies the same modes again.
			if(count-1==position){
				mMain.getSlidingMenu().
				setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				mMain.sm2.
				setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
		}					
	};
	/*
	 * 获取当前Item cur_position这个成员，是实时变化的
	 * */
	public Fragment getCurItem(){
		Fragment fragment=null;
		// Needs onCreateView to have run, since pager is null before it; instantiateItem returns
		// the fragment the child manager already holds for the position, calling getItem only when
		// there is none.
		if(cur_position!=-1){
			FragmentPagerAdapter  pagerAdapter=(FragmentPagerAdapter) pager.getAdapter();			
			fragment = (Fragment) pagerAdapter.instantiateItem(pager, cur_position);			
		}		
		return fragment;
	}
	class VpAdapter extends FragmentPagerAdapter {

		public VpAdapter(Fragment f) {
			super(f.getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			Fragment page = null;
			String title = CONTENT[position % CONTENT.length];
			// Matches by reference, which works only for interned literals identical to CONTENT; a
			// CONTENT title with no branch here would leave page null.
			if(title=="新闻中心")
			{
			 // Each page created here becomes the root view's touch listener, replacing the one
			 // before; the call needs News_DynaFragment to implement View.OnTouchListener.
			 page = new News_DynaFragment(title,1);//传对应变量！
			(ContextView).setOnTouchListener((News_DynaFragment)page);
			}
			else if(title=="考试信息")//考试
			{
				page = new News_DynaFragment(title,7);////传对应变量！
				(ContextView).setOnTouchListener((News_DynaFragment)page);
			}
			else if(title=="培训信息")//培训
			{
				page = new News_DynaFragment(title,14);////传对应变量！
				(ContextView).setOnTouchListener((News_DynaFragment)page);
			}
			else if(title=="公告栏")//公告栏
			{
				page = new News_DynaFragment(title,27);////传对应变量！
				(ContextView).setOnTouchListener((News_DynaFragment)page);
			}
			else if(title=="滚动条")//滚动条
			{
				page = new News_DynaFragment(title,30);////传对应变量！
				(ContextView).setOnTouchListener((News_DynaFragment)page);
			}
			else if(title=="公务员")//公务员
			{
			page = new News_DynaFragment(title,45);////传对应变量！
			(ContextView).setOnTouchListener((News_DynaFragment)page);	
			}
			else if(title=="职称资格")//职称资格
			{
			page = new News_DynaFragment(title,46);////传对应变量！
			(ContextView).setOnTouchListener((News_DynaFragment)page);	
			}
			else if(title=="事业单位")//事业单位
			{
			page = new News_DynaFragment(title,61);////传对应变量！
			(ContextView).setOnTouchListener((News_DynaFragment)page);	
			}
			
			else if(title=="社会化")//社会化
			{
			page = new News_DynaFragment(title,74);////传对应变量！
			(ContextView).setOnTouchListener((News_DynaFragment)page);	
			}
			
			return page;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Upper-casing leaves these CJK titles unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false consumes nothing, so the touch goes on to other handlers.
		return false;
	}

}
