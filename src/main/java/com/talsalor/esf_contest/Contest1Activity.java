/*
 * Shows the first contest image in the device language. A tap anywhere on the image moves on to
 * Contest1_1Activity.
 */
package com.talsalor.esf_contest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

public class Contest1Activity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contest1);

        ImageView image = findViewById(R.id.contest1img);

        // Only a French locale keeps fr. Every other language falls back to en, so a German device
        // gets jeu_en_1.
        String lang = "fr";
        if (!Locale.getDefault().getLanguage().equals("fr"))
            lang = "en";

        String drawableName = "jeu_"+lang+"_1";
        String pkgName = getPackageName();
        // The drawable is resolved by name at run time, so the drawable set must hold a file named
        // jeu_fr_1 and one named jeu_en_1.
        int resID = getResources().getIdentifier(drawableName, "drawable", pkgName);
        image.setImageResource(resID);

        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(Contest1Activity.this, Contest1_1Activity.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch instant. finish then drops
                // this screen, so Back from the next one does not return here.
                Contest1Activity.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }
}
