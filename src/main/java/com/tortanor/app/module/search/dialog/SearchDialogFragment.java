/*
 * Builds a people-search filter dialog from SearchPeopleDialogView and sends the chosen filters to
 * the target fragment as a Bundle of strings. Checkbox listeners switch the matching inputs on or
 * off, and the country checkbox also drives the province checkbox. CountryLoader fills the country
 * spinner through a callback, and each country selection creates a ProvinceLoader whose callback
 * fills the province spinner. The OK handler reads every control into the Bundle and passes it to
 * submitSearch, so the caller must set a target fragment before OK can be pressed.
 */
package com.tortanor.app.module.search.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.tortanor.app.R;
import com.tortanor.app.core.location.CountryLoader;
import com.tortanor.app.core.location.ProvinceLoader;
import com.tortanor.app.core.util.SpinnerUtils;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.module.search.model.SearchPeopleDialogView;

import java.util.ArrayList;

public class SearchDialogFragment extends DialogFragment implements AdConfig
{
    /**
     * The view fields are set in onCreateDialog and then read by the listeners and the OK handler,
     * so they hold views only after onCreateDialog has run.
     */
    EditText queryEdit;
    CheckBox queryEnableCheck;
    CheckBox usersOnlineCheck;
    Spinner countrySpinner;
    CheckBox countryEnableCheck;
    Spinner provinceSpinner;
    CheckBox provinceEnableCheck;
    CheckBox maleCheck;
    CheckBox femaleCheck;
    CrystalRangeSeekbar ageRangeSeekbar;
    TextView ageMinText;
    TextView ageMaxText;
    CrystalSeekbar distanceSeekbar;
    TextView distanceText;
    Spinner sexOrientationSpinner;
    Spinner lookForSpinner;

    /**
     * countryLoader is made once per dialog, while provinceLoader stays null until a country is
     * selected and is replaced on each later selection.
     */
    CountryLoader countryLoader;
    ProvinceLoader provinceLoader;

    /**
     * The target fragment implements this to receive the filters, all stored as strings under
     * fixed keys such as "query" and "countryId".
     */
    public interface OnSearchSubmitListener
    {
        void onSearchSubmitted(Bundle bundle);
    }

