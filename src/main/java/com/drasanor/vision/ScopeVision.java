/*
 * Runs on-device text recognition and image labeling on one frame of packed ARGB pixels and hands
 * the combined result to a callback as a JSON string. analyze validates the frame and starts both
 * recognizers under the instance lock, then a completion listener builds the JSON once both tasks
 * finish. The busy flag spans that whole interval, and close defers releasing the recognizers
 * while it is set. Failures come back as a JSON object with an error field.
 */
package com.drasanor.vision;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.label.ImageLabel;
import com.google.mlkit.vision.label.ImageLabeler;
import com.google.mlkit.vision.label.ImageLabeling;
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * On-device ML Kit text + image-label recognition for one frame of ARGB pixels.
 * Single-flight: a new frame while analysis is running is dropped (returned as
 * {"error":"busy"}).
 */
public final class ScopeVision {

    public interface Callback { void onResult(String json); }

    private final TextRecognizer reader;
    private final ImageLabeler labeler;
    /**
     * Set once a frame passes validation and cleared on every exit after that, including inside
     * the completion listener.
     */
    private boolean busy;
    /**
     * Never reset, so after close every analyze call answers busy.
     */
    private boolean closed;

    public ScopeVision() {
        reader = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        labeler = ImageLabeling.getClient(new ImageLabelerOptions.Builder()
                .setConfidenceThreshold(0.6f).build());
    }

    public void analyze(int[] argb, int width, int height, int rotationDeg, Callback cb) {
        synchronized (this) {
            if (closed || busy) {
                cb.onResult("{\"error\":\"busy\"}");
                return;
            }
            // Each pixel needs one int, so a 640x480 frame needs exactly 307200 entries. The 2048
            // cap keeps width * height far below int overflow. -90 passes the rotation check
            // because -90 % 90 is 0.
            if (width < 32 || height < 32 || width > 2048 || height > 2048
                    || argb == null || argb.length != width * height
                    || rotationDeg % 90 != 0) {
                cb.onResult("{\"error\":\"frame\"}");
                return;
            }
            busy = true;

            final Bitmap bitmap;
            try {
                bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
            } catch (RuntimeException e) {
                busy = false;
                cb.onResult("{\"error\":\"frame\"}");
                return;
            }

            final Task<Text> reading;
            final Task<List<ImageLabel>> labeling;
            try {
                final InputImage input = InputImage.fromBitmap(bitmap,
                        ((rotationDeg % 360) + 360) % 360);
                reading = read(input);
                labeling = label(input);
                // whenAllComplete also finishes when a task fails, so text and labels are reported
                // independently.
                Tasks.whenAllComplete(reading, labeling).addOnCompleteListener(task -> {
                    String json;
                    try {
                        JSONObject out = new JSONObject();
                        String text = reading.isSuccessful() ? reading.getResult().getText() : "";
                        if (text.length() > 4000) text = text.substring(0, 4000);
                        out.put("text", text);

                        JSONArray labels = new JSONArray();
                        if (labeling.isSuccessful()) {
                            for (ImageLabel label : labeling.getResult()) {
                                if (labels.length() >= 20) break;
                                labels.put(new JSONObject()
                                        .put("text", label.getText())
                                        .put("confidence", label.getConfidence()));
                            }
                        }
                        out.put("labels", labels);
                        // Reports recognition only when both tasks failed. If either succeeded,
                        // the error is an empty string.
                        out.put("error", (!reading.isSuccessful() && !labeling.isSuccessful())
                                ? "recognition" : "");
                        json = out.toString();
                    } catch (Exception e) {
                        json = "{\"error\":\"recognition\"}";
                    }
                    // Recycled only here because both recognizers read the same bitmap until they
                    // complete.
                    bitmap.recycle();
                    // Inside the lambda, this is the ScopeVision instance, so this lock guards the
                    // same flags as analyze and close.
                    synchronized (this) {
                        busy = false;
                        // close ran during the analysis and skipped release because busy was set,
                        // so the listener releases the recognizers now and drops the result.
                        if (closed) {
                            release();
                        } else {
                            cb.onResult(json);
                        }
                    }
                });
            } catch (RuntimeException e) {
                bitmap.recycle();
                busy = false;
                cb.onResult("{\"error\":\"recognition\"}");
            }
        }
    }

    /**
     * A synchronous throw becomes a failed Task, so whenAllComplete still receives two tasks and
     * the result can still report the other recognizer's output.
     */
    private Task<Text> read(InputImage input) {
        try {
            return reader.process(input);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private Task<List<ImageLabel>> label(InputImage input) {
        try {
            return labeler.process(input);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    /** Release recognizers; deferred until an in-flight analysis completes. */
    public synchronized void close() {
        closed = true;
        // With an analysis in flight, the completion listener does the release instead.
        if (!busy) release();
    }

    private void release() {
        reader.close();
        labeler.close();
    }
}
