/*
 * Shows one ad inside its own activity, either full screen or as a sized popup. onCreate takes the
 * AdData and AdActivityData parcelables from the intent's bundle and builds three layers: a root,
 * a full-size background and a centred popup container. Only then does it create an AdManView that
 * loads into the container. A close event from the ad finishes the activity, and pause and destroy
 * are passed on to the ad view. Outside popup mode, taps around the ad open the configured click
 * URL after browserSelect has prepared BrowserUtl's browser list.
 */
package com.ellevio.man.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ellevio.common.BrowserUtl;
import com.ellevio.common.MzConfig;
import com.ellevio.common.MzLog;
import com.ellevio.man.AdEvent;
import com.ellevio.man.AdListener;
import com.ellevio.man.data.AdActivityData;
import com.ellevio.man.data.AdData;
import com.ellevio.man.view.AdManView;

public class AdActivity extends Activity {

    private RelativeLayout rootLayout;
    private RelativeLayout backgroundLayout;
    private RelativeLayout popupLayout;
    private AdActivityData adActivityData;
    private AdData adData;
    private AdManView adManView;
    /**
     * Reset and rebuilt on each makeDefaultLayout call; both branches assign it, so it is set by
     * the time it receives the centring rule.
     */
    RelativeLayout.LayoutParams popupParams = null;


    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MzLog.d("AdActivity : onCreate");
        MzLog.devLog("AdActivity : onCreate");
        // The intent must carry a Bundle extra named bundle that holds the parcelables addata and
        // adActivityData; adActivityData is used at once, so if it is missing onCreate throws.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        adData = bundle.getParcelable("addata");
        adActivityData = bundle.getParcelable("adActivityData"); 
		MzLog.d(adActivityData.toString());
        // The layout has to exist before setAdManView, because the ad view is attached to
        // popupLayout, which makeDefaultLayout creates.
        makeDefaultLayout();
        setContentView(rootLayout);
        setAdManView();

    }

    @SuppressLint("NewApi")
	private void makeDefaultLayout() {
        rootLayout = new RelativeLayout(this);

        RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParam);

        backgroundLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundLayout.setLayoutParams(backgroundParams);
        try {
			// The background first takes the popup colour; in full-screen mode the branch below
			// overwrites it. A colour string that parseColor rejects is logged, and the layer
			// keeps no colour from this step.
			backgroundLayout.setBackgroundColor(Color.parseColor(adData.getPopupBackgroundColor()));
			
		} catch (Exception e) {
			MzLog.e("AdActivity makeDefaultLayout: "+Log.getStackTraceString(e));
		}
        rootLayout.addView(backgroundLayout);

        popupParams = null;

        DisplayMetrics displayM = getApplicationContext().getResources().getDisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        int w = 0;
        int h = 0;
        Point size = new Point();
        // w and h start as the display size in pixels and act as the fallback in both branches.
        display.getSize(size);
        w = size.x;
        h = size.y;

        // In popup mode ("1"), each of w and h comes from adActivityData when it is positive and
        // from the screen otherwise; for example W 600 with H 0 on a 1080x1920 screen gives
        // 600x1920. This branch adds no tap handlers and no ratio correction.
        if("1".equals(adData.isPopup())){
            w = adActivityData.getW() > 0 ? adActivityData.getW() : w;
            h = adActivityData.getH() > 0 ? adActivityData.getH() : h;
            popupParams = new RelativeLayout.LayoutParams(w,h);
        }else{
        	// In full-screen mode, a non-empty colour from adActivityData wins over the AdData
        	// default, and root and background both get the same colour.
        	if(!"".equals(adActivityData.getBackgroundColor())){
                try {
					backgroundLayout.setBackgroundColor(Color.parseColor(adActivityData.getBackgroundColor()));
					rootLayout.setBackgroundColor(Color.parseColor(adActivityData.getBackgroundColor()));

				} catch (Exception e) {
					MzLog.e("AdActivity makeDefaultLayout1 : "+Log.getStackTraceString(e));
				}
        	}else{
        		try {
					backgroundLayout.setBackgroundColor(Color.parseColor(adData.getDefaultBackgroundColor()));
					rootLayout.setBackgroundColor(Color.parseColor(adData.getDefaultBackgroundColor()));
					
				} catch (Exception e) {
					MzLog.e("AdActivity makeDefaultLayout2 : "+Log.getStackTraceString(e));
				}
        	}
            // Taps on root and background, the area outside the ad, open the click URL;
            // browserSelect runs first so that BrowserUtl's list is prepared before callBrowser.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!"".equals(adActivityData.getClickUrl())){
                        browserSelect();
                        BrowserUtl.callBrowser(AdActivity.this,adActivityData.getClickUrl());
                    }else{
                        MzLog.d("adActivityData.getClickUrl() is empty");
                    }
                }
            });
            backgroundLayout.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View view) {
                    if(!"".equals(adActivityData.getClickUrl())){
                        browserSelect();
                        BrowserUtl.callBrowser(AdActivity.this,adActivityData.getClickUrl());
                    }else{
                        MzLog.d("adActivityData.getClickUrl() is empty");
                    }
				}
			});
            // 세로/가로 비율이 1.5 미만이면 폭을 줄여 비율을 맞춤
            if(((double) h / w) < 1.5){
            	// Example: a 1920x1080 landscape screen has a ratio of 1080/1920 = 0.5625, so w
            	// becomes (int)(1080 / 1.5) = 720, while a 1080x1920 portrait screen has a ratio
            	// of about 1.78 and keeps its width.
            	w = (int)((double)h / 1.5);
            }
            popupParams = new RelativeLayout.LayoutParams(w,h);
        }


        popupLayout = new RelativeLayout(this);
        // Centring leaves equal background margins on both sides when the width was trimmed, and
        // those margins take the taps handled above.
        popupParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        popupLayout.setLayoutParams(popupParams);
        rootLayout.addView(popupLayout);


    }

    /**
     * Only the store-browser action type refills BrowserUtl's list: from TEMP_BROWSERINFO split on
     * STORE_BROWSER_SEPARATOR when it is non-empty, else from BROWSER_DEFAULT. Any other type just
     * calls browserReset. Exceptions are swallowed, so the caller still goes on to callBrowser.
     */
    private void browserSelect(){
		try {
			Log.v(MzLog.TAG, "c_a_t "+adActivityData.getClick_action_type());
			if(MzConfig.STORE_BROWSER.equals(adActivityData.getClick_action_type())){
				try{
					String[] browList = MzConfig.BROWSER_DEFAULT;
					if(BrowserUtl.TEMP_BROWSERINFO!= null && !"".equals( BrowserUtl.TEMP_BROWSERINFO)){
						browList = BrowserUtl.TEMP_BROWSERINFO.split(MzConfig.STORE_BROWSER_SEPARATOR);
					}
					// The reset comes before the adds, so the list holds only the entries chosen
					// for this tap.
					browserReset();
					for(int i=0; i< browList.length;i++){
						BrowserUtl.add(browList[i]);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else {
				browserReset();
			}
		}catch (Exception e) {

		}
	}

    private void browserReset(){
		BrowserUtl.removeAll();
	}

    /**
     * The ad goes into the centred popupLayout; a "close" event from the page finishes the
     * activity.
     */
    private void setAdManView(){
        adManView = new AdManView(this);
        // setData receives the listener before addBannerView and request. Of its callbacks only
        // onAdEvent does anything; the others leave success, error, fail and permission results
        // unhandled here.
        adManView.setData(adData, new AdListener() {
            @Override
            public void onAdSuccessCode(Object _adView, String _adId, String _type, String _status, String _jsonDataString) {
            }

            @Override
            public void onAdErrorCode(Object _adView, String _adId, String _type, String _status, String _jsonDataString) {
            }

            @Override
            public void onAdFailCode(Object _adView, String _adId, String _type, String _status, String _jsonDataString) {
            }

            @Override
            public void onAdEvent(Object _adView, String _adId, String _type, String _status, String _jsonDataString) {
                if (AdEvent.Type.CLOSE.equals(_type)) {
                    finish();
                }
            }

            @Override
            public void onPermissionSetting(Object _adView, String _permissionGroup) {
            }
        });
        // The view is attached to popupLayout before request so the ad has its container. The new
        // Handler is bound to the main thread's looper, because onCreate runs there.
        adManView.addBannerView(popupLayout);
        adManView.request(new Handler());
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onResume()
    {
    	MzLog.d("AdActivity : onResume");
        // overridePendingTransition(0, 0) turns off the transition animation, and onPause and
        // onDestroy repeat it.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause()
    {
        overridePendingTransition(0, 0);
        // The null check covers the case where onCreate never reached setAdManView.
        if (adManView != null) adManView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        overridePendingTransition(0, 0);
        // The destroy is passed to the ad view before super.onDestroy() runs, with the same null
        // guard as onPause.
        if (adManView != null) adManView.onDestroy();
        super.onDestroy();
    }
}
