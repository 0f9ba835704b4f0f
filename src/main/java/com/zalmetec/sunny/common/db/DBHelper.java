/*
 * Provides a city database that ships as an app asset and is copied to a fixed path under the
 * app's data folder. createDataBase first checks whether a database opens read-only at that path
 * and, only if not, creates the folder, replaces any file there with an empty database and copies
 * the asset bytes over it. The SQLiteOpenHelper callbacks do no work, so schema and data come from
 * the copied file alone. A second copy routine assembles the file from numbered asset parts
 * instead.
 */
package com.zalmetec.sunny.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 3;
    /**
     * Inclusive range of part suffixes read by copyBigDataBase, so it opens cities.db.101 through
     * cities.db.103, three parts in all.
     */
    private static final int ASSETS_SUFFIX_BEGIN = 101;
    private static final int ASSETS_SUFFIX_END = 103;
    private static String DB_PATH = "/data/data/com.zalmetec.edsz/db/";
    private static String DB_NAME = "cities.db";
    private static String ASSETS_NAME = "cities.db";
    private final Context myContext;
    private SQLiteDatabase myDataBase = null;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, null, version);
        myContext = context;
    }

    public DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DBHelper(Context context, String name) {
        this(context, name, DB_VERSION);
    }

    public DBHelper(Context context) {
        this(context, DB_PATH + DB_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    public void createDataBase() throws IOException {
        // Existence is judged by whether the file opens as a database, so a file SQLite cannot
        // open counts as missing and is replaced.
        boolean dbExist = checkDataBase();
        if (dbExist) {
            // do nothing - database already exist
        } else {
            try {
                //自己添加的数据库文件夹的路径
                File dbDir = new File(DB_PATH);
                if (!dbDir.exists()) //判断文件夹是否存在，不存在就新建一个
                    dbDir.mkdirs();
                File dbFile = new File(DB_PATH + DB_NAME);
                //文件已存在则先删除，再重新创建
                if (dbFile.exists())
                    dbFile.delete();
                // Creates the file as an empty database, closed again before the copy overwrites it.
                SQLiteDatabase.openOrCreateDatabase(dbFile, null).close();

                //拷贝数据库
                copyDataBase();
            } catch (IOException e) {
                // Any copy failure becomes an unchecked Error, so callers never see the
                // IOException this method declares.
                throw new Error("数据库创建失败");
            }
        }
    }


    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        String myPath = DB_PATH + DB_NAME;
        try {
            // Throws SQLiteException when the file is absent or unreadable, which leaves checkDB
            // null.
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            // database does't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;

    }

    private void copyDataBase() throws IOException {
        // Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(ASSETS_NAME);
        String outFileName = DB_PATH + DB_NAME;
        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, ending the loop; each pass writes only the bytes just
        // read.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    // 巨型的数据库
    private void copyBigDataBase() throws IOException {
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        // Each part is appended in order to one output stream, so the file is the concatenation of
        // parts 101, 102 and 103.
        for (int i = ASSETS_SUFFIX_BEGIN; i <= ASSETS_SUFFIX_END; i++) {
            InputStream myInput = myContext.getAssets().open(ASSETS_NAME + "." + i);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myInput.close();
        }
        myOutput.close();
    }
    @Override
    public synchronized void close() {
        // myDataBase is closed here as well as the helper's own database.
        if (myDataBase != null)
            myDataBase.close();
        super.close();
    }
}
