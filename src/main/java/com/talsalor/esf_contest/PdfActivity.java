/*
 * Shows the privacy policy PDF bundled in the app's assets, choosing the French or English file
 * from the device language. The Up arrow in the action bar closes the screen.
 */
package com.talsalor.esf_contest;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.Locale;

public class PdfActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PDFView pdfView = findViewById(R.id.pdfView);

        String lang = "fr";
        // The file name is privacy_ plus the language code, so a French locale loads
        // privacy_fr.pdf and any other loads privacy_en.pdf.
        if (!Locale.getDefault().getLanguage().equals("fr"))
            lang = "en";

        // The PDF is read from the assets folder with antialiasing on, and load() starts rendering
        // into the view.
        pdfView.fromAsset("privacy_"+lang+".pdf")
                .enableAntialiasing(true)
                .load();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up simply finishes this activity instead of going through onBackPressed.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
