/*
 * Tests the page and signature tables of DataBaseClass on a fresh database from the Robolectric
 * application. Pages are inserted with a numeric folder position, two folder names and a page name
 * shaped doc_<position>_<index>, and the assertions check that listing, lookup, update, rename and
 * delete keep each position's pages apart. The png and storedPage helpers come from SignatureTest,
 * so stored blobs can be compared byte for byte.
 */
package com.dalladex.docscanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataBaseClassTest {

    /**
     * Reads column 0 of every row into a list and closes the cursor, so results can be compared
     * with Arrays.asList; an empty cursor gives an empty list.
     */
    private static ArrayList<String> strings(Cursor cursor) {
        ArrayList<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    @Test
    public void imagesTableKeepsEachDocumentsPagesApartAndNamesUnique() {
        DataBaseClass dataBase = new DataBaseClass(RuntimeEnvironment.getApplication()).Open();
        byte[] page = SignatureTest.png(4, 4, Color.WHITE);
        dataBase.InsertImages(0, "A", "A", "01-01-2026", "doc_0_0", page);
        dataBase.InsertImages(0, "A", "A", "01-01-2026", "doc_0_1", page);
        dataBase.InsertImages(1, "B", "B", "01-01-2026", "doc_1_0", page);
        // Reuses the page name doc_1_0 under the folder name C. The later assertions expect no
        // folder C and only one doc_1_0, so a repeated page name adds no row.
        dataBase.InsertImages(1, "C", "C", "01-01-2026", "doc_1_0", page);
        dataBase.InsertImages(1, "B", "B", "01-01-2026", "doc_1_10", page);
        dataBase.InsertImages(10, "Ten", "Ten", "01-01-2026", "doc_10_0", page);

        assertEquals(Arrays.asList("A", "B", "Ten"), strings(dataBase.getAllFolderNames()));
        // doc_10_0 also begins with "doc_1", yet only position 1's pages are expected, so the
        // lookup must not match on that bare prefix. getAllFiles("doc_1") counts 2 for the same
        // reason.
        assertEquals(Arrays.asList("doc_1_0", "doc_1_10"), strings(dataBase.getAllNames("1")));
        assertEquals(Arrays.asList("doc_1_0", "doc_1_10"), dataBase.getAllNames1(1));
        Cursor files = dataBase.getAllFiles("doc_1");
        assertEquals(2, files.getCount());
        files.close();

        byte[] signed = SignatureTest.png(4, 4, Color.BLACK);
        // Replacing the blob of doc_0_1 must leave its sibling doc_0_0 holding the original white
        // page.
        dataBase.updateImage(signed, "doc_0_1");
        assertArrayEquals(signed, SignatureTest.storedPage(dataBase, "doc_0_1"));
        assertArrayEquals(page, SignatureTest.storedPage(dataBase, "doc_0_0"));

        dataBase.updateFolderName("First", 1);
        assertEquals(Arrays.asList("A", "First", "Ten"), strings(dataBase.getAllFolderNames()));
        // Deleting by "doc_1" must leave folder Ten, whose pages are named doc_10_..., in place.
        dataBase.deleteSelectedFolderImages("doc_1");
        assertEquals(Arrays.asList("A", "Ten"), strings(dataBase.getAllFolderNames()));
    }

    @Test
    public void signaturesAreRenumberedAndDeletedById() {
        DataBaseClass dataBase = new DataBaseClass(RuntimeEnvironment.getApplication()).Open();
        dataBase.insertSignature(SignatureTest.png(4, 4, Color.RED));
        dataBase.insertSignature(SignatureTest.png(4, 4, Color.BLUE));
        assertEquals(Arrays.asList(1, 2), dataBase.getAllValues());

        // Ids are shifted down in ascending order, 1 to 0 and then 2 to 1, so no two rows share an
        // id partway through. deleteSig(0) then removes the red row and leaves blue with id 1.
        dataBase.updateValues(1, 0);
        dataBase.updateValues(2, 1);
        dataBase.deleteSig(0);
        assertEquals(Arrays.asList(1), dataBase.getAllValues());
        Cursor signatures = dataBase.getAllSignatures();
        signatures.moveToFirst();
        assertArrayEquals(SignatureTest.png(4, 4, Color.BLUE), signatures.getBlob(0));
        signatures.close();
    }
}
