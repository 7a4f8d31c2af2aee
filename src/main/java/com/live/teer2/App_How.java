/*
 * Shows an instructions page with the stored how text rendered as HTML. Below it comes one row per
 * entry of the stored how_videos string, which is split at ";"; each entry is then split at "!"
 * into a title and a URL that opens on tap.
 */
package com.live.teer2;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class App_How extends App_Helper
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        findViewById(R.id.back).setOnClickListener((v) -> goback());

        tv(R.id.live).setText(Html.fromHtml("Instructions"));
        tv(R.id.cntnt).setText(Html.fromHtml(getShared("how")));

        // Empty pieces, such as one after a trailing ";", are skipped. An entry without "!" shows
        // its whole text as the title, and tapping it throws inside the listener, where the error
        // is ignored.
        String[] videos=getShared("how_videos").split(";");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = findViewById(R.id.ntcontainer);
        for (String s : videos)
        {
            if (s.isEmpty()) continue;
            View view = inflater.inflate(R.layout.row_ytvideos, null);
            ((TextView) view.findViewById(R.id.title)).setText(s.split("!")[0]);
            (view.findViewById(R.id.play)).setOnClickListener((v)->
            {
                try {
                    gotoUrl(s.split("!")[1]);
                } catch (Exception e) {}
            });
            ll.addView(view);
        }
    }

    void goback()
    {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed()
    {
        goback();
    }
}
