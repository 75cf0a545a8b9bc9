package com.ellevio.man;

/**
 * AdListener 로 콜백하는 _type에 대한 값을 정의 
 * Public static class Type 는 콜백 결과에 대한 타입
 * Public static class Status 는 콜백 결과에 대한 시스템적 성공/ 에러 여부
 * Public static class Download 은 콜백 다운로드 본품 결과여부
 */
public class AdResponseCode {
	
	/**
	 * AdListener 's Ads event response String Type
	 */
	public static class Type {
		/**
		 * Type and Status constants with the same name hold different values, e.g. Type.NOAD
		 * "noad" and Status.NOAD "404", so take each from its own class.
		 */
		public static final String GUARANTEE = "guarantee";// 100% 보장형
		public static final String HOUSE = "house";//house 개념의 광고
		public static final String NOAD = "noad";//광고 더이상이 없는 경우 
		public static final String ERROR = "error";//에러 났을경우
		public static final String APP_LIFECYCLE_BACK = "app_lifecycle_back";//AdActivity 의 Life cyle Background 여부
		public static final String DEVICE_SCREEN_OFF = "device_screen_off";//AdActivity 의 ScreenOff 여부
		
		public static final String DEVICE_SETTING_ERROR = "device_setting_error";//AdActivity 의 permission setting error
		public static final String DEVICE_AD_INTERVAL = "device_ad_interval";//AdActivity 의 permission time
		
		/**
		 * Unlike the other types, these two values have no underscores. Callers must match the
		 * exact string.
		 */
		public static final String DEVICE_NETWORK_ERROR = "devicenetworkerror";//AttackData 처리시 Http Network 단계 에러
		public static final String DEVICE_RENDERING_TIMEOUT = "devicerenderingtimeout";//렌더링 타임아웃
		
	}
	
	/**
	 * AdEvent 's Ads event response String Status
	 */
    public static class Status {// Status type 은 string 으로 처리한다.
        /**
         * Statuses are strings, so compare with equals. "200" and 200 are not interchangeable.
         */
        public static final String SUCCESS = "200";
        public static final String NOAD = "404";
        public static final String NEEDSYNC = "405";
        public static final String ERROR = "499";
        public static final String ERROR_PARSING = "415";
        public static final String DUPLICATIONCALL = "498";
        public static final String ERROR_NOTSUPPORT_BROWSER = "501";//브라우져 Version미지원
        public static final String ERROR_NOTSUPPORT_IOS = "502";//IOS Version미지원
        public static final String ERROR_NOTSUPPORT_ANDROID = "503";//ANDROID Version 미지원
        /**
         * Used by BridgeCall.adForegroundCheck together with Type.APP_LIFECYCLE_BACK.
         */
        public static final String APP_LIFECYCLE_BACK = "5000";//AdActivity 의 Life cyle Background 여부

        public static final String DEVICE_NETWORK_ERROR = "1000";//AdActivity 의 NETWORK cyle 의 에러 여부
        public static final String DEVICE_SETTING_ERROR = "2000";//단말의 권한 기기 설정 여부
        public static final String DEVICE_AD_INTERVAL = "3000";///단말의 광고 시간 설정 시간 간격 여부
        public static final String DEVICE_SCREEN_OFF = "4000";//AdActivity 의 ScreenOff 여부
        /**
         * TIMEOUT and DEVICE_RENDERING_TIMEOUT share "408", so the status alone cannot tell them
         * apart. Use the type.
         */
        public static final String TIMEOUT = "408";
		public static final String DEVICE_RENDERING_TIMEOUT = "408";
    }


    /**
     * AdEvent 's Ads event download file String Status
     */
    public static class Download {
        /**
         * DOWNLOAD_NONE has the same value as AdConfig.NONE.
         */
        public static final String DOWNLOAD_NONE= "-1";//Download 시작전
        public static final String DOWNLOAD_START = "0";//Download 시작
        public static final String DOWNLOAD_COMPLETE = "1";//Download 완료(성공) 설치흐름으로 진행
        public static final String DOWNLOAD_FAIL = "2";//Download 실패
    }
}
