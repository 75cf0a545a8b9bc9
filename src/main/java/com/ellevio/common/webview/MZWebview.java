/*
 * Wraps one WebView for one ad. setting must run first: it creates the WebView, the BridgeCall and
 * the Mraid handler, and request, setData and the bridge methods use them. request stores the
 * query parameters, clears caches when AdInitInfoSharedManager reports REFRESH, calls
 * AdSharedManager.setAdCallNextTime, loads the page and posts a timeout. onPageFinished cancels
 * that timeout and passes the stored parameters to the page. A timeout reaches the AdListener as a
 * fail code and a load error as an error code; onDestroy cancels the pending timeout and destroys
 * the WebView.
 */
package com.ellevio.common.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellevio.common.BrowserUtl;
import com.ellevio.common.MZUtils;
import com.ellevio.common.Mraid;
import com.ellevio.common.MraidImageDownload;
import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.common.api.AdInitInfoSharedManager;
import com.ellevio.common.api.AdSharedManager;
import com.ellevio.man.AdConfig;
import com.ellevio.man.AdListener;
import com.ellevio.man.AdResponseCode;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManView;

import org.json.JSONObject;

/**
 * Hosts the ad page: loads JS_URL (JS_MOVIE_URL for API mode "4"), registers BridgeCall under the
 * name "BridgeCall", hands the page its parameters once it has loaded, and routes mraid:// and
 * landing navigations. Every SDK to page call goes through BridgeCall.javascriptCall.
 */
public class MZWebview {

	/**
	 * Milliseconds the page has to finish loading; the config's response_time replaces it.
	 */
	public static int webloading_timeout = 3000;

	private Context context;
	private AdData adData;
	private AdManView view;
	private AdListener adListener;
	private WebView webView;
	private BridgeCall bridgeCall;
	/**
	 * Starts as a main-looper Handler; request replaces it with the caller's, and the timeout and
	 * every javascriptCall use whichever is current.
	 */
	private Handler handler;

	/**
	 * Kept in fields because onPageFinished, which fires later from the WebView, has to pass them
	 * to the page.
	 */
	private String param = "";
	private String sspParam = "";
	private String adid = "";

