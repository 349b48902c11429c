/*
 * Stores and reads device entries, each a device id and a name, in the "Item" SQLite table through
 * the mDb handle inherited from BaseDAO. Each public method opens the database, runs one insert,
 * delete or full select, and closes it before returning, so callers need no open or close calls of
 * their own.
 */
package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.DataBase.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.Model.Item;

import java.util.ArrayList;

public class ItemDAO extends BaseDAO{

    private static final String ITEM_TABLE_NAME = "Item";

    private static final String ITEM_DEVICE_NAME = "device_name";
    private static final String ITEM_DEVICE_ID = "device_id";
    private static final String ITEM_TABLE_CREATE =
            "CREATE TABLE " + ITEM_TABLE_NAME + " (" +
                    ITEM_DEVICE_NAME + " TEXT," +
                    ITEM_DEVICE_ID + " TEXT" +
                    ");";

    private static final String ITEM_TABLE_DROP = "DROP TABLE IF EXIST "
            + ITEM_TABLE_NAME + " ;";

    public ItemDAO(Context pContext) {
        super(pContext);
    }

    public void ajouterItem(Item item) {

            open();

            ContentValues values = new ContentValues();

            values.put(ITEM_DEVICE_ID, item.getDevice_id());
            values.put(ITEM_DEVICE_NAME, item.getName());

            mDb.insert(ITEM_TABLE_NAME, null, values);
            close();

    }

    public void suprimmerItem(String deviceId) {
        open();
        // The id is bound as a query argument rather than pasted into the SQL, and every row
        // carrying that id is removed, duplicates included.
        mDb.delete(ITEM_TABLE_NAME, ITEM_DEVICE_ID + " = ?",
                deviceId == null ? new String[0] : new String[]{deviceId});
        close();
    }

    public void viderTable() {
        open();
        // A null where clause with no arguments deletes every row in the table.
        mDb.delete(ITEM_TABLE_NAME, null, null);
        close();
    }

    public ArrayList<Item> getListitem() {
        open();

        ArrayList<Item> lListItem = new ArrayList<Item>();
        String selectAll_sql = "SELECT * FROM " + ITEM_TABLE_NAME + ";";
        Cursor c = mDb.rawQuery(selectAll_sql, null);
        // On an empty table the cursor is already past the end, so the loop never runs and an
        // empty list is returned.
        c.moveToFirst();

        while (!c.isAfterLast()) {

            // Indexes follow the column order of the CREATE statement that SELECT * returns: name
            // at 0, id at 1.
            String lDeviceId = c.getString(1);
            String lDeviceName = c.getString(0);

            Item item = new Item(lDeviceId, lDeviceName);
            lListItem.add(item);
            c.moveToNext();
        }

        c.close();

        close();

        return lListItem;
    }
}
