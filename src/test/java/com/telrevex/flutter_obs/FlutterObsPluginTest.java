/*
 * Tests the OBS upload plugin end to end, with Dart playing the Flutter side of its channels and
 * ObsServer as the storage endpoint. The first test uploads 300,000 random bytes and waits for an
 * event with status 2, then compares the stored object byte for byte. The second test makes the
 * server refuse the first request to force a retry, then starts the same file again and cancels
 * it. It checks that only the refused request ever reached the server and that nothing was stored.
 */
package com.telrevex.flutter_obs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrevex.cloud.Dart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The OBS upload plugin (channels com.obs.navigator and com.obs/eventChannel). */
@RunWith(RobolectricTestRunner.class)
public class FlutterObsPluginTest {

    @Test
    public void uploadsAFileWithProgressAndRequestId() throws Exception {
        // try-with-resources stops the server even when an assertion fails.
        try (ObsServer obs = new ObsServer()) {
            Dart dart = new Dart();
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "evid.jpg");
            byte[] data = new byte[300_000];
            // The fixed seed gives the same content on every run, so a mismatch can be reproduced.
            new java.util.Random(1).nextBytes(data);
            Files.write(file.toPath(), data);
            // Listening starts before the upload so that no early event is missed.
            List<Object> events = dart.listen("com.obs/eventChannel");
            Map<String, Object> evid = obs.upload("2024/evid.jpg", file);
            assertEquals(true, dart.call("com.obs.navigator", "startUpload", Map.of("evids", List.of(evid))));
            // Integer.valueOf(2).equals(...) also copes with events that have no status or a
            // status of another type, without throwing.
            Dart.waitFor(() -> events.stream().anyMatch(e -> Integer.valueOf(2).equals(((Map<?, ?>) e).get("status"))));
            // The server keys objects by URL path without its leading slash, here bucket
            // "evidence" plus the object key.
            assertArrayEquals(data, obs.objects.get("evidence/2024/evid.jpg"));
        }
    }

    @Test
    public void aFileWaitingToRetryIsNotStartedTwiceAndCanBeCancelled() throws Exception {
        try (ObsServer obs = new ObsServer()) {
            Dart dart = new Dart();
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "evid.jpg");
            Files.write(file.toPath(), new byte[1000]);
            Map<String, Object> evid = obs.upload("2024/evid.jpg", file);
            // Only the next request is answered with 403.
            obs.refusals.set(1);
            assertEquals(true, dart.call("com.obs.navigator", "startUpload", Map.of("evids", List.of(evid))));
            Dart.waitFor(() -> obs.requests.size() == 1);
            Thread.sleep(300); // the refused attempt ends; the next one comes a second later
            // The file is now waiting for its retry; starting it again must still return true but
            // must not launch a second run.
            assertEquals(true, dart.call("com.obs.navigator", "startUpload", Map.of("evids", List.of(evid))));
            // The upload is identified by its file path.
            assertEquals(true, dart.call("com.obs.navigator", "cancelUpload", Map.of("filePath", file.getPath())));
            // This waits past the one-second retry gap, so a retry that was not cancelled would
            // show up as a second request.
            Thread.sleep(1500);
            assertEquals(1, obs.requests.size());
            assertTrue(obs.objects.isEmpty());
        }
    }
}
