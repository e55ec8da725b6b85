package app.device;

import android.view.KeyEvent;

import java.util.List;

import k6.d_2;
import k6.k_2;
import k6.l_2;

import w5.c_2;

/**
 * Plugin for controlling key events.
 *
 * <p>Currently supports volume up/down key events.
 */
public class KeyEventPlugin extends c_2
{
    /**
     * Null until setupChannel runs and again after H.
     */
    public l_2 channel;
    
    /**
     * Set by an initialize call and cleared by dispose. Read only while a channel exists.
     */
    public boolean volumeDownIntercept;
    
    public boolean volumeUpIntercept;
    
    @Override
    public void H()
    {
        // Releases the channel. Later key events then skip the forwarding branches.
        if (channel != null)
        {
            channel.e(null);
        }
        channel = null;
    }
    
    public void setupChannel(d_2 messenger)
    {
        // Only the first call creates a channel. Later calls do nothing until H clears it.
        if (channel != null)
        {
            return;
        }
        channel = new l_2(messenger, "plugins.flutter.io/key_listener");
        channel.e(new l_2.c_2()
        {
            @Override
            public void onMethodCall(k_2 call, l_2.d_2 result)
            {
                if ("initialize".equals(call.a))
                {
                    Object send = call.b;
                    // Arguments that are not a list leave the flags unchanged.
                    if (send instanceof List)
                    {
                        List<Integer> listKey = (List<Integer>)send;
                        for (Integer key : listKey)
                        {
                            // 0 enables volume-down interception and 1 enables volume-up. Other
                            // values are ignored. Flags are only ever set here, so repeated
                            // initialize calls add to the set.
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
                else if ("dispose".equals(call.a))
                {
                    // Clears both flags but keeps the channel.
                    volumeDownIntercept = false;
                    volumeUpIntercept = false;
                }
            }
        });
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        H();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (channel != null)
        {
            // Intercepted volume keys send the same 0 or 1 used by initialize and return true.
            // They are consumed and skip the logging below.
            if (volumeDownIntercept && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                channel.c("onKeyDown", 0);
                return true;
            }
            else if (volumeUpIntercept && keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
                channel.c("onKeyDown", 1);
                return true;
            }
        }
        // Every key that is not intercepted is logged and then passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_POWER)
        {
            KeyLog.log("user click power button", null);
        }
        else if (keyCode == KeyEvent.KEYCODE_HOME)
        {
            KeyLog.log("user click home button", null);
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            KeyLog.log("user click menu button", null);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            KeyLog.log("user click back button", null);
        }
        else
        {
            KeyLog.log("user click button:" + keyCode, null);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    // key release event.
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (channel != null)
        {
            // Key release mirrors onKeyDown with the same codes, so an intercepted key never
            // reaches the base class.
            if (volumeDownIntercept && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                channel.c("onKeyUp", 0);
                return true;
            }
            else if (volumeUpIntercept && keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
                channel.c("onKeyUp", 1);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
