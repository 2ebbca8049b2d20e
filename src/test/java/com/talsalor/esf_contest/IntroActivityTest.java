/*
 * Checks that both the skip button and the done button of the intro slides start ResultsActivity.
 */
package com.talsalor.esf_contest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest
{
    @Test
    public void skipAndDoneOpenResults()
    {
        for (int button : new int[] {com.github.paolorotolo.appintro.R.id.skip, com.github.paolorotolo.appintro.R.id.done})
        {
            // Each button gets a fresh IntroActivity, so the started intent checked next comes
            // from that button alone.
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            intro.findViewById(button).performClick();
            assertEquals(ResultsActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
