package com.sec.samsung.collage.util;

/**
 * Wraps one string that getName returns unchanged.
 */
public class ContextualListClass {
	private String data;

	public ContextualListClass(String data) {
		this.data = data;
	}

	public String getName() {
		return data;
	}
}
