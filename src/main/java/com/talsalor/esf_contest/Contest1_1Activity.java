/*
 * Shows the second contest image in the device language. A tap on the image opens LoginActivity
 * and closes this screen, so Back skips it.
 */
package com.talsalor.esf_contest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

public class Contest1_1Activity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contest1_1);

        ImageView image = findViewById(R.id.contest1_1img);

        // The language check matches Contest1Activity: fr for a French locale and en for any
        // other, for example jeu_en_2 on an English device.
        String lang = "fr";
        if (!Locale.getDefault().getLanguage().equals("fr"))
            lang = "en";

        String drawableName = "jeu_"+lang+"_2";
        String pkgName = getPackageName();
        // The drawable is looked up by its name jeu_<lang>_2 in this app's package, so the name is
        // built from the language chosen above.
        int resID = getResources().getIdentifier(drawableName, "drawable", pkgName);
        image.setImageResource(resID);

        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(Contest1_1Activity.this, LoginActivity.class);
                startActivity(intent);
                // Zero for both animations removes the transition between the two screens.
                Contest1_1Activity.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }
}
