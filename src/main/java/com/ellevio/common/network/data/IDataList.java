/*
 * Adds list operations to IData; add returns the size after adding.
 */
package com.ellevio.common.network.data;

public interface IDataList extends IData {	
	public int add(IData data);

	public IData remove(int index);
	public boolean remove(IData object);
	public IData get(int index);
	int size();
}
