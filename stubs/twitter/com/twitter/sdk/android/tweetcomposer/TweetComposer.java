/*
 * Stand-in for the Twitter Kit's TweetComposer, which no registry here serves: show() hands the
 * tweet's text to the apps that take plain text, through an ACTION_SEND intent.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

public class TweetComposer
{
    public static class Builder
    {
        private final Context context;
        private String text;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder text(String text)
        {
            this.text = text;
            return this;
        }

        public void show()
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(intent);
        }
    }
}
