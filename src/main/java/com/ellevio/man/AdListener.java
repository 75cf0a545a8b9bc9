package com.ellevio.man;

/**
 * 광고 이벤트 handle 을 위한 인터페이스
 */

public interface AdListener {

	
	/**
	 * Ads callback  succuss class
	 * @param _adView
	 * @param _adId
	 * @param _type
	 * @param _status
	 * @param _jsonDataString 광고 정보에 관한 JSON 데이터 혹은 광고에 대한 기타 정보
	 */
	abstract void onAdSuccessCode(Object _adView, String _adId, String _type, String _status, String _jsonDataString);
	
	
	/**
	 * Ads callback  error class
	 * 예외처리 되지 않은 상황에 대한 에러
	 * @param _adId
	 */
	abstract void onAdErrorCode(Object _adView, String _adId, String _type, String _status, String _jsonDataString);

	/**
	 * Ads callback  fail class
	 * @param _adId
	 */
	abstract void onAdFailCode(Object _adView, String _adId, String _type, String _status, String _jsonDataString);
	
	/**
	 * Ads callback event class
	 * WebView계열 광고(Video,Banner 등)의 Javascript Event Listener
	 * @param _adView
	 * @param _adId
	 * @param _type
	 * @param _status
	 * @param _jsonDataString
	 */
	abstract void onAdEvent(Object _adView, String _adId,  String _type, String _status, String _jsonDataString);
	
	/**
	* 설정 권한 여부 설정
	*/
	abstract void onPermissionSetting(final Object _adView, String _permissionGroup);
	
	
}
