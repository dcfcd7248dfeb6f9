/*
 * Shows one word's entry. It takes the word and font file from the intent, puts the word on the
 * custom title and loads a banner ad. DisplayPageTask reads the description from tewiki.db in the
 * background and appends an attribution paragraph. onPostExecute then prefixes a head that loads
 * the chosen font and renders the result in the WebView. Back goes through the WebView's history
 * first and finishes with RESULT_OK only when there is nothing left to go back to.
 */
package com.altalor.telugupadakosam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.room.Room;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class PadaKosamWebActivity extends Activity {

    private static final String BASE_URL = "https://te.wiktionary.org";
    private WebView webView;
    private final String head = "<head><style>@font-face {font-family: 'telugufont';src: url('file:///android_res/font/%s');} body { font-family: 'telugufont'; background: white;} </style></head>";
    private String fontFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView; the custom title layout is applied below only
        // if it was granted.
        boolean customTitleSupported= requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.maindialog);
        Bundle extras = getIntent().getExtras();
        String word = extras.getString("word");
        // Falls back to the same default font file the search screen uses.
        fontFile = extras.getString("font", "tenaliramakrishna.ttf");
        Typeface teluguFont = ResourcesCompat.getFont(this, PadaKosamActivity.fontResourceMap.get(fontFile));

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("04E816FA358C5B4F617AD3D6692A5637").build();
        mAdView.loadAd(adRequest);

        if ( customTitleSupported ) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        }
        TextView titleText = findViewById(R.id.dialog_title);
        if(titleText != null) {
            titleText.setTypeface(teluguFont);
            titleText.setText(word);
        }
        webView = findViewById(R.id.textView);
        webView.getSettings().supportZoom();
        webView.getSettings().setBuiltInZoomControls(true);
        new DisplayPageTask(PadaKosamWebActivity.this, word).execute();
    }

    @Override
    public void onBackPressed() {
        if(webView.canGoBack())
            webView.goBack();
        else {
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    // Let's add the license ourselves.
    private String getLicense(String word) {
        // Spaces become underscores in the link, so "a b" links to /wiki/a_b, while the link text
        // keeps the word as given.
        final String url = BASE_URL + "/wiki/" + word.replaceAll(" ", "_");

        return "This article uses material from the Wikipedia article <a href=\"" + url  +  "\">" + word + "</a>, which is released under the <a href=\"http://creativecommons.org/licenses/by-sa/3.0/\">Creative Commons Attribution-Share-Alike License 3.0</a>.";
    }

    class DisplayPageTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog pd;
        private String body = "";
        private String license;
        private final Context context;
        private final String word;

        DisplayPageTask(Context context, String word) {
            this.context = context;
            this.word = word;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate, cancelable progress dialog that stays up until onPostExecute
            // dismisses it.
            pd = ProgressDialog.show(context, "", "Loading..", true, true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Opens a separate Room instance on tewiki.db for this single lookup and closes it
                // right after.
                TeWikiDatabase database = Room.databaseBuilder(context, TeWikiDatabase.class, "tewiki.db").build();
                String content = database.teWikiDataDao().getDescription(word);
                database.close();

                license = "<p style=\"font-size:10px;\">" + getLicense(word) +  "</p>";
                body = " <body>" + content + license + "</body>";
            } catch (Exception e) {
                // On failure, the exception text is styled monospace, bold, red and 12dp, then
                // converted to HTML, so the WebView shows the error in place of an entry.
                String text = e.toString();
                Spannable spanText = new SpannableString(text);
                spanText.setSpan(new TypefaceSpan("monospace"), 0, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new AbsoluteSizeSpan(12, true), 0, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                body = " <body><h2 align=center>Error</h2>" + Html.toHtml(spanText) + "</body>";
            }
            return body;
        }

        @Override
        protected void onPostExecute(String content) {
            // Relative links in the description resolve against this base URL; the head is
            // formatted with fontFile here, on the main thread.
            webView.loadDataWithBaseURL("http://te.m.wiktionary.org", "<html>"+
                    String.format(head, fontFile) + content + "</html>", "text/html", "UTF-8", null);
            try {
                // Exceptions from dismissing the progress dialog are ignored, so the page already
                // loaded stays on screen.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                    pd = null;
                }
            } catch (Exception ex) {
            }
        }

    }

}