    /**
     * The Bundle becomes the fragment's arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static SearchDialogFragment newInstance(Bundle savedState)
    {
        SearchDialogFragment f = new SearchDialogFragment();
        f.setArguments(savedState);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        //
        // We get the layout view to use in the AlertDialog
        //
        final SearchPeopleDialogView view = new SearchPeopleDialogView(getContext());

        queryEdit = (EditText) view.findViewById(R.id.etxtQuery);
        queryEnableCheck = (CheckBox) view.findViewById(R.id.chkQueryEnable);
        usersOnlineCheck = (CheckBox) view.findViewById(R.id.chkUsersOnline);
        countrySpinner = (Spinner) view.findViewById(R.id.spCountry);
        countryEnableCheck = (CheckBox) view.findViewById(R.id.chkCountryEnable);
        provinceSpinner = (Spinner) view.findViewById(R.id.spProvince);
        provinceEnableCheck = (CheckBox) view.findViewById(R.id.chkProvinceEnable);
        maleCheck = (CheckBox) view.findViewById(R.id.chkMale);
        femaleCheck = (CheckBox) view.findViewById(R.id.chkFemale);
        sexOrientationSpinner = (Spinner) view.findViewById(R.id.spSexOrientation);
        lookForSpinner = (Spinner) view.findViewById(R.id.spLookFor);

        // Both spinners start disabled, and only the country and province checkbox listeners turn
        // them on.
        countrySpinner.setEnabled(false);
        provinceSpinner.setEnabled(false);
        final SpinnerUtils spinnerUtils = new SpinnerUtils();

        queryEnableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // The text is cleared on both check and uncheck, so turning the filter back on
                // starts from an empty field.
                queryEdit.setEnabled(isChecked);
                queryEdit.setText("");
            }
        });

        countryEnableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // Unchecking the country box also unchecks and disables the province box, so a
                // province filter can't stay on without a country filter. The setChecked call also
                // fires the province listener, which sets the province spinner to the same state.
                countrySpinner.setEnabled(isChecked);
                provinceSpinner.setEnabled(isChecked);

                provinceEnableCheck.setChecked(isChecked);
                provinceEnableCheck.setEnabled(isChecked);
            }
        });

        provinceEnableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // This runs both on user taps and when the country listener calls setChecked.
                provinceSpinner.setEnabled(isChecked);
            }
        });

        countryLoader = new CountryLoader();
        countryLoader.setCallback(new CountryLoader.CountryCallback()
        {
            @Override
            public void onCountriesLoaded(ArrayList countries)
            {
                // The spinner is filled from getCountryNames(), so spinner positions match that
                // list's order.
                spinnerUtils.fillFromList(getActivity(), countrySpinner, countryLoader.getCountryNames());
                // Only the default selection is posted to the UI thread, and the catch covers a
                // failure such as getActivity() returning null after the dialog has gone.
                try
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // indexOf searches the same name list the spinner was filled from, so
                            // the position it returns selects that name in the spinner.
                            countrySpinner.setSelection(countryLoader.getCountryNames().indexOf("Mexico"));
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The size check ignores selections made before the countries have loaded. Position i
        // indexes getCountries(), so that list must share the order of getCountryNames().
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                if (countryLoader.getCountries().size() > 0)
                {
                    // A fresh loader for each selection means the OK handler always reads the
                    // province ids of the most recently selected country.
                    provinceLoader = new ProvinceLoader(countryLoader.getCountries().get(i));
                    provinceLoader.setCallback(new ProvinceLoader.ProvinceCallback()
                    {
                        @Override
                        public void onProvincesLoaded(ArrayList provinces)
                        {
                            // The callback reads the names from the loader it was registered on,
                            // and those names refill the province spinner.
                            spinnerUtils.fillFromList(getActivity(), provinceSpinner, provinceLoader.getProvinceNames());
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // These spinners take their items from array resources, and OK sends the selected position
        // rather than the item text.
        spinnerUtils.fillFromResource(getActivity(), sexOrientationSpinner, R.array.sex_orientation);
        spinnerUtils.fillFromResource(getActivity(), lookForSpinner, R.array.look_for);

        ageRangeSeekbar = (CrystalRangeSeekbar) view.findViewById(R.id.rangeSeekbarAge);
        ageMinText = (TextView) view.findViewById(R.id.textAgeMin);
        ageMaxText = (TextView) view.findViewById(R.id.textAgeMax);
        // The labels follow the thumbs while they are dragged. OK reads the bar itself, not these
        // labels.
        ageRangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener()
        {
            @Override
            public void valueChanged(Number minValue, Number maxValue)
            {
                ageMinText.setText(String.valueOf(minValue));
                ageMaxText.setText(String.valueOf(maxValue));
            }
        });
        ageRangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener()
        {
            @Override
            public void finalValue(Number minValue, Number maxValue)
            {

            }
        });

        distanceSeekbar = (CrystalSeekbar) view.findViewById(R.id.rangeSeekbarDistance);
        distanceText = (TextView) view.findViewById(R.id.txtDistanceValue);
        distanceSeekbar.setOnSeekbarChangeListener(new OnSeekbarChangeListener()
        {
            @Override
            public void valueChanged(Number number)
            {
                // Zero is shown as a fixed phrase instead of a number, and any other value gets a
                // "< " prefix, so 25 shows "< 25".
                if (number.intValue() == 0)
                    distanceText.setText(String.valueOf("Cualquier distancia"));
                else
                    distanceText.setText("< " + number);
            }
        });

        distanceSeekbar.setOnSeekbarFinalValueListener(new OnSeekbarFinalValueListener()
        {
            @Override
            public void finalValue(Number number)
            {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("Buscar Personas");
        builder.setView(view);
        builder.setIcon(android.R.drawable.ic_menu_search);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Every value goes in as a String, with the checkbox filters sent as "1" or "0".
                Bundle data = new Bundle();

                if (queryEnableCheck.isChecked() && queryEdit.getText() != null && queryEdit.getText().length() > 0)
                    data.putString("query", queryEdit.getText().toString());
                else
                    data.putString("query", "");

                data.putString("userOnline", ((usersOnlineCheck.isChecked() ? "1" : "0")));
                data.putString("male", ((maleCheck.isChecked() ? "1" : "0")));
                data.putString("female", (femaleCheck.isChecked() ? "1" : "0"));

                // The id is read at the spinner's position, so getCountryIds() must be in the same
                // order as getCountryNames(). "0" means no country filter, as it does while the
                // countries have not loaded.
                if (countryEnableCheck.isChecked() && countrySpinner.getSelectedItemPosition() >= 0)
                    data.putString("countryId", countryLoader.getCountryIds().get(countrySpinner.getSelectedItemPosition()));
                else
                    data.putString("countryId", "0");

                // provinceLoader exists only after onItemSelected has run with countries loaded.
                // "0" means no province filter, as it does while the chosen country's provinces
                // have not loaded.
                if ((countryEnableCheck.isChecked() && provinceEnableCheck.isChecked()) && provinceLoader != null
                        && provinceSpinner.getSelectedItemPosition() >= 0
                        && provinceSpinner.getSelectedItemPosition() < provinceLoader.getProvinceIds().size())
                    data.putString("provinceId", provinceLoader.getProvinceIds().get(provinceSpinner.getSelectedItemPosition()));
                else
                    data.putString("provinceId", "0");

                // A position is sent as its decimal text, so the third item gives "2".
                data.putString("sexOrientation", String.valueOf(sexOrientationSpinner.getSelectedItemPosition()));
                data.putString("lookFor", String.valueOf(lookForSpinner.getSelectedItemPosition()));

                Integer defaultInt = 0;

                // A minimum age of 13 is sent as 12
                data.putString("minAge", String.valueOf(ageRangeSeekbar.getSelectedMinValue().intValue() == 13 ? 12 : ageRangeSeekbar.getSelectedMinValue()));
                // The maximum age is sent as the bar reports it, with no adjustment.
                data.putString("maxAge", ageRangeSeekbar.getSelectedMaxValue().toString());

                // This single-thumb bar reports its value through getSelectedMinValue(), and a
                // value of 0, shown as the fixed phrase, is sent as "0".
                data.putString("distance", distanceSeekbar.getSelectedMinValue().toString());

                // The finished Bundle goes to the target fragment, and submitSearch then dismisses
                // the dialog.
                submitSearch(data);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Cancel sends nothing, so the target fragment gets no callback.
                dialogInterface.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * The override only passes the Bundle on, so arguments behave as in DialogFragment.
     */
    @Override
    public void setArguments(Bundle savedState)
    {
        super.setArguments(savedState);
    }

    /**
     * setTargetFragment must be called before the dialog is shown, because OK reaches the listener
     * only through getTargetFragment().
     */
    public void submitSearch(Bundle data)
    {
        // Whatever getTargetFragment() returns must implement OnSearchSubmitListener, or the cast throws
        // ClassCastException. If getTargetFragment() returns null, the call below throws NullPointerException.
        OnSearchSubmitListener listener = (OnSearchSubmitListener)
                this.getTargetFragment();
        listener.onSearchSubmitted(data);
        // The dialog is dismissed only after the listener returns, so the listener runs while the
        // fragment is still attached.
        this.dismiss();
    }
}
