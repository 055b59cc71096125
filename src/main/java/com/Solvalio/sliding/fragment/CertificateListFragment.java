/*
 * Shows a pull-down list of certificate exams for one year, filtered by etype and kvalue, and
 * opens a detail screen for a tapped row. Each load runs certificatelistService.getcertificatelist
 * on a new background thread and passes the list, or null on failure, to a Handler, which applies
 * it on the thread that owns that Handler. The first load and the error-row retry report to the
 * field handler. Pull-down refresh and load-more each pass their own Handler to getNewInfo or
 * getAppendInfo. All these paths share dataa and lvn, and onDestroy clears handler so Run_loaddata
 * skips loads once the fragment is destroyed.
 */
package com.Solvalio.sliding.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Solvalio.Activity.CertificateQuery_valid;
import com.Solvalio.Activity.CertificateSearch;
import com.Solvalio.adapter.certificatelistAdapter;
import com.Solvalio.entity.Exam;
import com.Solvalio.service.certificatelistService;
import com.Solvalio.sliding.MainActivity;
import com.Solvalio.updownToLoad.PullDownView;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 说明：证书列表页
 * */
public class CertificateListFragment extends Fragment implements View.OnTouchListener,View.OnClickListener{

	public CertificateListFragment(){
		super();
	}
	String text = null;File cache;ProgressBar pb; ListView listView;
	/**
	 * Stores the label in text, which is only logged and returned by getText.
	 */
	public CertificateListFragment(String str){
		super();
		Log.e("Krislq", str);
		text = str;
	}
	
