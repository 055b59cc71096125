/*
 * Sends the certificate-check query to the server and renders the XML reply as a column of views.
 * onCreate reads "name", "cardid" and "plist" from the extras and calls init, which appends key1
 * and key2 parameters and starts txtrun on a new thread. txtrun posts the list to the server. It
 * then posts createForm to Createhandler on the main thread, or messages toaHandler to show that
 * nothing was found. createForm walks the XML and adds a heading for each ExamName, a text line
 * for each ShowName/ShowValue pair, and an image when the name is "照片". retStr, dataa and
 * mdyna_linearLayout are shared between the worker and main threads.
 */
package com.Solvalio.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Solvalio.service.Parameter;
import com.Solvalio.service.SyncHttp;
import com.Solvalio.util.AsynImageLoader;
import com.Solvalio.util.BuildUrl;
import com.Solvalio.util.Funcs;
import com.Solvalio.util.ssDBManager;
import com.hzlh.Solvalio.R;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 显示证书验证查询结果的activity
 */
public class DynaResult extends Activity {

	private ProgressDialog progDialog = null;

	private ssDBManager dbManager;

	private SQLiteDatabase database;

	private String province = null;
	private String city = null;
    private EditText nameInput=null;
    private EditText cardInput=null;
	// 搜索框是否点击
	boolean etPressed = false;

	Fragment map = null;
	Fragment list = null;

	public int t1 = 1;

	
	//传递过来的值
    private String name = null;
    private String cardid=null;
	
	//搜索关键字
    EditText searchInput;

	private Toast mToast;
	
	//查询参数列表
	public List<Parameter> dataa = null;

	/**
	 * Written by txtrun on the worker thread and read by createForm after it is posted to the main
	 * thread.
	 */
	String retStr=null;
	
    
    //文档
   Activity  mActivity;
   /**
    * Looked up by txtrun on the worker thread; toaHandler and createForm add views to it on the
    * main thread.
    */
   LinearLayout mdyna_linearLayout;
    

	/**
	 * Created in onCreate on the main thread, so createForm runs there; it exists before init
	 * starts txtrun.
	 */
	private Handler Createhandler=null;
	
	
	//信息提示的Handler
	private Handler toaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Runs on the main thread for every "no result" path: a null reply, a reply with an
			// error marker, or an exception.
			progDialog.dismiss();
			DynaResult.this.showToast("没有查询结果");
            TextView tv = new TextView(mActivity);
            tv.setText("没有查询结果");
            tv.setTextSize(19);
            tv.setGravity(android.view.Gravity.CENTER_HORIZONTAL);

           
            
            tv.setGravity(Gravity.CENTER_VERTICAL);
            // Each setGravity call replaces the last one, so only CENTER is applied.
            tv.setGravity(Gravity.CENTER);
            
