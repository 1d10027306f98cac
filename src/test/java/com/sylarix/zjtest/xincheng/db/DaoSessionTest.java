/*
 * Exercises the generated greenDAO session directly on the "xincheng" database. The tests store,
 * query by several columns and delete upload records and customers, read the customer table
 * through a raw cursor, and update a user row. Each test opens the database and a new session
 * itself.
 */
package com.sylarix.zjtest.xincheng.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    private SQLiteDatabase db;
    private DaoSession session;

    @Before
    public void openLikeMyApplication() {
        db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "xincheng", null)
                .getWritableDatabase();
        session = new DaoMaster(db).newSession();
    }

    private static Upfile upfile(String prtNum, String picType, String path) {
        Upfile upfile = new Upfile();
        upfile.setPrtNum(prtNum);
        upfile.setPicType(picType);
        upfile.setPicPath(path);
        upfile.setUporNot("false");
        return upfile;
    }

    @Test
    public void upfilesAreStoredQueriedByPicTypeAndPrtNumAndDeleted() {
        UpfileDao dao = session.getUpfileDao();
        long id = dao.insertOrReplace(upfile("P1", "04", "/a"));
        dao.insert(upfile("P1", "05", "/b"));
        dao.insert(upfile("P2", "04", "/c"));

        // Clearing the session's identity scope makes the next reads come from the database
        // instead of the entities already held in memory.
        session.clear();
        // Conditions passed together must all match, so of P1/04, P1/05 and P2/04 only the first
        // is found.
        List<Upfile> found = dao.queryBuilder()
                .where(UpfileDao.Properties.PicType.eq("04"), UpfileDao.Properties.PrtNum.eq("P1")).list();
        assertEquals(1, found.size());
        assertEquals("/a", found.get(0).getPicPath());
        assertEquals("false", dao.load(id).getUporNot());

        dao.delete(found.get(0));
        assertNull(dao.load(id));
        // Deleting one of three rows leaves two.
        assertEquals(2, dao.queryBuilder().list().size());
    }

    @Test
    public void customersAreFoundByNumberAndOperatorAndReadByColumnName() {
        CustomerDao dao = session.getCustomerDao();
        Customer mine = new Customer();
        mine.setCustomerNo("C1");
        mine.setOperator("U1");
        mine.setName("张三");
        mine.setNamePinYin("zs");
        mine.setCustomeFlag("1");
        dao.insert(mine);
        Customer other = new Customer();
        other.setCustomerNo("C1");
        other.setOperator("U2");
        // Same customer number but another operator, so the query below must return only the U1
        // row.
        dao.insert(other);

        List<Customer> found = dao.queryBuilder().where(CustomerDao.Properties.CustomerNo.eq("C1"),
                CustomerDao.Properties.Operator.eq("U1")).list();
        assertEquals(1, found.size());
        assertEquals("张三", found.get(0).getName());

        // CustomerMainActivity reads the table as a cursor with literal column names and _id.
        try (Cursor cursor = db.query(dao.getTablename(), new String[]{"_id", "CUSTOMER_NO", "NAME",
                "NAME_PIN_YIN", "CUSTOME_FLAG"}, "OPERATOR = ?", new String[]{"U1"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // getId returns a Long; the cast makes assertEquals compare it as a long with the
            // cursor's _id.
            assertEquals((long) mine.getId(), cursor.getLong(cursor.getColumnIndex("_id")));
            assertEquals("zs", cursor.getString(cursor.getColumnIndex("NAME_PIN_YIN")));
            assertEquals("1", cursor.getString(cursor.getColumnIndex("CUSTOME_FLAG")));
        }

        dao.delete(found.get(0));
        assertEquals(1, dao.queryBuilder().list().size());
    }

    @Test
    public void userSyncTimeIsUpdatedInPlace() {
        UserDao dao = session.getUserDao();
        User user = new User();
        user.setUserCode("U1");
        Long id = dao.insert(user);
        user.setSynCusTime("2024-01-03 14:00:00");
        // update writes by the key set at insert, so after clearing the session the row found
        // keeps the same id with the new time.
        dao.update(user);

        session.clear();
        User stored = dao.queryBuilder().where(UserDao.Properties.UserCode.eq("U1")).list().get(0);
        assertEquals(id, stored.getId());
        assertEquals("2024-01-03 14:00:00", stored.getSynCusTime());
    }
}
