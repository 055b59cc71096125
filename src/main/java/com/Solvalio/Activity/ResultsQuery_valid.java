/*
 * Screen that loads a parameter list for an exam id passed in the launching intent, collects a
 * name and ID card number, and opens the result screen with all three. onCreate builds the views
 * and calls init. init shows a blocking progress dialog and fetches the list on a worker thread.
 * The handler then receives the list on the main thread, stores it in dataa and dismisses the
 * dialog. The query button forwards whatever dataa holds when it is tapped.
 */
package com.Solvalio.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.Solvalio.service.Parameter;
import com.Solvalio.service.dynaValidService;
import com.Solvalio.util.BuildUrl;
import com.Solvalio.util.ssDBManager;
import com.hzlh.Solvalio.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResultsQuery_valid extends Activity {
		
		private SQLiteDatabase db;

		private ssDBManager dbm;
		EditText et;
		private ProgressDialog progDialog=null;
		private Toast mToast;
		private String province=null;
		private String city=null;
		//定义姓名
	    private EditText nameInput=null;
	    //定义身份证号
	    private EditText cardInput=null;
		boolean etPressed=false;
		
		Fragment map=null;
		Fragment list=null;
		public List<Parameter> dataa;
		public int t1=1;
		
			
		/**
		 * Must run after progDialog is created in onCreate. On success or failure the worker posts
		 * exactly one message, so the dialog is always dismissed by the handler unless the dialog
		 * setup itself throws.
		 */
		public void init(final int eid){
			try{
				progDialog.setProgressStyle(4);
				progDialog.setIndeterminate(false);
				// Non-cancelable, so the screen stays blocked until handleMessage dismisses the
				// dialog.
				progDialog.setCancelable(false);
				progDialog.setMessage("正在加载数据");
				progDialog.show();
				new Thread(new Runnable(){
					@Override
					public void run() {
						try{
							List<Parameter> data=dynaValidService.getPars(BuildUrl.resultschecksub(eid));
							// The handler ignores the what code 22 and reads only obj, so a null
							// obj is its only failure signal.
							handler.sendMessage(handler.obtainMessage(22,data));
						}catch(Exception e){
							if(handler!=null){
								// Null tells the handler the fetch failed, which makes it show the
								// error toast.
								handler.sendMessage(handler.obtainMessage(22,null));
								e.printStackTrace();
							}
						}
					}
				}).start();
			}catch(Exception e){
				
			}
		}

	    
	    private ArrayList<HashMap<String, Object>> ValidData;
	   
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Created before init is called at the end of onCreate, which depends on it.
	        progDialog=new ProgressDialog(this);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.certificate_query_validate);
			
			nameInput = (EditText) findViewById(R.id.et_name);
		    cardInput = (EditText) findViewById(R.id.et_card);
 
			
			//设置背景图片
			  Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_640x1136);
		         BitmapDrawable bd= new BitmapDrawable(bitmap);
		         // Repeating in both directions fills the scroll view at any height, not just the
		         // bitmap's size.
		         bd.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
			       	bd.setDither(true);
	         ScrollView searchScroll=(ScrollView) findViewById(R.id.cSearch_sv);
	         searchScroll.setBackgroundDrawable(bd); 
	         
	         Button btn=(Button) findViewById(R.id.C_valid_query);
	         btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent aintent=new Intent(ResultsQuery_valid.this,DynaResult_results.class);					
					// The cast succeeds only if the list's runtime class is Serializable; a null
					// dataa is passed through as null.
					aintent.putExtra("plist", (Serializable)dataa);
					aintent.putExtra("name", nameInput.getText().toString().trim());
					aintent.putExtra("cardid", cardInput.getText().toString().trim());
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					  // Hides the keyboard before leaving so it does not linger over the slide
					  // animation.
					  imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
					startActivity(aintent);
					ResultsQuery_valid.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
	        	 
	         });
	         
	         ImageButton ib=(ImageButton) findViewById(R.id.imb_nq_back);
			 ib.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					  imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
					finish();
					ResultsQuery_valid.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
				 
			 });
			
			    Intent intent=getIntent();
			    Bundle bl= intent.getExtras();
			    // Bundle.getInt returns 0 when the "ksid" key is absent, so init would then
			    // request id 0.
			    int ksid=bl.getInt("ksid");
			    init(ksid);
		}
	
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// The Back key uses the same reverse slide animation as the back button.
			if (keyCode == KeyEvent.KEYCODE_BACK){
				finish();
				ResultsQuery_valid.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				return super.onKeyUp(keyCode, event);
			}
			
			// Returning false leaves every other key unhandled by this activity.
			return false;
		}
	
		 /**
		  * Reuses one Toast, so quick repeated calls replace the visible text instead of queuing
		  * several toasts.
		  */
		 public void showToast(String str){
			 if(mToast==null){
				 mToast= Toast.makeText(this, str,
			                    Toast.LENGTH_SHORT);
			 }else{
				 mToast.setText(str);
				 mToast.setDuration(Toast.LENGTH_SHORT);
			 }
			 mToast.show();
			 
		 }
		
				 //接收加载结果
				private Handler handler = new Handler(){
					 
					 @SuppressWarnings("unchecked")
					 @Override
					 public void handleMessage(Message msg) {
							// Every message overwrites dataa, so a failed load leaves it null and
							// the query button then forwards null.
							dataa = (List<Parameter>) msg.obj;
							progDialog.dismiss();
							// A null list means the background fetch threw; the long toast is
							// centred so it is easy to see.
							if(dataa==null){
								Toast toast=Toast.makeText(ResultsQuery_valid.this, "数据加载异常", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								return;
							}
						
						}
							
				 };
	
	
}
