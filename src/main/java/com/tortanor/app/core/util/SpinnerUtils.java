/*
 * Fills spinners with simple dropdown string adapters, either from a string-array resource or from
 * a list.
 */
package com.tortanor.app.core.util;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

public class SpinnerUtils {
    /**
     * Sets the adapter on the calling thread, so this has to be called from the UI thread.
     */
    public void fillFromResource(Activity context, Spinner spinnerToFill, int resource) {
        ArrayList<String> spinnerItems = new ArrayList<>();

        String[] spinnerTempItems = context.getResources().getStringArray(resource);

        for (int i = 0; i < spinnerTempItems.length; i++){
            spinnerItems.add(spinnerTempItems[i]);
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                spinnerItems);

        spinnerToFill.setAdapter(spinnerAdapter);
    }

    /**
     * Copies the items first, so later changes to the caller's list do not reach the adapter, and
     * posts only setAdapter to the UI thread, so it can be called from a background thread.
     */
    public void fillFromList(final Activity context, final Spinner spinnerToFill, final ArrayList<String> spinnerItems) {
        final ArrayList<String> spinnerCopy =  new ArrayList<>();
        spinnerCopy.addAll(spinnerItems);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, spinnerCopy);

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinnerToFill.setAdapter(adapter);
            }
        });
    }
}
