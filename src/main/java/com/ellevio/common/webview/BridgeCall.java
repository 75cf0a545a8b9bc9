package com.ellevio.common.webview;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ellevio.common.MZUtils;
import com.ellevio.common.MzLog;
import com.ellevio.man.AdListener;
import com.ellevio.man.AdResponseCode;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManView;

/**
 * 웹뷰 javascript Call Native 처리
 */

public class BridgeCall{
	
	//mz정의 부분
	//<!==============================================================================================
	private Context c = null;
	/**
	 * Every callback below reads these fields, so the constructor must receive all of them. A null
	 * adListener or adData fails only when a page event arrives.
	 */
	private Handler handler;
	private WebView webviewArea;
	private AdListener adListener =null;
	private AdManView view = null;
	private AdData adData;
	//==============================================================================================!>
	
	
	public BridgeCall(Context c, Handler _handler, AdData _adData, AdManView _view, WebView _webviewArea, AdListener _adListener){
		this.c = c;
		this.adListener = _adListener;
		this.view = _view;
		this.adData =_adData;
		this.handler = _handler;
		this.webviewArea = _webviewArea;
	}
	
	
	/**
	 * Android 's Framework response Log message method
	 * @param type
	 * @param status
	 * @param jsonDataString :이부분은 자유롭게 쓰시면 됩니다.
	 */
	@JavascriptInterface 
	public void adLog(final String type, final String status, final String jsonDataString){
		// Only jsonDataString is logged; type and status are accepted but ignored.
		handler.post(new Runnable() {
			@Override
			public void run() {
				MzLog.javascriptLog(jsonDataString);
			}
		});
		
	}
	
	
	
	
	/**
	 * Android 's Framework response foreground check message method
	 * @param type
	 * @param status
	 * @param jsonDataString :이부분은 자유롭게 쓰시면 됩니다.
	 */
	@JavascriptInterface 
	public void adForegroundCheck(final String type, final String status, final String jsonDataString){
			// This runs on the thread that calls the bridge, not on handler's thread.
			final boolean check = MZUtils.isAppIsInBackground(c,"1");
			MzLog.d("bridge adForegroundCheck : type "+type+ " status "+status+" jsonDataString : "+jsonDataString);
			
			if(!check){//true => backgroud, false =>foreground
				MzLog.d("bridge adForegroundCheck : foreground ");
				handler.post(new Runnable() {
					@Override
					public void run() {		
						// The page is answered by calling its JS function
						// bridgeCallForegroundReturn('bridgeCallForegroundReturn'). The new
						// Handler binds to the looper of the thread running this Runnable, which
						// is handler's thread.
						javascriptCall(new Handler(), webviewArea,"bridgeCallForegroundReturn", "bridgeCallForegroundReturn");
						
					}
				});
				
				
			}else{
				MzLog.d("bridge adForegroundCheck : background ");
				// Like the other callbacks, the listener is called on handler's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						adListener.onAdEvent(view, adData.getId(),AdResponseCode.Type.APP_LIFECYCLE_BACK, AdResponseCode.Status.APP_LIFECYCLE_BACK, jsonDataString);
					}
				});
			}
	}
	
	
	
	/**
	 * Android 's Framework response event message method
	 * @param type
	 * @param status
	 * @param jsonDataString :이부분은 자유롭게 쓰시면 됩니다.
	 */
	@JavascriptInterface 
	public void adEvent(final String type, final String status, final String jsonDataString){
		handler.post(new Runnable() {
			@Override
			public void run() {
				MzLog.d("bridge onAdEvent : type "+type+ " status "+status+" jsonDataString : "+jsonDataString);
				// adEvent and adMraid forward identically to onAdEvent, so the listener can tell
				// them apart only by the type and status the page sends.
				adListener.onAdEvent(view, adData.getId(), type, status, jsonDataString);
			}
		});
		
	}
	
	
	/**
	 * Android 's Framework response MRAID message method
	 * MRAID : Mobile Rich Media Ad Interface Definitions
	 * @param type
	 * @param status
	 * @param jsonDataString :이부분은 자유롭게 쓰시면 됩니다.
	 */
	@JavascriptInterface 
	public void adMraid(final String type, final String status, final String jsonDataString){
		handler.post(new Runnable() {
			@Override
			public void run() {
				MzLog.d("bridge onAdMraid : type "+type+ " status "+status+" jsonDataString : "+jsonDataString);
				adListener.onAdEvent(view, adData.getId(), type, status, jsonDataString);
			}
		});
		
	}
	
	
	/**
	 * Android 's Framework response method
	 * @param type
	 * @param status
	 * @param jsonDataString :이부분은 자유롭게 쓰시면 됩니다.
	 */
	@JavascriptInterface 
	public void adSuccuss(final String type, final String status, final String jsonDataString){
		handler.post(new Runnable() {
			@Override
			public void run() {
				MzLog.d("bridge adSuccuss : type "+type+ " status "+status+" jsonDataString : "+jsonDataString);
				// The JS-visible name is the Java method name, so renaming adSuccuss breaks pages
				// that call it.
				adListener.onAdSuccessCode(view, adData.getId(), type, status, jsonDataString);
			}
		});	
	}
	/**
	 * Android 's Framework response method
	 * @param type
	 * @param status
	 * @param jsonDataString :이부분은 자유롭게 쓰시면 됩니다.
	 */
	@JavascriptInterface 
	public void adFail(final String type, final String status, final String jsonDataString){
		handler.post(new Runnable() {
			@Override
			public void run() {
				MzLog.d("bridge adFail : "+status);
				adListener.onAdFailCode(view, adData.getId(), type, status, jsonDataString);
			}
		});
	}

	
	
	
	/**
	 * javascript 함수 호출 문자열을 만들어 webView 에 로드합니다.
	 * @param handler
	 * @param webView
	 * @param functionName
	 * @param params
	 */
	@JavascriptInterface 
	public void javascriptCall(Handler handler, final WebView webView, final String functionName, final String... params){
		// Builds "javascript:fn('a', 'b', 'c')". For example, ("x","y") gives javascript:fn('x',
		// 'y'). No params gives fn(), and one param gives fn('x'). Each param is inserted between
		// single quotes as is. params must be non-null.
		int p_length = params.length;
		final StringBuilder builder = new StringBuilder("javascript:");
		if(p_length == 0){
			builder.append(functionName + "()");
		}else if(p_length == 1){
			builder.append(functionName + "('" + params[0] +"')");
		}else{
			for(int i=0 ;i<p_length; i++){
				if(i == 0){
					builder.append(functionName + "('"+params[i]+"', '");
				}else if(i ==  p_length -1){
					builder.append(params[i]+"')");
				}else{
					builder.append(params[i]+"', '");
				}
			}
		}
		
		// With a null webView nothing is posted and the call is dropped silently.
		if(webView != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					try{
						if(!"".equals(builder.toString())){
							MzLog.d("bridge javascriptCall : "+builder.toString());
							if(webView!=null){
								webView.loadUrl(builder.toString());
							}
						}
					}catch(Exception e){
						// Failures from loadUrl are logged and not passed to the caller.
						MzLog.e("bridge javascriptCall : "+Log.getStackTraceString(e));
					}
				}
			});
	
		}
	}//javascriptCall

}
