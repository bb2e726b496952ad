/*
 * Reads column 0 of a statement as a boolean; nonzero means true.
 */
package app.db;

import androidx.sqlite.SQLiteStatement;

public abstract class SqliteUtils {
    public static boolean readBoolean(SQLiteStatement statement) {
        return statement.getLong(0) != 0L;
    }
}
