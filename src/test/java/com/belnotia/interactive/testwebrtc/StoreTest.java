/*
 * Checks the paired-tablet store and one file helper under Robolectric. ItemDAO must list Items in
 * the order they were added, delete one by its uid and clear the table. FileUtils.fileToBase64
 * must give Base64 text that decodes to a smaller JPEG with the same proportions.
 */
package com.belnotia.interactive.testwebrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.DataBase.DAO.ItemDAO;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.Model.Item;
import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 16 and 17: the paired-tablet store and the file helpers. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Turns each Item into uid=name in list order, so a single equality check covers order, uids
     * and names.
     */
    private static List<String> stored(ItemDAO dao) {
        List<String> items = new ArrayList<>();
        for (Item item : dao.getListitem()) {
            items.add(item.getDevice_id() + "=" + item.getName());
        }
        return items;
    }

    @Test
    public void itemDaoAddsListsDeletesOneAndClears() {
        ItemDAO dao = new ItemDAO(RuntimeEnvironment.getApplication());
        dao.ajouterItem(new Item("uid-1", "Emma"));
        dao.ajouterItem(new Item("uid-2", "Leo"));
        assertEquals(Arrays.asList("uid-1=Emma", "uid-2=Leo"), stored(dao));

        // A second DAO deletes here and the first one sees it, so the Items live in storage shared
        // by instances rather than in the DAO object.
        new ItemDAO(RuntimeEnvironment.getApplication()).suprimmerItem("uid-1");
        assertEquals(Arrays.asList("uid-2=Leo"), stored(dao));

        dao.viderTable();
        assertTrue(stored(dao).isEmpty());
    }

    @Test
    public void fileToBase64EncodesTheImageScaledDown() throws Exception {
        // A blank 400 by 300 JPEG written to a temporary file is the input.
        File file = File.createTempFile("picture", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        byte[] encoded = Base64.decode(FileUtils.fileToBase64(file), Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(encoded, 0, encoded.length);
        // 150 by 113 is 400 by 300 scaled by 0.375, with the 112.5 height rounded up.
        assertEquals(150, picture.getWidth());
        assertEquals(113, picture.getHeight());
    }
}
