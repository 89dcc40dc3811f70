/*
 * Creates and opens the SQLite file. createDataBase lets SQLiteOpenHelper create the file, which
 * runs onCreate, only when it is not on disk yet. openDataBase then opens a separate read-write
 * handle kept in myDataBase, and close shuts that handle and the helper's own connection.
 */
package cn.daltetor.fitdata.datamanager.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * fit.db in the app's databases folder. The tables are created on first use; FitDataManager inserts
 * by position, so the column order below is the order of its INSERT values, with the row id first
 * (MyCursor updates rows by column 0).
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fit.db";
    private static final int DATABASE_VERSION = 1;

    private Context mContext;
    private SQLiteDatabase myDataBase;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Creates fit.db with its tables when it does not exist yet.
     */
    public void createDataBase() throws IOException {
        // When the file already exists, nothing is opened or checked here.
        if (!mContext.getDatabasePath(DATABASE_NAME).exists()) {
            try {
                getWritableDatabase();
            } catch (SQLException e) {
                // The unchecked SQLException is wrapped, so callers catch a single checked
                // IOException when creation fails.
                throw new IOException("cannot create " + DATABASE_NAME, e);
            }
        }
    }

    public void openDataBase() throws SQLException {
        // This opens the file by path rather than through the helper, so it throws when fit.db is
        // not there yet; createDataBase has to run first.
        myDataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        // myDataBase stays null until openDataBase has run, hence the check; super.close then
        // shuts any connection that getWritableDatabase opened.
        if (myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets these statements run without failing when the tables are already
        // present.
        db.execSQL("CREATE TABLE IF NOT EXISTS Steps(stepsid INTEGER PRIMARY KEY, sid INTEGER, did INTEGER, steps INTEGER,"
                + " time TEXT, duration INTEGER, distance INTEGER, calories INTEGER, run_steps INTEGER, run_distance INTEGER,"
                + " run_calories INTEGER, blePackage TEXT, steps_target INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS SleepData(sleepdataid INTEGER PRIMARY KEY, sid INTEGER, did INTEGER,"
                + " timeToSleep TEXT, sleepTime TEXT, sleepDuration INTEGER, sleepState INTEGER, sleepKey TEXT,"
                + " blePackage TEXT, sleepTarget INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS fit_day_data(id INTEGER PRIMARY KEY, sid INTEGER, did INTEGER, steps INTEGER,"
                + " time TEXT, distance INTEGER, calories INTEGER, target INTEGER, isSum INTEGER, sumContent TEXT,"
                + " isSync INTEGER, isRemote INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS fit_day_type_data(id INTEGER PRIMARY KEY, sid INTEGER, did INTEGER, time TEXT,"
                + " type TEXT, sum INTEGER, target INTEGER, sumContent TEXT, isSync INTEGER, isRemote INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Alarm(alarmid INTEGER PRIMARY KEY, sid INTEGER, time TEXT, mode INTEGER,"
                + " repeat INTEGER, title TEXT, notifyMode INTEGER)");
    }

    /**
     * SQLiteOpenHelper calls this only when the version stored in the file is below
     * DATABASE_VERSION, and files this helper creates are stored as 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
