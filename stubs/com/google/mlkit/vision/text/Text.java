/* Stands in for ML Kit's Text. */
package com.google.mlkit.vision.text;

public final class Text {

	/**
	 * Whole text only; ML Kit's Text also has blocks and lines.
	 */
	private final String text;

	Text(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
