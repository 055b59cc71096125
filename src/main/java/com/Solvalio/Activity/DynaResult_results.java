/*
 * Runs a results query and shows the reply as a page of rows. onCreate reads name, cardid and a
 * parameter list from the intent extras, creates the progress dialog and Createhandler, then calls
 * init. init adds two key parameters and starts txtrun on a new thread, which posts the list to
 * BuildUrl.results() and stores the reply in retStr. A usable reply goes to createForm, posted to
 * Createhandler; any other outcome goes to toaHandler. Both append views to mdyna_linearLayout and
 * dismiss the dialog, so the dialog must exist before init runs.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

/*
 * 动态验证结果
 * 
 * */
public class DynaResult_results extends Activity {

	/**
	 * Request parameters; init stores the list from the intent here and appends key1 and key2 to
	 * that same list before txtrun posts it.
	 */
	public List<Parameter> dataa;
	private SQLiteDatabase db ;
	private ssDBManager dbm ;
	EditText et;
	Activity mActivity;

	LinearLayout mdyna_linearLayout;

	/**
	 * Created in onCreate before init shows it; dismissed by whichever of createForm or toaHandler
	 * finishes, and again in onDestroy.
	 */
	private ProgressDialog progDialog = null;

	// 省
	private String province = null;
	// 市
	private String city = null;
	// 搜索框
	private EditText s1 = null;
	private EditText s2 = null;
	private String name = null;
	private String cardid = null;

	boolean etPressed = false;

	Fragment map = null;
	Fragment list = null;
	
	/**
	 * Written by the worker thread in txtrun and read by createForm only after txtrun has posted
	 * it.
	 */
	String retStr=null;
	
	public int t1 = 1;

	private Toast mToast;

	/**
	 * Created in onCreate on the main thread, so createForm runs there and can add views.
	 */
	private Handler Createhandler = null;

	/**
	 * Failure path: any message, whatever its what value, dismisses the dialog, shows a toast and
	 * fills the layout with a centred notice.
	 */
	private Handler toaHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			progDialog.dismiss();
			showToast("没有查询结果");

			TextView t = new TextView(mActivity);
			t.setText("没有查询结果");
			t.setTextSize(19);
			t.setGravity(Gravity.CENTER_HORIZONTAL);
			t.setGravity(Gravity.CENTER_VERTICAL);
			// Each setGravity call replaces the previous value, so only CENTER takes effect.
			t.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			t.setLayoutParams(layoutParams);

