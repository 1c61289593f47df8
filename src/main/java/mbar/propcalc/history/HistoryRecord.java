/*
 * Holds one saved calculation: four input values, the index of the missing one, a proportion code,
 * a favorite flag, a timestamp and the database row id. A record comes either from a query row,
 * through the Cursor constructor, or from the current input fields, through the fragment
 * constructor. A new record must be saved before setFavorite, because save stores the row id that
 * the update targets.
 */
package mbar.propcalc.history;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import app.util.SqlArgs;
import app.util.TextUtil;

import java.util.Date;

import mbar.propcalc.PropCalcFragment;
import mbar.propcalc.R;

public class HistoryRecord {

    public int rowId;
    public long timestamp;
    public float value1 = 0f;
    public float value2 = 0f;
    public float value3 = 0f;
    public float value4 = 0f;
    public int missing;
    public int proportion;
    public int favoriteValue;
    public boolean favorite;

    /**
     * Reads by column position, so the query must return, in this order: row id, timestamp, the
     * four values, missing, proportion and favorite.
     */
    public HistoryRecord(Cursor cursor) {
        rowId = cursor.getInt(0);
        timestamp = cursor.getLong(1);
        value1 = cursor.getFloat(2);
        value2 = cursor.getFloat(3);
        value3 = cursor.getFloat(4);
        value4 = cursor.getFloat(5);
        missing = cursor.getInt(6);
        proportion = cursor.getInt(7);
        // Column 8 is kept both raw and as a flag. favorite is true only for exactly 1, so any
        // other stored number counts as not favorite.
        favoriteValue = cursor.getInt(8);
        favorite = cursor.getInt(8) == 1;
    }

    public HistoryRecord(PropCalcFragment parent, boolean isProportion, int missingValue) {
        final Activity activity = parent.getActivity();

        // Without an activity every field keeps its default: values, missing, proportion,
        // timestamp and rowId stay 0, and favorite stays false.
        if (activity != null) {
            // Proportional is stored as 1, otherwise 2. isProportional tests only for 1, so a
            // record left at 0 also counts as not proportional.
            proportion = isProportion ? 1 : 2;
            missing = missingValue;
            timestamp = new Date().getTime();
            favorite = false;
            value1 = TextUtil.parseLeadingFloat(((EditText) activity.findViewById(R.id.main_value_1_1)).getText().toString());
            value2 = TextUtil.parseLeadingFloat(((EditText) activity.findViewById(R.id.main_value_1_2)).getText().toString());
            value3 = TextUtil.parseLeadingFloat(((EditText) activity.findViewById(R.id.main_value_2_1)).getText().toString());
            value4 = TextUtil.parseLeadingFloat(((EditText) activity.findViewById(R.id.main_value_2_2)).getText().toString());
        }
    }

    public void save(HistoryDatabase database) {
        // try-with-resources closes the database even when insert throws.
        try (SQLiteDatabase db = database.getWritableDatabase()) {
            // Sized for the eight columns put below. The row id is not put, because the insert
            // assigns it.
            ContentValues cv = new ContentValues(8);
            cv.put("PIT", timestamp);
            cv.put("VALUE_1", value1);
            cv.put("VALUE_2", value2);
            cv.put("VALUE_3", value3);
            cv.put("VALUE_4", value4);
            cv.put("MISSING", missing);
            cv.put("PROPORTION", proportion);
            cv.put("FAVORITE", favorite ? 1 : 0);

            // insert returns the new row id, or -1 on failure, narrowed to int here; setFavorite
            // later updates the row with this id.
            rowId = (int) db.insert("HISTORY", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isProportional() {
        return proportion == 1;
    }

    public void setFavorite(HistoryDatabase database, boolean isFavorite) {
        SQLiteDatabase db = null;
        try {
            db = database.getWritableDatabase();
            db.beginTransaction();
            // Bind arguments in order: the flag as a string, then rowId.
            db.execSQL(database.updateSql, SqlArgs.of(isFavorite ? "1" : "0", rowId));
            db.setTransactionSuccessful();
            // The in-memory flag changes only when the update did not throw; favoriteValue is left
            // as it was read.
            favorite = isFavorite;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }
}
