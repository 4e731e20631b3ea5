/* Stands in for ML Kit's TextRecognizer: reads each upright frame with Debian's tesseract-ocr. */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class TextRecognizer {

	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public Task<Text> process(InputImage image) {
		return Tasks.call(worker, () -> {
			// Fails the task when tesseract is missing or exits nonzero; ML Kit needs no outside
			// program.
			Process tesseract = new ProcessBuilder("tesseract", "stdin", "stdout").start();
			ImageIO.write(image.upright(), "png", tesseract.getOutputStream());
			tesseract.getOutputStream().close();
			Text text = new Text(new String(tesseract.getInputStream().readAllBytes(), "UTF-8").trim());
			if (tesseract.waitFor() != 0) throw new IOException("tesseract failed");
			return text;
		});
	}

	public void close() {
		worker.shutdown();
	}
}
