/*
 * Runs the onboarding slider, built on the AppIntro library, with four slides explaining
 * registration, scanning the barcode, reading results and the prize draw. Skip and Done both lead
 * to ResultsActivity. This activity is not finished there, so it stays on the back stack beneath
 * the results screen.
 */
package com.talsalor.esf_contest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Each slide takes a title, a description, an icon drawable and a background colour. All
        // four use the same red, parsed from its hex string.
        addSlide(AppIntroFragment.newInstance("CREATE YOUR ACCOUNT", "Create your account to get your barcode and allow the app to save your time.", R.drawable.heart_icon, Color.parseColor("#e50000")));
        addSlide(AppIntroFragment.newInstance("SCAN YOUR BARCODE", "Scan your barcode at the start of the slalom.\nWhen \"GO\" appears, then you have 40 secs to start racing. Don't start the race if someone is already racing. Please wait for your turn.", R.drawable.barcode_icon, Color.parseColor("#e50000")));
        addSlide(AppIntroFragment.newInstance("GET YOUR RESULTS", "When you finished the race, your time will appear on the screen in front of you, and on the app.", R.drawable.activity_icon, Color.parseColor("#e50000")));
        addSlide(AppIntroFragment.newInstance("GOOD LUCK", "Exciting prizes to win by lucky draw amongst registred racers into the App.", R.drawable.time_icon, Color.parseColor("#e50000")));

        // Turn vibration on and set intensity.
        setProgressButtonEnabled(true);
        // Vibration is tied to the slider's own buttons, and 30 is the value handed to the
        // library's intensity setting.
        setVibrate(true);
        setVibrateIntensity(30);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // The parent call runs first, then the same results screen is opened as for Done.
        super.onSkipPressed(currentFragment);

        Intent intent = new Intent(this, ResultsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // Finishing the slides leads to the same ResultsActivity as skipping them.
        super.onDonePressed(currentFragment);

        Intent intent = new Intent(this, ResultsActivity.class);
        startActivity(intent);
    }
}
