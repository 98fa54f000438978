package com.quabevia.ict.xsgj.lnwqt.model;

/**
 * A spinner choice: the value sent to the server and the text shown.
 */
public class SpinnerData {
	private String value;
	private String text;

	public SpinnerData(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	/** The text, as an ArrayAdapter shows it. */
	@Override
	public String toString() {
		return text;
	}
}
