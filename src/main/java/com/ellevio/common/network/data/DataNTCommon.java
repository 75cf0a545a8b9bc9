/*
 * Holds a version and an error code, copies both to and from an Android Parcel, and dumps them
 * only when logging is on. It does not implement IData, so its reset is named clearResponse and
 * sets both values to "".
 */
package com.ellevio.common.network.data;

import android.os.Parcel;

import com.ellevio.common.MzLog;

public class DataNTCommon {

	private String version;
	private String error_code;

	public void clearResponse() {
		setVersion("");
		setError_code("");
	}
	
	/**
	 * Writes version then error_code; commonReadFromParcel must read in the same order or the two
	 * values swap.
	 */
	protected void commonWriteToParcel(Parcel dest) {
		dest.writeString(version);
		dest.writeString(error_code);
	}
	
	protected void commonReadFromParcel(Parcel in) {		
		setVersion(in.readString());
		setError_code(in.readString());
	}
	
	@Override
	public String toString() {
		String result = "";
		if(MzLog.ISLOG){
			StringBuilder str = new StringBuilder();
			// No class header or braces are added, so the output is just the two bare field lines.
			str.append(" version : " + version + "\n");
			str.append(" error_code : " + error_code + "\n");
			result = str.toString();
		}
		return result;
	}	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getError_code() {
		return error_code;
	}
	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
	public DataNTCommon(String version, String error_code){
    	setVersion(version);
    	setError_code(error_code);
    }	
	public DataNTCommon(){
	}
}
