/*
 * Checks how EvidBean saves offline evidence. saveEvidBeanToDB stores the bean and an
 * EvidRecordBean, under the same id, whose content is the bean's JSON encrypted. decrypt reverses
 * that encryption, so the test can read localPath back out of the record. A save that fails must
 * leave no record behind. checkOffline queues a record only for offline evidence, only once, and
 * never saves the bean itself.
 */
package com.telrevex.cloud.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.SQLException;
import android.util.Base64;

import com.google.gson.Gson;
import com.telrevex.cloud.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Evidence kept on the phone: saved with its encrypted offline record. */
@RunWith(RobolectricTestRunner.class)
public class EvidBeanTest {

    private static EvidBean offlinePhoto(String name) {
        // The bean has id "tmp1", type 5, is marked offline, belongs to user "u1" and org "o1",
        // and has localPath "/sdcard/a.jpg"; the assertions below read these values back.
        return new EvidBean("2024-01-02_10:20:30", name, "tmp1", 5, "", 0, true, "u1", "o1", "/sdcard/a.jpg", "m5");
    }

    /**
     * The content is Base64 without line breaks. Its first 16 bytes are the CBC IV and the rest is
     * the ciphertext. The key is the MD5 digest of App.getSecretKey()'s UTF-8 bytes, which gives
     * 16 bytes and so AES-128.
     */
    private static String decrypt(String content) throws Exception {
        byte[] all = Base64.decode(content, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("MD5").digest(App.getSecretKey().getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(all, 16)));
        // Decrypts from offset 16, so that the IV bytes are not treated as ciphertext.
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    @Test
    public void savedOfflineEvidenceComesBackWithItsEncryptedRecord() throws Exception {
        EvidBean.saveEvidBeanToDB(offlinePhoto("photo"));

        EvidBean stored = App.getDb().find(EvidBean.class, "tmp1");
        assertEquals("photo", stored.evidName);
        assertEquals(5, stored.evidType);
        assertTrue(stored.isOfflineEvid);
        // The constructor's time text has an underscore between the date and the time, and it must
        // be stored as a parsed date that formats back with a space there instead.
        assertEquals("2024-01-02 10:20:30", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(stored.startTime));
        EvidRecordBean record = App.getDb().find(EvidRecordBean.class, "tmp1");
        assertEquals(5, record.dumpType);
        assertEquals("u1", record.userId);
        assertEquals("o1", record.orgId);
        assertEquals("/sdcard/a.jpg", new Gson().fromJson(decrypt(record.content), EvidBean.class).localPath);
    }

    @Test
    public void aFailedEvidenceWriteLeavesNoRecord() {
        // Creating the evid table first, with name NOT NULL, makes a bean with a null name fail to
        // save with an SQLException.
        App.getDb().rawQuery("CREATE TABLE evid (evid_id TEXT PRIMARY KEY, name TEXT NOT NULL)", null).close();
        try {
            EvidBean.saveEvidBeanToDB(offlinePhoto(null));
            fail();
        } catch (SQLException expected) {
        }
        // Because the evid write failed, no record row may remain either: the two writes succeed
        // or fail together.
        assertNull(App.getDb().find(EvidRecordBean.class, "tmp1"));
    }

    @Test
    public void checkOfflineQueuesOneRecordForOfflineEvidenceOnly() {
        EvidBean offline = offlinePhoto("photo");
        EvidBean.checkOffline(offline);
        // Calling checkOffline twice with the same offline bean must still leave a single record.
        EvidBean.checkOffline(offline);
        EvidBean online = offlinePhoto("web");
        online.evidId = "e2";
        online.isOfflineEvid = false;
        // A bean that is not offline, here with its own id "e2", must queue nothing.
        EvidBean.checkOffline(online);

        assertEquals(1, App.getDb().queryAll(EvidRecordBean.class).size());
        assertEquals("tmp1", App.getDb().queryAll(EvidRecordBean.class).get(0).dumpId);
        // checkOffline only queues the record; it does not save the EvidBean itself.
        assertNull(App.getDb().find(EvidBean.class, "tmp1"));
    }
}
