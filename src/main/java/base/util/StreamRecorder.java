/*
 * Records the camera and the microphone in parallel. Each Encoder takes frames from its source and
 * pushes them through a MediaCodec in feed. It appends every encoded sample to its own raw file
 * and passes the non-config samples to the one Muxer both encoders share. The muxer starts only
 * after both encoders have reported an output format, and writes the MP4's end only after both
 * have released. An encoder runs start, then stop; release is reached from both and notifies the
 * muxer once per encoder that opened its file.
 */
package base.util;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.zenvatro.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Records the camera's picture and the microphone's sound with the platform encoders. Each encoder writes
 * its raw stream (H.264, or AAC with ADTS headers) to its own file and hands its samples to the shared
 * {@link Muxer}, which writes the MP4 once both tracks are known. {@link Encoder#getRecordInfo()} is the
 * encoder's log of what it wrote.
 */
public class StreamRecorder {

    /** The MP4 of one recording: starts when both tracks are added, ends when both encoders stop. */
    public static class Muxer {
        /**
         * Static, so it is shared by every Muxer in the process and isStarted answers for all of
         * them. write drops samples while it is false.
         */
        private static volatile boolean started;
        private final File file;
        private MediaMuxer muxer;
        /**
         * Count tracks added and encoders released; reaching two of each starts and ends the MP4.
         */
        private int tracks;
        private int stopped;

        public Muxer(File file) {
            this.file = file;
        }

        public static boolean isStarted() {
            return started;
        }

        synchronized int addTrack(MediaFormat format) throws IOException {
            // The MediaMuxer is created on the first addTrack, so an encoder that never reports a
            // format never creates it.
            if (muxer == null) muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int track = muxer.addTrack(format);
            // MediaMuxer takes tracks only before start, so it starts when the second format
            // arrives. Samples the first encoder produces before that are left out of the MP4 but
            // still reach its raw file.
            if (++tracks == 2) {
                muxer.start();
                started = true;
            }
            return track;
        }

        synchronized void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
            if (started) muxer.writeSampleData(track, data, info);
        }

        synchronized void onEncoderStopped() {
            // The first encoder to stop only raises the counter; the second finishes the file. A
            // muxer that was never created has nothing to release.
            if (++stopped < 2 || muxer == null) return;
            try {
                // stop is valid only on a started muxer and can still throw. The error is logged
                // so that release still runs.
                if (started) muxer.stop();
            } catch (RuntimeException e) {
                Logger.error(e);
            }
            muxer.release();
            muxer = null;
            // Clearing started makes isStarted false and turns any late write into nothing.
            started = false;
        }
    }

    /** One stream: feeds a platform encoder and drains it to the raw file and the muxer. */
    abstract static class Encoder {
        final File file;
        final Muxer muxer;
        MediaCodec codec;
        private OutputStream out;
        /**
         * Stays -1 until the muxer returns a track index; write leaves the muxer out while it is
         * negative.
         */
        private int track = -1;
        private long samples, bytes, startTime, endTime;
        /**
         * Volatile because the audio reader thread reads it while stop clears it from another
         * thread.
         */
        volatile boolean running;

        Encoder(File file, Muxer muxer) {
            this.file = file;
            this.muxer = muxer;
        }

        abstract MediaCodec createCodec() throws IOException;

        abstract void begin() throws IOException;

        abstract void end();

        /** The bytes written before each sample in the raw file. */
        byte[] header(int size) {
            // Null means the raw file stores samples as they come, codec config data included.
            return null;
        }

        public boolean start() {
            try {
                // The codec starts before the raw file opens and the start time is taken. running
                // is set before begin, so the audio reader's loop does not exit at once.
                codec = createCodec();
                codec.start();
                out = new FileOutputStream(file);
                startTime = System.currentTimeMillis();
                running = true;
                begin();
                return true;
            } catch (Exception e) {
                // On any failure, running goes false, end tears down whatever begin opened, and
                // release frees the codec and file. end may meet a source that was never opened,
                // so its RuntimeException is ignored.
                Logger.error(e);
                running = false;
                try {
                    end();
                } catch (RuntimeException ignored) {
                }
                release();
                return false;
            }
        }

        public void stop() {
            // A second stop, or a stop after a failed start, does nothing.
            if (!running) return;
            // running goes false before end so the audio loop stops feeding. The empty
            // END_OF_STREAM buffer queued next makes feed drain all pending output before release.
            running = false;
            end();
            try {
                feed(new byte[0], 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } catch (RuntimeException e) {
                Logger.error(e);
            }
            endTime = System.currentTimeMillis();
            release();
        }

        /**
         * Synchronized with feed, so the codec is never released while a frame is passing through
         * it.
         */
        private synchronized void release() {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (RuntimeException ignored) {
                }
                codec.release();
                codec = null;
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                out = null;
                // out is cleared before the muxer is told, so a second release does not count
                // again. An encoder that failed before opening its file never counts at all.
                muxer.onEncoderStopped();
            }
        }

        /** What was written: file, samples, bytes, start and end times. */
        public String getRecordInfo() {
            // Times are wall-clock milliseconds; end stays 0 until stop has run.
            return String.format(Locale.CHINA, "file=%s,samples=%d,bytes=%d,start=%d,end=%d",
                    file.getName(), samples, bytes, startTime, endTime);
        }

        synchronized void feed(byte[] data, int length, long timeUs, int flags) {
            // Frames that arrive after release find no codec and are dropped.
            if (codec == null) return;
            // Waits up to 10 ms (10000 µs) for an input buffer. If none frees up, this frame is
            // lost, but pending output is still drained.
            int index = codec.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                input.put(data, 0, length);
                codec.queueInputBuffer(index, 0, length, timeUs, flags);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Ordinary frames poll for output without waiting; the end-of-stream call waits up to
            // 10 ms per round. The loop ends on INFO_TRY_AGAIN_LATER or after the end-of-stream
            // sample.
            for (int i; (i = codec.dequeueOutputBuffer(info, flags == 0 ? 0 : 10000)) != MediaCodec.INFO_TRY_AGAIN_LATER; ) {
                if (i == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    try {
                        // The codec reports its format before its first sample, and that is when
                        // this stream joins the muxer as a track.
                        track = muxer.addTrack(codec.getOutputFormat());
                    } catch (IOException e) {
                        Logger.error(e);
                    }
                } else if (i >= 0) {
                    write(codec.getOutputBuffer(i), info);
                    codec.releaseOutputBuffer(i, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
        }

        private void write(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            // Empty buffers are skipped. Config data is also skipped when a per-sample header
            // exists: the audio raw file carries ADTS headers instead, while the video raw file
            // keeps its config data in the stream.
            if (info.size == 0 || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && header(0) != null) return;
            byte[] sample = new byte[info.size];
            buffer.position(info.offset);
            buffer.get(sample);
            try {
                byte[] head = header(info.size);
                if (head != null) out.write(head);
                out.write(sample);
            } catch (IOException e) {
                Logger.error(e);
            }
            samples++;
            bytes += info.size;
            // Config samples never go to the muxer; it gets that data from the track's format.
            if (track >= 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                // get advanced the buffer's position, so it is reset before the muxer reads the
                // same bytes.
                buffer.position(info.offset);
                muxer.write(track, buffer, info);
            }
        }
    }

    /** The microphone as AAC (44.1 kHz mono), read on its own thread. */
    public static class AudioEncoder extends Encoder {
        private static final int RATE = 44100;
        private AudioRecord audio;

        public AudioEncoder(File file, Muxer muxer) {
            super(file, muxer);
        }

        @Override
        MediaCodec createCodec() throws IOException {
            // 44.1 kHz mono AAC-LC at 64 kbit/s; the rate must match RATE in begin.
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return codec;
        }

        @Override
        void begin() {
            // At least 4096 bytes even where the reported minimum is smaller; each read uses the
            // same size.
            int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
            audio = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            audio.startRecording();
            new Thread(() -> {
                byte[] pcm = new byte[size];
                // running is checked again after the blocking read, so a read that returns during
                // stop is not fed.
                while (running) {
                    int n = audio.read(pcm, 0, pcm.length);
                    // Timestamps are microseconds from nanoTime, the same clock the video uses, so
                    // both tracks share one time base.
                    if (n > 0 && running) feed(pcm, n, System.nanoTime() / 1000, 0);
                }
            }, "audio-encoder").start();
        }

        @Override
        void end() {
            try {
                // stop throws IllegalStateException on a recorder that never started; the
                // exception is logged and release still runs.
                audio.stop();
            } catch (IllegalStateException e) {
                Logger.error(e);
            }
            audio.release();
        }

        /** ADTS header of an AAC-LC frame, 44.1 kHz, one channel. */
        @Override
        byte[] header(int size) {
            // The frame length includes the 7-byte header and is split over three bytes: the top 2
            // bits, the next 8 bits, then the low 3 bits. Example: size 200 gives 207, so byte 3
            // adds 0, byte 4 is 207>>3 = 25, and byte 5 is (7<<5)+0x1F = 255.
            int length = size + 7;
            return new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) + (4 << 2)), (byte) ((1 << 6) + (length >> 11)),
                    (byte) ((length & 0x7FF) >> 3), (byte) (((length & 7) << 5) + 0x1F), (byte) 0xFC};
        }
    }

    /** The back camera as H.264 (640x480), shown on the preview holder while it records. */
    public static class VideoEncoder extends Encoder {
        private static final int WIDTH = 640, HEIGHT = 480;
        private SurfaceHolder holder;
        private Camera camera;

        public VideoEncoder(File file, Muxer muxer) {
            super(file, muxer);
        }

        /**
         * Must be set before start, because begin hands the holder to the camera.
         */
        public void setPreviewHolder(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        MediaCodec createCodec() throws IOException {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, WIDTH, HEIGHT);
            // The encoder expects semi-planar YUV with U before V, which toNv12 makes from the
            // camera's NV21 frames.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 1200000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
            // A key frame every second, at a nominal 20 frames per second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return codec;
        }

        @Override
        void begin() throws IOException {
            // With no argument, Camera.open opens the first back-facing camera and gives null when
            // there is none. begin then throws, and start fails.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            // The preview size equals the encoder's 640x480, so each frame is exactly one encoder
            // picture.
            parameters.setPreviewSize(WIDTH, HEIGHT);
            camera.setParameters(parameters);
            // Rotates only the on-screen preview; the frames fed to the encoder keep the camera's
            // orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            // Each preview frame is converted and fed on the camera's callback thread. For 640x480
            // the frame length is 640*480*3/2 = 460800 bytes.
            camera.setPreviewCallback((nv21, c) -> feed(toNv12(nv21), nv21.length, System.nanoTime() / 1000, 0));
            camera.startPreview();
        }

        @Override
        void end() {
            // The callback is removed first, so no frame reaches feed while the camera is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        /** The camera gives V before U; the encoder takes U before V. */
        private static byte[] toNv12(byte[] nv21) {
            byte[] nv12 = nv21.clone();
            // The first WIDTH*HEIGHT bytes are luma and stay as cloned; the interleaved chroma
            // after them is swapped pair by pair. For 640x480 the loop starts at 307200 and swaps
            // 307200 with 307201, then 307202 with 307203, and so on.
            for (int i = WIDTH * HEIGHT; i + 1 < nv12.length; i += 2) {
                nv12[i] = nv21[i + 1];
                nv12[i + 1] = nv21[i];
            }
            return nv12;
        }
    }
}
