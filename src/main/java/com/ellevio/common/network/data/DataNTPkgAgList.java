/*
 * Holds a response made of a version, an error code, package info, a section count and a
 * DataListSection. Each DataSection in that list holds a DataListAD of DataAD entries, so toString
 * walks three levels when logging is on. clear() blanks the strings and empties the top list in
 * place.
 */
package com.ellevio.common.network.data;

import com.ellevio.common.MzLog;

public class DataNTPkgAgList implements IData {
	private String version;
	private String error_code;
	private String package_info;
	/**
	 * Stored as given; nothing here compares it with listSection.size(), so the two can differ.
	 */
	private String section_count;
	/**
	 * Null unless passed in or set; the default constructor leaves it null, and clear() then skips
	 * it.
	 */
	private DataListSection listSection;
	private String json;
	
	/**
	 * json is not a constructor parameter and stays null until setJson or clear() is called.
	 */
	public DataNTPkgAgList(String version, String error_code, 
								String package_info, String section_count, DataListSection listSection){
    	setVersion(version);
    	setError_code(error_code);
    	setPackage_info(package_info);
    	setSection_count(section_count);
    	setListSection(listSection);
    }
	public DataNTPkgAgList(){
	}
	
	/**
	 * listSection.clear() empties its inner list, which can take sections again; the DataSection
	 * entries are not cleared.
	 */
	@Override
	public void clear(){
		setJson("");
		setVersion("");
		setError_code("");
		setPackage_info("");
		setSection_count("");
		// A null list stays null, because clear() does not create one; later adds need
		// setListSection first.
		if(getListSection() != null ){
			getListSection().clear();
		}
	}
	@Override
	public String toString(){
		String result = "";
		if(MzLog.ISLOG){
			StringBuilder infoStr = new StringBuilder();
			infoStr.append("DataNTPkgAgList {\n");
			infoStr.append("version : " + version + "\n");
			infoStr.append("error_code : " + error_code + "\n");
			infoStr.append("package_info : " + package_info + "\n");
			infoStr.append("section_count : " + section_count + "\n");
			// A null list is left out of the dump rather than printed as null.
			if(listSection != null){
				infoStr.append("listSection : " + listSection.toString() + "\n");
			}
			infoStr.append("json : " + json + "\n");
			infoStr.append("}\n");
			result = infoStr.toString(); 
		}
		return result;
	}
	public String getPackage_info() {
		return package_info;
	}

	public void setPackage_info(String package_info) {
		this.package_info = package_info;
	}

	public String getSection_count() {
		return section_count;
	}

	public void setSection_count(String section_count) {
		this.section_count = section_count;
	}

	public DataListSection getListSection() {
		return listSection;
	}

	public void setListSection(DataListSection listSection) {
		this.listSection = listSection;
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
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	
}
