/*
 * Stores scanned page images with their folder, document name and date in one SQLite table, and
 * signature images in a second table, through an inner SQLiteOpenHelper that creates both tables
 * on first open and drops and recreates them on upgrade. Callers construct DataBaseClass and call
 * Open() first, because the insert, update, delete and Cursor-returning methods use the
 * sqLiteDatabase field directly. The list getters also fetch a database from the helper and store
 * it in that field, while deleteRecordData and deleteAllRecords use a local one. Page rows are
 * found by images_name, which the matching methods expect as doc_<folder>_<page>, for example
 * doc_3_0 for the first page of folder 3.
 */
package com.dalladex.docscanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DataBaseClass {
    public final String DATABASE_NAME = "Scanner.db";
    /**
     * Passed to the helper, which runs onUpgrade when the stored version is lower, so raising this
     * number erases every saved page and signature.
     */
    public int DATABASE_VERSION = 1;

    public final String TABLE_NAME = "SaveScannerImagesTable";
    public String S_ID = "id";
    public String IMAGES_NAME = "images_name";
    public String DOC_NAME = "doc_name";
    public String DATE = "date";
    public String IMAGES = "images";
    public String FOLDER_NAME ="folder_name";
    /**
     * Built from the column fields above when the object is constructed, so those fields must be
     * declared before it. images_name is UNIQUE, so a second row with the same name is rejected
     * and insert() returns -1 without adding it. id has no key or uniqueness, so several rows can
     * share one id.
     */
    public final String CREATE_IMAGES_TABLE = "CREATE TABLE " + TABLE_NAME +
            " ("+S_ID+" INTEGER , "+FOLDER_NAME+" TEXT , "+DOC_NAME+" TEXT , "+DATE+" TEXT, "+IMAGES_NAME+" TEXT UNIQUE, " + IMAGES + " BLOB NOT NULL )";


    public final String TABLE_NAME1 = "SaveDigitalSignatureTable";
    public String DS_ID = "ds_id";
    public String SIGNATURE = "signature";
    /**
     * ds_id is generated on insert, and AUTOINCREMENT keeps SQLite from reusing an id after its
     * row is deleted. updateValues can still set it by hand.
     */
    public final String CREATE_D_SIGNATURE_TABLE = "CREATE TABLE " + TABLE_NAME1 +
            " ("+DS_ID+" INTEGER PRIMARY KEY AUTOINCREMENT ," + SIGNATURE + " BLOB NOT NULL )";
    /**
     * This stays null until Open() or one of the list getters runs, and methods that use it before
     * then throw a NullPointerException.
     */
    public SQLiteDatabase sqLiteDatabase;
    public Context mContext;
    public DataBaseHelper dataBaseHelper;


    public DataBaseClass(Context context) {
        mContext = context;
        dataBaseHelper = new DataBaseHelper(mContext);
    }

    /**
     * This is an inner class, so it reads the enclosing instance's DATABASE_NAME, DATABASE_VERSION
     * and table definitions.
     */
    public class DataBaseHelper extends SQLiteOpenHelper {

        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }
        @Override
        public void onCreate(SQLiteDatabase db) {

            // SQLiteOpenHelper calls this only when the database file has no tables yet, on the
            // first getWritableDatabase or getReadableDatabase call.
            db.execSQL(CREATE_IMAGES_TABLE);
            db.execSQL(CREATE_D_SIGNATURE_TABLE);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both tables are dropped before onCreate rebuilds them, so all rows are lost whatever
            // the version numbers are. Reset calls this directly as well.
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME1);
            onCreate(db);

        }
    }

    /**
     * This returns this, so a call can chain as new DataBaseClass(context).Open(). The first call
     * creates the database file and runs onCreate.
     */
    public DataBaseClass Open() {

        sqLiteDatabase = dataBaseHelper.getWritableDatabase();

        return this;

    }

    /**
     * s_id is stored as given and is never generated. If images_name is already present, insert()
     * returns -1 and the return value is discarded, so the caller gets no sign of the failure.
     */
    public void InsertImages(int s_id,String folder_name,String doc_name,String date,String images_name, byte[] bytes) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(S_ID, s_id);
        contentValues.put(FOLDER_NAME,folder_name);
        contentValues.put(DOC_NAME,doc_name);
        contentValues.put(DATE,date);
        contentValues.put(IMAGES_NAME,images_name);
        contentValues.put(IMAGES,bytes);
        sqLiteDatabase.insert(TABLE_NAME,null,contentValues);


    }
    public void insertSignature(byte[] bytes) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SIGNATURE, bytes);
        sqLiteDatabase.insert(TABLE_NAME1, null, contentValues);

    }

    /**
     * This returns every ds_id in the signature table in the order SQLite returns the rows, or an
     * empty list when there are none.
     */
    public ArrayList<Integer> getAllValues() {
        ArrayList<Integer> data = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_NAME1;
        sqLiteDatabase = dataBaseHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,null);

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    int ver = cursor.getInt(cursor.getColumnIndex(DS_ID));
                    System.out.println("@@@@@@@@@@@@@@ name before "+ver);
                    data.add(ver);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return data;
    }
    /**
     * The cursor starts before the first row, so the first moveToNext lands on row one. Ids can
     * repeat because the id column is not unique.
     */
    public ArrayList<Integer> getAllIds() {
        ArrayList<Integer> data = new ArrayList<>();
        String selectQuery = "select * from "+TABLE_NAME;
        sqLiteDatabase = dataBaseHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int name = cursor.getInt(cursor.getColumnIndex(S_ID));
                System.out.println("@@@@@@@@@@@@@@ name before "+name);
                data.add(name);

            }
        }
        cursor.close();
        return data;
    }
    /**
     * This returns every images_name in the page table in row order, not only the last one.
     */
    public ArrayList<String> getLastValue() {
        ArrayList<String> data = new ArrayList<>();
        String selectQuery = "select * from "+TABLE_NAME;
        sqLiteDatabase = dataBaseHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,null);

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(IMAGES_NAME));
                System.out.println("@@@@@@@@@@@@@@ name before "+name);
                data.add(name);

            }
        }
        cursor.close();
        return data;
    }

    /**
     * The whole table is scanned and filtered in Java. With pos 3, "doc_3_0" and "doc_3_1" are
     * kept and "doc_31_0" is dropped.
     */
    public ArrayList<String> getAllNames1(int pos) {

        ArrayList<String> data = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        sqLiteDatabase = dataBaseHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,null);

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(IMAGES_NAME));
                    System.out.println("@@@@@@@@@@@@@@ name before "+name);
                    // The trailing '_' keeps pos 1 from matching "doc_12_0".
                    if(name.startsWith("doc_"+pos+"_")) {
                        System.out.println("@@@@@@@@@@@@@@ name "+name);
                        data.add(name);
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return data;
    }
    /**
     * This returns the int read from column index 1 of the first row, which is folder_name in
     * CREATE_IMAGES_TABLE's column order. It returns 0 when the table is empty or when any
     * exception is thrown, because the exception is swallowed.
     */
    public int getVersion() {
        int version = 0;
        String selectQuery = "select * from " + TABLE_NAME;
        sqLiteDatabase = dataBaseHelper.getReadableDatabase();

        try {
            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                version = cursor.getInt(1);
                System.out.println("@@@@@@@@@@ version cursor " + version);

            }
            cursor.close();
        } catch(Exception e) {
        }

        return version;
    }

    /**
     * Both version arguments are only logged, and onUpgrade ignores them and wipes both tables.
     * This uses sqLiteDatabase, so Open() must have run first.
     */
    public void Reset(int old_version,int new_version) {
        System.out.println("@@@@@@@@@@ old_version "+old_version+" new_version "+new_version);
        dataBaseHelper.onUpgrade(sqLiteDatabase,old_version,new_version);
    }

    /**
     * This closes the helper's database, which sqLiteDatabase still references, so Open() must be
     * called again before any method that uses that field.
     */
    public void Close() {
        dataBaseHelper.close();
    }
    public void deleteSig(int sig_id) {
        String deleteQuery = "delete from "+ TABLE_NAME1 +" where "+DS_ID+" = '"+sig_id+"'";
        sqLiteDatabase.execSQL(deleteQuery);
    }
    /**
     * Every page row sharing this id is removed, since id is not unique.
     */
    public void deleteImage(int id) {
        String deleteQuery = "delete from "+ TABLE_NAME +" where "+S_ID+" = '"+id+"'";
        sqLiteDatabase.execSQL(deleteQuery);
    }
    public void deleteImageWithName(String name) {
        String deleteQuery = "delete from "+ TABLE_NAME +" where "+IMAGES_NAME+" = ?";
        sqLiteDatabase.execSQL(deleteQuery, new Object[]{name});
    }
    /**
     * This returns the number of rows deleted, which is 0 or 1 because images_name is UNIQUE. It
     * takes its own writable database, so it works without Open().
     */
    public Integer deleteRecordData(String Image_Name) {

        System.out.println("@@@@@@@@@@ deleteRecordData Image_Name "+Image_Name);
        SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
        return sqLiteDatabase.delete(TABLE_NAME, IMAGES_NAME + " = ?", new String[]{Image_Name});
    }
    /**
     * Only the page table is cleared and signatures remain. An SQLException is swallowed, so
     * failure is silent.
     */
    public void deleteAllRecords() {
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
        try {
            db.execSQL("delete from " + TABLE_NAME);
            System.out.println("@@@@@@@@@@ deleting all records");
        } catch (SQLException e) {

        }
    }

    public void deleteSelectedFolderImages(String folderName) {
        // Matches folderName followed by '_' anywhere in the name, so "doc_1" keeps "doc_10_0". In
        // GLOB, '_' is literal, while '*', '?' and '[' inside folderName act as wildcards.
        String deleteQuery = "delete from "+ TABLE_NAME +" where "+IMAGES_NAME+" glob ?";
        sqLiteDatabase.execSQL(deleteQuery, new Object[]{"*"+folderName+"_*"});
    }

    public Cursor getAllNames(String folderName) {
        String selectQuery = "SELECT " + IMAGES_NAME + " FROM " + TABLE_NAME +" WHERE "+ IMAGES_NAME +" glob ?";
        // This is a prefix match up to the '_' after the folder, so folderName "1" does not return
        // "doc_12_0". The caller owns the returned cursor.
        return sqLiteDatabase.rawQuery(selectQuery, new String[]{"doc_"+folderName+"_*"});
    }
    /**
     * This uses the same GLOB pattern as deleteSelectedFolderImages. With folderName "doc_2" it
     * returns the blobs of "doc_2_0" and "doc_2_1" but not "doc_21_0".
     */
    public Cursor getAllFiles(String folderName) {
        String selectQuery = "SELECT " + IMAGES + " FROM " + TABLE_NAME +" WHERE "+ IMAGES_NAME +" glob ?";
        return sqLiteDatabase.rawQuery(selectQuery, new String[]{"*"+folderName+"_*"});
    }
    public Cursor getAllFolderNames() {
        // In GLOB, '_' is literal, so '*_0' selects each document's first page "doc_1_0" and not its
        // eleventh page "doc_1_10".
        String selectQuery = "select "+FOLDER_NAME+" from "+TABLE_NAME+" where "+ IMAGES_NAME +" glob '*"+"_0"+"'";
        return sqLiteDatabase.rawQuery(selectQuery, null);
    }

    /**
     * This returns every page blob in row order, and the caller must close the cursor.
     */
    public Cursor getAllImages() {
        String selectQuery = "select " + IMAGES + " from " + TABLE_NAME;
        return sqLiteDatabase.rawQuery(selectQuery, null);
    }

    /**
     * This method and the three below it each select one column for an exact images_name, so the
     * cursor holds at most one row because of the UNIQUE constraint.
     */
    public Cursor getAllImagesWithPos(String name) {
        String selectQuery = "select " + IMAGES + " from " + TABLE_NAME + " where "+IMAGES_NAME+" = ?";
        return sqLiteDatabase.rawQuery(selectQuery, new String[]{name});
    }
    public Cursor getAllDocNamesWithPos(String name) {
        String selectQuery = "select " + DOC_NAME + " from " + TABLE_NAME + " where "+IMAGES_NAME+" = ?";
        return sqLiteDatabase.rawQuery(selectQuery, new String[]{name});
    }
    public Cursor getAllFolderNamesWithPos(String name) {
        String selectQuery = "select " + FOLDER_NAME + " from " + TABLE_NAME + " where "+IMAGES_NAME+" = ?";
        return sqLiteDatabase.rawQuery(selectQuery, new String[]{name});
    }
    public Cursor getAllDatesWithPos(String name) {
        String selectQuery = "select " + DATE + " from " + TABLE_NAME + " where "+IMAGES_NAME+" = ?";
        return sqLiteDatabase.rawQuery(selectQuery, new String[]{name});
    }

    public Cursor getAllSignatures() {
        String selectQuery = "select " + SIGNATURE + " from " + TABLE_NAME1;
        return sqLiteDatabase.rawQuery(selectQuery, null);
    }

    public void updateImage(byte[] imageByte, String image_name) {
        ContentValues args = new ContentValues();
        args.put(IMAGES, imageByte);
        sqLiteDatabase.update(TABLE_NAME, args, IMAGES_NAME + " = ?", new String[]{image_name});
    }
    /**
     * If new_img_name already exists, the UNIQUE constraint makes execSQL throw an SQLException
     * and nothing is renamed.
     */
    public void update(String old_img_name, String new_img_name) {

        String updateQuery = "UPDATE "+TABLE_NAME+" SET "+IMAGES_NAME+" = ? WHERE "+IMAGES_NAME+" = ?";
        sqLiteDatabase.execSQL(updateQuery, new Object[]{new_img_name, old_img_name});

    }
    /**
     * The row is chosen by images_name, so the second argument must be a page name such as
     * "doc_3_0", and only that page's doc_name changes.
     */
    public void updateDocName(String old_doc_name, String new_doc_name) {
        String updateQuery = "UPDATE "+TABLE_NAME+" SET "+DOC_NAME+" = ? WHERE "+IMAGES_NAME+" = ?";
        sqLiteDatabase.execSQL(updateQuery, new Object[]{new_doc_name, old_doc_name});

    }
    public void updateFolderName(String old_folder_name, int pos) {

        // The first argument becomes the new value for every name starting with doc_<pos>_. pos 1
        // does not cover "doc_12_0".
        String updateQuery = "UPDATE "+TABLE_NAME+" SET "+FOLDER_NAME+" = ? WHERE "+IMAGES_NAME+"  glob ?";
        sqLiteDatabase.execSQL(updateQuery, new Object[]{old_folder_name, "doc_"+pos+"_*"});

    }

    /**
     * If new_name is already a ds_id, the primary key conflict makes execSQL throw an
     * SQLException.
     */
    public void updateValues(int old_name, int new_name) {

        String updateQuery = "UPDATE "+ TABLE_NAME1 +" SET "+DS_ID+" = '"+new_name+"' WHERE "+DS_ID+" = '"+old_name+"'";
        sqLiteDatabase.execSQL(updateQuery);

    }

}
