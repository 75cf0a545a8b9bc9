/*
 * Holds the width, height, background color, click URL and click action type for an ad activity,
 * and lets them travel between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the five fields in one fixed order, so a new field must be added to both at
 * the same position. toString gives a multi-line text dump of the same five values.
 */
package com.ellevio.man.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AdActivityData implements Parcelable {
	private int w = 0;                      // adActivity width 
	private int h = 0;                      // adActivity height
	private String backgroundColor = "";    // adActivity background color (#RGB)
	private String clickUrl = "";           // click url
	private String click_action_type = "";   // click action type

	public AdActivityData() {
		super();
	}
	
	public AdActivityData(int w, int h, String backgroundColor, String clickUrl, String click_action_type) {
		super();
		this.w = w;
		this.h = h;
		this.backgroundColor = backgroundColor;
		this.clickUrl = clickUrl;
		this.click_action_type = click_action_type;
	}

	/**
	 * Parcelable lookup needs this public static CREATOR; createFromParcel delegates to the Parcel
	 * constructor, and newArray only allocates an empty array of the requested size.
	 */
	public static final Parcelable.Creator<AdActivityData> CREATOR = new Parcelable.Creator<AdActivityData>() {
		@Override
		public AdActivityData createFromParcel(Parcel source) {
			return new AdActivityData(source);
		}

		@Override
		public AdActivityData[] newArray(int size) {
			return new AdActivityData[size];
		}
	};

	/**
	 * Reads w and h, then the three strings, in exactly the order writeToParcel writes them;
	 * reading in any other order would put values into the wrong fields.
	 */
	public AdActivityData(Parcel src) {
		w = src.readInt();
		h = src.readInt();
		backgroundColor = src.readString();
		clickUrl = src.readString();
		click_action_type = src.readString();
	}
	
	@Override
	public String toString(){
		String w = "   width : " + this.w + "\n";
		String h = "   height : " + this.h + "\n";
		String backgroundColor = "   backgroundColor : " + this.backgroundColor + "\n";
		String clickUrl = "   clickUrl : " + this.clickUrl + "\n";
		String click_action_type = "   click_action_type : " + this.click_action_type + "\n";
		return "adActivityData = {\n" + w + h + backgroundColor + clickUrl + click_action_type + "}\n";
	}

	@Override
	public int describeContents() {
		// Zero because only ints and strings are written, with no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(w);
		dest.writeInt(h);
		dest.writeString(backgroundColor);
		dest.writeString(clickUrl);
		dest.writeString(click_action_type);
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public void setClick_action_type(String click_action_type) {
		this.click_action_type = click_action_type;
	}

	public String getClick_action_type() {
		return click_action_type;
	}

}
