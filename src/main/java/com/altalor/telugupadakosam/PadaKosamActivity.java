/*
 * Main search screen for a Telugu word list. It reads the keyboard and font settings, opens a Room
 * database copied from a bundled asset, and shows matching words in a ListView. Each text change
 * cancels the running SearchWikiTask and starts a new one, which runs a prefix query off the main
 * thread and refills the adapter in onPostExecute. Tapping a word opens PadaKosamWebActivity with
 * the word and font file, records the word through HistoryDBHelper and bumps a click counter that
 * onDestroy saves. Changing the keyboard preference relaunches the app, and changing the font
 * recreates this activity.
 */
package com.altalor.telugupadakosam;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.room.Room;

import com.altalor.languagelib.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.textfield.TextInputLayout;
import com.sathish.CommonLib.TeluguKeyBoardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class PadaKosamActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener,
        TextWatcher, View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private ListView lv;
    private TeluguArrayAdapter wordAdapter;
    /**
     * Count of word taps. It is loaded from this activity's private preferences in onCreate and
     * written back in onDestroy, so it carries over between launches.
     */
    private int clickCounter = 0;

    private EditText editText;
    private TextInputLayout tilEditText;
    private ImageButton helpButton, clearButton;
    /**
     * Latest search started by typing. It is kept so that the next text change can cancel it
     * before starting another.
     */
    private SearchWikiTask searchTask;
    private Dialog helpDialog;
    private ImageView searchSpinner;
    private Animation spinnerAnimation;
    private Typeface teluguFont;
    /**
     * Font file name read from the chooseFont preference and used as a key into fontResourceMap.
     * It is also passed to the entry screen, so both screens render with the same font.
     */
    private String teluguFontFile;
    private TeluguKeyBoardView teluguKeyboard;
    /**
     * Stays null in system-keyboard mode, and TeluguKeyBoardView is then built with a null view.
     */
    private KeyboardView keyboardView;
    /**
     * True when the switchKeyboard preference selects the system input method. It also turns on
     * the first-character script check in afterTextChanged and onTextChanged.
     */
    private boolean isSystemKeyboard;
    /**
     * Maps the font file names kept in preferences to bundled font resources. PadaKosamWebActivity
     * reads the same map to resolve its font.
     */
    public static Map<String, Integer> fontResourceMap = new HashMap<String, Integer>() {
        {
            put("tenaliramakrishna.ttf", R.font.tenaliramakrishna);
            put("suravaram.ttf", R.font.suravaram);
            put("suranna.ttf", R.font.suranna);
        }
    };

    private HistoryDBHelper historyDbHelper;
    private TeWikiDataDao teWikiDataDao;
    /**
     * Room handle opened in onCreate and closed in onDestroy. SearchWikiTask uses its DAO on a
     * background thread.
     */
    private TeWikiDatabase db;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pada_kosam);

        MobileAds.initialize(this);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Registered so onSharedPreferenceChanged can restart or recreate the screen. It is
        // unregistered again in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(this);
        isSystemKeyboard = prefs.getBoolean(getResources().getString(R.string.switchKeyboard), false);
        teluguFontFile = prefs.getString(getResources().getString(R.string.chooseFont), "tenaliramakrishna.ttf");
        // The typeface is resolved before the adapter, edit text and empty view below are styled
        // with it.
        teluguFont = ResourcesCompat.getFont(this, fontResourceMap.get(teluguFontFile));

        // Get a handle to the ListView
        lv = findViewById(R.id.listView1);
        // Assign an EmptyView for the ListView
        lv.setEmptyView(findViewById(R.id.empty_list_view));
        registerForContextMenu(lv);
        /* Define the item for a single ListView row */
        wordAdapter = new TeluguArrayAdapter(this, R.layout.list_item, teluguFont);
        // With notify-on-change set, the clear and addAll calls in onPostExecute redraw the list
        // without an explicit notifyDataSetChanged.
        wordAdapter.setNotifyOnChange(true);
        lv.setAdapter(wordAdapter);
        lv.setOnItemClickListener(this);
        //Loading spinner
        searchSpinner = findViewById(R.id.search_spinner);
        spinnerAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
        searchSpinner.clearAnimation();
        // The spinner stays hidden until a search's onPreExecute shows it.
        searchSpinner.setVisibility(View.INVISIBLE);
        clearButton = findViewById(R.id.text_clear_button);
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(View.VISIBLE);
        helpButton = findViewById(R.id.help);
        helpButton.setOnClickListener(this);

        editText = this.findViewById(R.id.editText);
        tilEditText = this.findViewById(R.id.tilEditText);
        editText.addTextChangedListener(this);
        // Activity-private preferences, kept apart from the default preferences that hold the
        // settings.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        clickCounter = settings.getInt("ClickCounter", 0);

        editText.setTypeface(teluguFont);
        if (isSystemKeyboard) {
            this.keyboardView = null;
            // Unspecified lets the system keyboard appear normally, and the typing-help button is
            // hidden in this mode.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            helpButton.setVisibility(View.GONE);
        } else {
            // Hidden keeps the system keyboard down so the in-app KeyboardView takes the input;
            // the Telugu hint is set only in this mode.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            editText.setHint("శోధన ఇక్కడ టైప్ చేయండి.");
            keyboardView = this.findViewById(R.id.keyboardView);
        }
        // Built in both modes, because onTextChanged reads the search text from getUnicodeText
        // rather than from the EditText.
        teluguKeyboard = new TeluguKeyBoardView(this, keyboardView, editText, false);

        TextView emptyText = findViewById(R.id.empty_list_view);
        emptyText.setTypeface(teluguFont);
        emptyText.setText(Html.fromHtml(" <h2>తెలుగు పదకోశం</h2>"));

        // The listed device id is put into the global ad request configuration before the banner's
        // request is built and loaded.
        List<String> testDeviceIds = Arrays.asList("04E816FA358C5B4F617AD3D6692A5637");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("04E816FA358C5B4F617AD3D6692A5637").build();
        mAdView.loadAd(adRequest);
        // When the database is first opened, Room copies databases/tewiki.sqlite into tewiki.db.
        // On a schema version change the database is dropped and rebuilt instead of migrated.
        db = Room.databaseBuilder(this, TeWikiDatabase.class, "tewiki.db")
                .createFromAsset("databases/tewiki.sqlite")
                .fallbackToDestructiveMigration()
                .build();
        teWikiDataDao = db.teWikiDataDao();
        // An empty phrase loads an initial list of up to 20 words. This task is not stored in
        // searchTask, so typing does not cancel it.
        new SearchWikiTask(this).execute("");
        // Used by onItemClick to record each tapped word.
        historyDbHelper = new HistoryDBHelper(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs when the activity handles a configuration change without being recreated. The views
        // are looked up again and TeluguKeyBoardView is rebound to them, using the keyboard mode
        // read in onCreate.
        super.onConfigurationChanged(newConfig);
        editText = this.findViewById(R.id.editText);
        if (isSystemKeyboard) {
            this.keyboardView = null;
        } else {
            keyboardView = this.findViewById(R.id.keyboardView);
        }
        teluguKeyboard = new TeluguKeyBoardView(this, keyboardView, editText, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_pada_kosam, menu);
        return true;
    }

    public void onHistoryMenuItemClicked(MenuItem item) {
        startActivity(new Intent(this, HistoryActivity.class));
    }

    public void onSettingsMenuItemClicked(MenuItem item) {
        startActivity(new Intent(this, PreferencesActivity.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
        // Closes the Room database opened in onCreate. The click count is then saved with apply,
        // which writes asynchronously.
        db.close();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("ClickCounter", clickCounter);
        editor.apply();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after the framework restores view state, so the keyboard's text is reset to empty
        // on top of any restored input.
        teluguKeyboard.clearText();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The error is cleared on every edit and set again only in system-keyboard mode when the
        // first character lies outside the Telugu block U+0C00 to U+0C7F. For example, text
        // starting with "a" shows the error and text starting with "అ" (U+0C05) does not. Later
        // characters are not checked.
        tilEditText.setErrorEnabled(false);
        tilEditText.setError(null);
        if (isSystemKeyboard && editText.getText().length() > 0) {
            String str = editText.getText().toString();
            if (!(str.charAt(0) >= '\u0C00' && str.charAt(0) <= '\u0C7F')) {
                tilEditText.setErrorEnabled(true);
                tilEditText.setError("Only telugu characters are allowed.");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count,
                              int after) {


        // Empty search text, or no keyboard yet, cancels any running search and swaps the spinner
        // back to the clear button. The list keeps whatever it last showed.
        if (teluguKeyboard == null || teluguKeyboard.getUnicodeText().length() <= 0) {
            if (searchTask != null)
                searchTask.cancel(true);
            if (searchSpinner != null && searchSpinner.getVisibility() == View.VISIBLE) {
                searchSpinner.clearAnimation();
                searchSpinner.setVisibility(View.INVISIBLE);
                clearButton.setVisibility(View.VISIBLE);
            }
            return;
        }

        // The previous search is cancelled before any new one starts. A cancelled AsyncTask never
        // reaches onPostExecute, so only the latest phrase's results fill the list.
        if (searchTask != null)
            searchTask.cancel(true);
        // In system-keyboard mode, a non-Telugu first character skips the search, matching the
        // error shown by afterTextChanged.
        if (isSystemKeyboard && !(s.charAt(0) >= '\u0C00' && s.charAt(0) <= '\u0C7F')) {
            return;
        }
        this.searchTask = new SearchWikiTask(this);
        // The query uses the keyboard's Unicode text, not the CharSequence passed in.
        this.searchTask.execute(teluguKeyboard.getUnicodeText());
    }

    /**
     * Runs a DAO lookup for each given phrase off the main thread and hands the combined list to
     * the adapter. onPreExecute and onPostExecute swap the spinner and the clear button on the
     * main thread.
     */
    class SearchWikiTask extends AsyncTask<String, Void, List<String>> {

        private Semaphore lock = new Semaphore(0);
        private final Context context;
        /**
         * Holds the last exception thrown by a DAO call. onPostExecute checks it to choose between
         * showing the results and showing the error dialog.
         */
        private Exception error;

        public SearchWikiTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            List<String> result = new ArrayList<>();
            error = null;
            // A task cancelled before this point returns null. Cancelled tasks do not run
            // onPostExecute, so the null never reaches addAll.
            if (isCancelled())
                return null;

            for (String phrase : strings) {
                try {
                    if (phrase.length() > 0) {
                        // Appending % turns the LIKE query into a prefix match: the phrase "అమ"
                        // becomes "అమ%" and returns up to 20 words that start with it.
                        result.addAll(teWikiDataDao.getWords(phrase + "%"));
                    } else {
                        // If search phrase is empty, append all existing words.
                        result.addAll(teWikiDataDao.getWords());
                        if (!result.isEmpty())
                            Log.i("Telugu Padakosam", "Found " + result.size() + " words in local db");
                    }
                } catch (Exception e) {
                    // A failing phrase is recorded and the loop moves on. Because error is then
                    // set, onPostExecute discards the whole result.
                    error = e;
                }
            }
            return result;
        }

        /**
         * Percent-encodes each UTF-8 byte as %xx; for example, "a" becomes "%61". The builder is
         * sized at three characters per byte.
         */
        private String format(String str) throws Exception {
            byte[] bytes = str.getBytes("UTF8");
            StringBuilder hex = new StringBuilder(3 * bytes.length);
            Formatter formatter = new Formatter(hex);
            for (byte b : bytes) {
                formatter.format("%%%02x", b);
            }
            formatter.close();
            return hex.toString();
        }

        @Override
        protected void onPreExecute() {
            searchSpinner.startAnimation(spinnerAnimation);
            searchSpinner.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(List<String> resultList) {
            try {
                searchSpinner.clearAnimation();
                searchSpinner.setVisibility(View.INVISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                // With no error the list is replaced by the new results. Any error empties the
                // list and shows a message dialog instead.
                if (error == null) {
                    wordAdapter.clear();
                    wordAdapter.addAll(resultList);
                } else {
                    wordAdapter.clear();
                    Utility.showMessageDialog(context, "Network Connection Error", "Problem connecting to Wiki Server, Please check your internet connection.");
                }
            } catch (Exception e) {
                // Exceptions raised while updating the views are only logged.
                Log.e("Error displaying info", e.getMessage());
            }
        }

    }

    @Override
    public void onClick(View v) {

        // The clear button empties both the keyboard buffer and the EditText. The only other view
        // that registers this listener, the help button, opens the help dialog.
        if (v.getId() == R.id.text_clear_button) {
            teluguKeyboard.clearText();
            editText.setText("");
            return;
        } else {
            helpDialog = new Dialog(this, R.style.CustomTheme);
            // requestWindowFeature has to come before setContentView, and the custom title layout
            // is applied only if the feature was granted.
            boolean customTitleSupported = helpDialog.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            helpDialog.setContentView(R.layout.helpdialog);
            if (customTitleSupported) {
                helpDialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

                TextView titleText = helpDialog.findViewById(R.id.dialog_title);
                if (titleText != null) {
                    titleText.setTypeface(teluguFont);
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                    titleText.setText("టైపింగ్ సహాయం");
                }
            }
            helpDialog.setTitle("Typing Help");
            TextView exampleText = helpDialog.findViewById(R.id.exampleText);
            exampleText.setTypeface(teluguFont);
            Spannable spanText = new SpannableString("ఉదాహరణలు");
            spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, 8,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            exampleText.setText(spanText);
            TextView example1 = helpDialog.findViewById(R.id.example1);
            example1.setTypeface(teluguFont);
            spanText = new SpannableString("ఆవు ");
            example1.setText(spanText);
            TextView example2 = helpDialog.findViewById(R.id.example2);
            example2.setTypeface(teluguFont);
            example2.setText("వర్షము ");
            TextView example3 = helpDialog.findViewById(R.id.example3);
            example3.setTypeface(teluguFont);
            example3.setText("ఇల్లు ");
            helpDialog.show();
            return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Opens the entry screen with the tapped word and the current font file, then stores the
        // word in history. The incremented counter is saved in onDestroy.
        clickCounter++;
        String item = (String) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, PadaKosamWebActivity.class);
        intent.putExtra("word", item);
        intent.putExtra("font", teluguFontFile);
        startActivityForResult(intent, 1);
        historyDbHelper.setHistory(item);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A keyboard switch relaunches the app's launch activity with CLEAR_TOP and finishes this
        // one, so the new instance's onCreate reads the new mode. A font change only needs
        // recreate.
        if (key.equals(getResources().getString(R.string.switchKeyboard))) {
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
            if (i != null) {
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }
        if (key.equals(getResources().getString(R.string.chooseFont))) {
            this.recreate();
        }

    }
}
