/*
 * Main list screen. It reads document names from DataBaseClass into the shared
 * ScanConstants.folder_names, shows them, and opens SubFolderActivity for a tapped row. New
 * documents arrive through onActivityResult: a scan comes back from ScanActivity, and an ID card
 * runs as a chain of two gallery picks, each saved to a temp file in the private folder, then
 * IdcardActivity, then two page inserts. Every insert is followed by loadDocuments, so the list
 * and folder_names stay in step with the database.
 */
package com.dalladex.docscanner;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.scanlibrary.IdcardActivity;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.ScanConstants;
import com.scanlibrary.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lists the saved documents. A scan is stored as page 0 of a new document, and an ID card's front
 * and back as its pages 0 and 1. Document n's pages are named doc_n_0, doc_n_1, ...
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request codes; onActivityResult switches on them to tell which step of a flow has returned.
     */
    public static final int SCAN_REQUEST = 1;
    public static final int FRONT_REQUEST = 2;
    public static final int BACK_REQUEST = 3;
    public static final int IDCARD_REQUEST = 4;
    public DataBaseClass dataBase;
    public ListView documentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dataBase = new DataBaseClass(this).Open();
        documentList = findViewById(R.id.list_documents);
        documentList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, SubFolderActivity.class);
            // SubFolderActivity reads this as "pos" and loads the pages stored under that number.
            intent.putExtra("pos", position);
            intent.putExtra("name", ScanConstants.folder_names.get(position));
            startActivity(intent);
        });
        findViewById(R.id.scan).setOnClickListener(view -> {
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("category", "doc");
            intent.putExtra("activity", "main");
            startActivityForResult(intent, SCAN_REQUEST);
        });
        findViewById(R.id.idcard).setOnClickListener(view -> pickImage(FRONT_REQUEST));
        loadDocuments();
    }

    /**
     * Lists the documents' names and puts the same names into ScanConstants.folder_names.
     */
    public void loadDocuments() {
        // Cleared first so a reload after an insert does not duplicate names; the adapter is
        // rebuilt over the same list.
        ScanConstants.folder_names.clear();
        Cursor cursor = dataBase.getAllFolderNames();
        while (cursor.moveToNext()) {
            ScanConstants.folder_names.add(cursor.getString(0));
        }
        cursor.close();
        documentList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ScanConstants.folder_names));
    }

    public void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled step stops here, so a cancelled back pick leaves only the temp front file
        // and inserts nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A new document takes the next position in the list.
        int pos = ScanConstants.folder_names.size();
        String date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        switch (requestCode) {
            case SCAN_REQUEST:
                String name = data.getStringExtra("name");
                // Example: with three documents listed, pos is 3 and this first page is stored as
                // doc_3_0.
                dataBase.InsertImages(pos, name, name, date, "doc_" + pos + "_0",
                        Utils.readPng(this, Uri.parse(data.getStringExtra("result_uri"))));
                loadDocuments();
                break;
            case FRONT_REQUEST:
                // The front is kept as temp_img.png before the back is asked for; the back goes to
                // temp_img1.png in the same folder, so the front file is not overwritten.
                Utils.saveToInternalStorage(this, Utils.readBitmap(this, data.getData()), "temp_img.png");
                pickImage(BACK_REQUEST);
                break;
            case BACK_REQUEST:
                String folder = Utils.saveToInternalStorage(this, Utils.readBitmap(this, data.getData()), "temp_img1.png");
                Intent intent = new Intent(this, IdcardActivity.class);
                // Both extras carry the same folder, since the front and back files sit side by
                // side there.
                intent.putExtra("uri1", folder);
                intent.putExtra("uri2", folder);
                startActivityForResult(intent, IDCARD_REQUEST);
                break;
            case IDCARD_REQUEST:
                // Named as ResultActivity proposes a new document's name.
                String docName = "DOC " + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                // Both pages share pos and docName and differ only in the suffix _0 or _1, which
                // makes one two-page document.
                dataBase.InsertImages(pos, docName, docName, date, "doc_" + pos + "_0",
                        Utils.readPng(this, Uri.fromFile(new File(data.getStringExtra("uri1"), "temp_img.png"))));
                dataBase.InsertImages(pos, docName, docName, date, "doc_" + pos + "_1",
                        Utils.readPng(this, Uri.fromFile(new File(data.getStringExtra("uri2"), "temp_img1.png"))));
                loadDocuments();
                break;
        }
    }
}
