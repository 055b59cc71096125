/*
 * Shows a list of kaodian entries and hands a tapped entry to the map page of the parent pager. A
 * caller passes the list through loaddata, which starts a CreateThread that posts message 22 to
 * the handler built in onCreateView. handleMessage runs on the main thread and either binds the
 * list to a kaodianAdapter or shows the error view when the list is null. isErr keeps the last
 * outcome, so a recreated view restores the spinner or the error state, and onDestroy nulls the
 * handler so a thread that runs late posts nothing.
 */
package com.Solvalio.sliding.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Solvalio.adapter.kaodianAdapter;
import com.Solvalio.entity.kaodian;
import com.Solvalio.fragment.MapViewPagerIndicatorFragment;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.ArrayList;

public class MapListFragment extends Fragment implements View.OnTouchListener{
    ListView listView;
    ProgressBar pb;
    LinearLayout search,tv_err;
    Handler handler;
    String text = null;
    /**
     * Becomes false once a CreateThread has run; until then onCreateView gives the error view no
     * click listener.
     */
    public boolean isFirst = true;
    /**
     * Set by handleMessage; onCreateView reads it to choose between the spinner and the error
     * view.
     */
    public boolean isErr = false;
    File cache;
	public ViewPager pager = null;
	public ArrayList<kaodian> dataa = null;
	
	/**
	 * Shows the spinner and hides the error view; runnableUi_complet below does the reverse.
	 */
	Runnable runnableUi_Loading=new Runnable(){
		@Override
	    public void run() {
			pb.setVisibility(View.VISIBLE);
			tv_err.setVisibility(View.GONE);
			}
	};
	Runnable runnableUi_complet=new Runnable(){
		@Override
	    public void run() {
			pb.setVisibility(View.GONE);
			tv_err.setVisibility(View.VISIBLE);
			}
	};
	
	public MapListFragment(){}
	/**
	 * text is set only through this constructor; an instance built with the empty one keeps it
	 * null, and the log lines then print "null".
	 */
	public MapListFragment(String txt){
		Log.e("FragLog", txt);
		this.text = txt;
	}
	
    /**
     * If handler is still null when the thread runs, its send throws, the catch sees null and
     * sends nothing, so the list is not shown.
     */
    public void loaddata(ArrayList<kaodian> kds){
    	dataa = kds;
    	new CreateThread().start();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("FragLog", "onCreate:"+text);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	Log.e("FragLog", "onCreateView:"+text);
	         View view = inflater.inflate(R.layout.ruletypeframe_list, null);
	         listView = (ListView) view.findViewById(R.id.lv_news);
	 		 pb = (ProgressBar) view.findViewById(R.id.load_dnews_progress);
	 		 tv_err = (LinearLayout) view.findViewById(R.id.load_dnews_err);
	 		 // isErr outlives the view, so a fragment whose last load failed comes back showing
	 		 // the error view instead of the spinner.
	 		 if(!isErr){
				 pb.setVisibility(View.VISIBLE);
		         tv_err.setVisibility(View.GONE);
			 }else{
				 pb.setVisibility(View.GONE);
		         tv_err.setVisibility(View.VISIBLE);
			 }
			 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 @SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				    // instantiateItem returns the fragment already at position 0 of the parent's
				    // pager and creates one only if none exists, so the map page gets the tap even
				    // when it is off screen. This needs the parent to be a
				    // MapViewPagerIndicatorFragment and dataa to hold at least position + 1
				    // entries.
				    MapViewPagerIndicatorFragment mvp = (MapViewPagerIndicatorFragment) getParentFragment();
				    FragmentPagerAdapter f = (FragmentPagerAdapter)mvp.pager.getAdapter();
				    MapFragment mapFragment = (MapFragment)f.instantiateItem(mvp.pager, 0);
				    mvp.pager.setCurrentItem(0);
				    mapFragment.sel_list2map(position,dataa.get(position).latitude,dataa.get(position).longitude);
				}
			 });
			 // When a list is already present, it is emptied and bound to a new adapter, the
			 // spinner is hidden, and the map page at item 0 of pager is told to rever; this path
			 // needs pager to have been set.
			 if(dataa!=null)
			 {
				 dataa.clear();
				 listView.setAdapter(new kaodianAdapter(inflater, dataa, R.layout.ruletypeframe_listitem,cache));
		    	pb.setVisibility(View.GONE);
			    	 FragmentPagerAdapter f = (FragmentPagerAdapter)pager.getAdapter();
			    	 MapFragment  mapFragment = (MapFragment)f.instantiateItem(pager, 0);
			    	 mapFragment.rever();
		     }else
		     {
		    			// Built on the UI thread, so handleMessage runs there and may touch views;
		    			// it reads the field dataa, not msg.obj.
		    			handler = new Handler(){
					        @Override
					    public void handleMessage(Message msg) {
						       if (dataa==null) { 
						    	   // Null list: toast, mark isErr, enable the error view's click
						    	   // listener and show the error view in place of the spinner.
						    	   Toast toast = Toast.makeText(getActivity(), "数据加载异常", Toast.LENGTH_LONG);
						    	     toast.setGravity(Gravity.CENTER, 0, 0);
						    	     toast.show();	
						           isErr = true;
						           tv_err.setOnClickListener(lv_errClick); 
						           tv_err.setVisibility(View.VISIBLE);
						           pb.setVisibility(View.GONE);
							 } else {
								 listView.setAdapter(new kaodianAdapter(inflater, dataa, R.layout.ruletypeframe_listitem,cache));
							     isErr = false;
							     tv_err.setVisibility(View.GONE);
							     pb.setVisibility(View.GONE);
							 }
					    }
					  };
   			      if (!isFirst){ //加载过一次后才启用错误视图的点击
   			    	  tv_err.setOnClickListener(lv_errClick);
   			      }
		     }
        return view;
    }
    
    View.OnClickListener lv_errClick=new  View.OnClickListener() {	
		@Override
		public void onClick(View v) {
		}
	};
	
	public String getText()
	{
		return text;
	}
	
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onDestroy() {
		// Once this is null, a CreateThread that starts later throws on its send, and the catch
		// sees the null handler and sends nothing.
		handler = null ;
		super.onDestroy();
	}
	private class CreateThread extends Thread{
		@Override
		public void run() {
			// Cleared before the send, so a view created after this point enables the error view's
			// click listener.
			isFirst = false;
			try {
				// Message 22 carries dataa; a null handler raises a NullPointerException here,
				// which the catch below handles.
				handler.sendMessage( handler.obtainMessage(22, dataa) );
			} catch (Exception e) {
				if(handler != null){
				handler.sendMessage( handler.obtainMessage(22, null) );
				e.printStackTrace();
				}
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
