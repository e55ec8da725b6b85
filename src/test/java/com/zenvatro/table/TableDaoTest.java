/*
 * Tests TableDao as returned by App.getDb(). A table made with only two columns still takes an
 * update to a column it lacks, and name is mapped to evidName. A where clause may end with its own
 * order by and limit. After dropTable, query and delete on the missing table answer empty and 0
 * rather than failing.
 */
package com.zenvatro.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.telrevex.cloud.App;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.PhotoEvidBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app database as the screens use it through App.getDb(). */
@RunWith(RobolectricTestRunner.class)
public class TableDaoTest {

    private static EvidBean evid(String id, String user, long time) {
        EvidBean bean = new EvidBean();
        bean.evidId = id;
        bean.userId = user;
        bean.startTime = time;
        return bean;
    }

    @Test
    public void anOldTableGetsTheColumnsItLacks() {
        TableDao db = App.getDb();
        // The table is made by hand with fewer columns than EvidBean maps, so the update below
        // must cope with the missing one.
        db.rawQuery("CREATE TABLE evid (evid_id TEXT PRIMARY KEY, name TEXT)", null).close();
        db.rawQuery("INSERT INTO evid (evid_id, name) VALUES ('e1', 'old')", null).close();
        ContentValues values = new ContentValues();
        values.put(EvidBean.FAIL_UPLOAD_TIME, 5L);
        // One row, e1, is updated.
        assertEquals(1, db.update(EvidBean.class, values, "evid_id=?", new String[]{"e1"}));
        EvidBean bean = db.find(EvidBean.class, "e1");
        assertEquals("old", bean.evidName);
        assertEquals(5L, bean.failUploadTime);
    }

    @Test
    public void whereClauseMayCarryItsOwnOrderAndLimit() {
        TableDao db = App.getDb();
        db.save(evid("a", "u1", 1), evid("b", "u1", 3), evid("c", "u2", 9));
        // Of u1's rows a (time 1) and b (time 3), descending order with limit 1 keeps only b. Row
        // c belongs to u2 and is skipped.
        List<EvidBean> list = db.query(EvidBean.class, "user_id=? order by time desc limit 1", new String[]{"u1"});
        assertEquals(1, list.size());
        assertEquals("b", list.get(0).evidId);
        db.delete(new EvidBean[]{list.get(0)});
        assertEquals(2, db.queryAll(EvidBean.class).size());
    }

    @Test
    public void aDroppedTableAnswersEmpty() {
        TableDao db = App.getDb();
        PhotoEvidBean photo = new PhotoEvidBean();
        photo.evidId = "p1";
        db.save(photo);
        assertTrue(db.hasTable(PhotoEvidBean.class));
        db.dropTable(PhotoEvidBean.class);
        // Both the query and the delete answer a table that no longer exists with no rows.
        assertTrue(db.query(PhotoEvidBean.class, "evid_nnsnas=?", new String[]{"u1"}).isEmpty());
        assertEquals(0, db.delete(PhotoEvidBean.class, "p1"));
        assertFalse(db.hasTable(PhotoEvidBean.class));
    }
}
