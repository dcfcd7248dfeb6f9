package com.altalor.telugupadakosam;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * List adapter of words; each row's TextView shows its word in the chosen Telugu font.
 */
public class TeluguArrayAdapter extends ArrayAdapter<String> {
    private final Typeface teluguFont;

    public TeluguArrayAdapter(Context context, int resource, Typeface teluguFont) {
        super(context, resource);
        this.teluguFont = teluguFont;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(teluguFont);
        return view;
    }
}
