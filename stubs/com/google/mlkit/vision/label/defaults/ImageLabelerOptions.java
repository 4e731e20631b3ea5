/* Stands in for ML Kit's ImageLabelerOptions. */
package com.google.mlkit.vision.label.defaults;

public final class ImageLabelerOptions {

	/**
	 * Stays 0 when unset; ML Kit defaults to 0.5.
	 */
	private float confidenceThreshold;

	public float getConfidenceThreshold() {
		return confidenceThreshold;
	}

	public static final class Builder {

		private final ImageLabelerOptions options = new ImageLabelerOptions();

		public Builder setConfidenceThreshold(float confidenceThreshold) {
			options.confidenceThreshold = confidenceThreshold;
			return this;
		}

		public ImageLabelerOptions build() {
			return options;
		}
	}
}
