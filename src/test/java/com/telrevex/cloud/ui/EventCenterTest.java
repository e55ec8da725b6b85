/*
 * Checks that EventCenter delivers each post once per distinct listener on the main looper,
 * whether the post is made on the main thread or on a worker thread, and that nothing is delivered
 * after unregistering. Each delivery records "what:data:onMain", so the single expected list
 * checks the values, the thread and the order together.
 */
package com.telrevex.cloud.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** App-wide events reach the registered listeners on the main thread, from any thread. */
@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {

    @Test
    public void postsReachRegisteredListenersOnTheMainThread() throws Exception {
        List<String> got = new ArrayList<>();
        EventCenter.OnEventListener listener = (what, data) ->
                got.add(what + ":" + data + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        EventCenter.getInstance().register(listener);
        // Registering the same listener a second time adds no second delivery; the expected list
        // holds one entry per post, not two.
        EventCenter.getInstance().register(listener);
        // A post with no data reaches the listener with data null, hence "2:null:true".
        EventCenter.getInstance().post(2);
        Thread worker = new Thread(() -> EventCenter.getInstance().post(12, 15));
        worker.start();
        worker.join();
        // Runs what the worker's post queued on the main looper, so the worker's event is
        // delivered before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        EventCenter.getInstance().unregister(listener);
        // Sent after unregistering, so "3" must not appear in the list.
        EventCenter.getInstance().post(3);

        assertEquals(List.of("2:null:true", "12:15:true"), got);
    }
}
