/*
 * Robolectric tests that each contest page shows the image drawable for the configured locale, and
 * that tapping it starts the next page and finishes the current one. The intent from the first tap
 * builds the second page, so the chain runs from the first page to LoginActivity as in the app.
 * tap does the checks for each page and returns the started intent.
 */
package com.talsalor.esf_contest;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContestPagesTest
{
    @Test
    @Config(qualifiers = "en")
    public void englishPagesLeadToLogin()
    {
        Intent next = tap(Robolectric.buildActivity(Contest1Activity.class).setup().get(), R.id.contest1img, R.drawable.jeu_en_1, Contest1_1Activity.class);
        tap(Robolectric.buildActivity(Contest1_1Activity.class, next).setup().get(), R.id.contest1_1img, R.drawable.jeu_en_2, LoginActivity.class);
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchPagesShowFrenchImages()
    {
        Intent next = tap(Robolectric.buildActivity(Contest1Activity.class).setup().get(), R.id.contest1img, R.drawable.jeu_fr_1, Contest1_1Activity.class);
        tap(Robolectric.buildActivity(Contest1_1Activity.class, next).setup().get(), R.id.contest1_1img, R.drawable.jeu_fr_2, LoginActivity.class);
    }

    /** Checks the page's image, taps it and checks that the next page opens and this one finishes. */
    private static Intent tap(Activity page, int imageId, int drawable, Class<?> nextPage)
    {
        ImageView image = page.findViewById(imageId);
        // getCreatedFromResId gives the resource the drawable was loaded from, which shows which
        // locale's image was picked.
        assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(nextPage.getName(), next.getComponent().getClassName());
        // isFinishing is true only if the page called finish after starting the next one.
        assertTrue(page.isFinishing());
        return next;
    }
}
