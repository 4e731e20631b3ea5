/*
 * Robolectric tests that draw text pages with AWT, pass them to ScopeVision.analyze through
 * ScanFrame.send and match the JSON answer. JUnit makes one ScopeVision per test, and every call
 * within that test reuses it, which the busy and close tests rely on.
 */
package com.drasanor.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScopeVisionTest {

	private static final String BUSY = "{\"error\":\"busy\"}";
	private static final String FRAME = "{\"error\":\"frame\"}";
	private static final int[] PAGE = page(false);
	private final ScopeVision vision = new ScopeVision();

	/** Two lines of dark text on white, 480 by 160, or turned a quarter-turn counter-clockwise. */
	private static int[] page(boolean turned) {
		BufferedImage image = new BufferedImage(turned ? 160 : 480, turned ? 480 : 160,
				BufferedImage.TYPE_INT_RGB);
		var g = image.createGraphics();
		// The default paint is white, and a 480 square covers both shapes before the black text
		// goes on.
		g.fillRect(0, 0, 480, 480);
		// Turning about (240, 240) sends (x, y) to (y, 480 - x), so the text start at (20, 65)
		// lands at (65, 460) inside the 160-wide, 480-high frame.
		if (turned) g.rotate(-Math.PI / 2, 240, 240);
		g.setColor(Color.BLACK);
		g.setFont(new Font("DejaVu Sans", Font.PLAIN, 40));
		g.drawString("SCOPE VISION", 20, 65);
		g.drawString("READS FRAMES", 20, 130);
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	private String send(int[] pixels, int width, int height, int rotation) throws Exception {
		return ScanFrame.send(callback -> vision.analyze(pixels, width, height, rotation, callback));
	}

	private static void assertReads(String json) {
		// Wants both lines joined by escaped newlines, a Bright label scored from 0.6 to below 1,
		// and an empty error closing the JSON.
		assertTrue(json, json.matches(
				".*SCOPE VISION(\\\\n)+READS FRAMES.*\"Bright\",\"confidence\":0\\.[6-9].*\"error\":\"\"}"));
	}

	@Test
	public void readsTextAndLabelsBright() throws Exception {
		assertReads(send(PAGE, 480, 160, 0));
	}

	@Test
	public void turnsTheFrameUpright() throws Exception {
		// -270 is the same angle as 90, the clockwise quarter turn that undoes the
		// counter-clockwise turn of page(true).
		assertReads(send(page(true), 160, 480, -270));
	}

	@Test
	public void rejectsBadFrames() throws Exception {
		assertEquals(FRAME, send(new int[31 * 32], 31, 32, 0));
		assertEquals(FRAME, send(new int[32 * 2049], 32, 2049, 0));
		// The array holds 480 by 160 pixels but is declared 480 by 159, so the count does not
		// match.
		assertEquals(FRAME, send(PAGE, 480, 159, 0));
		assertEquals(FRAME, send(null, 480, 160, 0));
		assertEquals(FRAME, send(PAGE, 480, 160, 45));
	}

	@Test
	public void answersBusyWhileAFrameIsInFlight() throws Exception {
		List<String> second = new ArrayList<>();
		assertReads(ScanFrame.send(callback -> {
			vision.analyze(PAGE, 480, 160, 0, callback);
			// This call is made before the first one answers, so only BUSY may reach second; the
			// last read shows that a new frame is taken once the first has answered.
			vision.analyze(PAGE, 480, 160, 0, second::add);
		}));
		assertEquals(List.of(BUSY), second);
		assertReads(send(PAGE, 480, 160, 0));
	}

	@Test
	public void closeDropsTheFrameInFlight() throws Exception {
		List<String> late = new ArrayList<>();
		vision.analyze(new int[32 * 32], 32, 32, 0, late::add);
		vision.close();
		assertEquals(BUSY, send(PAGE, 480, 160, 0));
		// Answered after the smaller frame in flight is done.
		ScanFrame.send(callback -> new ScopeVision().analyze(PAGE, 480, 160, 0, callback));
		// Checked last, after the fresh instance has answered, so the dropped frame has had time
		// to finish and has still sent nothing.
		assertEquals(List.of(), late);
	}
}
