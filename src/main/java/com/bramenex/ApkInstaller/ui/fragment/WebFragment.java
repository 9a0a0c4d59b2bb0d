/*
 * Shows a web page in a WebView, choosing its URL from an integer page type read from the fragment
 * arguments. onCreate reads the type and builds the connectivity receiver, onCreateView inflates
 * the layout and attaches the clients, and onActivityCreated then loads the page, so loadPage
 * relies on webView already being set. The receiver is registered in onResume and unregistered in
 * onPause. Back presses step through the WebView history unless pendingReload is set, then finish
 * the activity.
 */
package com.bramenex.ApkInstaller.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bramenex.ApkInstaller.R;
import com.bramenex.ApkInstaller.widget.TabChangeListener;

public final class WebFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, TabChangeListener {

	private WebChromeClient chromeClient;
    private BroadcastReceiver connectionReceiver;
    View errorView;
    ProgressBar progressBar;
    boolean pendingReload;
    int pageType;
    private WebViewClient webViewClient;
    WebView webView;

   public  WebFragment(){
	   chromeClient=new WebChromeClient();
	   webViewClient=new WebViewClient();
   }

	public static WebFragment newInstance() {
		WebFragment fragment = new WebFragment();
		Bundle bundle = new Bundle();
		// Fragments made here always carry type 4, so they load the help page.
		bundle.putInt("fp", 4);
		fragment.setArguments(bundle);
		return fragment;
	}

	// Builds the URL for the fragment's page type and loads it.
	static void loadPage(WebFragment fragment) {
		fragment.webView.setVisibility(View.VISIBLE);
		StringBuffer url = new StringBuffer("http://appsite.example/");
		// Types 0 to 3 pick a featured section, for example type 2 gives the base URL plus
		// featured/hot-titles; any other value appends nothing and loads the base URL itself.
		switch (fragment.pageType) {
			case 0:
				url.append("featured/").append("must-have");
				break;

			case 1:
				url.append("featured/").append("power-user");
				break;

			case 2:
				url.append("featured/").append("hot-titles");
				break;

			case 3:
				url.append("featured/").append("more/");
				break;

			case 4:
				url.append("help/");
				break;
			default:
		}
		fragment.webView.loadUrl(url.toString());
	}
	
	public final void handleBack() {
		// With pendingReload set, history is ignored; otherwise the activity finishes only once
		// the WebView has no earlier page.
		if(pendingReload) {
		(getActivity()).finish();
		}
		else if (webView.canGoBack()) {
			webView.goBack();
			return;
		}
		(getActivity()).finish();
	}
	@Override
	public final void onTabChanged(int position) {

	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadPage(this);
	}

	@Override
	public final void onClick(View view) {
		view.getId();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Bundle bundle=getArguments();
		// Arguments must have been set, as newInstance does; without the key the type falls back
		// to 4.
		if (bundle.containsKey("fp")) {
			pageType = bundle.getInt("fp");
		} else {
			pageType = 4;
		}
		pendingReload = false;
		connectionReceiver = new ConnectionReceiver(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.pager_more_apps, container, false);
		errorView = root.findViewById(R.id.error);
		progressBar = (ProgressBar) root.findViewById(R.id.progress);
		webView = (WebView) root.findViewById(R.id.webview);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webViewClient);
		progressBar.setMax(100);
		return root;
	}

	@Override
	public final boolean onLongClick(View view) {
		return true;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// This undoes the registration made in onResume, keeping the two calls paired across each
		// pause and resume.
		context.unregisterReceiver(connectionReceiver);
	}

	@Override
	public final void onResume() {
		super.onResume();
		context.registerReceiver(connectionReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));	
	}
}
