/*
 * Shows a dialog listing the users who liked an item, loaded from the server once the dialog is
 * created. Subclasses change the API method and the argument through method() and key(). load uses
 * key() both to read the int argument and as the request parameter name. onCreateDialog builds the
 * list and adapter over the shared likers list before calling load, so the answer can append to it
 * and redraw.
 */
package com.tortanor.app.module.tablon.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.module.tablon.adapter.TablonLikerAdapter;
import com.tortanor.app.module.tablon.model.TablonLiker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Who liked a post (the "idTablon" argument), as tablon.getLikes lists them.
 */
public class TablonSearchDialog extends DialogFragment {
    /**
     * Filled only by load's answer, which the adapter then shows.
     */
    private final ArrayList<TablonLiker> likers = new ArrayList<>();
    private TablonLikerAdapter adapter;

    public static TablonSearchDialog newInstance(Bundle args) {
        TablonSearchDialog dialog = new TablonSearchDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /** The API method that lists the likers, and its parameter and argument name. */
    protected String method() {
        return "tablon.getLikes";
    }

    /**
     * One name serves twice. The argument idTablon=42 is read with it and sent as the parameter
     * idTablon=42.
     */
    protected String key() {
        return "idTablon";
    }

    /** show */
    public void a(FragmentManager manager, String tag) {
        // Delegates to DialogFragment.show with the same manager and tag.
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new TablonLikerAdapter((AppCompatActivity) getActivity(), likers);
        list.setAdapter(adapter);
        load();
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.label_likers).setView(list).create();
    }

    private void load() {
        // The URL is built from method(): tablon.getLikes ends in /method/tablon.getLikes.inc.php.
        // The parameter value is the int argument as a string, and a missing key sends "0".
        App.getInstance().post("https://service.example/api/v1412/method/" + method() + ".inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray items = response.optJSONArray("likers");
                        // Without a "likers" array the loop does not run and the list redraws
                        // unchanged.
                        for (int i = 0; items != null && i < items.length(); i++) likers.add(new TablonLiker(items.optJSONObject(i)));
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    // Network errors are ignored, and the dialog keeps its empty list.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, key(), Integer.toString(getArguments().getInt(key())));
    }
}
