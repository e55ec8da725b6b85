// Stand-in for io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter (the Flutter
// plugin flutter_plugin_android_lifecycle).
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public final class FlutterLifecycleAdapter {
    public static Lifecycle getActivityLifecycle(ActivityPluginBinding binding) {
        // This is a plain cast; Flutter unwraps a HiddenLifecycleReference here.
        return (Lifecycle) binding.getLifecycle();
    }
}
