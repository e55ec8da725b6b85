// Stand-in for the Flutter engine's io.flutter.embedding.engine.FlutterEngine: no Dart VM runs; its
// messenger routes channel messages between the plugins and whoever plays Dart's part, and its plugin
// registry attaches plugins to the engine and to the host activity, and hands them activity results.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;
import messenger.EngineMessenger;

public class FlutterEngine {
    private final EngineMessenger dartExecutor = new EngineMessenger();
    private final Plugins plugins;

    public FlutterEngine(Context context) {
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
    }

    public EngineMessenger getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public Plugins getActivityControlSurface() {
        return plugins;
    }

    public void destroy() {
        plugins.detachFromActivity();
        for (FlutterPlugin plugin : plugins.plugins) {
            plugin.onDetachedFromEngine(plugins.engineBinding);
        }
        plugins.plugins.clear();
    }

    /** The engine's plugins, and the binding of the host activity they are attached to. */
    public static class Plugins implements PluginRegistry, ActivityPluginBinding {
        private final FlutterPlugin.FlutterPluginBinding engineBinding;
        private final List<FlutterPlugin> plugins = new ArrayList<>();
        private final Set<ActivityResultListener> resultListeners = new LinkedHashSet<>();
        private final Set<RequestPermissionsResultListener> permissionListeners = new LinkedHashSet<>();
        private Activity activity;
        private Lifecycle lifecycle;

        Plugins(FlutterPlugin.FlutterPluginBinding engineBinding) {
            this.engineBinding = engineBinding;
        }

        /**
         * There is no duplicate check here, so a plugin added twice is stored and attached twice;
         * Flutter's registry skips a plugin whose class is already registered.
         */
        @Override
        public void add(FlutterPlugin plugin) {
            plugins.add(plugin);
            plugin.onAttachedToEngine(engineBinding);
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(this);
            }
        }

        /**
         * Any activity already attached is not detached first, so plugins get onAttachedToActivity
         * again; Flutter detaches the previous activity before attaching a new one.
         */
        public void attachToActivity(Activity activity, Lifecycle lifecycle) {
            this.activity = activity;
            this.lifecycle = lifecycle;
            for (FlutterPlugin plugin : plugins) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onAttachedToActivity(this);
                }
            }
        }

        public void detachFromActivity() {
            if (activity == null) {
                return;
            }
            for (FlutterPlugin plugin : plugins) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onDetachedFromActivity();
                }
            }
            activity = null;
        }

        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean handled = false;
            for (ActivityResultListener listener : new ArrayList<>(resultListeners)) {
                handled = listener.onActivityResult(requestCode, resultCode, data) || handled;
            }
            return handled;
        }

        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean handled = false;
            for (RequestPermissionsResultListener listener : new ArrayList<>(permissionListeners)) {
                handled = listener.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled;
            }
            return handled;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public Object getLifecycle() {
            return lifecycle;
        }

        @Override
        public void addActivityResultListener(ActivityResultListener listener) {
            resultListeners.add(listener);
        }

        @Override
        public void removeActivityResultListener(ActivityResultListener listener) {
            resultListeners.remove(listener);
        }

        @Override
        public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
        }

        @Override
        public void removeRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            permissionListeners.remove(listener);
        }
    }
}
