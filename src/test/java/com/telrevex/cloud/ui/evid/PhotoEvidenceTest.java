/*
 * Drives the photo evidence screens under Robolectric against the fake server held by BackendRule.
 * Each test logs in with a camera, opens the list from its home tile and takes photos through the
 * camera screen. It then checks the local database, the files on disk, the list adapter and the
 * server's evidence table. The helpers chain in a fixed order: openCamera grants the permissions
 * and yields the camera screen, takePhoto waits until a type 5 row exists and the progress bar is
 * gone, and backTo hands the camera's result back to the list so it reloads.
 */
package com.telrevex.cloud.ui.evid;

import static com.telrevex.cloud.http.BackendRule.await;
import static com.telrevex.cloud.ui.main.OrgJifenActivityTest.laidOut;
import static com.telrevex.cloud.ui.main.OrgJifenActivityTest.text;
import static com.telrevex.cloud.ui.evid.Capture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.main.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import backend.CaptureRoutes;
import backend.MainRoutes;

/** Photo evidence from the home tile: the list of local and saved photos, taking, previewing and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEvidenceTest {
    /**
     * Gives each test its own fake server; its accounts and evidence tables are what the
     * assertions read and seed.
     */
    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * The one account the login created; the saved-photo test uses it to put evidence owned by
     * that account on the server.
     */
    private JsonObject user;

    @After
    public void close() {
        // @After runs even when a test fails, so this teardown always follows the login done in
        // logIn.
        MainActivityTest.closeMain();
    }

    @Before
    public void logIn() {
        Capture.logInWithCamera(backend);
        // Read only after the login has run; the iterator takes the first value, so the table is
        // expected to hold exactly that one account.
        user = backend.server.table("accounts").values().iterator().next();
    }


    private static String rowName(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // first wait on laidOut and a count check before reading a name.
        return text(list.findViewHolderForAdapterPosition(position).itemView, R.id.tv_evid_name);
    }

    /** Opens the camera from the list, the permissions granted. */
    private static TakePhotoActivity openCamera(TakePhotoListActivity photos) {
        // The tap only asks for permissions; the camera screen starts after the grant below is
        // delivered.
        tap(photos, R.id.take_photo);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        // The grant goes straight to the list screen with request code 1, each result 0, which is
        // PackageManager.PERMISSION_GRANTED, so all three permissions count as allowed.
        photos.onRequestPermissionsResult(1, permissions, new int[]{0, 0, 0});
        return Capture.next(TakePhotoActivity.class);
    }

    /** Opens the camera from the list and takes one photo; answers the camera screen once the photo is stored. */
    private TakePhotoActivity takePhoto(TakePhotoListActivity photos) {
        TakePhotoActivity camera = openCamera(photos);
        // The camera view gets its preview shown first, and the test waits for tv_no_location to
        // turn INVISIBLE before the shutter tap; the first test then finds coordinates on the
        // stored photo.
        Capture.showPreview(camera.findViewById(R.id.camera_view));
        await(() -> camera.findViewById(R.id.tv_no_location).getVisibility() == View.INVISIBLE);
        tap(camera, R.id.btn_take_picture);
        // Both parts are needed: the type 5 row can exist before the progress bar hides, and
        // returning earlier would let callers act on a screen still busy saving.
        await(() -> !App.getDb().query(EvidBean.class, "type=5", null).isEmpty() && camera.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return camera;
    }

    /** The camera screen goes back to the list, which hears of the new photo. */
    private static void backTo(TakePhotoListActivity photos, TakePhotoActivity camera) {
        // Back comes first so the camera screen has its result set; answer then hands that result
        // to the list, which is what makes the new photo appear there.
        camera.onBackPressed();
        Capture.answer(photos, camera);
    }

    @Test
    public void aTakenPhotoIsLocalEvidenceWithItsLocationAndShowsInTheList() {
        TakePhotoListActivity photos = Capture.openTile(R.mipmap.home_ic_photosave, TakePhotoListActivity.class);
        // The adapter is checked for null first, so the empty count is read only after the first
        // load has set it.
        await(() -> laidOut(photos).getAdapter() != null);
        assertEquals(0, laidOut(photos).getAdapter().getItemCount());

        TakePhotoActivity camera = takePhoto(photos);

        // The only type 5 row is the photo just taken.
        EvidBean photo = App.getDb().query(EvidBean.class, "type=5", null).get(0);
        // Compared within 1e-6 degrees, so storage rounding of the coordinates does not fail the
        // check.
        assertEquals(30.27, photo.getLatitude(), 1e-6);
        assertEquals(120.15, photo.getLongitude(), 1e-6);
        // File.length() is 0 for a missing file too, so this proves the file at localPath both
        // exists and has content.
        assertTrue(new File(photo.localPath).length() > 0);
        // A freshly taken photo is stored with evidStatus 1 before any saving step.
        assertEquals(1, photo.evidStatus);
        backTo(photos, camera);
        await(() -> laidOut(photos).getAdapter().getItemCount() == 1);
        // The row shows the same evidName that was stored in the database.
        assertEquals(photo.evidName, rowName(laidOut(photos), 0));
    }

    @Test
    public void theListShowsLocalPhotosAndSavedOnesAndDeletesASavedOne() {
        // A type 5 photo with status SAVED is placed on the server for the logged-in account
        // before the list opens, so it belongs on the other tab, not among the local photos.
        backend.server.area(MainRoutes.class).addEvid(user, "saved_photo.jpg", 5, CaptureRoutes.SAVED);
        TakePhotoListActivity photos = Capture.openTile(R.mipmap.home_ic_photosave, TakePhotoListActivity.class);
        backTo(photos, takePhoto(photos));
        await(() -> laidOut(photos).getAdapter().getItemCount() == 1);
        // Only the local photo shows at first: one row whose name starts with xjpz, while the
        // server's photo waits on the other tab.
        assertTrue(rowName(laidOut(photos), 0).startsWith("xjpz"));

        // Switching to the tab labelled 已存证 shows the server's row, named saved_photo, the stored
        // file name without its .jpg ending.
        Capture.tapTab(photos.findViewById(R.id.switch_status), "已存证");
        await(() -> laidOut(photos).getAdapter().getItemCount() == 1 && rowName(laidOut(photos), 0).equals("saved_photo"));

        // Delete, then confirm in the dialog; the empty evidence table afterwards proves the
        // delete reached the server and not only the list.
        laidOut(photos).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(() -> laidOut(photos).getAdapter().getItemCount() == 0);
        assertTrue(backend.server.table("evidence").isEmpty());
    }

    @Test
    public void aLocalPhotoDeletedFromTheListIsNoLongerInTheCamerasPreview() {
        TakePhotoListActivity photos = Capture.openTile(R.mipmap.home_ic_photosave, TakePhotoListActivity.class);
        backTo(photos, takePhoto(photos));
        await(() -> laidOut(photos).getAdapter().getItemCount() == 1);
        // The local row is deleted from the list and confirmed, the same way as a saved one.
        laidOut(photos).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(() -> laidOut(photos).getAdapter().getItemCount() == 0);

        // A new camera screen's picture button opens the preview; its empty adapter shows the
        // list's delete also removed what the camera would show.
        tap(openCamera(photos), R.id.iv_show_picture);
        TakePhotoPreviewActivity preview = Capture.next(TakePhotoPreviewActivity.class);
        assertEquals(0, ((RecyclerView) preview.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void batchSavingHandsTheSelectedPhotosToThePayGate() {
        TakePhotoListActivity photos = Capture.openTile(R.mipmap.home_ic_photosave, TakePhotoListActivity.class);
        backTo(photos, takePhoto(photos));
        await(() -> laidOut(photos).getAdapter().getItemCount() == 1);

        // The title bar's right button puts the list in a mode where tapping a row selects it for
        // the batch upload below.
        photos.getTitleBar().findViewById(R.id.btn_right_actionBar).performClick();
        laidOut(photos).findViewHolderForAdapterPosition(0).itemView.performClick();
        tap(photos, R.id.btn_batch_upload);

        // A one-element array carries the started intent out of the lambda, which may only capture
        // effectively final locals.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = Capture.started(SaveEvidPayTipActivity.class)) != null);
        Intent payGate = started[0];
        // The pay gate gets type 370, and the selected beans as a serializable array in params;
        // one selected row gives length 1.
        assertEquals(370, payGate.getIntExtra("type", 0));
        EvidBean[] beans = (EvidBean[]) payGate.getSerializableExtra("params");
        assertEquals(1, beans.length);
        assertTrue(beans[0].evidName.startsWith("xjpz"));
    }

    @Test
    public void savingOneLocalPhotoHandsItToThePayGate() {
        TakePhotoListActivity photos = Capture.openTile(R.mipmap.home_ic_photosave, TakePhotoListActivity.class);
        backTo(photos, takePhoto(photos));
        await(() -> laidOut(photos).getAdapter().getItemCount() == 1);

        // tv_operation on a local row saves just that photo, reaching the same pay gate with the
        // same type.
        laidOut(photos).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_operation).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = Capture.started(SaveEvidPayTipActivity.class)) != null);
        assertEquals(370, started[0].getIntExtra("type", 0));
        assertTrue(((EvidBean[]) started[0].getSerializableExtra("params"))[0].evidName.startsWith("xjpz"));
    }

    @Test
    public void aPhotoIsPreviewedAndDeleted() {
        TakePhotoListActivity photos = Capture.openTile(R.mipmap.home_ic_photosave, TakePhotoListActivity.class);
        TakePhotoActivity camera = takePhoto(photos);
        // The path is read before the delete, since the database row is gone afterwards.
        String path = App.getDb().query(EvidBean.class, "type=5", null).get(0).localPath;

        tap(camera, R.id.iv_show_picture);
        TakePhotoPreviewActivity preview = Capture.next(TakePhotoPreviewActivity.class);
        // The preview opened from the camera lists the one photo taken.
        assertEquals(1, ((RecyclerView) preview.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        tap(preview, R.id.iv_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // The empty hint showing marks the delete as done; after it, both the file and the
        // database row must be gone.
        await(() -> preview.findViewById(R.id.empty_hint_view).getVisibility() == View.VISIBLE);
        assertFalse(new File(path).exists());
        assertTrue(App.getDb().query(EvidBean.class, "type=5", null).isEmpty());

        // Back sets RESULT_OK with no text extra; answering the camera, then the list, leaves the
        // list empty.
        preview.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Capture.answer(camera, preview);
        assertNull(shadowOf(preview).getResultIntent().getStringExtra("text"));
        backTo(photos, camera);
        await(() -> laidOut(photos).getAdapter().getItemCount() == 0);
    }

    @Test
    public void theTimeFilterNarrowsTheLocalPhotos() {
        TakePhotoListActivity photos = Capture.openTile(R.mipmap.home_ic_photosave, TakePhotoListActivity.class);
        backTo(photos, takePhoto(photos));
        await(() -> laidOut(photos).getAdapter().getItemCount() == 1);

        tap(photos, R.id.tvTimeFilter);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The filter takes a start then an end: after the first pick the dialog stays open, and
        // after the second it closes.
        pick(picker, 2020, 0, 1);
        assertTrue(picker.isShowing());
        pick(picker, 2020, 0, 2);
        assertFalse(picker.isShowing());
        // The label joins both picks with ~; DatePicker months start at 0, so month 0 shows as 1,
        // and the seconds show as a bare 0.
        assertEquals("2020-1-1 10:30:0~2020-1-2 10:30:0", text(photos.getWindow().getDecorView(), R.id.tvTimeFilter));
        tap(photos, R.id.iv_search);
        // The photo was taken outside the picked range, so the search leaves no rows.
        await(() -> laidOut(photos).getAdapter().getItemCount() == 0);

        tap(photos, R.id.iv_clear_search);
        // Clearing the search brings back the unfiltered list.
        await(() -> laidOut(photos).getAdapter().getItemCount() == 1);
    }

    /** Sets the picker to that day at 10:30 and takes it. */
    private static void pick(AlertDialog picker, int year, int month, int day) {
        // The picker's custom view is a ScrollView around a LinearLayout whose first child is the
        // DatePicker and second the TimePicker; these indexes break if that layout changes.
        ScrollView content = (ScrollView) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        LinearLayout layout = (LinearLayout) content.getChildAt(0);
        ((DatePicker) layout.getChildAt(0)).updateDate(year, month, day);
        ((TimePicker) layout.getChildAt(1)).setCurrentHour(10);
        ((TimePicker) layout.getChildAt(1)).setCurrentMinute(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the OK press queued, so callers read isShowing
        // after the dialog has reacted.
        ShadowLooper.idleMainLooper();
    }
}
