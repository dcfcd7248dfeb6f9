package com.altalor.telugupadakosam;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): Robolectric, the app's host here, launches the launcher activity that the
 * manifest declares and this prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PadaKosamActivity main = AppTest.launch().get();
        AppTest.waitFor(() -> AppTest.list(main).getCount() > 0);
        System.out.println("Search field: " + ((EditText) main.findViewById(R.id.editText)).getHint());
        System.out.println("Words: " + AppTest.words(AppTest.list(main)));
    }
}
