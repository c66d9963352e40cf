package com.pelvalor.android.weight.choosemorepic;

import java.io.Serializable;

/**
 * A picture of the device's media store: file path, file name and size in bytes.
 */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String path;
	private final String name;
	private final String size;

	public PhotoItem(String path, String name, String size) {
		this.path = path;
		this.name = name;
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}
}
