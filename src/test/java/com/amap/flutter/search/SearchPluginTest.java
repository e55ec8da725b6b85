/*
 * Drives the search plugin's channel through a started app. Every search answers a JSON string
 * that json parses into a map. The first test sets the key and the privacy flags before it
 * searches. The second sends a route with a single point and expects the invalid-parameter code.
 */
package com.amap.flutter.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.Gson;
import com.telrevex.cloud.Dart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The AMap search channel: every search answers a JSON string {"code","data"}. */
@RunWith(RobolectricTestRunner.class)
public class SearchPluginTest {
    private static final String SEARCH = "amap_flutter_search";

    private static Map<?, ?> json(Object reply) {
        // Gson reads untyped JSON numbers as Double, which is why the codes are compared with
        // 1000.0 and 1901.0.
        return new Gson().fromJson((String) reply, Map.class);
    }

    @Test
    public void keywordsSearchAnswersAJsonStringWithItsCode() {
        Dart dart = new Dart();
        assertEquals("SUCCESS", dart.call(SEARCH, "initKey", Map.of("apiKey", "key")));
        // Both privacy calls come before keywordsSearch, so the search runs with the privacy state
        // already set.
        dart.call(SEARCH, "updatePrivacyShow", Map.of("hasShow", true, "hasContains", true));
        dart.call(SEARCH, "updatePrivacyAgree", Map.of("hasAgree", true));
        Map<?, ?> reply = json(dart.call(SEARCH, "keywordsSearch", Map.of("keyWord", "公证处", "cityCode", "0571", "pointJson", "[30.25,120.15]")));
        assertNotEquals(1000.0, reply.get("code"));
    }

    @Test
    public void aRouteOfOnePointAnswersTheInvalidParameterCode() {
        // A wayPointsJson with a single [lat,lng] pair is not a route, and it must answer code
        // 1901.
        Map<?, ?> reply = json(new Dart().call(SEARCH, "routeSearch", Map.of("wayPointsJson", "[[30.25,120.15]]")));
        assertEquals(1901.0, reply.get("code"));
    }
}
