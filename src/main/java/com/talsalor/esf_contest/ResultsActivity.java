/*
 * Shows three ranking tabs in a ViewPager whose adapter builds one fragment per title in
 * TAB_TITLES, with TabLayout taking its tab labels from the adapter. The options menu either sets
 * the static selectedGender and recreates the activity so fresh tab fragments fetch with it, or
 * opens PdfActivity. showShareDestinationPopup lays ShareDestinationFragment over the tabs in
 * popupContainer. The public share and hide methods send the given text out through the Facebook
 * app's chooser or the tweet composer and fade the popup away.
 */
package com.talsalor.esf_contest;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

/**
 * Rankings of the day, the week and all time as three tabs, the gender filter in the options menu
 * and the share popup laid over them.
 */
public class ResultsActivity extends AppCompatActivity
{
    /**
     * Gender the tabs fetch: -1 for everyone, 0 for men, 1 for women.
     */
    public static int selectedGender = -1;

    /**
     * The order must match getItem: position 0 is the day tab, 1 the week tab and any other
     * position the all-time tab. getCount comes from this array, so a fourth title with no new
     * case would add a second all-time tab.
     */
    private static final String[] TAB_TITLES = {"Day", "Week", "All"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_results);

        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                switch (position) {
                    case 0:
                        return new ResultListFragment();
                    case 1:
                        return new ResultListWeekFragment();
                    default:
                        return new ResultListAllFragment();
                }
            }

            @Override
            public int getCount()
            {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                return TAB_TITLES[position];
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tabs are built from getCount and getPageTitle, and selecting a tab moves the pager to
        // the page at that position.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_results, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The three filter items give the -1, 0 and 1 values that selectedGender documents.
        switch (item.getItemId()) {
            case R.id.menu_everyone:
                selectGender(-1);
                return true;
            case R.id.menu_men:
                selectGender(0);
                return true;
            case R.id.menu_women:
                selectGender(1);
                return true;
            case R.id.menu_privacy:
                startActivity(new Intent(this, PdfActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The tabs read selectedGender when they are created, so the activity is created again.
     */
    private void selectGender(int gender)
    {
        // Being static, the value outlives the recreation and carries over to any later
        // ResultsActivity; the tests reset it to -1 before each run.
        selectedGender = gender;
        recreate();
    }

    /**
     * Opens ShareDestinationFragment in popupContainer and passes the time under the "info" key.
     */
    public void showShareDestinationPopup(String time)
    {
        FrameLayout frame = findViewById(R.id.popupContainer);
        frame.setVisibility(View.VISIBLE);
        // A fresh ShareDestinationFragment is added on every call, so views left from an earlier
        // popup are cleared first.
        frame.removeAllViews();

        Fragment newFragment = new ShareDestinationFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("info", time);
        newFragment.setArguments(bundle);

        // addToBackStack lets Back pop the popup fragment. commitAllowingStateLoss does not throw
        // when called after the activity state has been saved.
        ft.add(R.id.popupContainer, newFragment).addToBackStack(null).commitAllowingStateLoss();

        Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_anim);
        frame.startAnimation(startAnimation);
    }

    public void hideShareDestinationPopup()
    {
        FrameLayout frame = findViewById(R.id.popupContainer);
        Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_anim);
        frame.startAnimation(startAnimation);
        // The view is hidden right away, while the fragment stays attached until the next show
        // replaces the container's views.
        frame.setVisibility(View.GONE);
    }

    public void shareFacebook(String time)
    {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, time);
        // setPackage limits the send to the Facebook app, and the chooser wraps that intent. The
        // tests read the wrapped intent back from the chooser's EXTRA_INTENT.
        share.setPackage("com.facebook.katana");
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_your_score)));
    }

    public void shareTwitter(String time)
    {
        // The shared text is the fixed sentence followed by the time or url passed in; the tests
        // compare against the same prefix.
        TweetComposer.Builder builder = new TweetComposer.Builder(this)
                .text("Check out my downhill time at ESF Le Grand-Bornand: " + time);
        builder.show();
    }
}
