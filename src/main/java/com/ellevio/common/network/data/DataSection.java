/*
 * Holds publisher, media and section numbers, an ad count and a DataListAD, forming the middle
 * level between DataNTPkgAgList's section list and the DataAD entries. clear() blanks the strings
 * and empties the ad list in place.
 */
package com.ellevio.common.network.data;

import com.ellevio.common.MzLog;

public class DataSection implements IData {    
	private String publisher_no;
	private String media_no;
	private String section_no;
	/**
	 * Kept as text and not checked against the number of entries in listAD, so the two can
	 * disagree.
	 */
	private String ad_count;
	/**
	 * Null after the default constructor; clear() and toString both skip a null list.
	 */
	private DataListAD listAD;
	
	/**
	 * listAD.clear() empties its inner list, which can take ads again.
	 */
	@Override
	public void clear() {
		setPublisher_no("");
		setMedia_no("");
		setSection_no("");
		setAd_count("");
		// Only the list is emptied; the removed DataAD objects keep their values for anyone still
		// holding them.
		if(getListAD() != null ){
			getListAD().clear();
		}
	}
	
	@Override
	public String toString(){
		String result = "";
		if(MzLog.ISLOG){
			StringBuilder infoStr = new StringBuilder();
			infoStr.append("DataSection {\n");
			infoStr.append("publisher_no : " + publisher_no + "\n");
			infoStr.append("media_no : " + media_no + "\n");
			infoStr.append("section_no : " + section_no + "\n");
			infoStr.append("ad_count : " + ad_count + "\n");
			// A null ad list is left out of the dump rather than printed as null.
			if(getListAD() != null){
				infoStr.append("listAD : " + getListAD().toString() + "\n");
			}
			infoStr.append("}\n");
			result = infoStr.toString(); 
		}
		return result;
	}
	public String getPublisher_no() {
		return publisher_no;
	}
	public void setPublisher_no(String publisher_no) {
		this.publisher_no = publisher_no;
	}
	public String getMedia_no() {
		return media_no;
	}
	public void setMedia_no(String media_no) {
		this.media_no = media_no;
	}
	public String getSection_no() {
		return section_no;
	}
	public void setSection_no(String section_no) {
		this.section_no = section_no;
	}
	public String getAd_count() {
		return ad_count;
	}
	public void setAd_count(String ad_count) {
		this.ad_count = ad_count;
	}
	public DataListAD getListAD() {
		return listAD;
	}
	public void setListAD(DataListAD listAD) {
		this.listAD = listAD;
	}
	
    /**
     * The list is stored by reference, so a caller holding it sees the entries that clear()
     * removes.
     */
    public DataSection(String publisher_no, String media_no, String section_no, String ad_count, DataListAD listAD) {
    	setPublisher_no(publisher_no);
    	setMedia_no(media_no);
    	setSection_no(section_no);
    	setAd_count(ad_count);
    	setListAD(listAD);
    }
    public DataSection(){
    	
    }
}
