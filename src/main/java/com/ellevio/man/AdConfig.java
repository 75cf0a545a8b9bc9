/*
 * Holds the SDK's fixed string codes (ad kinds, modes and flags) and builds one diagnostic log
 * line from them and an AdData. showVersion first resolves the host app's package name and label.
 * It then maps the ad's api mode and the log flag to readable labels and writes the same summary
 * through both MzLog.e and MzLog.devLog. Each stage sits in its own try block, so a failure in one
 * stage keeps the defaults set before it and a log line is still written.
 */
package com.ellevio.man;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ellevio.common.MzLog;
import com.ellevio.man.data.AdData;

public class AdConfig {
	//<!==================================================================================
	 //■ SDK 정보
	public static final String SDK_VERSION = "200";
	public static final String SDK_RELEASEDATE = "20210107";
	public static final String SDK_MINSDK = "23";
	public static final String SDK_TARTGETSDK = "29";

	//==================================================================================!>
	 //■ 광고 API Release Domain
	public static final String API_BASE    = "base";
	/**
	 * showVersion compares addata.getApiMode() against these four numeric codes to choose a label,
	 * so any other mode, API_BASE and API_SSP included, stays labelled API_NONE.
	 */
	public static final String API_BANNER  = "1";
	public static final String API_INTER   = "2";
    public static final String API_ENDING  = "3";
    public static final String API_MOVIE   = "4";
    public static final String API_SSP  ="ssp";
	//==================================================================================!>


	 //■ 광고 API Default 설정 값
	public static final String DEV_MODE    = "dev";
	public static final String REAL_MODE   = "real";
	//==================================================================================!>


	 //■ 광고 기본 값
	public static final String NOT_USED = "0";
	public static final String USED = "1";

	public static final String TYPE_HTML = "0";
	public static final String TYPE_IMAGE ="1";

	public static final String NONE = "-1";


	//==================================================================================!>


	/**
	 * Ad's version infomation 및 광고 설정 정보를 로그로 출력합니다.
	 */
    public static void showVersion(Context context, String flow, AdData addata, String isLogOn){
        MzLog.DESTROY();
        // These defaults appear in the log line whenever the lookups below fail or find no match.
        String backCheck = "check";
    	String adType = "API_NONE";
    	String packageName = "app";
    	String appName = "app";
    	// packageName is assigned before the label lookup, so a NameNotFoundException can leave
    	// the real package name next to the default app name.
    	try{
    		packageName = context.getPackageName();
    		ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
    		appName = (String)context.getPackageManager().getApplicationLabel(ai);
    	}catch(PackageManager.NameNotFoundException e){
            if(MzLog.ISLOG)e.printStackTrace();
    	}
    	
    	// Trace: getApiMode() returning "2" gives adType API_INTER. If addata is null, the first
    	// getApiMode() call throws, the empty catch swallows it, adType stays API_NONE, and
    	// backCheck has already been set.
    	try{
            if(NOT_USED.equals(isLogOn)){
                backCheck = "uncheck";
            }
    		if(API_BANNER.equals(addata.getApiMode())){
                adType = "API_BANNER";
            }else if(API_INTER.equals(addata.getApiMode())){
                adType = "API_INTER";
            }else if(API_ENDING.equals(addata.getApiMode())){
                adType = "API_ENDING";
            }else if(API_MOVIE.equals(addata.getApiMode())){
                adType = "API_MOVIE";
            }
    	}catch(Exception e){
    	}
        
        // The publisher, media and section ids default to 0 and fill the last three
        // space-separated numbers of the line.
        int p = 0;
        int m = 0;
        int s = 0;
	    try{
            if(addata != null){
                p = addata.getPublisher();
                m = addata.getMedia();
                s = addata.getSection();
            }
            // The line is slash-separated: flow, app name, package, the four SDK fields,
            // ApiModule, the mode code with its label, the back flag, then the three ids.
            MzLog.e(flow+" / "
                    + appName + " / "
                    + packageName + " / "
                    + AdConfig.SDK_VERSION + " / "
                    + AdConfig.SDK_RELEASEDATE + " / "
                    + AdConfig.SDK_MINSDK + " / "
                    + AdConfig.SDK_TARTGETSDK + " / "
                    + "ApiModule "+addata.getApiModule() + " / "
                    + "adtype "+addata.getApiMode()+" "+adType
                    + " / back "+backCheck + " / "
                    + p+" "+ m+" "+ s
            );
            // The identical text also goes to devLog, so both outputs carry the same summary.
            MzLog.devLog(flow+" / "
                    + appName + " / "
                    + packageName + " / "
                    + AdConfig.SDK_VERSION + " / "
                    + AdConfig.SDK_RELEASEDATE + " / "
                    + AdConfig.SDK_MINSDK + " / "
                    + AdConfig.SDK_TARTGETSDK + " / "
                    + "ApiModule "+addata.getApiModule() + " / "
                    + "adtype "+addata.getApiMode()+" "+adType
                    + " / back "+backCheck + " / "
                    + p+" "+ m+" "+ s
            );
            
        }catch(Exception e){
        	// This branch runs when a call in the try throws, for example getApiModule() on a null
        	// addata. The shorter line leaves out ApiModule and the ids and null-checks addata, so
        	// that case cannot throw here a second time.
        	MzLog.e(flow+" / "
                    + appName + " / "
                    + packageName + " / "
                    + AdConfig.SDK_VERSION + " / "
                    + AdConfig.SDK_RELEASEDATE + " / "
                    + AdConfig.SDK_MINSDK + " / "
                    + AdConfig.SDK_TARTGETSDK + " / "
                    + "back "+backCheck + " / "
                    + "adtype "+(addata != null ? addata.getApiMode() : null) + " "+adType);
        	MzLog.devLog(flow+" / "
                    + appName + " / "
                    + packageName + " / "
                    + AdConfig.SDK_VERSION + " / "
                    + AdConfig.SDK_RELEASEDATE + " / "
                    + AdConfig.SDK_MINSDK + " / "
                    + AdConfig.SDK_TARTGETSDK + " / "
                    + "back "+backCheck + " / "
                    + "adtype "+(addata != null ? addata.getApiMode() : null) + " "+adType);
        }
    }
		
}
