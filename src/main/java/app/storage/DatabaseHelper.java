package app.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;

import org.json.JSONObject;

import app.sida.ui.ViewUtils;
import app.json.JsonUtils;

public abstract class DatabaseHelper extends SQLiteOpenHelper {


    public String tableName;
    public ContentValues values;



    @SuppressLint("Range")
    public final int count(
        /*
        Returns :
            -1 on failure, else the number of non-null values of the field in the matching rows
        The count is read from the result column named 'MyCount'
         */
        String tbl, String fld, String where
    ) {
        if ( !this.ensureTable( tbl, null ) ) {
            return -1;
        }
        String query = "SELECT COUNT(" + fld + ") AS MyCount FROM " + tbl;
        query = ViewUtils.concatStrings( ( where!=null ) ? ViewUtils.concatThree( query, " WHERE ", where ) : query, " ;" );
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(query,null);
        if ( c==null ) { return -1; }
        if ( c.getCount()==0 ) { return 0; }
        c.moveToFirst();
        int count = c.getInt( c.getColumnIndex("MyCount") );
        count = ( count==-1 ) ? 0 : count;
        c.close();
        return count;
    }
    public final void deleteRows( String tbl, String where  ) {
        if ( !this.ensureTable( tbl, null ) ) {
            return;
        }
        // a database prefix like 'db_name.table_name' is dropped
        String s = ViewUtils.concatThree( "DELETE FROM ", ( tbl.indexOf(".")>=0 ) ? tbl.split("\\.", 2)[1] : tbl, " " );
        if ( where!=null ) {
            s = ViewUtils.concatFour(s,"WHERE ",where," ");
        }
        s = ViewUtils.concatStrings(s, " ;" );
        this.getWritableDatabase().execSQL(s);
    }
    public final Cursor query(
        String tableName, String fields, String where, String after
    ) {
        if ( !this.ensureTable(tableName,null) ) {
            return null;
        }
        String w = "SELECT " + fields + " FROM " + ( ( tableName.indexOf(".")>=0 ) ? tableName.split("\\.", 2)[1] : tableName ) + " ";
        w = ( where!=null ) ? ViewUtils.concatFour( w,"WHERE ",where," " ) : w;
        w = ( after!=null ) ? ViewUtils.concatStrings( w, after ) : w;
        w = ViewUtils.concatStrings( w, ";" ) ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery( w,null );
        return c;
    }




    public final boolean ensureTable( String name, ContentValues mValues ) {
        /*
        Check if a table is ready within the database and set it as the default table,
        or, when field definitions are given, create a table with the given name
        @param name :
            name of the table to check
        @param mValues :
                table field names with definitions, may be null
        @return bool
         */
        if ( mValues!=null ) {
            boolean result = (
                    this.tableName!=null && name.equalsIgnoreCase( this.tableName )
            );
            if ( !result ) {
                String sql = "SELECT NAME,TBL_NAME FROM SQLITE_MASTER "
                        + "WHERE tbl_name=? AND TYPE='table' ;" ;
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor c = db.rawQuery( sql, new String[]{ name } );
                result = ( c.getCount()==1 );
                c.close();
            }
            if ( !result ) {
                this.tableName = name;
                this.values = mValues;
                String mCreate = "";
                Iterator<String> names = this.values.keySet().iterator();
                String key = names.next();
                String val;
                while ( key!=null ) {
                    val = this.values.getAsString(key);
                    mCreate += key +" "+ val ;
                    if ( !names.hasNext() ) {
                        break;
                    }
                    key = names.next();
                    mCreate = ViewUtils.concatStrings(mCreate, " , ");
                }
                mCreate = ViewUtils.appendFour(
                        new StringBuilder("CREATE TABLE IF NOT EXISTS `"), this.tableName, "`( ", mCreate, " ); "
                );
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL( mCreate );
                return true;
            }
        }
        ContentValues values = new ContentValues();
        String sql = ViewUtils.concatThree("PRAGMA TABLE_INFO(`", name, "`) ;");
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);
        int index;
        String value;
        if ( c.moveToFirst() ) {
            String[] fields = c.getColumnNames();
            for ( String s : fields ) {
                index = c.getColumnIndex(s);
                if ( index>=0 ) {
                    value = c.getString(index);
                    values.put(s,value);
                }
            }
            c.close();
        }
        else {
            c.close();
            values = null;
        }
        if ( values==null ) {
            return false;
        }
        this.tableName = name;
        this.values=values;
        return true;
    }




    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    @Override
    public final void onCreate(SQLiteDatabase db) {

    }
    @Override
    public final void close() {
        try {
            this.getWritableDatabase().close();
            super.close();
        } catch (Exception ex) {
            // closing failures are ignored
        }
    }
    public DatabaseHelper( Context mContext, String dbName ) {
        super(mContext, dbName, null, 1);
    }



    public static JSONObject cursorToJson( Cursor mCursor ) {
        if ( mCursor.getCount()==0 ) {
            mCursor.close();
            return null;
        }
        String[] fields = mCursor.getColumnNames();
        if ( fields==null ) {
            mCursor.close();
            return null;
        }
        if ( fields.length==0 ) {
            mCursor.close();
            return null;
        }
        JSONObject result = new JSONObject();
        int count = mCursor.getCount();
        if ( count==1 ) {
            mCursor.moveToFirst();
            for ( String s : fields ) {
                int index = mCursor.getColumnIndex(s);
                result = DatabaseHelper.putColumn( result,mCursor, index );
            }
        }
        else {
            while ( mCursor.moveToNext() ) {
                JSONObject row = new JSONObject();
                for ( String s : fields ) {
                    int index = mCursor.getColumnIndex(s);
                    row = DatabaseHelper.putColumn(row, mCursor, index);
                }
                // rows with zero length are ignored
                if ( row==null ) {
                    continue;
                }
                if ( row.length()==0 ) {
                    continue;
                }
                // each row is stored under its own "number" value
                result = JsonUtils.put( result, JsonUtils.optString( "number", row ), row );
            }
        }
        mCursor.close();
        return result;
    }

    public static JSONObject putColumn( JSONObject where, Cursor c, int index ) {
         /*
         Put unwrapped Cursor column data into a JSONObject
         @param JSONObject where :
            Data will be put into this JSONObject, returned unchanged when null
         @param Cursor c :
            Cursor containing data to put in the object, nothing is put when null
         @param index :
            Zero based cursor field index to use as the cursor object field index
          */
        if ( where==null || c==null ) {
            return where;
        }
        String name = c.getColumnName(index);
        int type = 3;
        try {
            type = c.getType(index);
        } catch (Exception ex) {
            // the column is read as a string
        }
        if ( name==null ) {
            return where;
        }
        if ( type==3 ) {
            String value = c.getString(index);
            where = JsonUtils.put( where, name, value );
        }
        else if ( type==4 ) {
            byte[] blob = c.getBlob(index);
            where = JsonUtils.put( where, name, blob );
        }
        else if ( type==2 ) {
            float f = c.getFloat(index);
            where = JsonUtils.put( where, name, f );
        }
        else if ( type==1 ) {
            long i = c.getLong(index);
            where = JsonUtils.put( where, name, i );
        }
        return where;
    }

}
