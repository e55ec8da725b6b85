/*
 * Stand-in for com.buihha.audiorecorder.AudioRecorder (an audio recorder library that no registry serves; the
 * app's copy records under the server's key of a recording). It records the microphone through Android's
 * AudioRecord (16 kHz mono PCM) into the key's file in the record folder, as a WAV stream under the file's
 * .mp3 name, on its own thread; stop() returns once the file is complete. Callbacks come on the main thread.
 */
package com.buihha.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.telrevex.cloud.bean.SecretKeyBean;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import common.util.FileUtils;

public class AudioRecorder {
    public interface Callback {
        void onResult(int result);

        void onError(int code, String msg, Exception exception);
    }

    private static final int RATE = 16000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Callback callback;
    private volatile boolean recording;
    private Thread thread;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start(SecretKeyBean key) {
        File file = new File(FileUtils.getRecordDir(), key.fileName);
        int size = Math.max(4096, AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
        } catch (RuntimeException e) {
            report(1, "录音启动失败", e);
            return;
        }
        recording = true;
        thread = new Thread(() -> write(record, file, size), "audio-recorder");
        thread.start();
    }

    public void stop() {
        recording = false;
        if (thread == null) return;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
    }

    private void write(AudioRecord record, File file, int size) {
        byte[] buffer = new byte[size];
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            long length = 0;
            while (recording) {
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0) throw new IOException("AudioRecord.read: " + read);
                out.write(buffer, 0, read);
                length += read;
            }
            out.seek(0);
            out.write(header(length));
            main.post(() -> {
                if (callback != null) callback.onResult(0);
            });
        } catch (IOException e) {
            report(2, "录音文件写入失败", e);
        } finally {
            record.stop();
            record.release();
        }
    }

    private void report(int code, String message, Exception e) {
        main.post(() -> {
            if (callback != null) callback.onError(code, message, e);
        });
    }

    /** The WAV header of 16-bit mono PCM data of that many bytes. */
    private static byte[] header(long length) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + length))
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) length);
        return b.array();
    }
}
