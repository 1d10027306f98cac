/*
 * Runs RecordTable against an SQLite file in the Robolectric application context. A table name is
 * set on the field, open prepares that table, and rows of an id plus a blob are inserted, updated,
 * queried and finally dropped with the table. Several names in one database file each get a table
 * of their own, and rows survive a close and reopen.
 */
package cn.org.bjca.wsecx.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordTableTest
{
    private static List<String> tableNames(RecordTable table)
    {
        List<String> names = new ArrayList<>();
        // queryTableNames gives the database's table names in column 0; the cursor is closed after
        // reading.
        Cursor cur = table.queryTableNames();
        while (cur.moveToNext())
        {
            names.add(cur.getString(0));
        }
        cur.close();
        return names;
    }

    private static RecordTable open(String tableName)
    {
        RecordTable table = new RecordTable(RuntimeEnvironment.getApplication(), "records.db");
        // tableName must be set before open, which works on that table and returns the RecordTable
        // ready for use.
        table.tableName = tableName;
        return table.open();
    }

    @Test
    public void recordsAreStoredUpdatedQueriedAndDropped()
    {
        RecordTable table = open("certs");
        // insertRecord returns the new row's id, which the later update and query use as the key.
        long first = table.insertRecord(new byte[] {1, 2});
        long second = table.insertRecord(new byte[] {3});
        assertTrue(table.updateRecord(first, new byte[] {9, 8, 7}));
        // An id that matches no row makes updateRecord return false rather than throw.
        assertFalse(table.updateRecord(second + 100, new byte[] {0}));

        // queryById returns a cursor already on the row, with the id in column 0 and the blob in
        // column 1, so no moveToFirst is needed.
        Cursor one = table.queryById(first);
        assertEquals(first, one.getLong(0));
        assertArrayEquals(new byte[] {9, 8, 7}, one.getBlob(1));
        one.close();

        Cursor all = table.queryAll();
        assertEquals(2, all.getCount());
        all.close();

        assertTrue(tableNames(table).contains("certs"));
        // Dropping the table removes it from the file, so its name no longer appears in the list.
        table.dropTable("certs");
        assertFalse(tableNames(table).contains("certs"));
        table.close();
    }

    @Test
    public void reopeningKeepsRowsAndAddsOtherTables()
    {
        RecordTable table = open("certs");
        table.insertRecord(new byte[] {5});
        table.close();

        // Reopening the same name finds the row written before the close.
        table = open("certs");
        assertEquals(1, table.queryAll().getCount());
        table.close();

        // A second name in the same file gets a table of its own.
        table = open("keys");
        assertEquals(0, table.queryAll().getCount());
        assertTrue(tableNames(table).containsAll(List.of("certs", "keys")));
        table.close();
    }
}
