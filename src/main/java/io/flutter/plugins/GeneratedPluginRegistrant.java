package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with an engine; the host activity calls it when its engine
 * starts.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new app.galrivik.GalriVikPlugin());
        flutterEngine.getPlugins().add(new pathprovider.PathProviderPlugin());
        flutterEngine.getPlugins().add(new com.tencent.log.FlutterLogPlugin());
        flutterEngine.getPlugins().add(new com.telrevex.flutter_obs.FlutterObsPlugin());
        flutterEngine.getPlugins().add(new com.amap.flutter.search.SearchPlugin());
        flutterEngine.getPlugins().add(new com.zenvatro.flutter_screen_recording.FlutterScreenRecordingPlugin());
    }
}
