/*
 * Covers the local evidence cache as seen from the settings. The clear screen deletes only the
 * selected file. The restore screen uploads a file that matches a server evidence record by MD5,
 * and offers to delete a file with no record. Both tests write two photos into the picture
 * directory, the second one second newer so it lists first.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.EventCenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import backend.AccountRoutes;
import backend.Backend;
import backend.MainRoutes;
import common.util.FileUtils;

/** The local evidence cache: cleared (EvidClearActivity) and restored to the server (EvidRestoreActivity). */
@RunWith(RobolectricTestRunner.class)
public class EvidCacheActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Writes the text's UTF-8 bytes to a file of that name in the app's picture directory.
     */
    private static File photo(String name, String content) throws Exception {
        File file = new File(FileUtils.getPictureDir(), name);
        FileUtils.writeBytes(file, content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Opens the photo tab, the storage permission granted as the system dialog would. */
    private static RecyclerView pictures(Activity screen, int files) {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // The grant is answered both before and after the photo tab is tapped, with request code
        // 1, so whichever request the screen makes is answered.
        screen.onRequestPermissionsResult(1, storage, granted);
        Centre.click(screen, R.id.picture);
        screen.onRequestPermissionsResult(1, storage, granted);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Waits until the tab lists exactly the given number of files.
        await(() -> list.getAdapter().getItemCount() == files);
        return list;
    }

    @Test
    public void selectedCacheIsCleared() throws Exception {
        Centre.login(backend, AccountRoutes.PERSON, "13800000001");
        File kept = photo("xjpz1.jpg", "one");
        File cleared = photo("xjpz2.jpg", "two");
        // One second newer, so xjpz2 sorts first; the next assert relies on that order.
        cleared.setLastModified(kept.lastModified() + 1000);
        EvidClearActivity activity = Centre.fromSettings(R.id.layout_evid_clear);
        RecyclerView list = pictures(activity, 2);
        assertEquals("xjpz2.jpg", Centre.text(list, 0, R.id.title));

        // Selects only the newer file before the batch clear.
        Centre.tap(list, 0);
        Centre.click(activity, R.id.btn_batch);
        Centre.dialogButton("确定");
        await(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getItemCount() == 1);
        assertFalse(cleared.exists());
        // The unselected older file survives the clear.
        assertTrue(kept.exists());
    }

    @Test
    public void cachedFileRestoresItsEvidence() throws Exception {
        JsonObject user = Centre.login(backend, AccountRoutes.PERSON, "13800000001");
        File known = photo("xjpz1.jpg", "photo bytes");
        File unknown = photo("xjpz2.jpg", "no record");
        unknown.setLastModified(known.lastModified() + 1000);
        JsonObject evid = backend.server.area(MainRoutes.class).addEvid(user, "xjpz1.jpg", 5, 1);
        // Gives the record the MD5 of "photo bytes", the content of xjpz1.jpg, so that file
        // matches it and xjpz2.jpg matches nothing.
        evid.addProperty("md5", Backend.md5("photo bytes"));
        List<Integer> events = new ArrayList<>();
        // Records the event codes that EventCenter delivers, so the test can wait for the restore
        // to finish.
        EventCenter.OnEventListener listener = (what, data) -> events.add(what);
        EventCenter.getInstance().register(listener);
        EvidRestoreActivity activity = Centre.fromSettings(R.id.layout_evid_restore);
        RecyclerView list = pictures(activity, 2);

        Centre.layOut(list);
        // Row 1 is the older file, xjpz1.jpg, the one with a matching record.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.restore).performClick();
        // The test waits until event 10 arrives, then unregisters so later tests are not affected.
        await(() -> events.contains(10));
        EventCenter.getInstance().unregister(listener);
        assertEquals("证据还原成功，请回到列表中查看并存证", Centre.dialogMessage());
        // The stored object's key is userId/evidId/file name, with the content kept base64-encoded
        // under "data".
        String key = Backend.str(user, "userId") + "/" + Backend.str(evid, "evidId") + "/xjpz1.jpg";
        assertArrayEquals("photo bytes".getBytes(StandardCharsets.UTF_8),
                Base64.getDecoder().decode(Backend.str(backend.server.table("objects").get(key), "data")));

        Centre.dialogButton("我知道了");
        Centre.layOut(list);
        // Row 0 is xjpz2.jpg, which has no record, so the screen asks whether to delete it instead
        // of restoring.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.restore).performClick();
        await(() -> Centre.dialogMessage().startsWith("请确认证据是否是当前账号当前公证处"));
        Centre.dialogButton("删除文件");
        await(() -> list.getAdapter().getItemCount() == 1);
        // Choosing "删除文件" removes the file from disk and from the list.
        assertFalse(unknown.exists());
    }
}
