/*
 * Runs the upload service as the app starts it, against the test backend's routes and object
 * store. Each test logs in a funded user, queues evidence rows and files in the local database and
 * starts the service. It then drives the main looper and a TestScheduler that replaces RxJava's
 * computation scheduler until the expected state appears. Results are read from EventCenter
 * events, the server's evidence and object tables, and local rows.
 */
package com.telrevex.cloud.ui.evid.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidRecordBean;
import com.telrevex.cloud.bean.FileInfoBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.EventCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.AccountRoutes;
import backend.Backend;
import backend.MainRoutes;
import backend.UploadRoutes;
import common.util.FileUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The upload service as the app starts it, against the backend stand-in and its object store. */
@RunWith(RobolectricTestRunner.class)
public class UploadFileServiceTest {
    @Rule
    public BackendRule backend = new BackendRule();
    /** The service's timers (retry after 10 s, events after 500 ms) run on this clock. */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Copy-on-write, so savedAs and the contains checks can walk the list while the listener is
     * still adding to it.
     */
    private final List<Pair<Integer, Object>> events = new CopyOnWriteArrayList<>();
    private final EventCenter.OnEventListener listener = (what, data) -> events.add(Pair.create(what, data));
    private UserBean user;

    @Before
    public void logIn() {
        // Every computation scheduler RxJava hands out becomes the test clock, so timers move only
        // when await advances it; tearDown resets the plugins afterwards.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        JsonObject account = backend.server.area(AccountRoutes.class).addAccount(AccountRoutes.PERSON,
                "gzy13800000001", "13800000001", "", "x", "1001", AccountRoutes.ACTIVE);
        account.addProperty("balance", 100); // saving charges the fee
        user = new UserBean();
        user.userId = Backend.str(account, "userId");
        user.orgId = "1001";
        user.token = backend.server.openSession(account);
        App.getInstance().saveUser(user);
        EventCenter.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        EventCenter.getInstance().unregister(listener);
        RxJavaPlugins.reset();
    }

    /**
     * Writes the bytes as dir/id.dat and saves an evidence row pointing at it, with the given type
     * and MD5; the refused-save test checks that the status 99912 set here stays unchanged.
     */
    private EvidBean queue(String id, int type, File dir, String md5, byte[] bytes) throws Exception {
        File file = new File(dir, id + ".dat");
        Files.write(file.toPath(), bytes);
        EvidBean evid = new EvidBean("2024-01-02_10:20:30", id, id, type, "", 99912, false, user.userId,
                user.orgId, file.getPath(), md5);
        App.getDb().save(evid);
        return evid;
    }

    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        // Seeded with the size, so the same size always yields the same bytes.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static UploadFileService start() {
        return Robolectric.buildService(UploadFileService.class).create().startCommand(0, 1).get();
    }

    /** Runs the main looper and the service's clock until the condition holds. */
    private void await(BooleanSupplier condition) {
        BackendRule.await(() -> {
            // Each poll moves the clock half a second, so a 10 s retry timer fires after about 20
            // polls.
            clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** The new id of the evidence once the service reported it saved (event 19), else null. */
    private String savedAs(String evidId) {
        for (Pair<Integer, Object> event : events) {
            if (event.first == 19 && event.second instanceof Pair) {
                Pair<?, ?> ids = (Pair<?, ?>) event.second;
                // A pair that repeats the old id does not count; the several-evidence test waits
                // for such a pair as v1's failure.
                if (evidId.equals(ids.first) && !evidId.equals(ids.second)) return (String) ids.second;
            }
        }
        return null;
    }

    @Test
    public void aQueuedPhotoIsUploadedSavedAndItsIdReplaced() throws Exception {
        byte[] photo = bytes(300 * 1024);
        queue("p1", 5, FileUtils.getPictureDir(), Backend.md5(photo), photo);

        start();
        await(() -> savedAs("p1") != null);

        String newId = savedAs("p1");
        // Objects are keyed userId/evidId/file name, here under the id the server assigned, and
        // must hold the photo's exact bytes.
        byte[] stored = UploadRoutes.bytes(backend.server.table("objects").get(user.userId + "/" + newId + "/p1.dat"));
        assertEquals(Backend.md5(photo), Backend.md5(stored));
        assertEquals(2, backend.server.table("evidence").get(newId).get("evidStatus").getAsInt());
        assertNull(App.getDb().find(EvidBean.class, "p1"));
        assertEquals(EvidBean.EVID_SAVED, App.getDb().find(EvidBean.class, newId).evidStatus);
        assertTrue(events.contains(Pair.create(10, null)));
    }

    @Test
    public void aSaveRefusedByTheServerIsRecordedAndRetried() throws Exception {
        byte[] photo = bytes(1000);
        queue("p1", 5, FileUtils.getPictureDir(), "00000000000000000000000000000000", photo);

        UploadFileService service = start();
        await(() -> service.getFailReason("p1") != null);

        assertEquals("证据文件校验失败", service.getFailReason("p1"));
        EvidBean failed = App.getDb().find(EvidBean.class, "p1");
        // A refused save stamps the failure time but leaves the queued status alone.
        assertTrue(failed.failUploadTime > 0);
        assertEquals(99912, failed.evidStatus);

        // The queued MD5 is replaced with the photo's own; the same evidence must then save with
        // no restart, once the retry timer fires on the advanced clock.
        ContentValues md5 = new ContentValues();
        md5.put(EvidBean.MD5, Backend.md5(photo));
        App.getDb().update(EvidBean.class, md5, "evid_id=?", new String[]{"p1"});
        await(() -> savedAs("p1") != null);
    }

    @Test
    public void anEvidenceTakenOffTheQueueStopsUploading() throws Exception {
        byte[] photo = bytes(1000);
        queue("p1", 5, FileUtils.getPictureDir(), Backend.md5(photo), photo);

        UploadFileService service;
        // While the server is held, the worker still waits on its first call, so setting status 0
        // and calling removeEvid cancel it midway.
        synchronized (backend.server) {
            // The server answers nothing meanwhile: the upload is stopped while it waits.
            service = start();
            ContentValues paused = new ContentValues();
            paused.put(EvidBean.EVID_STATUS, 0);
            App.getDb().update(EvidBean.class, paused, "evid_id=?", new String[]{"p1"});
            service.removeEvid("p1");
        }
        await(service::isIdle);

        // Neither an object nor an evidence record may reach the server, and the cancellation must
        // not be recorded as a failure.
        assertTrue(backend.server.table("objects").isEmpty());
        assertTrue(backend.server.table("evidence").isEmpty());
        assertNull(service.getFailReason("p1"));
        assertEquals(0, App.getDb().find(EvidBean.class, "p1").evidStatus);
    }

    @Test
    public void resetAllTasksSendsEveryFileAgain() throws Exception {
        // 6 MiB is more than the worker's 5 MiB part size, so the resend goes in two parts.
        byte[] video = bytes(6 * 1024 * 1024);
        EvidBean evid = queue("v1", 6, FileUtils.getVideoDir(), Backend.md5(video), video);
        FileInfoBean file = new FileInfoBean();
        file.evidId = "v1";
        file.name = "v1.dat";
        file.path = evid.localPath;
        file.total = video.length;
        // Marked done though the store holds nothing, so the save is refused as not uploaded until
        // resetAllTasks makes the service send the bytes again.
        file.uploaded = UploadWorker.FILE_DONE;
        App.getDb().save(file);

        UploadFileService service = start();
        await(() -> service.getFailReason("v1") != null);
        assertEquals("证据文件未上传", service.getFailReason("v1"));

        service.resetAllTasks();
        await(() -> savedAs("v1") != null);
        byte[] stored = UploadRoutes.bytes(backend.server.table("objects").get(user.userId + "/" + savedAs("v1") + "/v1.dat"));
        assertEquals(Backend.md5(video), Backend.md5(stored));
        assertEquals(UploadWorker.FILE_DONE, App.getDb().find(FileInfoBean.class, evid.localPath).uploaded);
    }

    @Test
    public void aFailedSaveAmongSeveralIsReportedForItsOwnEvidence() throws Exception {
        byte[] video = bytes(2000);
        for (String id : new String[]{"v1", "v2"}) {
            EvidBean evid = queue(id, 6, FileUtils.getVideoDir(), Backend.md5(video), video);
            FileInfoBean file = new FileInfoBean();
            file.evidId = id;
            file.name = id + ".dat";
            file.path = evid.localPath;
            file.total = video.length;
            file.uploaded = UploadWorker.FILE_DONE;
            App.getDb().save(file);
        }
        // Only v2's file reached the store: v1's save is refused while v2's goes through.
        backend.server.area(UploadRoutes.class).store(user.userId + "/v2/v2.dat", video);

        UploadFileService service = start();
        // Waits for both outcomes: v2 saved under a new id and v1's event repeating its own id.
        await(() -> savedAs("v2") != null && events.contains(Pair.create(19, Pair.create("v1", "v1"))));
        // One more second lets late timers fire, so a failure event for v2, under either id, would
        // show up before the check.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        for (String id : new String[]{"v2", savedAs("v2")}) {
            assertFalse(events.contains(Pair.create(19, Pair.create(id, id))));
        }
        assertEquals("证据文件未上传", service.getFailReason("v1"));
    }

    @Test
    public void anOfflineVideoIsRecordedOnTheServerAndTakesItsId() throws Exception {
        byte[] video = bytes(2000);
        File file = new File(FileUtils.getVideoDir(), "tmp1.mp4");
        Files.write(file.toPath(), video);
        EvidBean evid = new EvidBean("2024-01-02_10:20:30", "xjlx1", "tmp1", 6, "", 1, true, user.userId,
                user.orgId, file.getPath(), Backend.md5(video));
        evid.finishTime = evid.startTime + 60_000;
        evid.fileSize = video.length;
        // The await below waits for the record stored under tmp1 to be gone, which the dump's
        // transaction does after moving the evidence and its files to the server's id.
        EvidBean.saveEvidBeanToDB(evid);

        start();
        await(() -> App.getDb().find(EvidRecordBean.class, "tmp1") == null);

        // The user has a single evidence, so the first row is the dumped one.
        EvidBean dumped = App.getDb().query(EvidBean.class, "user_id=?", new String[]{user.userId}).get(0);
        assertFalse(dumped.isOfflineEvid());
        JsonObject recorded = backend.server.table("evidence").get(dumped.evidId);
        assertEquals(Backend.md5(video), Backend.str(recorded, "md5"));
        // Then it is uploaded and saved as a recorded video is.
        await(() -> recorded.get("evidStatus").getAsInt() == 2);
        byte[] stored = UploadRoutes.bytes(backend.server.table("objects").get(user.userId + "/" + dumped.evidId + "/tmp1.mp4"));
        assertEquals(Backend.md5(video), Backend.md5(stored));
        // The phone's copy is marked saved once the server's answer is back.
        await(() -> App.getDb().find(EvidBean.class, dumped.evidId).evidStatus == EvidBean.EVID_SAVED);
    }

    @Test
    public void aMissingFileOfASavedEvidenceIsFetchedBack() throws Exception {
        JsonObject evid = backend.server.area(MainRoutes.class).addEvid(backend.server.table("accounts").get(user.userId),
                "sjlp20240102102030", 15, 2);
        // A fixed start time makes the folder name predictable: the file is expected in the screen
        // dir under getEvidDirName(startTime).
        long startTime = 1704162030000L;
        evid.addProperty("startTime", startTime);
        String evidId = Backend.str(evid, "evidId");
        byte[] shot = bytes(500);
        backend.server.area(UploadRoutes.class).store(user.userId + "/" + evidId + "/shot1.jpg", shot);

        UploadLauncher.start(Robolectric.buildActivity(Activity.class).setup().get(), "shot1.jpg", evidId, "1");
        // Event 10 with no data is the same signal the photo test checks once its job is done.
        await(() -> events.contains(Pair.create(10, null)));

        File file = new File(new File(FileUtils.getScreenDir(), EvidBean.getEvidDirName(startTime)), "shot1.jpg");
        assertArrayEquals(shot, Files.readAllBytes(file.toPath()));
    }
}
