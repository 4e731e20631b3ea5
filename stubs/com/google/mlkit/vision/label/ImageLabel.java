/* Stands in for ML Kit's ImageLabel. */
package com.google.mlkit.vision.label;

/**
 * Unlike ML Kit's ImageLabel, this stub lacks getIndex.
 */
public final class ImageLabel {

	private final String text;
	private final float confidence;

	ImageLabel(String text, float confidence) {
		this.text = text;
		this.confidence = confidence;
	}

	public String getText() {
		return text;
	}

	public float getConfidence() {
		return confidence;
	}
}
