/*
 * Wraps one MediaRecorder that records what a VirtualDisplay shows. start configures and prepares
 * it and points the display at its input surface, startRecording begins capture, and stopRecording
 * stops and releases it, so each instance records once. A static partial wake lock, taken by
 * register and dropped by unregister, keeps the CPU running across recordings.
 */
package capture;

import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.os.PowerManager;

import java.io.IOException;

/**
 * Records what a virtual display shows into an MP4 file (H.264 video, with AAC sound from the
 * microphone when asked), with MediaRecorder.
 */
public class ScreenRecorder {
    private static PowerManager.WakeLock wakeLock;
    private final MediaRecorder recorder = new MediaRecorder();
    private final int width;
    private final int height;
    private final String path;
    private final int durationSec;

    public ScreenRecorder(int width, int height, String path, int durationSec) {
        this.width = width;
        this.height = height;
        this.path = path;
        this.durationSec = durationSec;
    }

    public void setOnErrorListener(MediaRecorder.OnErrorListener listener) {
        recorder.setOnErrorListener(listener);
    }

    /** Prepares the recorder and shows the display on its surface. */
    public void start(boolean addMic, VirtualDisplay display) throws IOException {
        // MediaRecorder needs its sources set before the output format and its encoders set after
        // it, so the audio source and the audio encoder sit in separate branches.
        if (addMic) {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(path);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (addMic) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(30);
        // Five bits per pixel per second: 1080x1920 gives 10368000 bit/s.
        recorder.setVideoEncodingBitRate(width * height * 5);
        if (durationSec > 0) {
            // Seconds become milliseconds; a value of 0 or less sets no limit.
            recorder.setMaxDuration(durationSec * 1000);
        }
        recorder.prepare();
        // The recorder's surface exists only after prepare, so the display is pointed at it last.
        display.setSurface(recorder.getSurface());
    }

    public void startRecording() {
        recorder.start();
    }

    public void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // stopped before any frame arrived
        } finally {
            // release runs even when stop throws; afterwards this recorder cannot be used again.
            recorder.release();
        }
    }

    /** Keeps the CPU awake while a recording runs, also with the screen off. */
    public static void register(Context context) {
        // Only the first register takes the lock; later calls do nothing until unregister clears
        // it.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "capture:ScreenRecorder");
            wakeLock.acquire();
        }
    }

    public static void unregister(Context context) {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
