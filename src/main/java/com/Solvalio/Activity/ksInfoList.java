/*
 * Shows the list of exams for the category id passed in the launching intent, and opens a detail
 * screen for the tapped exam. Every loader runs on a worker thread: it takes the exam-type list
 * from the app-wide myapp cache, or fetches it once through ExamInfoService and stores it there.
 * It then picks the type whose ExamTypeId equals rid and sends that type's ksList to a main-thread
 * Handler as msg.obj. The initial load, retry and page clicks report to the shared handler field,
 * while pull-to-refresh and load-more pass their own Handler. All of these paths share dataa, the
 * adapter lvn, page and the isErr/isNulldata flags.
 */
package com.Solvalio.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Solvalio.adapter.ksInfoAdapter;
import com.Solvalio.application.myapp;
import com.Solvalio.entity.ksInfo_Exam;
import com.Solvalio.entity.ksInfo_ExamType;
import com.Solvalio.service.ExamInfoService;
import com.Solvalio.updownToLoad.PullDownView;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ksInfoList extends Activity implements View.OnClickListener
{
    ListView listView;
    PullDownView pullDownView;
    ProgressBar pb;
    ImageButton img_test;
    Thread CreateThread;
    File cache;
    String text = null;
    LinearLayout tv_err;
    /**
     * Read from the "categoryId" extra in onCreate and compared with ExamTypeId by every loader to
     * choose which exam list to show.
     */
    public int rid;
    public String kvalue;
	/**
	 * Receives the initial load and every Run_loaddata result; only msg.obj is inspected, so the
	 * what codes 22 and 0 sent by the loaders lead to the same handling.
	 */
	Handler handler = new Handler()
	{	
		@Override
		public void handleMessage(Message msg) 
		{			
			// Runs on the main thread, because the handler is created while the activity is built
			// there. A null list means no matching type or a failed load; the rows shown stay with
			// dataa.
			if(msg.obj==null)
			{
				isErr=true;
				post(runnableUi_complet);	
				Toast toast =	Toast.makeText(ksInfoList .this, "数据加载异常", Toast.LENGTH_LONG);
		    	 toast.setGravity(Gravity.BOTTOM, 0, 0);
		    	 toast.show();
				pullDownView.exceHeaderHidden();
			}else{
				// An existing adapter is only notified, while the first successful result builds
				// the adapter around dataa and attaches it.
				dataa = (List<ksInfo_Exam>) msg.obj;
				if(listView.getAdapter() != null)
				{
					lvn.notifyDataSetChanged();
				}else{					
					lvn = new ksInfoAdapter(getLayoutInflater(),dataa,
							R.layout.ksinfoframe_listitem,ksInfoList.this);					
					listView.setAdapter(lvn);					
					lvn.notifyDataSetChanged();					
				}
				// Clearing isErr and isNulldata lets the page-forward click in onClick start
				// another load.
				pullDownView.notifyDidDataLoad(false);		
				isErr=false;
				isNulldata=false;
				tv_err.setVisibility(View.GONE);
			}			
		}			
	};
	int ln = 15;
    /**
     * Raised by getAppendInfo, lowered again when a load-more fails, reset to 1 by getNewInfo, and
     * changed by the page clicks in onClick.
     */
    int page = 1;
    int ExamId = 0;
    
    public boolean isFirst = true;
    public boolean isErr = false;
    boolean isNulldata=false;
    public List<ksInfo_Exam> dataa=null;
    public List<ksInfo_Exam> apenddataa=null;
    ksInfoAdapter lvn = null;
   
    
    /**
     * Posted by Run_loaddata before it fetches, so a retry shows the header's loading state and
     * hides the error view while it works.
     */
    Runnable runnableUi_Loading=new Runnable(){ 
        @Override 
        public void run() { 		
            pullDownView.exceHeaderLoad();
			tv_err.setVisibility(View.GONE);
        } 
       
   }; 
	 /**
	  * Posted when a load yields no list; the error view it reveals is clickable and restarts
	  * Run_loaddata through onClick.
	  */
	 Runnable runnableUi_complet=new Runnable(){ 
     @Override 
     public void run() { 		
         
			tv_err.setVisibility(View.VISIBLE);
     } 
    
	}; 
	
	Runnable runnableUi_complet_nullData=new Runnable(){ 
         @Override 
         public void run() { 		
             
    			tv_err.setVisibility(View.VISIBLE);
         } 
        
    	};
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.qr_newsframe_list);
       
        
        pullDownView = (PullDownView) findViewById(R.id.pulldownview);
        pullDownView.enableAutoFetchMore(true, 0);       
        listView = pullDownView.getListView();
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                Intent intent = new Intent();
                intent.setClass(ksInfoList.this, ksInfo_main.class);
                // The cast requires the list's adapter to be a HeaderViewListAdapter; the wrapped
                // ksInfoAdapter marks the tapped row before the detail screen opens.
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)listView.getAdapter();				
                
                // The row's ExamId and ExamName travel to ksInfo_main as the "ksinfoId" and
                // "ksinfoName" extras.
                intent.putExtra("ksinfoId",dataa.get(position).ExamId);
                intent.putExtra("ksinfoName",dataa.get(position).ExamName);
				((ksInfoAdapter)headerViewListAdapter.getWrappedAdapter()).setSelectItem(position);  
				((ksInfoAdapter)headerViewListAdapter.getWrappedAdapter()).notifyDataSetInvalidated();
                startActivity(intent);
                ksInfoList.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                
            }
        });        
        
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener()
		{
			@Override
			public void onRefresh()
			{
				// A non-null result replaces dataa and gets a fresh adapter, so earlier rows are
				// dropped; notifyDidRefresh is told whether the new list is empty.
				getNewInfo(new Handler()
				{				
					@Override
					public void handleMessage(Message msg) 
					{
						try {
							List<ksInfo_Exam> t_dataa = (List<ksInfo_Exam>) msg.obj;
							if(t_dataa!=null){
								lvn = null;
								dataa = t_dataa;
								lvn = new ksInfoAdapter(getLayoutInflater(),t_dataa,
										R.layout.ksinfoframe_listitem,ksInfoList.this);
								listView.setAdapter(lvn);
								lvn.notifyDataSetChanged();
								pullDownView.notifyDidRefresh(t_dataa.isEmpty());
							}else{
								// On a null result the old rows stay, the header is hidden and a
								// short toast is shown.
								pullDownView.exceHeaderHidden();
								lvn.notifyDataSetChanged();
								pullDownView.notifyDidRefresh(false);
								showToast("网络异常");
							}
						}catch (Exception e) {
							showToast("网络异常");
						}
						
					}
				});
			}

			@Override
			public void onLoadMore()
			{
				getAppendInfo(new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{ 
						 List<ksInfo_Exam> data = new ArrayList<ksInfo_Exam>();
						 Log.e("tanml", "page:"+page);
						 try {
	                         dataa.addAll(data);                        
	                         lvn.notifyDataSetChanged();                		
	                         pullDownView.notifyDidLoadMore(data
	 								.isEmpty());                        
						 }catch (Exception e) {
							 // Undoes the increment getAppendInfo made before fetching, so the
							 // next load-more asks for the same page again.
							 page--;
							 lvn.notifyDataSetChanged();  
                     		 pullDownView.notifyDidLoadMore(false);								
		 					 showToast("网络异常");							
						}
					}
				});
			}
		});
        
        pb = (ProgressBar) findViewById(R.id.load_dnews_progress_qr);
        tv_err = (LinearLayout) findViewById(R.id.load_dnews_err_qr);
        tv_err.setOnClickListener(this);	 
        img_test = (ImageButton) findViewById(R.id.imb_nqr_back);
        img_test.setOnClickListener(this);	        
 		// The intent must carry extras, or getExtras returns null and the next line throws; a
 		// missing "categoryId" reads as 0.
 		Intent intent = this.getIntent();
 		Bundle bundle = intent.getExtras();		
 		rid= bundle.getInt("categoryId"); 		
 		kvalue = bundle.getString("Kvalue"); 
		// Initial load. The loop keeps the last matching type, so for ExamTypeIds 3, 5, 5 and rid
		// 5 the third entry's ksList is shown.
		new Thread(new Runnable() {							
            @Override 
            public void run() { 
               try { 
            	   List<ksInfo_Exam> data = null;
            	   List<ksInfo_ExamType> rdata;
            	   // Once the cache is filled, refresh, load-more and retry all read the cached
            	   // list, so none of them fetches from ExamInfoService again.
            	   if(myapp.getInstance().getksInfo_ExamTypeList()==null){
					   rdata = ExamInfoService.getexaminfolist();                                                       
					   myapp.getInstance().setksInfo_ExamTypeList(rdata);
					}else{
						rdata = myapp.getInstance().getksInfo_ExamTypeList();
					}
            	   for(int i = 0;i<rdata.size();i++){
            		   ksInfo_ExamType item = rdata.get(i);
            		   if(item.ExamTypeId==rid)
            			   data = item.ksList;
            	   }
					int what = 22;
					if(data==null)
						what = 0;
					handler.sendMessage(handler.obtainMessage(what,data));
               }catch (Exception e) { 
               
					// A failure sends a null list, which makes the handler show the error view and
					// a toast.
					if (handler != null) {
							 handler.sendMessage(handler.obtainMessage(22,null));				 
							 e.printStackTrace();
						}
				}
           }
		}).start();

    }

    @Override
    public void onDestroy()
    {
        // Run_loaddata checks handler for null, so a retry thread started before destruction posts
        // nothing afterwards.
        handler = null;
        super.onDestroy();
    }
   
   
    
    /**
     * Ids 1 and 2 are compared as literal values. Going back stops at page 1, and going forward
     * needs the last load to have succeeded; each branch, like the error-view tap, reruns
     * Run_loaddata.
     */
    public void onClick(View v) {
		switch (v.getId()) {
		case 1:
			if(page!=1){
				 page--;	
				 new Thread(new Run_loaddata()).start();
			}
			break;			
		case 2:
			if(!isNulldata&&!isErr){
				page++;
				new Thread(new Run_loaddata()).start();
			}
			break;		
		case R.id.load_dnews_err_qr:
			new Thread(new Run_loaddata()).start();		
			break;
		case R.id.imb_nqr_back:	   		 			
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);		    
			break;
		}    
    }
    
    
    /**
     * Increments page before fetching, then posts the matching list with what 0; the list is null
     * when nothing matches or the fetch throws.
     */
    private void getAppendInfo(final Handler handler)
    {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				List<ksInfo_Exam> data = null;
            	List<ksInfo_ExamType> rdata;
				try {
					page++;
					if(myapp.getInstance().getksInfo_ExamTypeList()==null){
						rdata = ExamInfoService.getexaminfolist();                                                       
						myapp.getInstance().setksInfo_ExamTypeList(rdata);
					}else{
						rdata = myapp.getInstance().getksInfo_ExamTypeList();
					}
            	   for(int i = 0;i<rdata.size();i++){
            		   ksInfo_ExamType item = rdata.get(i);
            		   if(item.ExamTypeId==rid)
            			   data = item.ksList;
            	   }
				}catch (Exception e) {
					// Thread.interrupted clears the worker's interrupt flag, and the result
					// message is still sent afterwards.
					Thread.interrupted();
					e.printStackTrace();
				} 
				handler.obtainMessage(0,data).sendToTarget();
			}
		}).start();
    }
    
    /**
     * Same lookup as getAppendInfo, but it first resets page to 1 so a refresh starts paging over.
     */
    private void getNewInfo(final Handler handler)
    {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				List<ksInfo_Exam> data = null;
            	List<ksInfo_ExamType> rdata;
				try {
					page=1;
					if(myapp.getInstance().getksInfo_ExamTypeList()==null){
						rdata = ExamInfoService.getexaminfolist();                                                       
						myapp.getInstance().setksInfo_ExamTypeList(rdata);
					}else{
						rdata = myapp.getInstance().getksInfo_ExamTypeList();
					}
            	   for(int i = 0;i<rdata.size();i++){
            		   ksInfo_ExamType item = rdata.get(i);
            		   if(item.ExamTypeId==rid)
            			   data = item.ksList;
            	   }
				}catch (Exception e) {
					Thread.interrupted();
					e.printStackTrace();
				} 
				handler.obtainMessage(0,data).sendToTarget();
			}
		}).start();
    }   
    
    
    
    
	 /**
	  * The back key closes the screen with the reverse slide animation; any other key returns
	  * false without reaching super.
	  */
	 public boolean onKeyUp(int keyCode, KeyEvent event) 
	    {
	    	boolean effect = false;	    	
	    	if (keyCode == KeyEvent.KEYCODE_BACK) 
	    	{
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);		    
				effect = super.onKeyUp(keyCode, event);
	        }      
			return effect;	
	    }   
	 
	    /**
	     * Shared by the retry and page clicks; it reads no page value and always sends what 22
	     * with the matching list, or with null on failure.
	     */
	    public class Run_loaddata implements Runnable {
		@Override
				public void run() {
					if(handler != null) 
		   			{
						try {
							handler.post(runnableUi_Loading);	
							List<ksInfo_Exam> data = null;
			            	List<ksInfo_ExamType> rdata;
							if(myapp.getInstance().getksInfo_ExamTypeList()==null){
								rdata = ExamInfoService.getexaminfolist();                                                       
								myapp.getInstance().setksInfo_ExamTypeList(rdata);
							}else{
								rdata = myapp.getInstance().getksInfo_ExamTypeList();
							}
			        	   for(int i = 0;i<rdata.size();i++){
			            		   ksInfo_ExamType item = rdata.get(i);
			            		   if(item.ExamTypeId==rid)
			            			   data = item.ksList;
			            	   }				
							handler.sendMessage(handler.obtainMessage(22,data));
						} catch ( Exception e) {							
							if (handler != null) {
								 handler.sendMessage(handler.obtainMessage(22,null));
								 e.printStackTrace();
							}		
						}
					}
		}
	 }
	                
		 /**
		  * A single Toast is reused, so a new message replaces the text of the one on screen
		  * instead of queuing behind it.
		  */
		 private Toast mToast; 
		 public void showToast(String text)
			{ 
				if (mToast == null)
				{ 
					mToast = Toast.makeText(ksInfoList.this, text, Toast.LENGTH_SHORT); 
				}else{ 
					mToast.setText(text); 
					mToast.setDuration(Toast.LENGTH_SHORT); 
				} 
				mToast.show(); 
			} 
		 
			public void cancelToast()
			{ 
				if (mToast != null)
				{ 
					mToast.cancel(); 
				} 
			}
			
			/**
			 * Cancels any toast still on screen before the default back handling finishes the
			 * activity.
			 */
			@Override 
		    public void onBackPressed()
			{
				cancelToast(); 
				super.onBackPressed(); 
			}
}
