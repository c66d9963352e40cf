/*
 * Pairs an album name with its list of PhotoItem entries, as a Serializable. Both fields are
 * final, but the list reference is kept as given, so later changes to that list show through
 * getBitList.
 */
package com.pelvalor.android.weight.choosemorepic;

import java.io.Serializable;
import java.util.List;

/**
 * An album: its name and its pictures (PhotoItem).
 */
public class PhotoAibum implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final List<PhotoItem> bitList;

	public PhotoAibum(String name, List<PhotoItem> bitList) {
		this.name = name;
		this.bitList = bitList;
	}

	public String getName() {
		return name;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
