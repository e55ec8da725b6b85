/*
 * Lets Flutter code take over the volume keys through the "plugins.flutter.io/key_listener" method
 * channel. setupChannel installs a handler: an "initialize" call turns interception on per key,
 * and a "dispose" call turns it off. onKeyDown and onKeyUp then forward intercepted keys as
 * "onKeyDown" or "onKeyUp" calls, passing 0 for volume down or 1 for volume up, and consume them.
 * Other keys go to the superclass. onDestroy and detachFromFlutterEngine drop the channel, which
 * stops all forwarding.
 */
package app.device;

import android.view.KeyEvent;

import java.util.List;

import app.navigator.FileUtils;

import host.FlutterHostActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plugin for controlling key events.
 *
 * <p>Currently supports volume up/down key events.
 */
public class KeyEventPlugin extends FlutterHostActivity
{
    /**
     * Null until setupChannel runs and again after detachFromFlutterEngine.
     */
    public MethodChannel channel;
    
    /**
     * Set when an "initialize" list holds 0 and cleared only by "dispose"; forwarding also needs a
     * non-null channel.
     */
    public boolean volumeDownIntercept;
    
    /**
     * Follows the same rules as volumeDownIntercept, but is keyed on 1.
     */
    public boolean volumeUpIntercept;
    
    @Override
    public void detachFromFlutterEngine()
    {
        if (channel != null)
        {
            // Unregisters the handler before the reference is dropped, so the channel stops
            // dispatching calls to this object.
            channel.setMethodCallHandler(null);
        }
        channel = null;
    }
    
    public void setupChannel(BinaryMessenger messenger)
    {
        // Only the first call creates a channel. Later calls do nothing until detachFromFlutterEngine clears it.
        if (channel != null)
        {
            return;
        }
        channel = new MethodChannel(messenger, "plugins.flutter.io/key_listener");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler()
        {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result)
            {
                if ("initialize".equals(call.method))
                {
                    Object send = call.arguments;
                    // Non-List arguments are ignored and values other than 0 and 1 are skipped, so
                    // [0, 1] enables both keys. Flags are only set here, so a later [1] leaves an
                    // earlier 0 in force until "dispose".
                    if (send instanceof List)
                    {
                        List<Integer> listKey = (List<Integer>)send;
                        for (Integer key : listKey)
                        {
                            if (key == 0)
                            {
                                volumeDownIntercept = true;
                            }
                            if (key == 1)
                            {
                                volumeUpIntercept = true;
                            }
                        }
                    }
                }
                else if ("dispose".equals(call.method))
                {
                    volumeDownIntercept = false;
                    volumeUpIntercept = false;
                }
                // Every call is answered with success(null), including unknown method names.
                result.success(null);
            }
        });
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        detachFromFlutterEngine();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (channel != null)
        {
            // Only the first matching branch runs, and returning true marks the event handled and
            // skips super.onKeyDown.
            if (volumeDownIntercept && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                channel.invokeMethod("onKeyDown", 0);
                return true;
            }
            else if (volumeUpIntercept && keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
                channel.invokeMethod("onKeyDown", 1);
                return true;
            }
        }
        // Keys that are not intercepted are only logged; the result still comes from
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_POWER)
        {
            FileUtils.log("user click power button");
        }
        else if (keyCode == KeyEvent.KEYCODE_HOME)
        {
            FileUtils.log("user click home button");
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            FileUtils.log("user click menu button");
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            FileUtils.log("user click back button");
        }
        else
        {
            FileUtils.log("user click button:" + keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    // key release event.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Uses the same checks as onKeyDown, so while the flags stay unchanged a forwarded down is
        // followed by a forwarded up; nothing is logged here.
        if (channel != null)
        {
            if (volumeDownIntercept && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                channel.invokeMethod("onKeyUp", 0);
                return true;
            }
            else if (volumeUpIntercept && keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
                channel.invokeMethod("onKeyUp", 1);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