	/**
	 * A single instance, so removeCallbacks cancels exactly the post made in request.
	 */
	private final Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			MzLog.e("MZWebview : rendering timeout " + webloading_timeout);
			// Reports a fail, not an error, with an empty json; it runs only if neither
			// onPageFinished nor onDestroy removed it within webloading_timeout ms.
			adListener.onAdFailCode(view, adData.getId(), AdResponseCode.Type.DEVICE_RENDERING_TIMEOUT, AdResponseCode.Status.DEVICE_RENDERING_TIMEOUT, "");
		}
	};

	public MZWebview(Context context, AdData adData) {
		this.context = context;
		this.adData = adData;
		this.handler = new Handler(Looper.getMainLooper());
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public void setting(final AdManView view, final AdListener adListener) {
		this.view = view;
		this.adListener = adListener;

		webView = new WebView(context);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		bridgeCall = new BridgeCall(context, handler, adData, view, webView, adListener);
		// addJavascriptInterface exposes the object to page scripts under this name;
		// TestSupport.bridge looks it up by the same name.
		webView.addJavascriptInterface(bridgeCall, "BridgeCall");

		final Mraid mraid = new Mraid(context);
		mraid.setMraidListener(new Mraid.MraidListener() {
			@Override
			public void open(String url) {
				BrowserUtl.callBrowser(context, url);
			}

			@Override
			public void close() {
				// An MRAID close reaches the app as an event whose type and status are both
				// "close" with an empty json; the view itself is not removed here.
				adListener.onAdEvent(view, adData.getId(), "close", "close", "");
			}

			@Override
			public void storePicture(String url) {
				new MraidImageDownload().execute(url);
			}

			@Override
			public void playVideo(String url) {
				// Mraid.parser has already started the video.
			}

			@Override
			public void unload() {
				// Set before destroy is called, so it is already true while destroy runs.
				view.isUnload = true;
				view.destroy("mraid unload");
			}

			@Override
			public void createCalendarEvent() {
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				MzLog.d("MZWebview shouldOverrideUrlLoading : " + url);
				if (url.startsWith("mraid://")) {
					mraid.parser(url);
				} else {
					BrowserUtl.callBrowser(context, url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				MzLog.d("MZWebview onPageFinished : " + url);
				// Cancels the rendering timeout first, so it does not fire once the page has
				// loaded.
				handler.removeCallbacks(timeoutRunnable);
				// Passes four arguments in this order: param, sspParam, adid and the pageOptions
				// JSON; TestSupport.finishPage reads them back in the same order.
				bridgeCall.javascriptCall(handler, webView, "bridgeCallAdRequest", param, sspParam, adid, pageOptions());
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				MzLog.e("MZWebview onReceivedError : " + errorCode + " " + description);
				// The failing URL is passed as the json argument.
				adListener.onAdErrorCode(view, adData.getId(), AdResponseCode.Type.ERROR, AdResponseCode.Status.ERROR, failingUrl);
			}
		});
	}

	public WebView getWebviewArea() {
		return webView;
	}

	public void request(String param, String sspParam, AdData adData, String adid, Handler handler) {
		this.param = param;
		this.sspParam = sspParam;
		this.adData = adData;
		this.adid = adid;
		// From here on the timeout and later bridge calls run on the caller's handler, not on the
		// main-looper one from the constructor.
		this.handler = handler;

		// When the stored flag is REFRESH, app and WebView caches are cleared once and the flag is
		// set to REFRESH_NONE, so the next request loads without clearing.
		if (AdInitInfoSharedManager.REFRESH.equals(AdInitInfoSharedManager.isRefresh(context))) {
			MzLog.d("MZWebview : bridge version changed, clear cache");
			MZUtils.clearApplicationCache(context, null);
			webView.clearCache(true);
			AdInitInfoSharedManager.setRefresh(context, AdInitInfoSharedManager.REFRESH_NONE);
		}

		new AdSharedManager().setAdCallNextTime(context, adData);

		// Only an exact match with API_MOVIE picks the movie page; any other mode, null included,
		// loads JS_URL.
		webView.loadUrl(AdConfig.API_MOVIE.equals(adData.getApiMode()) ? MzConfig.JS_MOVIE_URL : MzConfig.JS_URL);
		// Posted after loadUrl on the handler just stored; with the default of 3000, a page that
		// has not finished within three seconds is reported as DEVICE_RENDERING_TIMEOUT.
		handler.postDelayed(timeoutRunnable, webloading_timeout);
	}

	/**
	 * Hands a loaded page fresh parameters.
	 */
	public void setData(String param, String sspParam) {
		this.param = param;
		this.sspParam = sspParam;
		// Unlike request, this loads nothing and posts no timeout; it also updates the stored
		// values, so a later onPageFinished sends these.
		bridgeCall.javascriptCall(handler, webView, "bridgeCallSetDate", param, sspParam);
	}

	public void bridgeViewabilityCall() {
		bridgeCall.javascriptCall(handler, webView, "bridgeViewabilityCall");
	}

	public void bridgeMraidSetViewable(boolean isViewable) {
		// The boolean reaches the page as the string "true" or "false".
		bridgeCall.javascriptCall(handler, webView, "bridgeMraidSetViewable", String.valueOf(isViewable));
	}

	public void bridgeExposureEvent(int percent) {
		bridgeCall.javascriptCall(handler, webView, "bridgeExposureEvent", String.valueOf(percent));
	}

	public void onPause() {
		if (webView != null) webView.onPause();
	}

	public void onResume() {
		if (webView != null) webView.onResume();
	}

	public void onDestroy() {
		// Removes the timeout from the handler last stored, which is the one request posted it to,
		// so no fail callback follows destroy.
		handler.removeCallbacks(timeoutRunnable);
		if (webView != null) {
			// Stops any pending load before the WebView is destroyed.
			webView.stopLoading();
			webView.destroy();
		}
	}

	/**
	 * The AdData values only the page reads, keyed by their field names.
	 */
	private String pageOptions() {
		// An exception from put is logged and whatever was put so far is still returned; a null
		// value leaves its key out of the JSON.
		JSONObject options = new JSONObject();
		try {
			options.put("isCloseShow", adData.getIsCloseShow());
			options.put("isFloatingBanner", adData.getIsFloatingBanner());
			options.put("sdkType", adData.getSdkType());
			options.put("elementMode", adData.getElementMode());
			options.put("downloadMode", adData.getDownloadMode());
			options.put("autoPlay", adData.getAutoPlay());
			options.put("autoReplay", adData.getAutoReplay());
			options.put("clickFullArea", adData.getClickFullArea());
			options.put("muted", adData.getMuted());
			options.put("soundBtnShow", adData.getSoundBtnShow());
			options.put("clickBtnShow", adData.getClickBtnShow());
			options.put("skipBtnShow", adData.getSkipBtnShow());
			options.put("sms", adData.getSms());
			options.put("tel", adData.getTel());
			options.put("calendar", adData.getCalendar());
			options.put("storePicture", adData.getStorePicture());
			options.put("inlineVideo", adData.getInlineVideo());
		} catch (Exception e) {
			MzLog.e("MZWebview pageOptions : " + Log.getStackTraceString(e));
		}
		return options.toString();
	}
}
