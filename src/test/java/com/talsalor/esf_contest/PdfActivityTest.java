/*
 * Checks that PdfActivity loads the privacy PDF of the configured locale, detected through the
 * cache copy PDFView writes, and that the home button finishes the activity.
 */
package com.talsalor.esf_contest;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest
{
    @Test
    @Config(qualifiers = "en")
    public void loadsEnglishPdfAndUpFinishes() throws Exception
    {
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class).setup().get();
        assertLoaded(activity, "privacy_en.pdf", "privacy_fr.pdf");
        // android.R.id.home is the action bar's up button.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "fr")
    public void loadsFrenchPdf() throws Exception
    {
        assertLoaded(Robolectric.buildActivity(PdfActivity.class).setup().get(), "privacy_fr.pdf", "privacy_en.pdf");
    }

    /** PDFView copies the asset it loads into the cache before its native renderer opens it. */
    private static void assertLoaded(PdfActivity activity, String loaded, String other) throws Exception
    {
        File copy = new File(activity.getCacheDir(), loaded + "-pdfview.pdf");
        // Polls up to 100 times at 50 ms, about 5 seconds, stopping once the copy is non-empty.
        // Idling the main looper lets work posted by the loader run in between.
        for (int i = 0; i < 100 && copy.length() == 0; i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(copy.length() > 0);
        // The other locale's copy must not exist, which shows that only the configured PDF was
        // opened.
        assertFalse(new File(activity.getCacheDir(), other + "-pdfview.pdf").exists());
    }
}
