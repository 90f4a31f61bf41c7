/*
 * Creates and replaces the SQLite schema for the launcher database, which has two tables, appinfo
 * and homeApp. Both tables are created when the database is first opened. On upgrade, the
 * SHARED_FIST flag is set to false in the SharedPreferences file of the same name, and then both
 * tables are dropped and recreated empty.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    public static String DATABASE_NAME = "luncher.db";
    private Context context;

    private String CREATE_APPINFO_TABLE = "create table if not exists appinfo(id integer primary key autoincrement,"
            + "title varchar," + "intent varchar," + "package varchar," +
            "first_install_time long," + "is_home integer,"
            + "open_times integer," + "display integer,"
            + "iconResource varchar," + "icon blob," + "iconType integer)";

    private String CREATE_HOMEAPP_TABLE = "create table if not exists homeApp(id integer primary key autoincrement,"
            + "title varchar," + "intent varchar,"
            + "first_install_time long," + "package varchar,"
            + "iconResource varchar," + "icon blob," + "iconType integer)";

    public AppDatabaseHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_APPINFO_TABLE);
        db.execSQL(CREATE_HOMEAPP_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SharedPreferences sp = context.getSharedPreferences(
                "SHARED_FIST", 0);
        // commit writes the flag synchronously, so it is saved before the tables are dropped.
        sp.edit().putBoolean("SHARED_FIST", false).commit();
        db.execSQL(" DROP TABLE IF EXISTS appinfo");
        db.execSQL(" DROP TABLE IF EXISTS homeApp");
        onCreate(db);
    }

    public AppDatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public AppDatabaseHelper(Context context, String name) {
        // This constructor passes 57 as the schema version, which SQLiteOpenHelper compares with
        // the stored version to choose between onCreate and onUpgrade. It also keeps the context
        // that onUpgrade uses to reach SharedPreferences.
        this(context, name, 57);
        this.context = context;
    }

}
