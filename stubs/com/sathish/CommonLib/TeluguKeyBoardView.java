/*
 * Stand-in for the maker's Telugu keyboard library, which is not served here: a small working
 * Telugu keyboard written from the app's calls, not the original.
 */
package com.sathish.CommonLib;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.widget.EditText;

/**
 * Puts a Telugu keyboard (res/xml/telugu_keyboard.xml beside it) on the given KeyboardView, whose
 * keys edit the EditText at its cursor. With no KeyboardView the field keeps the system keyboard.
 */
public class TeluguKeyBoardView implements KeyboardView.OnKeyboardActionListener {
    private final EditText editText;

    /** The last argument is kept for the app's calls; nothing here depends on it. */
    public TeluguKeyBoardView(Activity activity, KeyboardView keyboardView, EditText editText, boolean option) {
        this.editText = editText;
        if (keyboardView != null) {
            keyboardView.setKeyboard(new Keyboard(activity, R.xml.telugu_keyboard));
            keyboardView.setPreviewEnabled(false);
            keyboardView.setOnKeyboardActionListener(this);
            editText.setShowSoftInputOnFocus(false);
        }
    }

    public String getUnicodeText() {
        return editText.getText().toString();
    }

    public void clearText() {
        editText.setText("");
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Editable text = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start < 0) {
            start = end = text.length();
        }
        if (primaryCode != Keyboard.KEYCODE_DELETE) {
            text.replace(start, end, String.valueOf((char) primaryCode));
        } else if (start < end) {
            text.delete(start, end);
        } else if (start > 0) {
            text.delete(start - 1, start);
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
