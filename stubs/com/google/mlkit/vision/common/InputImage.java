/* Stands in for ML Kit's InputImage: holds a frame, turned upright for the recognizers. */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;

public final class InputImage {

	private final BufferedImage upright;

	private InputImage(BufferedImage upright) {
		this.upright = upright;
	}

	/** Turns the frame clockwise by rotationDegrees (0, 90, 180 or 270). */
	public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Turns the pixels in whole quarter turns and drops any remainder; ML Kit keeps the angle
		// as metadata and does not turn the pixels.
		for (int turn = 0; turn < rotationDegrees / 90; turn++) {
			int[] turned = new int[w * h];
			for (int i = 0; i < w * h; i++) {
				// (x, y) goes to (h - 1 - y, x) in a frame h wide.
				turned[i % w * h + h - 1 - i / w] = pixels[i];
			}
			pixels = turned;
			w = h;
			h = pixels.length / w;
		}
		BufferedImage upright = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		upright.setRGB(0, 0, w, h, pixels, 0, w);
		return new InputImage(upright);
	}

	public BufferedImage upright() {
		return upright;
	}
}
