/*
 * Manages the history.db SQLite file at schema version 1, running statements loaded from string
 * resources at construction. onCreate builds the table, clearHistory runs the delete statement,
 * and loadHistory turns every returned row into a HistoryRecord. HistoryRecord also uses updateSql
 * directly. Each method prints and swallows its exceptions and closes the database it opened.
 */
package mbar.propcalc.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import mbar.propcalc.R;

public class HistoryDatabase extends SQLiteOpenHelper {

    /**
     * Package-private so HistoryRecord can reach updateSql.
     */
    final String createSql;
    final String deleteSql;
    final String selectSql;
    final String updateSql;

    public HistoryDatabase(Context ctx) {
        super(ctx, "history.db", null, 1);
        createSql = ctx.getString(R.string.sql_create_history_table);
        deleteSql = ctx.getString(R.string.sql_delete_history);
        selectSql = ctx.getString(R.string.sql_select_history_table);
        updateSql = ctx.getString(R.string.sql_update_history_favorite);
    }

    /**
     * SQLiteOpenHelper calls this when the database file is first created; an error from createSql
     * is printed, not rethrown.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(createSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void clearHistory() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // If execSQL throws, setTransactionSuccessful is skipped, and endTransaction in
            // finally rolls the delete back.
            db.beginTransaction();
            db.execSQL(deleteSql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // db is null only when getWritableDatabase itself failed, and then there is no
            // transaction to end.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Returns an empty list when there are no rows or the query fails at once. Rows already read
     * before a later failure stay in the returned list.
     */
    public List<HistoryRecord> loadHistory() {
        List<HistoryRecord> records = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectSql, null);
            // The column order of selectSql must match the positional reads in
            // HistoryRecord(Cursor).
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // read record
                    records.add(new HistoryRecord(cursor));
                    cursor.moveToNext();
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return records;
    }
}
