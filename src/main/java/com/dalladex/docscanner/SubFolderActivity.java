/*
 * Page screen for one document. loadPages asks DataBaseClass for the page names stored under pos,
 * fetches each page's PNG bytes by name and adds one ImageView per page. A tap records the page's
 * name and bitmap before the signing screen starts, so onActivityResult knows which row to
 * overwrite. A result either inserts a new page or replaces the selected one, and both cases end
 * with loadPages rebuilding the whole list from the database.
 */
package com.dalladex.docscanner;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.scanlibrary.ScanActivity;
import com.scanlibrary.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the pages of the document at "pos". "Add page" scans the next page; tapping a page opens
 * DigitalSignatureActivity on it, and the signed page that comes back replaces it.
 */
public class SubFolderActivity extends AppCompatActivity {
    public static final int ADD_PAGE_REQUEST = 1;
    public static final int SIGN_REQUEST = 2;
    /**
     * The page that DigitalSignatureActivity signs.
     */
    public static Bitmap sel_bitmap;
    public DataBaseClass dataBase;
    public LinearLayout pagesLayout;
    public ArrayList<String> pageNames = new ArrayList<>();
    public String selectedPage;
    public String documentName;
    public int pos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_folder);
        // Defaults to 0 when the extra is missing; pos is the document number that pages are
        // stored and queried under.
        pos = getIntent().getIntExtra("pos", 0);
        documentName = getIntent().getStringExtra("name");
        setTitle(documentName);
        dataBase = new DataBaseClass(this).Open();
        pagesLayout = findViewById(R.id.pages);
        findViewById(R.id.add_page).setOnClickListener(view -> {
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("category", "doc");
            intent.putExtra("activity", "sub");
            startActivityForResult(intent, ADD_PAGE_REQUEST);
        });
        loadPages();
    }

    public void loadPages() {
        pageNames.clear();
        // Views and names are cleared together, so a reload after a result shows each page once.
        pagesLayout.removeAllViews();
        Cursor names = dataBase.getAllNames(String.valueOf(pos));
        while (names.moveToNext()) {
            pageNames.add(names.getString(0));
        }
        names.close();
        for (String name : pageNames) {
            Cursor image = dataBase.getAllImagesWithPos(name);
            // Only column 0 of the first row is read; it holds the PNG bytes that Utils.readPng
            // produced at insert.
            image.moveToFirst();
            byte[] bytes = image.getBlob(0);
            image.close();
            Bitmap page = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ImageView pageView = new ImageView(this);
            pageView.setAdjustViewBounds(true);
            pageView.setPadding(0, 8, 0, 8);
            pageView.setImageBitmap(page);
            pageView.setOnClickListener(view -> {
                // The lambda captures this page's name and bitmap, so each view selects its own
                // page.
                selectedPage = name;
                sel_bitmap = page;
                startActivityForResult(new Intent(this, DigitalSignatureActivity.class), SIGN_REQUEST);
            });
            pagesLayout.addView(pageView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ADD_PAGE_REQUEST) {
            String date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
            // The new page's suffix is the current page count. Example: a document with pages
            // doc_2_0 to doc_2_2 gets doc_2_3.
            dataBase.InsertImages(pos, documentName, documentName, date, "doc_" + pos + "_" + pageNames.size(),
                    Utils.readPng(this, Uri.parse(data.getStringExtra("result_uri"))));
        } else if (requestCode == SIGN_REQUEST) {
            // "uri1" is the folder of the signed page.
            File signedPage = new File(data.getStringExtra("uri1"), "temp_img.png");
            // selectedPage was set by the tap that started the signing, so the signed image
            // overwrites that page's stored bytes.
            dataBase.updateImage(Utils.readPng(this, Uri.fromFile(signedPage)), selectedPage);
        }
        loadPages();
    }
}
