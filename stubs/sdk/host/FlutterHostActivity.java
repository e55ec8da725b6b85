// Stand-in for the Flutter engine's host activity (io.flutter.embedding.android.FlutterActivity): it
// starts an engine, registers the app's plugins through GeneratedPluginRegistrant, attaches them to
// this activity and hands them its activity and permission results. No Flutter view is drawn.
package host;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterHostActivity extends ComponentActivity {
    private FlutterEngine engine;

    public FlutterEngine getEngine() {
        return engine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine(this);
        GeneratedPluginRegistrant.registerWith(engine);
        engine.getActivityControlSurface().attachToActivity(this, getLifecycle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        engine.getActivityControlSurface().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        engine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        detachFromFlutterEngine();
        engine.destroy();
    }

    /** Called when this host lets go of its engine: a subclass releases what it holds on it. */
    public void detachFromFlutterEngine() {
    }
}