			mdyna_linearLayout.addView(t);

		}
	};

	Runnable txtrun = new Runnable() {
		public void run() {
			SyncHttp syncHttp = new SyncHttp();
			// The layout is looked up here so that createForm and toaHandler can both add rows to
			// it.
			mdyna_linearLayout = (LinearLayout) mActivity
					.findViewById(R.id.dyna_linearLayout);

			try {
				// 从网络上获取数据，http
				retStr = syncHttp.httpPost(BuildUrl.results(), dataa);

				if (retStr != null) {
					// Substring test: a reply containing "ErrInfo" or "未找到" anywhere is treated as
					// no result, as are a null reply and any exception below.
					if ((retStr.indexOf("ErrInfo") == -1) && (retStr.indexOf("未找到")==-1)) {
						Createhandler.post(createForm);
					} else {
						toaHandler.sendMessage(toaHandler
								.obtainMessage(1, null));
					}
				} else {
					toaHandler.sendMessage(toaHandler.obtainMessage(1, null));
				}

			} catch (Exception e) {
				toaHandler.sendMessage(toaHandler.obtainMessage(1, null));
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Builds the page from retStr in document order, one view per matching element.
	 */
	Runnable createForm = new Runnable() {
		public void run() {

			try {

				XmlPullParser pullParser = android.util.Xml.newPullParser();
				pullParser.setInput(new StringReader(retStr));
				String showvalue = null;
				String label=null;
				for (int event = pullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pullParser
						.next()) {
					switch (event) {
					case XmlPullParser.START_TAG:
						String tag = pullParser.getName();
						if ("ExamName".equals(tag)) {
							TextView t = new TextView(mActivity);
							t.setText(Funcs.safeNextText(pullParser));
							t.setTextSize(25);
							mdyna_linearLayout.addView(t);
						} else if ("ShowName".equals(tag)) {
							// label keeps the most recent ShowName; the next ShowValue is paired
							// with it.
							label = Funcs.safeNextText(pullParser);
						} else if ("ShowValue".equals(tag)) {
							showvalue = Funcs.safeNextText(pullParser);
							// A "照片" row becomes an image with a placeholder drawable; any other
							// label becomes a "label  :  value" text row.
							if (label.equals("照片")) {
								ImageView imageView = new ImageView(mActivity);
								imageView.setId(R.id.bmapView);
								imageView.setImageResource(R.drawable.nocolor);

								mdyna_linearLayout.addView(imageView);

								/*
								 * 剪切url,编码->访问 获取图片*/
								
								 int index=showvalue.indexOf("/",7);
								 int secondIndex=showvalue.indexOf("/",index+1);
								 String publicUrl=showvalue.substring(0, index+1);
								 String targetUrl=showvalue.substring(index+1,secondIndex); 
								 String lastUrl=showvalue.substring(secondIndex,showvalue.length()); 


								// Only the first path segment is URL-encoded (a space as "%20", not
								// the form encoding's "+"); the host and the rest of the path are
								// used unchanged.
								String newurl=publicUrl+URLEncoder.encode(targetUrl, "UTF-8").replace("+", "%20")+lastUrl;
								
								// The loader fetches the built URL into the ImageView already
								// added above, and is also given R.drawable.noavatar_middle.
								AsynImageLoader asynImageLoader = new AsynImageLoader();
								asynImageLoader.showImageAsyn(imageView, newurl,
										R.drawable.noavatar_middle);

							} else {
								TextView t = new TextView(mActivity);
								t.setText(label + "  :  " + showvalue);
								t.setTextSize(19);
								mdyna_linearLayout.addView(t);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						tag = pullParser.getName();
						if ("SubName".equals(tag)) {

						} else if ("HidSub".equals(tag)) {

						}
						break;
					}
				}

				// The dialog is dismissed after every element has been added, or in the catch below.
				progDialog.dismiss();

			} catch (Exception e) {
				e.printStackTrace();
				progDialog.dismiss();
			}

		}
	};

	/**
	 * Expects progDialog to be created already. Any exception here, including one from a null
	 * list, is swallowed, and the request thread is then not started.
	 */
	public void init(List<Parameter> plist) {

		try {
			
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(false);
			progDialog.setMessage("正在加载数据");
			progDialog.show();

			dataa = plist;

			Parameter p1 = new Parameter();
			Parameter p2 = new Parameter();
			// For each "isCard" entry: a value of "姓名" puts name in key1 and cardid in key2; any
			// other value swaps them. With no such entry, p1 and p2 are still appended without a
			// name or value set here.
			for (int i = 0; i < dataa.size(); i++) {
				Parameter item = dataa.get(i);
				if (item.getName().equals("isCard")) {
					if (item.getValue().equals("姓名")) {
						p1.setName("key1");
						p1.setValue(name);
						p2.setName("key2");
						p2.setValue(cardid);
					} else {
						p1.setName("key1");
						p1.setValue(cardid);
						p2.setName("key2");
						p2.setValue(name);
					}
				}
			}
			dataa.add(p1);
			dataa.add(p2);
			// The HTTP request runs off the main thread; its result returns through the two
			// handlers.
			new Thread(txtrun).start();

		} catch (Exception e) {

		}
		
		

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		progDialog = new ProgressDialog(DynaResult_results.this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyna_validate);

		Createhandler = new Handler();

		// Tiles the background bitmap in both directions behind the scroll view.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.bg_640x1136);
		BitmapDrawable bd= new BitmapDrawable(bitmap);

		  bd.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		  bd.setDither(true);

		ScrollView searchScroll = (ScrollView) findViewById(R.id.dyna_valida_sv);
		searchScroll.setBackgroundDrawable(bd);

		ImageButton ib = (ImageButton) this.findViewById(R.id.imb_nq_back);
		ib.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		});

		Intent intent = this.getIntent();

		// 获取传递的值
		Bundle bundle = intent.getExtras();
		// Keys "name", "cardid" and "plist" must be in the extras; init uses name and cardid when
		// it builds key1 and key2.
		name = bundle.getString("name");
		cardid = bundle.getString("cardid");

		List<Parameter> plist = (List<Parameter>) bundle.getSerializable("plist");

		init(plist);
	
	}

	@Override
	public void onDestroy() {
		Log.e("devuser", "DynaResultDestroy");
		progDialog.dismiss();
		super.onDestroy();
	}

	// 后退事件实现
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key finishes the activity with the slide animation; any other key returns
		// false.
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	/**
	 * Reuses one Toast, so a repeat call replaces the shown text instead of queueing a second
	 * toast.
	 */
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

}
