/*
 * Checks a remote text file for a version line, compares it with the installed versionName, and on
 * confirmation downloads the matching package into the app cache and offers to install it.
 * asyncGetversion runs getVersion off the UI thread, then calls showUpdate, which starts
 * asyncDownLoad. The download task, the Handler and the dialog's cancel button share prodialog,
 * filesize and isStop. The install prompt appears only after the package name and signatures match
 * the running app.
 */
package com.Solvalio.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Arrays;

public class AutoUpdate {
	/**
	 * Created anew for each download in onPreExecute, then styled and shown by handler message 0.
	 */
	private ProgressDialog prodialog;
	private String apkurl="http://update.example/ksb/download/SOLVALIO";
	/**
	 * Content length of the current download, written by doInBackground and read on the UI thread
	 * to set the bar maximum and the size label.
	 */
	private int filesize=0;
	/**
	 * Set by the dialog's cancel button or on a download exception; the copy loop checks it after
	 * every chunk, and onPostExecute checks it to skip the install prompt.
	 */
	private boolean isStop=false;
	/**
	 * Reused so a repeated tip replaces the visible text instead of queuing another toast.
	 */
	private Toast mToast;
	/**
	 * Blocking network read, so it is called from doInBackground; only the first line is read,
	 * decoded as gb2312, and any failure yields the initial empty string.
	 */
	public String getVersion(Context context) {
		String result="";
		try{
			URL url = new URL("http://update.example/ksb/download/solvalio_versioninfo.txt");
			URLConnection uconn = url.openConnection();
			InputStream input = uconn.getInputStream();
			BufferedReader br=new BufferedReader(new InputStreamReader(input,"gb2312"));
			result = br.readLine();
			br.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public void asyncGetversion(final Context context,final boolean isTip){
		AsyncTask<Void, Void, String> mytask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPostExecute(String result) {
				Log.v("KWT", "服务端版本号：" + result);
				// substring(2) drops the first two characters, so a line "v=2.1" yields "2.1".
				if (result != null
						&& !result.equalsIgnoreCase("")
						&& result.contains("v=")) {
					String version = result.substring(2);
					try {
						PackageInfo pinfo = context.getPackageManager()
								.getPackageInfo(context.getPackageName(), 0);
						String nowversion = pinfo.versionName;
						// Any case-insensitive difference prompts, not only a higher version:
						// server "2.0" against installed "2.1" also offers the download.
						if (!version.equalsIgnoreCase(nowversion)) {
							showUpdate(context, version);
						}else{
							// Only manual checks pass isTip true, so automatic checks stay silent
							// when current.
							if(isTip){
								showToast(context, "四川人事考试网 已经是最新版本");
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return getVersion(context);
			}
		};
		mytask.execute(null, null, null);
	}
	public void download(Context context){
		File cacheDir=context.getCacheDir();
		
	}
	public void asyncDownLoad(final Context context,final String version) {
		final File cacheDir=context.getCacheDir();
		// A fixed file name lets a finished earlier download be reused by the check at the start
		// of doInBackground.
		final String cachePath=cacheDir+"/temp.apk";
		AsyncTask<Void, Integer, Boolean> mytask = new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				// Reset so an earlier cancel does not end this run immediately.
				isStop = false;
				prodialog = new ProgressDialog(context);
				Message msg=new Message();
				msg.what=0;
				handler.sendMessage(msg);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// -12 means the file size is known and the progress bar can be reset
				if(values[0]==-12){
					prodialog.setMax(filesize);
					prodialog.setProgress(0);
				}else{
					// Values are cumulative bytes: 524288 of 2097152 shows "512.0K/2.0M".
					prodialog.setProgress(values[0]);
					prodialog.setMessage("文件下载中..." + formSize(values[0]) + "/" + formSize(filesize));
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				prodialog.cancel();
				prodialog.dismiss();
				if (result) {
					// A cancelled loop breaks out and still returns true, so this check keeps the
					// install prompt from appearing.
					if (isStop) {
						return;
					}
					AlertDialog.Builder installDialog = new AlertDialog.Builder(context);
					installDialog.setTitle("更新下载完成，立即安装？");
					installDialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Owner read-write and others read, so the installer, running
									// outside this app, can read the file in the private cache.
									chmod("644", cachePath);
									Intent it = new Intent(Intent.ACTION_VIEW);
									// Needed because context need not be an Activity.
									it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									
									it.setDataAndType(Uri.parse("file://"+cachePath),"application/vnd.android.package-archive");
									context.startActivity(it);
								}
							});
					installDialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									dialog.dismiss();
								}
							});
					installDialog.show();
				} else {
					Toast.makeText(context, "下载失败！！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				File file=new File(cachePath);
				// A non-empty cached file is kept only if it parses with the requested versionName
				// and matching signatures; a partial file that does not parse throws on
				// pinfo.versionName, and the catch deletes it.
				if(file.exists()){
					if(file.length()>0){
						try{
							PackageInfo pinfo = context.getPackageManager()
									.getPackageArchiveInfo(cachePath,PackageManager.GET_META_DATA);
							String  nowversion=pinfo.versionName;
							if (version.equalsIgnoreCase(nowversion)
									&& matchesInstalledPackage(context, cachePath)) {
								return true;
							}else{
								file.delete();
							}
						}catch(Exception e){
							e.printStackTrace();
							file.delete();
						}
					}else{
						file.delete();
					}
				}
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					int downloadsize = 0;
					// The version string is appended directly, so "2.1" requests the base name
					// followed by "2.1.apk".
					String makeurl=apkurl+version+".apk";
					Log.v("KWT", "开始下载..."+makeurl);
					URL myURL = new URL(makeurl);
					URLConnection conn = myURL.openConnection();
					conn.connect();
					is = conn.getInputStream();
					filesize = conn.getContentLength();
					Log.v("KWT", "下载文件大小..."+filesize);
					// A length of -1 (unknown) counts as failure, so the bar maximum is always
					// positive.
					if (filesize <= 0) {
						return false;
					}
					if (is == null) {
						return false;
					}
					// Sent before any byte count so the maximum is set before the first progress
					// value.
					this.publishProgress(-12);
					fos = new FileOutputStream(file);
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						if (numread == -1) {
							break;
						}
						fos.write(buf, 0, numread);
						downloadsize += numread;
						this.publishProgress(downloadsize);
						// Checked after the write, so at most one more 1024-byte chunk lands after
						// a cancel.
						if (isStop) {
							break;
						}
					} while (true);
					fos.close();
					is.close();
					// Skipped after a cancel; the partial file left behind is caught by the reuse
					// check next time.
					if (!isStop && !matchesInstalledPackage(context, cachePath)) {
						Log.v("KWT", "安装包签名与当前应用不一致");
						file.delete();
						return false;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					prodialog.cancel();
					prodialog.dismiss();
					isStop = true;
					return false;
				} finally {
					// Closes streams left open by an early return or an exception.
					try {
						if (fos != null)
							fos.close();
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		};
		mytask.execute(null, null, null);
	}
	/**
	 * Message 0 styles and shows the dialog created in onPreExecute.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 0:
					prodialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					prodialog.setTitle("");
					prodialog.setMessage("文件下载中...");
					prodialog.setIndeterminate(false);
					prodialog.setCancelable(true);
					prodialog.setButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									dialog.dismiss();
									// The download loop polls this flag and stops after its
									// current chunk.
									isStop = true;
								}
							});
					prodialog.show();
					break;
				case 1:
					prodialog.setMax(filesize);
					prodialog.setProgress(0);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * True only when the archive parses, names this app's package, carries at least one signature,
	 * and its signature array equals the installed one element by element, in order.
	 */
	private static boolean matchesInstalledPackage(Context context, String path) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			if (archive == null || !context.getPackageName().equals(archive.packageName)
					|| archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Runs the shell command without waiting for it or reading its exit status.
	 */
	public static void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Confirming starts the download for the server's version string; the null negative listener
	 * just closes the dialog.
	 */
	public void showUpdate(final Context context,final String version){
		new AlertDialog.Builder(context)
		.setTitle("更新程序")
		.setMessage("确定升级四川人事考试网 吗？")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				asyncDownLoad(context,version);
			}
		}).setNegativeButton("取消",null).show();
	}
	/**
	 * Integer division truncates before formatting: 800 gives "800b", 1536 gives "1.0K", 2097152
	 * gives "2.0M".
	 */
	public static String formSize(int size) {
		double kbint = (size / 1024);
		String temp;
		if (kbint >= 1) {
			double MBint = kbint / 1024;
			DecimalFormat df = new DecimalFormat("0.0");
			if (MBint >= 1) {
				temp = df.format(MBint) + "M";
			} else {
				kbint = size / 1024;
				temp = df.format(kbint) + "K";
			}
		} else {
			temp = size + "b";
		}
		return temp;
	}
	public void showToast(Context con,String text){
		if(mToast==null){
			mToast=Toast.makeText(con, text, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	public void cancelToast(){
		if(mToast!=null){
			mToast.cancel();
		}
	}

}
