/* Stands in for ML Kit's ImageLabeling. */
package com.google.mlkit.vision.label;

import com.google.mlkit.vision.label.defaults.ImageLabelerOptions;

public final class ImageLabeling {

	public static ImageLabeler getClient(ImageLabelerOptions options) {
		return new ImageLabeler(options.getConfidenceThreshold());
	}
}
