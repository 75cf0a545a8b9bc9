/*
 * Wraps an ArrayList of DataAD behind IDataList, so callers pass and receive IData while only
 * DataAD objects are stored.
 */
package com.ellevio.common.network.data;

import com.ellevio.common.MzLog;

import java.util.ArrayList;

public class DataListAD implements IDataList{
	private ArrayList<DataAD> list = new ArrayList<DataAD>();

	/**
	 * Empties the list, which stays usable for later add, get, remove or size.
	 */
	@Override
	public void clear() {
		if(list != null){
			list.clear();
		}
	}

	@Override
	public int add(IData data) {
		
		// The cast throws ClassCastException for any other IData type; the return is the new size,
		// so adding to a list of two returns 3.
		list.add((DataAD)data);
		return size();
	}

	@Override
	public IData remove(int index) {
		
		return list.remove(index);
	}

	@Override
	public boolean remove(IData object) {
		
		// Matches by equals, which DataAD does not override, so only the very same object is
		// removed.
		return list.remove(object);
	}

	@Override
	public IData get(int index) {
		
		return list.get(index);
	}

	@Override
	public int size() {
		
		return list.size();
	}
	@Override
	public String toString(){
		String result = "";
		if(MzLog.ISLOG){
			StringBuilder infoStr = new StringBuilder();
			infoStr.append("DataListAD {\n");
			if(list != null){
				for (int i=0; i < this.size(); i++) {
					infoStr.append( get(i).toString() );
				}
			}
			infoStr.append("}\n");
			result = infoStr.toString(); 
		}
		return result;
	}
}
