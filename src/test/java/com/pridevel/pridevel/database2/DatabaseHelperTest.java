package com.pridevel.pridevel.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /** Stands in for a later build: version 13, whose upgrade step adds a column. */
    private static SQLiteOpenHelper newerBuild(Context context) {
        return new SQLiteOpenHelper(context, "FeedReader.db", null, 13) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("ALTER TABLE entry ADD COLUMN quiz_rating INT;");
            }
        };
    }

    @Test
    public void aNewerBuildReopensTheFileAfterThisBuildOpenedIt() {
        Context context = RuntimeEnvironment.getApplication();
        new DatabaseHelper(context).getWritableDatabase().close();
        newerBuild(context).getWritableDatabase().close();
        // This build opens the file that the newer build upgraded, then the newer build again.
        new DatabaseHelper(context).getWritableDatabase().close();
        newerBuild(context).getWritableDatabase().close();
    }
}
