/*
 * Holds one record of a group number, target and filter package strings and an and_yn flag, with a
 * text dump for logs. Setting either list string also splits it on "^" into a cached array. The
 * text and its array therefore stay paired only while callers use setPkg_target_list and
 * setPkg_filter_list rather than the array setters.
 */
package com.ellevio.common.network.data;

import com.ellevio.common.MzLog;

public class DataAD implements IData {    
	private String ad_group_no;	
	private String pkg_target;
	private String pkg_target_list;
	private String pkg_filter;
	private String pkg_filter_list;	
	private String[] pkgTargetList;
	private String[] pkgFilterList;
	/**
	 * A regex for a literal caret: String.split takes a regular expression, and a bare "^" is the
	 * start anchor, which would leave the whole string as one element.
	 */
	private String separator = "\\^";
	/**
	 * Starts true, and clear() sets it back to true; the default constructor leaves the five data
	 * strings and both arrays null.
	 */
	private boolean and_yn= true;
	
	/**
	 * Resets strings to "" and and_yn to true. The empty lists also clear the split arrays.
	 */
	@Override
	public void clear() {
		setAd_group_no("");
		setPkg_target("");
		setPkg_target_list("");
		setPkg_filter("");
		setPkg_filter_list("");
		setAnd_yn(true);
	}
	@Override
	public String toString(){
		String result = "";
		// With logging off the result is "", and the split arrays are not printed in either case.
		if(MzLog.ISLOG){
			StringBuilder infoStr = new StringBuilder();
			infoStr.append("DataAD{\n");
			infoStr.append("ad_group_no : " + ad_group_no + "\n");
			infoStr.append("pkg_target : " + pkg_target + "\n");
			infoStr.append("pkg_target_list : " + pkg_target_list + "\n");
			infoStr.append("pkg_filter : " + pkg_filter + "\n");
			infoStr.append("pkg_filter_list : " + pkg_filter_list + "\n");
			infoStr.append("and_yn : " + and_yn + "\n");
			infoStr.append("}\n");			
			result = infoStr.toString(); 
		}
		return result;
	}
	public String getAd_group_no() {
		return ad_group_no;
	}
	public void setAd_group_no(String ad_group_no) {
		this.ad_group_no = ad_group_no;
	}
	public String getPkg_target() {
		return pkg_target;
	}
	public void setPkg_target(String pkg_target) {
		this.pkg_target = pkg_target;
	}
	public String getPkg_target_list() {
		return pkg_target_list;
	}
	public void setPkg_target_list(String pkg_target_list) {
		this.pkg_target_list = pkg_target_list;
		// Null or empty clears pkgTargetList. split drops trailing empties, so "a^b^" gives two
		// entries.
		if(pkg_target_list != null && !"".equals(pkg_target_list)){
			// Empty pieces before or between carets are kept: "^a^^b" gives "", "a", "", "b".
			setPkgTargetList(pkg_target_list.split(separator));
		}else{
			setPkgTargetList(null);
		}
	}
	public String getPkg_filter() {
		return pkg_filter;
	}
	public void setPkg_filter(String pkg_filter) {
		this.pkg_filter = pkg_filter;
	}
	public String getPkg_filter_list() {
		return pkg_filter_list;
	}
	public void setPkg_filter_list(String pkg_filter_list) {
		this.pkg_filter_list = pkg_filter_list;
		// Same rule as the target list: null or empty clears pkgFilterList.
		if(pkg_filter_list != null && !"".equals(pkg_filter_list)){
			setPkgFilterList(pkg_filter_list.split(separator));
		}else{
			setPkgFilterList(null);
		}
	}
	public String[] getPkgTargetList() {
		return pkgTargetList;
	}
	/**
	 * Replaces only the array; pkg_target_list keeps its old text, so the two can disagree after a
	 * direct call.
	 */
	public void setPkgTargetList(String[] pkgTargetList) {
		this.pkgTargetList = pkgTargetList;
	}
	public String[] getPkgFilterList() {
		return pkgFilterList;
	}
	public void setPkgFilterList(String[] pkgFilterList) {
		this.pkgFilterList = pkgFilterList;
	}
	public boolean isAnd_yn() {
		return and_yn;
	}
	public void setAnd_yn(boolean and_yn) {
		this.and_yn = and_yn;
	}
	public DataAD(){
	}
	public DataAD(String ad_group_no, String pkg_target, String pkg_target_list, String pkg_filter, String pkg_filter_list, boolean and_yn){
    	// Goes through the setters so both list strings are split here as well; a null or empty
    	// list leaves its array null.
    	setAd_group_no(ad_group_no);
    	setPkg_target(pkg_target);
    	setPkg_target_list(pkg_target_list);
    	setPkg_filter(pkg_filter);
    	setPkg_filter_list(pkg_filter_list);
    	setAnd_yn(and_yn);
    }
}
