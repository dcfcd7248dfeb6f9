/*
 * Robolectric tests that drive the app through its screens: start the launcher activity, type with
 * the in-app keyboard or set the system field, tap words, open menu items and settings, then check
 * lists, dialogs, started intents, the history database and preferences. The word list and
 * definition page fill in asynchronously, so every check on them goes through waitFor, which idles
 * the main looper until a condition holds or ten seconds pass. The helpers are static so StartApp
 * can reuse launch, waitFor, list and words. Tests share the default preferences and history
 * database only within a single test run.
 */
package com.altalor.telugupadakosam;

import static com.altalor.telugupadakosam.HistoryDBHelperKt.TABLE_NAME;
import static com.altalor.telugupadakosam.HistoryDBHelperKt.TIME_KEY;
import static com.altalor.telugupadakosam.HistoryDBHelperKt.WORD_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Expected dictionary order on start, which depends on the bundled data; KA and KAA are the
     * full results for the prefixes క and కా, and every word in them also appears in FIRST_20.
     */
    static final List<String> FIRST_20 = Arrays.asList("అక్క", "అడవి", "అన్నం", "అమ్మ", "అల", "ఆకాశం", "ఆకు", "ఆట",
            "ఆనందం", "ఆవు", "ఇల్లు", "కథ", "కన్ను", "కలం", "కాకి", "కాగితం", "కాలు", "కోతి", "చంద్రుడు", "చెట్టు");
    static final List<String> KA = Arrays.asList("కథ", "కన్ను", "కలం", "కాకి", "కాగితం", "కాలు", "కోతి");
    static final List<String> KAA = Arrays.asList("కాకి", "కాగితం", "కాలు");

    /**
     * Used by history() and by tests that seed preferences or databases before launch.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Idles the main looper until the condition holds, while the app's AsyncTasks run. */
    static void waitFor(BooleanSupplier condition) {
        // The ten-second deadline turns a search that never finishes into a failed test instead of
        // a hung run.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idle() runs the callbacks that background work posted to the main thread, and the
            // short sleep gives that work time to reach them.
            idle();
            SystemClock.sleep(10);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity through the package's launch intent, as the launcher does. */
    static ActivityController<PadaKosamActivity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's launch intent is resolved, and asSubclass throws if its target is not a
        // PadaKosamActivity, so a changed launcher fails here.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent, Class.forName(intent.getComponent().getClassName()).asSubclass(PadaKosamActivity.class));
    }

    static <T extends Activity> ActivityController<T> start(Intent intent, Class<T> type) {
        // Checks that the intent the app built targets the expected screen before starting it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, as a real start
        // would.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.listView1);
    }

    static List<String> words(ListView list) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are read from the adapter, not from views, so items scrolled off screen still
            // count.
            words.add((String) list.getItemAtPosition(i));
        }
        return words;
    }

    static void waitForWords(Activity activity, List<String> expected) {
        waitFor(() -> words(list(activity)).equals(expected));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the in-app keyboard's key that sends the given code. */
    static void press(Activity activity, int code) {
        KeyboardView keyboardView = activity.findViewById(R.id.keyboardView);
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            // The first key whose primary code matches wins; the other codes in the key are
            // ignored.
            if (key.codes[0] == code) {
                // Touching at the key's centre keeps the hit inside its bounds whatever the
                // layout's key sizes are.
                float x = key.x + key.width / 2f;
                float y = key.y + key.height / 2f;
                long now = SystemClock.uptimeMillis();
                // A down followed by an up 10 ms later is a tap, which KeyboardView reports to its
                // listener's onKey with this code.
                keyboardView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboardView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        fail("no key for " + code);
    }

    /** Clicks an item of the main screen's options menu, whose android:onClick handles it. */
    static Intent menu(PadaKosamActivity activity, int id) {
        // A fresh MenuBuilder is filled by the activity's own onCreateOptionsMenu, so the real
        // menu resource and click handlers run.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(id, 0);
        // This returns the intent the handler started, or null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a word in the main list and returns the definition screen's intent. */
    static Intent tap(PadaKosamActivity activity, int position) {
        ListView list = list(activity);
        // There is no row view, so the handler must act on position and id only.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        SystemClock.sleep(5);
        // The definition screen is started for a result; if nothing was started this dereference
        // throws.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    static String page(PadaKosamWebActivity activity) {
        WebView webView = activity.findViewById(R.id.textView);
        // The page is produced asynchronously, so this waits until loadDataWithBaseURL has been
        // called.
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    List<String> history() {
        List<String> words = new ArrayList<>();
        HistoryDBHelper helper = new HistoryDBHelper(app);
        // The cursor is closed by try-with-resources, and the helper is closed afterwards so that
        // the next open sees fresh data.
        try (Cursor cursor = helper.getHistoryDbCursor()) {
            while (cursor.moveToNext()) {
                // Words come back in the helper's cursor order, which later tests expect to be
                // newest first.
                words.add(cursor.getString(cursor.getColumnIndex(WORD_KEY)));
            }
        }
        helper.close();
        return words;
    }

    /** Taps the row of the settings screen's preference at that position. */
    static void click(PreferencesActivity settings, int position) {
        // Idling first lets the preference list populate, and idling again afterwards runs the
        // click's listeners and shows any dialog.
        idle();
        settings.getListView().performItemClick(null, position, position);
        idle();
    }

    @Test
    public void startShowsFirstTwentyWordsAndKeyboard() throws Exception {
        PadaKosamActivity activity = launch().get();
        waitForWords(activity, FIRST_20);
        // The default mode attaches the Telugu keyboard and shows the help button.
        assertNotNull(((KeyboardView) activity.findViewById(R.id.keyboardView)).getKeyboard());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help).getVisibility());
    }

    @Test
    public void inAppKeyboardSearchesByPrefixAndEmptyFieldKeepsList() throws Exception {
        PadaKosamActivity activity = launch().get();
        waitForWords(activity, FIRST_20);
        // The char literal widens to its code point, matching the key's code.
        press(activity, 'క');
        assertEquals("క", text(activity, R.id.editText));
        // Right after a keystroke the spinner shows and the clear button hides; the clear button
        // returns once results arrive.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_spinner).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.text_clear_button).getVisibility());
        waitForWords(activity, KA);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_clear_button).getVisibility());
        press(activity, 'ా');
        waitForWords(activity, KAA);
        // With the cursor after "కా" and no selection, delete removes the one character before the
        // cursor, leaving "క".
        press(activity, Keyboard.KEYCODE_DELETE);
        assertEquals("క", text(activity, R.id.editText));
        waitForWords(activity, KA);
        press(activity, Keyboard.KEYCODE_DELETE);
        assertEquals("", text(activity, R.id.editText));
        // Emptying the field starts no new search, so after the wait the list still shows the KA
        // results.
        SystemClock.sleep(100);
        idle();
        assertEquals(KA, words(list(activity)));
    }

    @Test
    public void systemKeyboardSearchesTeluguAndRejectsOtherText() throws Exception {
        // commit() writes synchronously, so onCreate already reads the system-keyboard mode.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("switchKeyboard", true).commit();
        PadaKosamActivity activity = launch().get();
        assertEquals(View.GONE, activity.findViewById(R.id.help).getVisibility());
        // In this mode no keyboard is attached and the field keeps the system keyboard.
        assertNull(((KeyboardView) activity.findViewById(R.id.keyboardView)).getKeyboard());
        EditText editText = activity.findViewById(R.id.editText);
        editText.append("కా");
        waitForWords(activity, KAA);
        TextInputLayout til = activity.findViewById(R.id.tilEditText);
        assertNull(til.getError());
        // Latin text sets the field's error and starts no search, so the previous KAA results
        // stay.
        editText.setText("abc");
        assertEquals("Only telugu characters are allowed.", til.getError().toString());
        SystemClock.sleep(100);
        idle();
        assertEquals(KAA, words(list(activity)));
    }

    @Test
    public void clearButtonEmptiesField() throws Exception {
        PadaKosamActivity activity = launch().get();
        press(activity, 'ఆ');
        activity.findViewById(R.id.text_clear_button).performClick();
        assertEquals("", text(activity, R.id.editText));
    }

    @Test
    public void helpButtonShowsTypingHelpInChosenFont() throws Exception {
        PadaKosamActivity activity = launch().get();
        activity.findViewById(R.id.help).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.dialog_title);
        assertEquals("టైపింగ్ సహాయం", title.getText().toString());
        TextView example = dialog.findViewById(R.id.example2);
        assertEquals("వర్షము ", example.getText().toString());
        // The identity check expects the dialog's example to use the same Typeface instance as the
        // default font resource.
        assertSame(ResourcesCompat.getFont(app, R.font.tenaliramakrishna), example.getTypeface());
    }

    @Test
    public void tappedWordShowsDefinitionAndIsRecorded() throws Exception {
        ActivityController<PadaKosamActivity> main = launch();
        waitForWords(main.get(), FIRST_20);
        // Position 3 of FIRST_20 is అమ్మ.
        Intent intent = tap(main.get(), 3);
        // The word is recorded when tapped, before the definition screen is started.
        assertEquals(Arrays.asList("అమ్మ"), history());
        ActivityController<PadaKosamWebActivity> web = start(intent, PadaKosamWebActivity.class);
        assertEquals("అమ్మ", text(web.get(), R.id.dialog_title));
        String page = page(web.get());
        assertTrue(page, page.contains("కన్న తల్లి; mother."));
        assertTrue(page, page.contains("<a href=\"https://te.wiktionary.org/wiki/అమ్మ\">అమ్మ</a>"));
        assertTrue(page, page.contains("url('file:///android_res/font/tenaliramakrishna.ttf')"));

        WebView webView = web.get().findViewById(R.id.textView);
        // With two entries, the first back press goes back inside the WebView and the activity
        // stays open; the second finishes it with RESULT_OK.
        shadowOf(webView).pushEntryToHistory("https://te.wiktionary.org/wiki/అమ్మ");
        shadowOf(webView).pushEntryToHistory("https://te.wiktionary.org/wiki/తల్లి");
        web.get().onBackPressed();
        assertFalse(web.get().isFinishing());
        web.get().onBackPressed();
        assertTrue(web.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web.get()).getResultCode());

        // Destroying the activity stores the tap count in its private preferences: one tap gives
        // 1.
        main.destroy();
        assertEquals(1, main.get().getPreferences(Context.MODE_PRIVATE).getInt("ClickCounter", 0));
    }

    @Test
    public void failedSearchShowsErrorDialogAndFailedDescriptionShowsErrorPage() throws Exception {
        // A tewiki.db that the app did not build: it lacks the dictionary table.
        File file = app.getDatabasePath("tewiki.db");
        // The file already exists at version 1, so opening it needs no copy or upgrade, and the
        // dictionary queries then fail.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.setVersion(1);
        db.close();
        PadaKosamActivity activity = launch().get();
        // The search error is reported through an AlertDialog after the background query fails,
        // and the list stays empty.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network Connection Error", shadowOf(dialog).getTitle().toString());
        assertEquals(0, list(activity).getCount());

        // The definition screen on the same database renders an error page that names the
        // exception, in red.
        Intent intent = new Intent(activity, PadaKosamWebActivity.class).putExtra("word", "అమ్మ");
        String page = page(start(intent, PadaKosamWebActivity.class).get());
        assertTrue(page, page.contains("<h2 align=center>Error</h2>"));
        assertTrue(page, page.contains("IllegalStateException"));
        assertTrue(page, page.contains("color:#FF0000"));
    }

    @Test
    public void historyListsWordsNewestFirstAndOpensDefinition() throws Exception {
        PadaKosamActivity main = launch().get();
        waitForWords(main, FIRST_20);
        ActivityController<HistoryActivity> empty = start(menu(main, R.id.menu_history), HistoryActivity.class);
        ListView emptyList = empty.get().findViewById(R.id.history_list);
        // An empty history shows the empty-list view instead of rows.
        assertEquals(0, emptyList.getCount());
        assertEquals(View.VISIBLE, empty.get().findViewById(R.id.empty_list_view).getVisibility());

        // Positions 0 and 9 are అక్క and ఆవు, so newest first puts ఆవు in row 0.
        tap(main, 0);
        tap(main, 9);
        HistoryActivity history = start(menu(main, R.id.menu_history), HistoryActivity.class).get();
        ListView list = history.findViewById(R.id.history_list);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ఆవు", ((TextView) row.findViewById(R.id.history_word)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.history_time)).getText().toString().isEmpty());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("అక్క", ((TextView) row.findViewById(R.id.history_word)).getText().toString());

        // Opening a history row starts the definition screen with startActivity, not for a result.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals("అక్క", text(start(intent, PadaKosamWebActivity.class).get(), R.id.dialog_title));
    }

    @Test
    public void recordingWordPrunesEntriesOlderThanThirtyDays() throws Exception {
        HistoryDBHelper helper = new HistoryDBHelper(app);
        ContentValues old = new ContentValues();
        // Thirty-one days back is beyond the thirty-day cutoff that recording a new word applies.
        old.put(TIME_KEY, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31));
        old.put(WORD_KEY, "పాలు");
        helper.getWritableDatabase().insert(TABLE_NAME, null, old);
        helper.close();
        assertEquals(Arrays.asList("పాలు"), history());
        PadaKosamActivity main = launch().get();
        waitForWords(main, FIRST_20);
        // Position 5 is ఆకాశం; recording it removes the old entry, leaving just the new word.
        tap(main, 5);
        assertEquals(Arrays.asList("ఆకాశం"), history());
    }

    @Test
    public void keyboardSwitchRestartsMainScreenInOtherMode() throws Exception {
        PadaKosamActivity main = launch().get();
        PreferencesActivity settings = start(menu(main, R.id.menu_settings), PreferencesActivity.class).get();
        // The settings screen has three rows: keyboard mode at 0, font at 1 and reset history at
        // 2.
        assertEquals(3, settings.getPreferenceScreen().getPreferenceCount());
        assertFalse(main.isFinishing());
        click(settings, 0);
        // Toggling the keyboard mode finishes the main screen and restarts it with CLEAR_TOP, and
        // the restarted screen is in system-keyboard mode.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        PadaKosamActivity restarted = start(restart, PadaKosamActivity.class).get();
        assertEquals(View.GONE, restarted.findViewById(R.id.help).getVisibility());
    }

    @Test
    public void chosenFontRecreatesMainScreenAndReachesDefinitionAndHistory() throws Exception {
        ActivityController<PadaKosamActivity> main = launch();
        PadaKosamActivity old = main.get();
        PreferencesActivity settings = start(menu(old, R.id.menu_settings), PreferencesActivity.class).get();
        click(settings, 1);
        // Item 2 of the font chooser is the Suranna font that the later checks expect.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        // The controller now holds the recreated activity, not the instance that opened settings.
        assertNotSame(old, main.get());
        waitForWords(main.get(), FIRST_20);
        Typeface suranna = ResourcesCompat.getFont(app, R.font.suranna);
        ListView list = list(main.get());
        // The chosen font reaches list rows, the definition intent's "font" extra and history
        // rows.
        assertSame(suranna, ((TextView) list.getAdapter().getView(0, null, list)).getTypeface());
        assertEquals("suranna.ttf", tap(main.get(), 0).getStringExtra("font"));
        list = start(menu(main.get(), R.id.menu_history), HistoryActivity.class).get().findViewById(R.id.history_list);
        TextView word = list.getAdapter().getView(0, null, list).findViewById(R.id.history_word);
        assertSame(suranna, word.getTypeface());
    }

    @Test
    public void resetHistoryEmptiesHistoryOnlyWhenConfirmed() throws Exception {
        PadaKosamActivity main = launch().get();
        waitForWords(main, FIRST_20);
        tap(main, 0);
        PreferencesActivity settings = start(menu(main, R.id.menu_settings), PreferencesActivity.class).get();
        click(settings, 2);
        // Cancelling keeps the recorded word; confirming empties the history.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, history().size());
        click(settings, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, history().size());
    }

    @Test
    public void bannersLoadOnMainHistoryAndDefinitionScreens() throws Exception {
        PadaKosamActivity main = launch().get();
        waitForWords(main, FIRST_20);
        // After loadAd the banner view reads "Ad" on all three screens.
        assertEquals("Ad", text(main, R.id.adView));
        assertEquals("Ad", text(start(menu(main, R.id.menu_history), HistoryActivity.class).get(), R.id.adView));
        assertEquals("Ad", text(start(tap(main, 0), PadaKosamWebActivity.class).get(), R.id.adView));
    }
}
