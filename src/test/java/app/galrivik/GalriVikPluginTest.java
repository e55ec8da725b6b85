/*
 * Drives the push plugin's channel through a started app, as Dart would. It checks that setup
 * yields a device id, that getDeviceId returns the same value afterwards, and that setting and
 * deleting an alias each answer with the alias.
 */
package app.galrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.telrevex.cloud.Dart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The push channel com.example.util/galrivik over the Alibaba push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GalriVikPluginTest {
    private static final String PUSH = "com.example.util/galrivik";

    @Test
    public void setupRegistersTheDeviceThenAnAliasBindsToIt() {
        Dart dart = new Dart();
        Object deviceId = dart.call(PUSH, "setup", Map.of("appKey", "k", "appSecret", "s"));
        assertNotNull(deviceId);
        // getDeviceId must answer the same id that setup returned, which shows setup keeps the
        // registration for later calls.
        assertEquals(deviceId, dart.call(PUSH, "getDeviceId", null));
        assertEquals("user-1", dart.call(PUSH, "setAlias", "user-1"));
        assertEquals("user-1", dart.call(PUSH, "deleteAlias", "user-1"));
    }
}
