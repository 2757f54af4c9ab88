/*
 * Checks what DatabaseManager.getCount returns for each kind of SQL on tblBadgeCount, and that
 * operator and query read and write the same rows.
 */
package com.dorremex.easysourcesdk.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void getCountReportsRowsSelectedAndChanged() {
        DatabaseManager db = new DatabaseManager();
        String insert = "insert into tblBadgeCount(key,value,userid) values(?,?,?)";
        // For an insert, getCount runs the statement and returns 1 changed row.
        assertEquals(1, db.getCount(insert, new String[]{"a", "1", "u1"}));
        db.operator(insert, new Object[]{"b", 2, "u1"});
        db.operator(insert, new Object[]{"c", 3, "u2"});

        // u1 now has rows a and b. So select counts 2, the update changes 2, a missing user
        // changes 0, and deleting u2 removes 1.
        assertEquals(2, db.getCount("select * from tblBadgeCount where userid = ?", new String[]{"u1"}));
        assertEquals(2, db.getCount("update tblBadgeCount set value = ? where userid = ?", new String[]{"9", "u1"}));
        assertEquals(0, db.getCount("update tblBadgeCount set value = ? where userid = ?", new String[]{"9", "none"}));
        assertEquals(1, db.getCount("delete from tblBadgeCount where userid = ?", new String[]{"u2"}));

        List<Map> rows = db.query("select * from tblBadgeCount order by key", null, new String[]{"key", "value"});
        assertEquals(2, rows.size());
        // Ordered by key, the rows are a and b; b's value, updated to 9, comes back as text.
        assertEquals("9", rows.get(1).get("value"));
    }
}
