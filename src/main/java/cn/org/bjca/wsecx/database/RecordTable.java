/*
 * Stores byte blobs in one SQLite table, named by the public tableName field and keyed by an
 * autoincrement _id. open() must run first: it sets the writable database that every other method
 * uses, and it creates the table if sqlite_master lists none of that name. close() releases the
 * database.
 */
package cn.org.bjca.wsecx.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public final class RecordTable
{
	private static String keyColumn = "_id";
	private static String dataColumn = "record";

	private static String logTag = "DBAdapter";

	private static int dbVersion = 1;

	/**
	 * Every query and open() read this field, so set it before calling open() to look up and
	 * create the right table.
	 */
	public String tableName = "TestTable"; /* default name */

	/**
	 * The literal titles is a placeholder that open() replaces with tableName.
	 */
	private String createSql =
		"create table titles (_id integer primary key autoincrement, "
		+ dataColumn + " blob not null);";

	private final Context context; 
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	private String dbName;

	public RecordTable(Context context, String dbName)
	{
		this.context = context;
		helper = new DatabaseHelper(context,dbName);
	}

	private boolean deleteRow(long rowId) 
	{
		return NBSSQLiteInstrumentation.delete(db, tableName, keyColumn + "=" + rowId, null) > 0;
	}

	public final long insertRecord(byte[] blob) 
	{
		ContentValues initialBlob = new ContentValues();
		initialBlob.put(dataColumn, blob);
		return NBSSQLiteInstrumentation.insert(db, tableName, null, initialBlob);
	}

	/**
	 * When no row matches, moveToFirst finds nothing, so callers must check the cursor before
	 * reading.
	 */
	public final Cursor queryById(long rowId)
	{
		Cursor mCursor =

			NBSSQLiteInstrumentation.query(db, true, tableName, new String[] {keyColumn,dataColumn},
					keyColumn + "=" + rowId, null,null, null, null, null);
		if (mCursor != null) 
		{
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public final RecordTable open() 
	{


		db = helper.getWritableDatabase();

		Cursor cur = queryTableNames();

		cur.moveToFirst();

		String name = "TABLE_NOT_FOUND";

		// name keeps the last name read, or TABLE_NOT_FOUND if there are no tables, so the check
		// below passes only when the loop broke on a match. For example, tables android_metadata
		// and Foo with tableName TestTable leave name as Foo, and the table is created.
		while( cur.isAfterLast() == false )
		{
			name = cur.getString(cur.getColumnIndex("name"));
			if(name.equals(tableName))
				break;
			cur.moveToNext();
		}
		cur.close();

		if(!name.equals(tableName))
		{
			/* table not found */
			NBSSQLiteInstrumentation.execSQL(db, createSql.replace("titles", tableName));
		}

		return this;

	}


	public final boolean updateRecord(long rowId, byte[] blob) 
	{
		ContentValues args = new ContentValues();
		args.put(dataColumn, blob);
		// _id is the primary key, so true means exactly one row changed.
		return NBSSQLiteInstrumentation.update(db, tableName, args, keyColumn + "=" + rowId, null) > 0;

	}

	public final boolean dropTable(String name)
	{
		// Has no IF EXISTS clause; returns true whenever the statement completes without throwing.
		NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE " + name);
		return true;
	}

	public final void close() 
	{
		db.close();
	}

	public final Cursor queryTableNames()
	{
		// Returns one name column for each row of type 'table'.
		return NBSSQLiteInstrumentation.query(db,"SQLITE_MASTER",new String [] { "name" }, 
				"type='table'",null,null,null,null);
	}

	public final Cursor queryAll()
	{
		return NBSSQLiteInstrumentation.query(db, tableName, new String[] {
			keyColumn, dataColumn }, null, null, null, null, null);
	}

}
