/*
 * Opens the named SQLite database at schema version 1 and creates no tables itself;
 * RecordTable.open creates them.
 */
package cn.org.bjca.wsecx.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public final class DatabaseHelper extends SQLiteOpenHelper 
{ 

	public DatabaseHelper(Context context, String name)
        {
		super(context, name, null, 1);
	}

        /**
         * Nothing runs when the database is first created.
         */
        @Override
        public final void onCreate(SQLiteDatabase db) {}

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.w("DBAdapter", "Upgrading database from version " + oldVersion + " to "
			+ newVersion + ", which will destroy all old data");
            // Drops only a table named titles, so tables created under other names survive.
            NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS titles");
            onCreate(db);
        }
}
