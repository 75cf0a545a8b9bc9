package com.ellevio.common.network.data;

/**
 * A network data object that can be reset before it is filled again.
 */
public interface IData {
	public void clear();
}
