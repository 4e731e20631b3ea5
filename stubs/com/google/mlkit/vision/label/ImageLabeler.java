/* Stands in for ML Kit's ImageLabeler: gives only what it computes, Bright and Dark. */
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLabeler {

	private final float threshold;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	ImageLabeler(float threshold) {
		this.threshold = threshold;
	}

	public Task<List<ImageLabel>> process(InputImage image) {
		return Tasks.call(worker, () -> {
			var frame = image.upright();
			int[] pixels = frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth());
			float light = 0;
			for (int p : pixels) {
				// Light when the mean of red, green and blue is above 127.
				if ((p >> 16 & 255) + (p >> 8 & 255) + (p & 255) > 3 * 127) light++;
			}
			// Confidence is the share of light pixels here, not a model score as in ML Kit.
			light /= pixels.length;
			List<ImageLabel> labels = new ArrayList<>();
			if (light >= threshold) labels.add(new ImageLabel("Bright", light));
			if (1 - light >= threshold) labels.add(new ImageLabel("Dark", 1 - light));
			return labels;
		});
	}

	public void close() {
		worker.shutdown();
	}
}