	LinearLayout search;LinearLayout tv_err;
	boolean isNulldata = false;
	Thread CreateThread ;
	/**
	 * page starts at 1: getNewInfo resets it to 1, and getAppendInfo raises it by one before each
	 * fetch.
	 */
	int ln = 15;int page = 1;int ExamId = 0;
	public int etype = 0;public String kvalue = "";
	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy"); 
	/**
	 * The year is read once, when the fragment is built, from the device clock formatted as four
	 * digits, so every load asks for that year even after the calendar rolls over.
	 */
	public int year = Integer.parseInt(formatter.format(new Date()));
	/**
	 * isErr is set when a load returns null and cleared on success; while it is true, onClick will
	 * not step page forward.
	 */
	public List<Exam> apenddataa = null;public boolean isFirst=true;public boolean isErr = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Krislq", "onCreate:"+text);
	}
	
	PullDownView pullDownView;
	/**
	 * dataa holds the rows the adapter shows, and item clicks index into it.
	 */
	certificatelistAdapter lvn = null;public List<Exam> dataa = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.e("Krislq", "onCreateView:"+text);
		View view = inflater.inflate(R.layout.newsframe_list_pulldown, null);
		LinearLayout search = (LinearLayout)view.findViewById(R.id.news_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),CertificateSearch.class);
				// This is started through the activity with request code 2, so the result goes to
				// the activity's onActivityResult and not to this fragment.
				getActivity().startActivityForResult(i, 2);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
			}
		});
		pullDownView = (PullDownView) view.findViewById(R.id.pulldownview);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				// A refresh replaces the whole list: getNewInfo resets page to 1, and the reply
				// builds a new adapter over the new data.
				getNewInfo(new Handler() {
					public void handleMessage(Message msg) {
				 		try {
				 			List<Exam> t_dataa = (List<Exam>) msg.obj; 
				 			if(t_dataa!=null){
				 				lvn = null;dataa=t_dataa;
				 				lvn = new certificatelistAdapter(getActivity().getLayoutInflater(), t_dataa,R.layout.newsframe_listitem, cache);
				 		 	 	listView.setAdapter(lvn);
				 		 	 	lvn.notifyDataSetChanged();
				 		 	 	pullDownView.notifyDidRefresh(t_dataa.isEmpty());
				 			}else {
				 				// A null reply means the fetch threw; the old rows stay, and only
				 				// the pull header is closed.
				 				pullDownView.exceHeaderHidden();
				 				lvn.notifyDataSetChanged();
				 				pullDownView.notifyDidRefresh(false);
				 				showToast("网络异常");
				 			}
				 		} catch (Exception e) {
				 			showToast("网络异常");
						}
					}
				});
			}

			public void onLoadMore() {
				// getAppendInfo has already raised page by the time this reply arrives.
				getAppendInfo(new Handler() {
					public void handleMessage(Message msg) {
						Log.e("tanml", "page:"+page);
				 		try {
				 			List<Exam> data = new ArrayList<Exam>();
				 			dataa.addAll(data);
				 		 	lvn.notifyDataSetChanged();
				 		 	pullDownView.notifyDidLoadMore(data.isEmpty());
				 		 } catch (Exception e) {
				 			   // Undoes the increment made in getAppendInfo, so page counts only
				 			   // the loads that went through.
				 			   page--;   
				 			   lvn.notifyDataSetChanged();
				 			   pullDownView.notifyDidLoadMore(false);
				 			   showToast("网络异常");
						}
					}
				});
			}
		});
		
		pb = (ProgressBar) view.findViewById(R.id.load_dnews_progress);
		tv_err = (LinearLayout) view.findViewById(R.id.load_dnews_err);
		tv_err.setOnClickListener(this);
				
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The cast assumes the list adapter is wrapped in a HeaderViewListAdapter, as a
				// ListView does once it has header or footer views.
				HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
				((certificatelistAdapter)adapter.getWrappedAdapter()).setSelectItem(position);
				((certificatelistAdapter)adapter.getWrappedAdapter()).notifyDataSetInvalidated();
				Intent intent = new Intent(getActivity(), CertificateQuery_valid.class);
				// ExamId is read from dataa at the clicked position, so dataa must match the
				// adapter's rows.
				intent.putExtra("ksid", dataa.get(position).ExamId);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		// dataa survives when only the view is rebuilt, so the cached rows are shown without a
		// fetch.
		if(dataa!=null){
			lvn = new certificatelistAdapter( inflater, dataa,R.layout.newsframe_listitem, cache);
			listView.setAdapter(lvn);
			pb.setVisibility(View.GONE);
			pullDownView.notifyDidDataLoad(false);
		}else{
		if(dataa==null){
	  		 // The first load for this fragment fetches off the main thread and reports through
	  		 // the field handler.
	  		 new Thread(new Runnable() {					
					@Override
					public void run() {
						try { 
							List<Exam> data = null;
							data = certificatelistService.getcertificatelist(etype,year,kvalue);
					            // The what code is 22 for a list and 0 for null; handleMessage
					            // ignores it and tests only obj.
					            int w = 22; if(data==null) w=0;
					 	 		handler.sendMessage(handler.obtainMessage(w, data));
						} catch (Exception e) {
							if(handler!=null){
					 	 		handler.sendMessage(handler.obtainMessage(22, null));
					 	 		 e.printStackTrace();
							}  
						}  
					}
				}).start();} 
		}
		return view;
	}
	
	/**
	 * Retry load used by the error row and the page buttons: it shows the loading header first,
	 * then fetches and sends the list, or null on failure, to handler.
	 */
	public class Run_loaddata implements Runnable{
		@Override
		public void run() {
			if(handler!=null){
			try { 
				// This is posted rather than run here, because the views may only be touched on
				// the handler's thread.
				handler.post(runnableUi_Loading);
				List<Exam> data = certificatelistService.getcertificatelist(etype,year,kvalue);
 					handler.sendMessage(handler.obtainMessage(22, data));
			} catch (Exception e) {
				if(handler!=null){
	 	 		handler.sendMessage(handler.obtainMessage(22, null));
	 	 		 e.printStackTrace();
			}
			}
			}
		}
	}

	public String getText(){
		return text;
	}
	
	@Override
	public void onDestroy() {
		Log.e("Krislq", "onDestroy:"+text);
		// Run_loaddata and the failure branch of the first load check handler for null, so
		// clearing it here stops them from posting after destroy.
		this.handler = null;
		super.onDestroy();
	}
	@Override
	public void onDetach() {
		Log.e("Krislq", "onDetach:"+text);
		super.onDetach();
	}
	@Override
	public void onPause() {
		Log.e("Krislq", "onPause:"+text);
		super.onPause();
	}
	@Override
	public void onResume() {
		Log.e("Krislq", "onResume:"+text);
		super.onResume();
	}
	@Override
	public void onStart() {
		Log.e("Krislq", "onStart:"+text);
		super.onStart();
	}
	@Override
	public void onStop() {
		Log.e("Krislq", "onStop:"+text);
		super.onStop();
	}

	/**
	 * Built at field initialisation, so it runs on the thread that constructed the fragment. A
	 * null list shows the error row and the rows shown stay with dataa; a list gets a new lvn.
	 * A load can be answered after onDestroy (handler and getActivity() null), so it posts
	 * through itself and takes its inflater from the list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.obj==null){
				isErr = true;
				post(runnableUi_complet);
				showToast("网络异常");
				pullDownView.exceHeaderHidden();
			}else{ 
				dataa = (List<Exam>) msg.obj;
				 if (listView.getAdapter()!=null) {
					 lvn = new certificatelistAdapter( LayoutInflater.from(listView.getContext()), dataa, R.layout.newsframe_listitem, cache);
					 listView.setAdapter(lvn);
				}else {
					lvn = new certificatelistAdapter( LayoutInflater.from(listView.getContext()), dataa, R.layout.newsframe_listitem, cache);
			 	 	listView.setAdapter(lvn);lvn.notifyDataSetChanged();
				}
				pullDownView.notifyDidDataLoad(false);
				// Clearing both flags lets onClick step page forward again.
				isErr = false;isNulldata = false;
				tv_err.setVisibility(View.GONE);
			} 
		}
	};
	
	public void upd(){
		getNewInfo(new Handler() {
			public void handleMessage(Message msg) {
		 		try {
		 			List<Exam> t_dataa = (List<Exam>) msg.obj; 
		 			if(t_dataa!=null){
		 				lvn = null;dataa=t_dataa;
		 				lvn = new certificatelistAdapter(getActivity().getLayoutInflater(), t_dataa,R.layout.newsframe_listitem, cache);
		 		 	 	listView.setAdapter(lvn);
		 		 	 	lvn.notifyDataSetChanged();
		 		 	 	pullDownView.notifyDidRefresh(t_dataa.isEmpty());
		 			}else {
		 				pullDownView.exceHeaderHidden();
		 				lvn.notifyDataSetChanged();
		 				pullDownView.notifyDidRefresh(false);
		 				showToast("网络异常");
		 			}
		 		} catch (Exception e) {
		 			showToast("网络异常");
				}
			}
		});
	}
	
	Runnable runnableUi_Loading=new  Runnable(){    
		public void run() { 
			// Shows the header's loading state and hides the error row before a retry fetch.
			pullDownView.exceHeaderLoad();tv_err.setVisibility(View.GONE);}};
	Runnable runnableUi_complet=new  Runnable(){    
		public void run() {   tv_err.setVisibility(View.VISIBLE); }};
		
	@Override
	public void onClick(View v) {
		// Ids 1 and 2 are literal view ids that step page back and forward. Stepping back stops at
		// page 1, and stepping forward is refused while isNulldata or isErr is set.
		switch (v.getId()) { 
		case R.id.load_dnews_err:
			 new Thread(new Run_loaddata()).start();
			break;
		case 1:
			if(page!=1){page--; new Thread(  new Run_loaddata()).start();}
			break;
		case 2:
			if(!(isNulldata||isErr)){page++; new Thread(  new Run_loaddata()).start();}
			break;
		default:
			break;
		}
	}
	
    /**
     * Raises page before fetching; the load-more reply steps it back if applying the result
     * throws.
     */
    private void getAppendInfo(final Handler handler) {  
        new Thread(new Runnable() {  
            public void run() {  
            	List<Exam> temp = null;
        		try {
        			++page;
        			temp = certificatelistService.getcertificatelist(etype,year,kvalue);
    			} catch (Exception e) {
                	// Thread.interrupted clears the interrupt flag; the message below is still
                	// sent, with temp null, so the reply handler can close the loading UI.
                	Thread.interrupted();
                	e.printStackTrace();
                 } 
                // The message is sent on both success and failure, with what 0, so each fetch gets
                // one reply.
                handler.obtainMessage(0, temp).sendToTarget();  
            }  
        }).start(); 
    } 
    /**
     * Resets page to 1 before fetching, because a refresh starts the list over.
     */
    private void getNewInfo(final Handler handler) {  
        new Thread(new Runnable() {  
            public void run() {  
            	List<Exam> temp = null;
        		try {
        			page = 1;
        			temp = certificatelistService.getcertificatelist(etype,year,kvalue);
    			} catch (Exception e) {
                	Thread.interrupted();
                	e.printStackTrace();
                 } 
                handler.obtainMessage(0, temp).sendToTarget();  
            }  
        }).start(); 
    } 
	public boolean onTouch(View v, MotionEvent event) {
 		// Returning false leaves every touch to the view's normal handling.
 		return false;
	}
	
	   /**
	    * One Toast is reused, so a new message replaces the visible one instead of queuing behind
	    * it. It is made from the list's context, as a failed load can be answered after
	    * getActivity() has turned null.
	    */
	   public void showToast(String text) {
	        if (mToast == null) {
	            mToast = Toast.makeText(listView.getContext(), text, Toast.LENGTH_SHORT); 
	        } else {
	            mToast.setText(text);
	            mToast.setDuration(Toast.LENGTH_SHORT);
	        }
	        mToast.show();
	    }
	    /**
	     * Hides the shared toast if one was ever made.
	     */
	    public void cancelToast() {
	        if (mToast != null) {
	            mToast.cancel();
	        }
	    }
	    private Toast mToast;
		/**
		 * Dismisses any showing toast, then hands the back press to the host; the cast requires
		 * MainActivity as that host.
		 */
		public void onBackPressed() {
			cancelToast(); ((MainActivity) getActivity()).onBackPressed();
		}
}
