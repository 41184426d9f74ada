/*
 * Builds the filter form in code, fills it from the argument bundle, and on OK turns the widgets
 * back into the same numeric codes before calling the listener given to setListener. Cancel calls
 * nothing, and neither does dismissing the dialog. The arguments must be set before the dialog is
 * shown, because onCreateDialog reads them without a null check.
 */
package com.tortanor.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * The people lists' filters, opened with their current values: searchGender (-1 anyone, 0 men,
 * 1 women), searchOnline (-1 anyone, 1 online only), searchAgeFrom and searchAgeTo. OK hands the
 * chosen values to the list that opened it.
 */
public class SearchSettingsDialog extends DialogFragment {

    public interface OnSearchSettingsListener {
        void onSearchSettings(int gender, int online, int ageFrom, int ageTo);
    }

    /**
     * This field is the only place the listener is held, so it must be set with setListener after
     * the dialog is created; when it is null, OK just closes the dialog.
     */
    private OnSearchSettingsListener listener;

    public void setListener(OnSearchSettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);

        final Spinner gender = new Spinner(getActivity());
        gender.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, new String[]{"Todos", "Hombres", "Mujeres"}));
        // The spinner rows are ordered so that the code plus one gives the row: -1 selects row 0
        // and 1 selects row 2. A missing key reads as 0 and selects row 1.
        gender.setSelection(args.getInt("searchGender") + 1);
        final CheckBox online = new CheckBox(getActivity());
        online.setText("Solo en línea");
        // Any value other than 1 leaves the box unchecked.
        online.setChecked(args.getInt("searchOnline") == 1);
        final EditText ageFrom = ageField("Edad desde", args.getInt("searchAgeFrom"));
        final EditText ageTo = ageField("Edad hasta", args.getInt("searchAgeTo"));
        form.addView(gender);
        form.addView(online);
        form.addView(ageFrom);
        form.addView(ageTo);

        return new AlertDialog.Builder(getActivity()).setTitle("Filtros").setView(form)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // This reverses the mapping above: row 2 gives 1, and an unchecked box
                            // gives -1, so the listener gets the same codes the dialog was opened
                            // with.
                            listener.onSearchSettings(gender.getSelectedItemPosition() - 1, online.isChecked() ? 1 : -1,
                                    age(ageFrom, args.getInt("searchAgeFrom")), age(ageTo, args.getInt("searchAgeTo")));
                        }
                    }
                })
                .setNegativeButton("Cancelar", null)
                .create();
    }

    private EditText ageField(String hint, int age) {
        EditText field = new EditText(getActivity());
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setHint(hint);
        // The field opens holding the current age, so leaving it untouched returns that age.
        field.setText(Integer.toString(age));
        return field;
    }

    /** The age typed, or the one the dialog opened with when the field is left empty. */
    private static int age(EditText field, int before) {
        // For example, typing 30 returns 30, and clearing the field returns the age the dialog
        // started with.
        return field.getText().length() == 0 ? before : Integer.parseInt(field.getText().toString());
    }
}
