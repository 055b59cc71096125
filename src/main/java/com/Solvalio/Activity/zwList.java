/*
 * Android activity that shows a paged list of zhiwei records, fetched by ksInfoService.getZw for
 * the category and unit IDs in the launching intent plus an optional keyword. Each fetch runs on a
 * new background thread and returns its list through a Handler, so adapter and view changes happen
 * on the main thread. The threads and handlers share the fields page, ln, kvalue and dataa.
 * Pull-down refresh and search reset page to 1 and replace dataa, while load-more advances page
 * and appends to dataa. An error panel retries the load on tap, and a touch outside a focused
 * EditText hides the soft keyboard.
 */
package com.Solvalio.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Solvalio.adapter.zwAdapter;
import com.Solvalio.entity.zhiwei;
import com.Solvalio.service.ksInfoService;
import com.Solvalio.updownToLoad.PullDownView;
import com.Solvalio.updownToLoad.PullDownView.OnPullDownListener;
import com.hzlh.Solvalio.R;

import java.io.File;
import java.util.List;

public class zwList extends Activity implements OnClickListener{
	 Thread CreateThread;
	 String text=null;
	 /**
	  * Receives results from the initial load in onCreate and from Run_loaddata. On success,
	  * either branch builds a fresh zwAdapter over the new list, so rows from earlier pages are
	  * replaced rather than kept.
	  */
	 Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.what is ignored here; a null obj is the only failure signal, whether what was 22
			// or 0. The rows shown then stay with dataa.
			if(msg.obj==null){
				// While isErr is true, the next-page case in onClick does nothing until a
				// successful load here clears it.
				isErr=true;
				post(runnableUi_complet);
				Toast toast = Toast.makeText(zwList.this, "数据加载异常", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0); 
				toast.show();
				pullDownView.exceHeaderHidden();
			}else{
				 // Unchecked cast; the senders in this class put either a List<zhiwei> or null in
				 // obj.
				 dataa=(List<zhiwei>)msg.obj;
				 if(listView.getAdapter()!=null){
					 lvn=new zwAdapter(getLayoutInflater(), dataa, R.layout.zwframe_listitem,zwList.this);
					 listView.setAdapter(lvn);
					 lvn.notifyDataSetChanged();
				 }
				 else{
					 lvn=new zwAdapter(getLayoutInflater(), dataa, R.layout.zwframe_listitem,zwList.this);
					 listView.setAdapter(lvn);	
					 lvn.notifyDataSetChanged();
				 }
				 pullDownView.notifyDidDataLoad(false);
				 isErr=false;
				 isNulldata=false;
		        tv_err.setVisibility(View.GONE);
			}	
		}
	};
	LinearLayout tv_err;
	ProgressBar pb;
	ListView listView;
	TextView qr_news_pre;
	TextView qr_news_next;
	ImageButton img_test;
	/**
	 * ln is the page size and page is the 1-based page index. Both are passed to every getZw call.
	 */
	int ln=15;
	int page=1;
    int ExamId=0;
    public EditText search;//搜索
	public boolean isFirst=true;	
	public boolean isErr=false;
	boolean isNulldata=false;
	/**
	 * Backs the current adapter; load-more calls addAll on it in place, so adapter rows and this
	 * list stay the same object.
	 */
	public  List<zhiwei> dataa = null;
	public List<zhiwei> apenddataa = null;
	zwAdapter lvn=null;
	private   Toast mToast;
	public String kvalue;
	
	
	File cache;
	 PullDownView pullDownView;
	 public  int nid;//分类ID
	 public  int DwId;//单位ID
	
	/**
	 * Posted from worker threads through handler.post so the header and panel changes run on the
	 * main thread.
	 */
	Runnable runnableUi_Loading = new Runnable(){   
        @Override   
        public void run() {   
        	pullDownView.exceHeaderLoad();
            tv_err.setVisibility(View.GONE);
        }   
   };
   Runnable runnableUi_complet = new Runnable(){   
       @Override   
       public void run() {   
          tv_err.setVisibility(View.VISIBLE);
       }   
    };    
    Runnable runnableUi_complet_nullData = new Runnable(){   
        @Override   
        public void run() {   
           tv_err.setVisibility(View.VISIBLE);
        }   
     };   
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zwframe_newsstatus_list_pulldown);
		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.enableAutoFetchMore(true, 0);
		listView = pullDownView.getListView();
        listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
			}});
        //下拉刷新操作
        pullDownView.setOnPullDownListener(new OnPullDownListener() {
			// getNewInfo sets page back to 1 before fetching. A non-null result becomes the new
			// dataa with a new adapter, and the empty flag is passed to notifyDidRefresh.
			public void onRefresh() {
				getNewInfo(new Handler() {
					public void handleMessage(android.os.Message msg) {
						try {
							List<zhiwei> t_dataa = (List<zhiwei>) msg.obj;
							if(t_dataa!=null){
								 lvn=null;
								 dataa = t_dataa;
								 lvn=new zwAdapter(getLayoutInflater(), t_dataa, R.layout.zwframe_listitem,zwList.this);
								 listView.setAdapter(lvn);	
								 lvn.notifyDataSetChanged();
								pullDownView.notifyDidRefresh(t_dataa.isEmpty());
							}else{
								pullDownView.exceHeaderHidden();
								lvn.notifyDataSetChanged();
								pullDownView.notifyDidRefresh(false);
								showToast("网络异常");
							}
						} catch (Exception e) {
							showToast("网络异常");
						}
					};
				});
			}

			// getAppendInfo increments page before fetching. On failure obj is null, so addAll
			// throws and the catch undoes the increment. Example: page 3 is shown, load-more sets
			// 4, the fetch fails, and the catch returns page to 3 so the next attempt asks for
			// page 4 again.
			public void onLoadMore() {
				getAppendInfo(new Handler() {
					public void handleMessage(android.os.Message msg) {
						Log.e("applog","page:"+page);
						try {
							List<zhiwei>  data = (List<zhiwei> ) msg.obj;
							dataa .addAll(data);
							lvn.notifyDataSetChanged();
					    	pullDownView.notifyDidLoadMore(data.isEmpty());
						} catch (Exception e) {
							page--;
							lvn.notifyDataSetChanged();
							pullDownView.notifyDidLoadMore(false);
							showToast("网络异常");
						}
					};
				});
			}
		});
       pb=(ProgressBar)findViewById(R.id.load_dnews_progress);
       
	   tv_err=(LinearLayout)findViewById(R.id.load_dnews_err);
	   tv_err.setOnClickListener(this);
	   img_test=(ImageButton)findViewById(R.id.imb_nqr_back);
	   img_test.setOnClickListener(this);
	   //搜索框内容
	   search=(EditText)findViewById(R.id.searchHead_te);
	   // Returning false lets the editor's default action handling run after the search is
	   // started.
	   search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		   
	    	@Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                     onKeyUp_enter();
                   return false;
            }
	    });
		ImageButton  imgbtn=(ImageButton) findViewById(R.id.searchHead_sure);
		imgbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text becomes the keyword for every later getZw call, including
				// paging and retries, until it is changed again.
				kvalue=search.getText().toString().trim();
				upd();				
			}
		});
	   //接受传进来的数据
	   Intent intent = this.getIntent();
	   Bundle bundle = intent.getExtras();	
	   // getExtras returns null when the intent has no extras, so the launcher must supply them;
	   // an absent key reads as 0.
	   nid=bundle.getInt("ksinfoId");
	   DwId=bundle.getInt("DwId");
	   kvalue="";
	   // First load of page 1 with an empty keyword. A null result is sent with what 0 and a
	   // thrown exception with what 22, and the handler treats both as failure.
	   new Thread(new Runnable() { 
		  @Override  
	    public void run(){   
		   try {   
			   List<zhiwei> data = ksInfoService.getZw(nid, DwId,page,ln,"",kvalue);	
			   handler.sendMessage(handler.obtainMessage((data!=null)?22:0,data));
		 }  
			 catch(Exception e) {  
			  // handler is null after onDestroy, so a failure arriving later is dropped here
			  // instead of being posted.
			  if(handler!=null){
				 handler.sendMessage(handler.obtainMessage(22,null));
			 e.printStackTrace();   }
		 }         
     }   
 }).start();	
	   
	}
  
    public void onDestroy(){     
			Log.e("applog","qResult_newsonDestroy:"+text);
		// Worker threads that check handler for null stop delivering results to this destroyed
		// activity.
		handler=null;
		super.onDestroy();
    }
    
    /*
     * 上一页下一页
     * */
  public void onClick(View v) {
        // Ids 1 and 2 are the previous and next page controls. Case 1 keeps page at 1 or above.
        switch(v.getId())
        {
		      case 1:
		    	 if(page!=1){
  	     		   page-- ;
  	     		   new Thread( new Run_loaddata()).start();
  	     	   }  
		      break;  
		      case 2:
		    	  if(!(isNulldata)&&!(isErr))//不是空数据
		    	 	   {
		    		   page++;
		    		   new Thread( new Run_loaddata()).start();
		    		  
		    	 	   }
		    	  
		      break;
		      //返回
		      case R.id.imb_nqr_back:
		    	  finish();
		    	  overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		      break;
		      //点击重新加载
		      case R.id.load_dnews_err:
		    		// Retries the current page with the current keyword.
		    		new Thread( new Run_loaddata()).start();
		      break;
        
		      
        }
	}
    /*
	 * 线程工作
	 */	
	public class Run_loaddata implements Runnable {   
	    /**
	     * The null check happens only once, at the start, and every outcome is sent with what 22,
	     * so the shared handler tells success from failure only by obj.
	     */
	    public void  run() {   
	     if(handler!=null){   
	    		try {   
	           handler.post(runnableUi_Loading);
	            List<zhiwei> data = ksInfoService.getZw(nid, DwId,page,ln,"",kvalue);	
	      	    handler.sendMessage(handler.obtainMessage(22,data));
	         }  
	    		catch(Exception e) {  
	    		 if(handler!=null){
	    			 handler.sendMessage(handler.obtainMessage(22,null));
	    		  e.printStackTrace();   }
	    	}         
	     }   
	   }
    }
	    
	
	 /**
	  * page is changed on the worker thread before the fetch. The message is sent even when the
	  * fetch throws, so the caller's handler always runs and sees null on failure.
	  */
	 private void getAppendInfo(final Handler handler) {
			new Thread(new Runnable() {
				public void run() {
					List<zhiwei> temp = null;
					try {
						page++;
						temp = ksInfoService.getZw(nid, DwId,page,ln,"",kvalue);

					} catch (Exception e) {
						// Clears the thread's interrupt flag; the thread ends right after sending.
						Thread.interrupted();
						e.printStackTrace();
					}
					handler.obtainMessage(0, temp).sendToTarget();
				};
			}).start();
     }
	 /*
 	 * 获取最新数据
 	 */
     private void getNewInfo(final Handler handler) {
 		// Unlike load-more, a failure here leaves page at 1.
 		new Thread(new Runnable() {
 			public void run() {
 				List<zhiwei>  temp = null;
 				try {
 					page=1;
 					  temp = ksInfoService.getZw(nid, DwId,page,ln,"",kvalue);
 				} catch (Exception e) {
 					Thread.interrupted();
 					e.printStackTrace();
 				}	
 				handler.obtainMessage(0, temp).sendToTarget();
 			};
 		}).start();
 	}
     /*
 	 * 结果 listview 的刷新
 	 * */
  public void upd(){
		// Same result handling as pull-down refresh, so a new keyword always restarts from page 1
		// and replaces the list.
		getNewInfo(new Handler() {
			public void handleMessage(android.os.Message msg) {
				try {
					List<zhiwei> t_dataa = (List<zhiwei>) msg.obj;
					if(t_dataa!=null){
						 lvn=null;
						 dataa = t_dataa;
						 lvn=new zwAdapter(getLayoutInflater(), t_dataa, R.layout.zwframe_listitem,zwList.this);
						 listView.setAdapter(lvn);	
						 lvn.notifyDataSetChanged();
						pullDownView.notifyDidRefresh(t_dataa.isEmpty());
					}else{
						pullDownView.exceHeaderHidden();
						lvn.notifyDataSetChanged();
						pullDownView.notifyDidRefresh(false);
						showToast("网络异常");
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			};
		});
}
  
  /*
   * 点击键盘的确定
   * */
  public void onKeyUp_enter(){
  		kvalue=search.getText().toString().trim();
  		// Hides the keyboard before the refresh starts.
  		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  		imm.hideSoftInputFromWindow(search.getWindowToken(), 0); 
  		upd();		
  	}
  /*
 	 * 点击手机的返回键
 	 */
 	@Override
 	public boolean onKeyUp(int keyCode, KeyEvent event) {
 		// Back finishes with the slide-out animation. Other keys return false without calling
 		// super, so they are not reported as handled.
 		if (keyCode == KeyEvent.KEYCODE_BACK) {
 			finish();
 			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
 			return super.onKeyUp(keyCode, event);
 		}
 		return false;
 	}
  /**
      * 显示Toast，若已经存在则更新文本后要延长显示时间
      * @param text  显示的文本
      */
     public void showToast(String text)
     {
     	// One Toast is reused so that a repeated message replaces the shown text rather than
     	// queueing another toast.
     	if (mToast == null)
     	{
     		mToast = Toast.makeText(zwList.this, text, Toast.LENGTH_SHORT);
     	}
     	else
     	{
     		mToast.setText(text);
     		mToast.setDuration(Toast.LENGTH_SHORT);
     	}
     	mToast.show();
     }
     
     
     /**
      * 取消Toast显示
      */
     public void cancelToast()
     {
     	if (mToast != null)
     	{
     		mToast.cancel();
     	}
     }
     @Override
		public void onBackPressed() {
			// Cancels any showing toast so it does not stay on screen after leaving.
			cancelToast();
			super.onBackPressed();
		}
	 @Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// Checked only on ACTION_DOWN. The event is always passed on to super, so normal touch
			// dispatch continues.
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				View v = getCurrentFocus();
				if (isShouldHideInput(v, ev))
				{
					hideSoftInput(v.getWindowToken());
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		/**
		 * Returns true only when the focused view is an EditText and the touch falls outside its
		 * box in window coordinates; points on the edge count as outside. Example: a field at left
		 * 20, top 100, width 300 and height 50 covers x 20 to 320 and y 100 to 150, so a tap at
		 * (200, 400) returns true.
		 */
		private boolean isShouldHideInput(View v, MotionEvent event)
		{
			if (v != null && (v instanceof EditText))
			{
				int[] l = { 0, 0 };
				v.getLocationInWindow(l);
				int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
				if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			return false;
		}
		private void hideSoftInput(IBinder token)
		{
			// Skips the call when no window token is given.
			if (token != null)
			{
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}    
}