            LinearLayout.LayoutParams  layoutParams=new   LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);

            tv.setLayoutParams(layoutParams);
            
            // The text view fills the container, so the no-result message is centered in the whole
            // result area.
            mdyna_linearLayout.addView(tv);
			
		}
	};
	
	//Runnable
	Runnable txtrun = new Runnable() {

		@Override
		public void run() {
			 
			SyncHttp syncHttp = new SyncHttp();
            //获得结果容器
            mdyna_linearLayout= (LinearLayout)mActivity.findViewById(R.id.dyna_linearLayout); 
			//成绩查询结果
             //服务地址Url 和XMl序列化参数列表
			try {
				 
				 // Posts dataa, including the key1/key2 entries added by init, to the URL built by
				 // BuildUrl.
				 retStr=syncHttp.httpPost(BuildUrl.cartificate_q_vaildResult(), dataa);
				 
				 if(null!=retStr)
				 {
					// Any reply containing "ErrInfo" or "未找到" counts as no result; anything else
					// is parsed as XML.
					if(-1==retStr.indexOf("ErrInfo")&&-1==retStr.indexOf("未找到")) 
					{
						// Views must be created on the main thread, so parsing is posted there
						// instead of run on this worker thread.
						Createhandler.post(createForm);
					}
					else
					{
						toaHandler.sendMessage(toaHandler.obtainMessage(1,
								null));
					}
				 } 
				 else{
	                   //显示未找到  将新创建的View添加到容器中 
					 toaHandler.sendMessage(toaHandler.obtainMessage(1,
								null));
				 }
				 
			} catch (Exception e) {
				// Network or other failures end the same way as an empty reply: dialog dismissed
				// and the no-result text shown.
				toaHandler.sendMessage(toaHandler.obtainMessage(1,
						null));
				e.printStackTrace();
			}

		}
	};

	
	/*
	 * 解析查询结果XML并生成显示控件
	 */
	Runnable createForm=new Runnable(){
 
		@Override
		public void run() {
			 
		    try{
		    	
		    	String  showname=null;
		    	
		    	XmlPullParser pullParser = Xml.newPullParser();
				 
				 
				// Parses the reply text stored by txtrun; a malformed reply throws into the catch
				// at the end.
				pullParser.setInput(new StringReader(retStr));
				 
				//触发第一个事件
				int event=pullParser.getEventType();

		        //当前标签名
			    String tagName=null;
                
				while(event!=XmlPullParser.END_DOCUMENT)
				{
		            
		            switch (event) {
					//标签数据读取开始
					case XmlPullParser.START_DOCUMENT:
						break;
					//标签数据读取结束
					case XmlPullParser.END_DOCUMENT:
						break;
					//标签头读取完成
					case XmlPullParser.START_TAG:
						//解析节点tag
						tagName=pullParser.getName();
						// Each ExamName adds a 25-size heading, so a reply with several exams
						// shows several sections in document order.
						if("ExamName".equals(tagName)){
						        //添加TextView 显示查询名称
			        	        TextView tv1 = new TextView(mActivity);
			        	        tv1.setText(Funcs.safeNextText(pullParser));
			        	        
			        	        tv1.setTextSize(25);
			        	      //将新创建的View添加到容器中 
			        	        mdyna_linearLayout.addView(tv1);
						}
						else if("ShowName".equals(tagName)){
							   
						      // Kept across events; each ShowValue pairs with the most recent
						      // ShowName. A ShowValue before any ShowName leaves this null, so
						      // equals throws, and the catch below dismisses the dialog and keeps
						      // the views added so far.
						      showname=Funcs.safeNextText(pullParser); 
						     
					    }
						else if("ShowValue".equals(tagName)){
			        	        
							    String showvalue=Funcs.safeNextText(pullParser);
						       
							    if(showname.equals("照片"))
							    {
				        	      //显示ImageView图片
				                     ImageView imageView=new ImageView(mActivity);
				                     // Every photo view gets this same id.
				                     imageView.setId(R.id.bmapView);
				         	         //显示默认图片
				         	         imageView.setImageResource(R.drawable.nocolor);
				         	        //将新创建的View添加到容器中 
				         	         mdyna_linearLayout.addView(imageView); 
				        	         
						    	     //解析成绩Url 更换汉字为UTF-8编码
			            	         String url=showvalue;
			            	         
			            	         int index=url.indexOf("/",7);
			            	         int secondIndex = url.indexOf("/",index+1);
			            	         
			            	         String publicUrl = url.substring(0,index+1);
			            	         String targetUrl = url.substring(index+1,secondIndex);
			            	         String lastUrl = url.substring(secondIndex,url.length());
			            	         // Only the first path segment is encoded. URLEncoder uses
			            	         // form encoding, so its "+" for a space becomes "%20".
			            	         targetUrl=URLEncoder.encode(targetUrl, "UTF-8").replace("+", "%20");
			            	         
			            	         url=publicUrl+targetUrl+lastUrl; 
			            	         
			            	         //ImageView设置图片
			                    	   // 异步加载图片
			                			AsynImageLoader asynImageLoader = new AsynImageLoader();
			                		 
			                			asynImageLoader.showImageAsyn(imageView, url,
			                			R.drawable.noavatar_middle);
			                			
			                			
							    }
							    else
							    {
							    	  TextView tv1 = new TextView(mActivity);
					        	      // Non-photo pairs are shown as "name  :  value" in size 19.
					        	      tv1.setText(showname+"  :  "+showvalue);
					        	      tv1.setTextSize(19);
					        	      //将新创建的View添加到容器中 
					        	      mdyna_linearLayout.addView(tv1);
							    }
			        	       
						 }

				      break;
				    //每项查询名称读取结束
					case XmlPullParser.END_TAG:
						// SubName and HidSub end tags take no action.
						tagName = null;
						
						//如果是SubName
						if("SubName".equals(pullParser.getName())){
			        	        
			        	    }
				        //如果是HidSub
						else if("HidSub".equals(pullParser.getName())){
                        }
						
						break;
					//默认
					default:
						 
						break;
					}   
		            //处理下一个事件
			        event = pullParser.next();
				   
			    }
                
		    //关闭ProgressDialog
			progDialog.dismiss();
				
		    }
			
	    
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    	// The dialog is dismissed on failure too; views added before the error stay on
		    	// screen.
		    	progDialog.dismiss();
		    }
		}
	};

	/**
	 * 
	 · 查询参数列表 
	 * 
	 */
	public void init(List<Parameter> plist) {
		try {
			progDialog.setProgressStyle(4);
            progDialog.setIndeterminate(false);

			progDialog.setCancelable(false);
			progDialog.setMessage("正在加载数据");
			progDialog.show();
			
			//设置参数列表
			this.dataa=plist;
             
			//将key参数添加到列表中
			Parameter p1=new Parameter();
			// If plist has no "isCard" entry, p1 and p2 are still appended as freshly constructed,
			// without a name or value set.
			Parameter p2=new Parameter();
			//循环以抓取标识
			for(int i=0;i<dataa.size();i++)
			{
				 Parameter p= dataa.get(i);
			     // The value of "isCard" sets the order: "姓名" puts the name in key1 and the card
			     // number in key2; any other value swaps them. With several isCard entries the
			     // last one decides.
			     if(p.getName().equals("isCard")){
			    	 if(p.getValue().equals("姓名"))
			    	 {
			    		 p1.setName("key1");
			    		 p1.setValue(this.name);
			    		 
			    		 p2.setName("key2");
			    		 p2.setValue(this.cardid);
			    	 }
			    	 else
			    	 {
			    		 p1.setName("key1");
			    		 p1.setValue(this.cardid);
			    		 
			    		 p2.setName("key2");
			    		 p2.setValue(this.name);
			    	 }
			     }
			}
			
			// The key parameters are appended to the received list itself. A null plist makes
			// dataa.size() above throw, and the empty catch leaves the dialog showing with no
			// request started.
			dataa.add(p1);
			dataa.add(p2);
			  
			// The request runs on a new thread; results reach the screen through Createhandler or
			// toaHandler.
			new Thread(txtrun).start();
 
		} catch (Exception e) {
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// txtrun and both handlers build views from mActivity, so it must be set before init
		// starts the thread.
		mActivity=this;
		
		progDialog = new ProgressDialog(this);
		// 设置无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyna_validate);

        Createhandler=new Handler();
		
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_640x1136);
		BitmapDrawable bmpDraw = new BitmapDrawable(bm);
		bmpDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bmpDraw.setDither(true);

		ScrollView searchScroll = (ScrollView) this
				.findViewById(R.id.dyna_valida_sv);	
		searchScroll.setBackgroundDrawable(bmpDraw);

		
		ImageButton bb = (ImageButton) findViewById(R.id.imb_nq_back);
		bb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DynaResult.this.finish();
				DynaResult.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_to_right);
			}
		});
        //获取查询参数
		Intent intent=this.getIntent();
		Bundle bundle=intent.getExtras();
		name=bundle.getString("name");
		cardid=bundle.getString("cardid");
		// The list sent as "plist" by the certificate-check form; it is null there if its
		// parameter load failed.
		List<Parameter>  plist=(List<Parameter>)bundle.getSerializable("plist");
		//查询结果列表
        init(plist);
	}// onCreate()

   

	@Override
	 public void onDestroy() {
	     Log.e("DynaLog", "DynaResultDestroy"); 
	     // Dismissing here keeps the dialog from outliving the activity if it is destroyed while a
	     // request is running.
	     progDialog.dismiss();
	     super.onDestroy();
   }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DynaResult.this.finish();
			DynaResult.this.overridePendingTransition(
					R.anim.in_from_left, R.anim.out_to_right);
			
			// Only the back key finishes and passes the event to super; every other key returns
			// false.
			ret=super.onKeyUp(keyCode, event);
		}
		return ret;
		
		 
		
	}
	
	
	/**
	 * 使用信息提示按照新的信息更新替换
	 * @param text
	 */
	public void showToast(String text) {
		// Reusing one Toast makes repeated messages replace each other instead of queuing.
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

   
	

}// DynaResult
