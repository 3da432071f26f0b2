/*
 * Shows the terms of service from the app's assets in a WebView, choosing the text file by the
 * device locale.
 */
package com.ixvabex.kagami;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class TermsActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title
        setContentView(R.layout.activity_terms);
        WebView webView = (WebView)findViewById(R.id.webView);
        // Used to decode the text assets, which carry no charset of their own.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Check whether TOS file contains the appropriate language.
        String tosFileName;
        try{
            // The full locale is tried first, then the language alone, then tos.txt; for a ja_JP
            // locale that means tos-ja_JP.txt, then tos-ja.txt, then tos.txt. A failure to list
            // the asset root also ends at tos.txt.
            List<String> assets = Arrays.asList(getResources().getAssets().list(""));
            String detailedLang = getResources().getConfiguration().locale.toString();
            tosFileName = "tos-" + detailedLang + ".txt";
            if( !assets.contains(tosFileName) ){
                // Check possible non-detailed language.
                String lang = getResources().getConfiguration().locale.getLanguage();
                tosFileName = "tos-" + lang + ".txt";
                if( !assets.contains(tosFileName) ){
                    // No appropriate file. Use default file
                    tosFileName = "tos.txt";
                }
            }
        }catch(IOException e){
            // Use default language.
            tosFileName = "tos.txt";
        }
        webView.loadUrl("file:///android_asset/" + tosFileName);
    }

    /**
     * Finishes this screen, returning to whichever activity opened it.
     */
    public void closeButton(View button){
        finish();
    }
}
