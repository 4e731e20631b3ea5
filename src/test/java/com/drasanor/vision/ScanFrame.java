/*
 * Reads the picture named by the frame system property, hands its ARGB pixels and the rotation
 * property (default 0) to ScopeVision.analyze, and prints the JSON answer. send, shared with
 * ScopeVisionTest, keeps idling Robolectric's main looper so that a callback posted there can run.
 */
package com.drasanor.vision;

import java.io.File;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Does the Unity game's part for one picture, as the README shows. */
@RunWith(RobolectricTestRunner.class)
public class ScanFrame {

	@Test
	public void scan() throws Exception {
		var image = ImageIO.read(new File(System.getProperty("frame")));
		int w = image.getWidth(), h = image.getHeight(), rotation = Integer.getInteger("rotation", 0);
		ScopeVision vision = new ScopeVision();
		System.out.println(send(callback -> vision.analyze(image.getRGB(0, 0, w, h, null, 0, w), w, h,
				rotation, callback)));
		vision.close();
	}

	/** Sends frames, then idles the main looper until the given callback came (null after 60 s). */
	static String send(Consumer<ScopeVision.Callback> frames) throws InterruptedException {
		// A one-slot array, since the lambda can only change a captured local through an
		// effectively final reference.
		String[] answer = new String[1];
		frames.accept(json -> answer[0] = json);
		for (int i = 0; answer[0] == null && i < 600; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		return answer[0];
	}
}
