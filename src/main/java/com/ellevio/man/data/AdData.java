/*
 * Carries the settings of one ad request (publisher, media and section ids, app and store details,
 * ad area size, user profile, permission flags, screen, video, URL and rich-media options) and
 * moves them between Android components as a Parcelable. Fields start from defaults and are filled
 * in groups by major, minor, movie, isPermission and the single setters, after which passCheck
 * tells whether the required major group is complete. writeToParcel and the Parcel constructor
 * walk one shared field order, and toString prints a nested text dump. Flags are kept as strings
 * such as "0", "1" or "-1" and compared by value.
 */
package com.ellevio.man.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AdData implements Parcelable {
    private String apiMode = "";                    // API mode

	private String id = "";
	/**
	 * The numeric ids start at -1, so passCheck fails until publisher, media and section are each
	 * set above 0.
	 */
	private int publisher = -1;
	private int media = -1;
	private int section = -1;
	/**
	 * The ad area size starts at -1; passCheck accepts 0 or more, so a width of 0 passes while the
	 * -1 default does not.
	 */
	private int adAreaWidth = -1;
	private int adAreaHeight = -1;
	private String appId = "";
	private String appName = "";
	private String storeUrl = "";

    /**
     * User profile strings; passCheck ignores them, so a request can go through with these left at
     * their defaults.
     */
    private String userGender = "";
	/**
	 * Set apart from the other profile values, by setUserAgeLevel or the long constructor; minor
	 * leaves it alone.
	 */
	private int userAgeLevel = -1;
	private String userAge = "";
	private String account = "-";
	private String userEmail = "-";
	
	/**
	 * Permission flags: location defaults to "0" and phone reading to "1"; isPermission replaces
	 * both together.
	 */
	private String isLocation = "0";
	private String isReadPhone = "1"; 
	
	private String requestmode = "real"; 	// 광고데이터 수신 모드
	
	private String isPopup = "0";
	private String isInLayout = "0";
	/**
	 * Defaults to "-1", a third value beside "0" and "1", and the long constructor resets it to
	 * that value.
	 */
	private String isCloseShow = "-1";
	private String isFloatingBanner = "0";
	
	/**
	 * vCode, vCategory, keyword and external all default to empty and are printed together under
	 * url in toString.
	 */
	private String vCode ="";
	private String vCategory ="";
	
	private String keyword = "";
	private String external = "";
	
	private String defaultBackgroundColor = "#000000"; // Default Background Color (#RGB, #000000)
	private String popupBackgroundColor = "#88000000"; // Popup Background Color (#ARGB)
	
	/**
	 * Video options that movie replaces as a group; the defaults are "1" for autoPlay, muted and
	 * the three button flags and "0" for autoReplay and clickFullArea.
	 */
	private String autoPlay = "1";
	private String autoReplay = "0";
	private String clickFullArea = "0";
	private String muted = "1";
	private String soundBtnShow = "1";
	private String clickBtnShow = "1";
	private String skipBtnShow = "1";
	
	/**
	 * No setter assigns elementMode, so it keeps "OVERLAY" unless a Parcel supplies another value.
	 */
	private String elementMode = "OVERLAY";
	private String sdkType = "base";
	/**
	 * Gates the native asset flag: the isNativeAssetModule() getter reports the stored flag only
	 * while this is "1".
	 */
	private String apiModule = "0";
	private String isNativeAssetModule = "0";
	private String downloadMode = "0";
	
	/**
	 * Rich-media capability flags, printed under mraid by toString; none has a setter, so only the
	 * constructors and Parcel reading assign them.
	 */
	private String sms = "0";
	private String tel = "0";
	private String calendar = "0";
	private String storePicture = "0";
	private String inlineVideo = "1";
	
	public AdData() {
		super();
	}

	/**
	 * Sets the major, minor, age level and permission values from the arguments and reassigns
	 * every other field the value its initializer already gave it, so the result matches the
	 * no-arg constructor followed by major, minor, setUserAgeLevel and isPermission. The parameter
	 * order differs from the Parcel order, so match arguments by name.
	 */
	public AdData(String id, String apiMode, int publisher, int media, int section,
			String storeUrl, String appId, String appName, String userGender, String userAge, String account, String userEmail,
			int userAgeLevel, String isLocation, String isReadPhone, int adAreaWidth, int adAreaHeight) {
		super();
		this.id = id;
		this.apiMode = apiMode;
		this.publisher = publisher;
		this.media = media;
		this.section = section;
		this.storeUrl = storeUrl;
		this.appId = appId;
		this.appName = appName;
		this.adAreaWidth = adAreaWidth;
		this.adAreaHeight = adAreaHeight;		
		
		this.userGender = userGender;
		this.userAge = userAge;
		this.account = account;
		this.userEmail = userEmail;
		this.userAgeLevel = userAgeLevel;
		this.isLocation = isLocation;
		this.isReadPhone = isReadPhone;
		this.isPopup = "0";
		this.isInLayout = "0";
		this.isCloseShow = "-1";
		this.isFloatingBanner = "0";
		this.defaultBackgroundColor = "#000000";
		this.popupBackgroundColor = "#88000000";

		this.vCode = "";
		this.vCategory = "";
		this.keyword = "";
		this.external = "";
		
		this.autoPlay = "1";
		this.autoReplay = "0";
		this.clickFullArea = "0";
		this.muted = "1";
		this.soundBtnShow = "1";
		this.clickBtnShow = "1";
		this.skipBtnShow = "1";
		this.elementMode = "OVERLAY";
		this.sdkType = "base";
		this.apiModule = "0";
		this.isNativeAssetModule = "0";
		this.downloadMode = "0";
		
		this.sms = "0";
		this.tel = "0";
		this.calendar = "0";
		this.storePicture = "0";
		this.inlineVideo = "1";
	}

	/**
	 * The Parcelable machinery looks up this static CREATOR to rebuild an AdData from a Parcel or
	 * to allocate arrays of them.
	 */
	public static final Parcelable.Creator<AdData> CREATOR = new Parcelable.Creator<AdData>() {
		@Override
		public AdData createFromParcel(Parcel source) {
			return new AdData(source);
		}

		@Override
		public AdData[] newArray(int size) {
			return new AdData[size];
		}
	};

	/**
	 * Reads strings and ints interleaved in exactly the order writeToParcel writes them; adding,
	 * removing or moving a field in one method without the other shifts every later value into the
	 * wrong field.
	 */
	public AdData(Parcel src) {
		id = src.readString();
		apiMode = src.readString();
		publisher = src.readInt();
		media = src.readInt();
		section = src.readInt();
		storeUrl = src.readString();
		appId = src.readString();
		appName = src.readString();
		adAreaWidth = src.readInt();
		adAreaHeight = src.readInt();
		userGender = src.readString();
		userAge = src.readString();
		account = src.readString();
		userEmail = src.readString();
		userAgeLevel = src.readInt();
		isLocation = src.readString();
		isReadPhone = src.readString(); 	
		isPopup = src.readString(); 	
		isInLayout = src.readString(); 	
		isCloseShow = src.readString(); 	
		isFloatingBanner = src.readString();
		defaultBackgroundColor = src.readString();
		popupBackgroundColor = src.readString();
		vCode = src.readString();
		vCategory = src.readString();
		keyword = src.readString();
		external = src.readString();
		autoPlay = src.readString();
		autoReplay = src.readString();
		clickFullArea = src.readString();
		muted = src.readString();
		soundBtnShow = src.readString();
		clickBtnShow = src.readString();
		skipBtnShow = src.readString();
		elementMode = src.readString();
		sdkType = src.readString();
		apiModule = src.readString();
		isNativeAssetModule = src.readString();
		downloadMode = src.readString();
		sms = src.readString();
		tel = src.readString();
		calendar = src.readString();
		storePicture = src.readString();
		inlineVideo = src.readString();
	}
	
	/**
	 * Fills the required group that passCheck validates; user, permission, display and video
	 * settings are left untouched.
	 */
	public void major(String id, String apiMode, int publisher, int media, int section,
			String storeUrl, String appId, String appName, int adAreaWidth, int adAreaHeight) {
		this.id = id;
		this.apiMode = apiMode;
		this.publisher = publisher;
		this.media = media;
		this.section = section;
		this.storeUrl = storeUrl;
		this.appId = appId;
		this.appName = appName;
		this.adAreaWidth = adAreaWidth;
		this.adAreaHeight = adAreaHeight;
	}
	
	/**
	 * True only when every major value is set: each string non-empty, publisher, media and section
	 * at least 1, and both ad area dimensions at least 0. Example: publisher 12, media 3, section
	 * 0 fails on section; width 0 with height 50 passes. A null string passes its check, because
	 * "".equals(null) is false.
	 */
	public boolean passCheck() {
		return (
					(!"".equals(id)) &&
					(!"".equals(apiMode)) &&
					(publisher > 0) &&
					(media > 0) &&
					(section > 0) &&
					(!"".equals(storeUrl)) && 
			        (!"".equals(appId)) &&
			        (!"".equals(appName)) &&
			        (adAreaWidth > -1) && (adAreaHeight > -1)
				);
	}

	public String getId() {
		return id;
	}

	public String getApiMode() {
		return apiMode;
	}
	
	public int getPublisher() {
		return publisher;
	}

	
	public int getMedia() {
		return media;
	}

	public int getSection() {
		return section;
	}

	public String getStoreUrl() {
		return storeUrl;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAdAreaWidth(int adAreaWidth) {
		this.adAreaWidth = adAreaWidth;
	}
	
	public void setAdAreaHeight(int adAreaHeight) {
		this.adAreaHeight = adAreaHeight;
	}
	
	public int getAdAreaWidth() {
		return adAreaWidth;
	}
	
	public int getAdAreaHeight() {
		return adAreaHeight;
	}
	
	/**
	 * Sets the four optional user strings; passCheck ignores them, and userAgeLevel is set
	 * separately.
	 */
	public void minor(String userGender, String userAge, String account, String userEmail) {
		this.userGender = userGender;
		this.userAge = userAge;
		this.account = account;
		this.userEmail = userEmail;
	}

	public String getUserAge() {
		return userAge;
	}

	public String getUserGender() {
		return userGender;
	}
	
	public String getAccount() {
		return account;
	}
	
	public String getUserEmail() {
		return userEmail;
	}
	
	public int getUserAgeLevel() {
		return userAgeLevel;
	}

	public void setUserAgeLevel(int userAgeLevel) {
		this.userAgeLevel = userAgeLevel;
	}
	
	/**
	 * A setter despite its query-like name: stores both permission flags, which isLocation() and
	 * isReadPhone() then return.
	 */
	public void isPermission(String location, String phone) {
		this.isLocation = location;
		this.isReadPhone = phone;
	}
	
	public String isLocation() {
		return isLocation;
	}
	
	public String isReadPhone() {
		return isReadPhone;
	}
	
	public void setPopup(String isPopup) {
		this.isPopup = isPopup;
	}
	
	public String isPopup() {
		return this.isPopup;
	}
	
	/**
	 * requestmode starts as "real", and this is the only method that changes it.
	 */
	public void setRequestmode(String mode) {
		requestmode = mode;
	}

	public String getRequestmode() {
		return requestmode;
	}

	public String getvCategory() {
		return vCategory;
	}

	public void setvCategory(String vCategory) {
		this.vCategory = vCategory;
	}

	public String getvCode() {
		return vCode;
	}

	public void setvCode(String vCode) {
		this.vCode = vCode;
	}

	public String getIsInLayout() {
		return isInLayout;
	}

	public void setIsInLayout(String isInLayout) {
		this.isInLayout = isInLayout;
	}
	
	public String getIsCloseShow() {
		return isCloseShow;
	}
	
	public void setIsCloseShow(String isCloseShow) {
		this.isCloseShow = isCloseShow;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getExternal() {
		return external;
	}

	public void setExternal(String external) {
		this.external = external;
	}

	public String getDefaultBackgroundColor() {
		return defaultBackgroundColor;
	}
	
	public void setDefaultBackgroundColor(String defVal) {
		this.defaultBackgroundColor = defVal;
	}
	
	public String getPopupBackgroundColor() {
		return popupBackgroundColor;
	}
	
	public void setPopupBackgroundColor(String popupVal) {
		this.popupBackgroundColor = popupVal;
	}
	
	/**
	 * No setter assigns this flag, so it stays "0" unless a Parcel supplied another value.
	 */
	public String getIsFloatingBanner() {
		return isFloatingBanner;
	}
	
	public String getSdkType() {
		return sdkType;
	}
	
	public void setSdkType(String val) {
		this.sdkType = val;
	}
	
	public String getApiModule() {
		return apiModule;
	}
	
	/**
	 * Sets both values in one call because isNativeAssetModule() reports the native asset flag
	 * only while apiModule is "1".
	 */
	public void setApiModule(String val, String isNativeAssetVal) {
		this.apiModule = val;
		this.isNativeAssetModule = isNativeAssetVal;
	}
	
	/**
	 * Replaces all seven video options at once; each value is stored as given, with no conversion
	 * or checking.
	 */
	public void movie(String autoPlay, String autoReplay, String clickFullArea, String muted, String soundBtnShow, String clickBtnShow, String skipBtnShow) {
		this.autoPlay = autoPlay;
		this.autoReplay = autoReplay;
		this.clickFullArea = clickFullArea;
		this.muted = muted;
		this.soundBtnShow = soundBtnShow;
		this.clickBtnShow = clickBtnShow;
		this.skipBtnShow = skipBtnShow;
	}
	
	public String getAutoPlay() {
		return autoPlay;
	}
	
	public String getAutoReplay() {
		return autoReplay;
	}
	
	public String getClickFullArea() {
		return clickFullArea;
	}
	
	public String getMuted() {
		return muted;
	}
	
	public String getSoundBtnShow() {
		return soundBtnShow;
	}
	
	public String getClickBtnShow() {
		return clickBtnShow;
	}
	
	public String getSkipBtnShow() {
		return skipBtnShow;
	}
	
	public String getElementMode() {
		return elementMode;
	}
	
	public String getSms() {
		return sms;
	}

	public String getTel() {
		return tel;
	}

	public String getCalendar() {
		return calendar;
	}

	public String getStorePicture() {
		return storePicture;
	}
	
	public String getInlineVideo() {
		return inlineVideo;
	}
	
	@Override
	public int describeContents() {
		// Zero because only ints and strings are written, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes fields in the fixed order the Parcel constructor reads them; the six int fields
		// (publisher, media, section, both area sizes and userAgeLevel) must pair with readInt at
		// the same positions.
		dest.writeString(id);
		dest.writeString(apiMode);
		dest.writeInt(publisher);
		dest.writeInt(media);
		dest.writeInt(section);
		dest.writeString(storeUrl);
		dest.writeString(appId);
		dest.writeString(appName);
		dest.writeInt(adAreaWidth);
		dest.writeInt(adAreaHeight);
		dest.writeString(userGender);
		dest.writeString(userAge);
		dest.writeString(account);
		dest.writeString(userEmail);
		dest.writeInt(userAgeLevel);
		dest.writeString(isLocation);
		dest.writeString(isReadPhone);
		dest.writeString(isPopup);
		dest.writeString(isInLayout);
		dest.writeString(isCloseShow);
		dest.writeString(isFloatingBanner);
		dest.writeString(defaultBackgroundColor);
		dest.writeString(popupBackgroundColor);
		dest.writeString(vCode);
		dest.writeString(vCategory);
		dest.writeString(keyword);
		dest.writeString(external);
		dest.writeString(autoPlay);
		dest.writeString(autoReplay);
		dest.writeString(clickFullArea);
		dest.writeString(muted);
		dest.writeString(soundBtnShow);
		dest.writeString(clickBtnShow);
		dest.writeString(skipBtnShow);
		dest.writeString(elementMode);
		dest.writeString(sdkType);
		dest.writeString(apiModule);
		dest.writeString(isNativeAssetModule);
		dest.writeString(downloadMode);
		dest.writeString(sms);
		dest.writeString(tel);
		dest.writeString(calendar);
		dest.writeString(storePicture);
		dest.writeString(inlineVideo);
	}

	@Override
	public String toString(){
		// Locals here share the fields' names and shadow them, so each field is read through this.
		String sdkType = "   sdkType : " + this.sdkType + "\n";
		String apiModule = "   apiModule : " + this.apiModule + "\n";
		String isNativeAssetModule = "   isNativeAssetModule : " + this.isNativeAssetModule + "\n";
		String downloadMode = "   downloadMode : " + this.downloadMode + "\n";
		
		String id = "   id : " + this.id + "\n";
		String apiMode = "   apiMode : " + this.apiMode + "\n";
		String requestmode = "   requestmode : " + this.requestmode + "\n";
		String userAgeLevel = "   userAgeLevel : " + this.userAgeLevel + "\n";

		// Builds nested brace groups: screen, major, minor, movie, permission, url and mraid
		// follow the top-level lines, each group closing with "   }" and a newline except the
		// last.
		String screen = "   screen : {\n";
		String isPopup = "     isPopup : " + this.isPopup + "\n";
		String isInLayout = "     isInLayout : " + this.isInLayout + "\n";
		String isCloseShow = "     isCloseShow : " + this.isCloseShow + "\n";
		String isFloatingBanner = "     isFloatingBanner : " + this.isFloatingBanner + "\n";
		String defaultBackgroundColor = "     defaultBackgroundColor : " + this.defaultBackgroundColor + "\n";
		String popupBackgroundColor = "     popupBackgroundColor : " + this.popupBackgroundColor + "\n";
		
		screen = screen + isPopup + isInLayout + isCloseShow + isFloatingBanner + defaultBackgroundColor + popupBackgroundColor + "   }\n"; 

		String major = "   major : {\n";
		String publisher = "       publisher : " + this.publisher + "\n";
		String media = "       media : " + this.media + "\n";
		String section = "       section : " + this.section + "\n";
		String storeUrl = "       storeUrl : " + this.storeUrl + "\n";
		String appId = "       appId : " + this.appId + "\n";
		String appName = "       appName : " + this.appName + "\n";
		String adAreaWidth = "       adAreaWidth : " + this.adAreaWidth + "\n";
		String adAreaHeight = "       adAreaHeight : " + this.adAreaHeight + "\n";
		major = major + publisher + media + section + storeUrl + appId + appName + adAreaWidth + adAreaHeight + "   }\n";
		
		String minor = "   minor : {\n";
		String userGender = "       userGender : " + this.userGender + "\n";
		String account = "       account : " + this.account + "\n";
		String userEmail = "       userEmail : " + this.userEmail + "\n";
		minor = minor + userGender + account + userEmail + "   }\n";
		
		String movie = "   movie : {\n";
		String autoPlay = "       autoPlay : " + this.autoPlay + "\n";
		String autoReplay = "       autoReplay : " + this.autoReplay + "\n";
		String clickFullArea = "       clickFullArea : " + this.clickFullArea + "\n";
		String muted = "       muted : " + this.muted + "\n";
		String soundBtnShow = "       soundBtnShow : " + this.soundBtnShow + "\n";
		String clickBtnShow = "       clickBtnShow : " + this.clickBtnShow + "\n";
		String skipBtnShow = "       skipBtnShow : " + this.skipBtnShow + "\n";
		String elementMode = "       elementMode : " + this.elementMode + "\n";
		// The movie group also prints elementMode, which movie itself does not set.
		movie = movie + autoPlay + autoReplay + clickFullArea + muted + soundBtnShow + clickBtnShow + skipBtnShow + elementMode + "   }\n";
		
		String permission = "   permission : {\n";
		String isLocation = "       isLocation : " + this.isLocation + "\n";
		String isReadPhone = "       isReadPhone : " + this.isReadPhone + "\n";
		permission = permission + isLocation + isReadPhone + "   }\n";
		
		String url = "   url : {\n";
		String vCode = "       vCode : " + this.vCode + "\n";
		String vCategory = "       vCategory : " + this.vCategory + "\n";
		String keyword = "       keyword : " + this.keyword + "\n";
		String external = "       external : " + this.external + "\n";
		url = url + vCode + vCategory + keyword + external + "   }\n";
		
		String mraid = "   mraid : {\n";
		String sms = "       sms : " + this.sms + "\n";
		String tel = "       tel : " + this.tel + "\n";
		String calendar = "       calendar : " + this.calendar + "\n";
		String storePicture = "       storePicture : " + this.storePicture + "\n";
		String inlineVideo = "       inlineVideo : " + this.inlineVideo + "\n";
		mraid = mraid + sms + tel + calendar + storePicture + inlineVideo + "   }";
		
		// Top-level order is sdkType, apiModule, isNativeAssetModule, downloadMode, id, apiMode,
		// requestmode and userAgeLevel, then the groups; the whole text ends with "}" and no
		// trailing newline.
		return "adData = {\n" + sdkType + apiModule + isNativeAssetModule + downloadMode + id + apiMode + requestmode + userAgeLevel + screen + major + minor + movie + permission + url + mraid + "}";
	}
	
    public String getDownloadMode(){return downloadMode;}

	// the native asset flag only applies when the API module is enabled
	public String isNativeAssetModule() {
		// Example: after setApiModule("0", "1") this returns "0"; after setApiModule("1", "1") it
		// returns "1". writeToParcel and toString still use the raw stored flag.
		if("1".equals(apiModule)) {
			return this.isNativeAssetModule;
		} else {
			return "0";
		}
	}

    public void setDownloadMode(String downloadMode) {
		this.downloadMode = downloadMode;
	}
}
