package com.Solvalio.util;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Replaces a page that fails to load with errorhtml. ctx is the activity that shows the WebView.
 */
public class mWebViewClient extends WebViewClient {
	public Context ctx;
	private String errorhtml;

	public void setErrorhtml(String errorhtml) {
		this.errorhtml = errorhtml;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		view.loadDataWithBaseURL(null, errorhtml, "text/html", "UTF-8", null);
	}
}
