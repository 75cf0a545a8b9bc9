/*
 * Carries a set of configuration values, all held as Strings, with getters and setters, a clear()
 * that blanks them and a toString() that dumps them only when MzLog.ISLOG is set. Nothing here
 * parses, checks or converts a value. Periods, intervals, versions and the sdk_isLog flag reach
 * callers exactly as they were set, and any number or boolean parsing falls to the code that reads
 * them. Unlike DataNTCommon and DataNTPkgAgList it keeps no error code.
 */
package com.ellevio.common.network.data;

import com.ellevio.common.MzLog;

public class DataNTInitInfo implements IData{
	private String version;
	private String pkg_target_use;//패키지 수집 여부
	private String pkg_target_info_ver; //패키지 정보 버전
	private String pkg_target_period; //패키지 수집 주기
	/**
	 * Plain text as set; after clear() it is "", which Integer.parseInt would reject with
	 * NumberFormatException, so a reader that parses it has to handle the empty case.
	 */
	private String conf_period; //주기적 통신 시간주기
	private String ab_interval; // ab 테스트에 따른 통신 시간 주기
	private String close_location; // 닫기 버튼 위치
	private String logo_location; // 로고 이미지 위치
	private String response_time; // 정보 response 값 
	private String sdk_url; // sdk 설치 url
	private String sdk_movie_url;
	/**
	 * A String, not a boolean: any text is stored as given, and no code in this class reads it.
	 */
	private String sdk_isLog;
	private String bridge_ver; // bridge 버전
	/**
	 * Blanked by clear() and printed last by toString like the rest; no code here ties its content
	 * to the other fields.
	 */
	private String json;
	/**
	 * The only field with an initializer, so on a fresh object it is "" while every other field is
	 * null and prints as "null".
	 */
	private String browser_for_landing = "";
	
	@Override
	public String toString() {
		String result = "";
		// With logging off the result is "", so the dump cannot serve as data or as a saved form
		// of the object.
		if(MzLog.ISLOG){
			StringBuilder initInfoStr = new StringBuilder();
			initInfoStr.append("DataNTInitInfo = {\n");
			initInfoStr.append("    version : " + version + "\n");
			initInfoStr.append("    pkg_target_use : " + pkg_target_use + "\n");
			initInfoStr.append("    pkg_target_info_ver : " + pkg_target_info_ver + "\n");
			initInfoStr.append("    pkg_target_period : " + pkg_target_period + "\n");
			initInfoStr.append("    conf_period : " + conf_period + "\n");
			initInfoStr.append("    ab_interval : " + ab_interval + "\n");
			initInfoStr.append("    close_location : " + close_location + "\n");
			initInfoStr.append("    logo_location : " + logo_location + "\n");
			initInfoStr.append("    response_time : " + response_time + "\n");
			initInfoStr.append("    sdk_url : " + sdk_url + "\n");
			initInfoStr.append("    sdk_movie_url : " + sdk_movie_url + "\n");
			initInfoStr.append("    sdk_isLog : " + sdk_isLog + "\n");
			initInfoStr.append("    bridge_ver : " + bridge_ver + "\n");
			initInfoStr.append("    browser_for_landing : " + browser_for_landing + "\n");			
			initInfoStr.append("    json : " + json + "\n");			
			initInfoStr.append("} \n");
			result = initInfoStr.toString();
		}
		return result;
	}
	
	
	@Override
	public void clear() {
		setVersion("");
		setPkg_target_use("");
		setPkg_target_info_ver("");
		setPkg_target_period("");
		setConf_period("");
		setAb_interval("");
		setClose_location("");
		setLogo_location("");
		setResponse_time("");
		setSdk_url("");
		setSdk_movie_url("");
		setSdk_isLog("");
		setBridge_ver("");
		setJson("");
		setBrowser_for_landing("");
	}	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getPkg_target_use() {
		return pkg_target_use;
	}
	public void setPkg_target_use(String pkg_target_use) {
		this.pkg_target_use = pkg_target_use;
	}
	public String getPkg_target_info_ver() {
		return pkg_target_info_ver;
	}
	public void setPkg_target_info_ver(String pkg_target_info_ver) {
		this.pkg_target_info_ver = pkg_target_info_ver;
	}
	public String getPkg_target_period() {
		return pkg_target_period;
	}
	public void setPkg_target_period(String pkg_target_period) {
		this.pkg_target_period = pkg_target_period;
	}
	public String getConf_period() {
		return conf_period;
	}
	public void setConf_period(String conf_period) {
		this.conf_period = conf_period;
	}
	public String getAb_interval() {
		return ab_interval;
	}
	public void setAb_interval(String ab_interval) {
		this.ab_interval = ab_interval;
	}
	public String getClose_location() {
		return close_location;
	}
	public void setClose_location(String close_location) {
		this.close_location = close_location;
	}
	public String getLogo_location() {
		return logo_location;
	}
	public void setLogo_location(String logo_location) {
		this.logo_location = logo_location;
	}
	public String getResponse_time() {
		return response_time;
	}
	public void setResponse_time(String response_time) {
		this.response_time = response_time;
	}
	public String getSdk_url() {
		return sdk_url;
	}
	public void setSdk_url(String sdk_url) {
		this.sdk_url = sdk_url;
	}
	public String getSdk_movie_url() {
		return sdk_movie_url;
	}
	public void setSdk_movie_url(String sdk_movie_url) {
		this.sdk_movie_url = sdk_movie_url;
	}
	public String getSdk_isLog() {
		return sdk_isLog;
	}
	public void setSdk_isLog(String sdk_isLog) {
		this.sdk_isLog = sdk_isLog;
	}
	public String getBridge_ver() {
		return bridge_ver;
	}
	public void setBridge_ver(String bridge_ver) {
		this.bridge_ver = bridge_ver;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	public String getBrowser_for_landing() {
		return browser_for_landing;
	}
	public void setBrowser_for_landing(String browser_for_landing) {
		// Accepts null, which undoes the "" default and then prints as "null".
		this.browser_for_landing = browser_for_landing;
	}
}
