/*
 * Lets the signed-in user edit their profile and account settings, then posts the changes to the
 * server. onCreate copies the starting values from the launching activity's intent into fields.
 * onCreateView binds those fields to text inputs, choice buttons, a checkbox and two linked
 * country and province spinners, and the set* methods keep each coded choice and its button label
 * in step. Saving copies the inputs back into the same fields and sends them with the account id
 * and access token as a POST. On success it returns the server's values to the launching activity
 * as a result intent and finishes that activity, with the saving flag and one progress dialog
 * spanning the request.
 */
package com.tortanor.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.app.App;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.core.location.Country;
import com.tortanor.app.core.location.CountryLoader;
import com.tortanor.app.core.location.ProvinceLoader;
import com.tortanor.app.core.util.SpinnerUtils;
import com.tortanor.app.dialogs.AlcoholViewsDialogFragment;
import com.tortanor.app.dialogs.GenderDialogFragment;
import com.tortanor.app.dialogs.ImportantInOthersDialogFragment;
import com.tortanor.app.dialogs.PersonalPriorityDialogFragment;
import com.tortanor.app.dialogs.PoliticalViewsDialogFragment;
import com.tortanor.app.dialogs.RelationshipStatusDialogFragment;
import com.tortanor.app.dialogs.SmokingViewsDialogFragment;
import com.tortanor.app.dialogs.WorldViewDialogFragment;
import com.tortanor.app.dialogs.YouLikeDialogFragment;
import com.tortanor.app.dialogs.YouLookingDialogFragment;
import com.tortanor.app.request.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in the fields rather than the views: onCreate sets setRetainInstance(true), and
 * onCreateView rebuilds every view's text and label from the fields each time it runs.
 */
public class AccountSettingsFragment extends Fragment implements AdConfig {

    /**
     * Gaming handles shown in the seven game id inputs. onCreate replaces these empty defaults
     * with intent extras, which are null when the launching intent lacks the key; a save
     * overwrites them with the inputs' text and then with the server's echo.
     */
    String steamId = "";
    String originId = "";
    String lolId = "";
    String psnId = "";
    String xboxId = "";
    String blizzardId = "";
    String nintendoId = "";

    /**
     * Free-text profile values. They hold the intent's values until a save copies in the inputs'
     * text, and after a successful response they hold the values the server returned.
     */
    private String fullName;
    private String location;
    private String facebookPage;
    private String instagramPage;
    private String bio;

    /**
     * Coded choices, each an index into the labels used by its set* method and the "position"
     * given to its dialog; 0 when the intent lacks the extra. birthMonth is zero-based like
     * DatePicker's month, so it is displayed plus one but stored and sent unchanged.
     */
    private int sex;
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    private int relationshipStatus;
    private int politicalViews;
    private int worldView;
    private int personalPriority;
    private int importantInOthers;
    private int smokingViews;
    private int alcoholViews;
    private int youLooking;
    private int youLike;
    /**
     * Kept at 0 or 1: setAllowShowBirthday and the save handler both reduce every other state to
     * one of these two values before it is sent.
     */
    private int allowShowBirthday;

    /**
     * True from saveSettings until a response or error handler clears it. onCreateView reads it so
     * that a view rebuilt during a save shows the progress dialog again.
     */
    private Boolean saving = false;

    /**
     * The two spinners are linked: picking a real country builds a new ProvinceLoader whose
     * callback refills provinceSpinner with that country's provinces.
     */
    Spinner countrySpinner;
    Spinner provinceSpinner;

    EditText fullNameInput;
    Button worldViewButton;

    /**
     * countryList is recreated with each view. provinceList is replaced on every real country pick
     * and stays null until the first one, which the save guard checks before touching it.
     */
    CountryLoader countryList;
    ProvinceLoader provinceList;
    /**
     * The user's ids from the intent, used only to preselect the spinners and never updated.
     * Saving reads ids from the spinners' selected positions instead, so a new choice is not
     * reflected here.
     */
    int countryId;
    int provinceId;

    /**
     * Created once in onCreate and reused by every save. It is not cancelable, so the user cannot
     * dismiss it while the request is running.
     */
    private ProgressDialog progressDialog;

    /**
     * Inflates the form and looks up every view. It wires the spinner and button listeners, then
     * fills the views from the fields. The view fields are assigned before the set* calls near the
     * end, which write to the buttons and checkbox.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_settings, container, false);
        // Because the instance is retained, a save can still be running when the view is
        // recreated; the dialog is shown again in that case.
        if(saving) showProgressDialog();
        fullNameInput = (EditText) rootView.findViewById(R.id.fullname);
        locationInput = (EditText) rootView.findViewById(R.id.location);
        facebookPageInput = (EditText) rootView.findViewById(R.id.facebookPage);
        instagramPageInput = (EditText) rootView.findViewById(R.id.instagramPage);
        bioInput = (EditText) rootView.findViewById(R.id.bio);

        birthButton = (Button) rootView.findViewById(R.id.selectBirth);
        genderButton = (Button) rootView.findViewById(R.id.selectGender);
        relationshipStatusButton = (Button) rootView.findViewById(R.id.selectRelationshipStatus);
        politicalViewsButton = (Button) rootView.findViewById(R.id.selectPoliticalViews);
        worldViewButton = (Button) rootView.findViewById(R.id.selectWorldView);
        personalPriorityButton = (Button) rootView.findViewById(R.id.selectPersonalPriority);
        importantInOthersButton = (Button) rootView.findViewById(R.id.selectImportantInOthers);
        smokingViewsButton = (Button) rootView.findViewById(R.id.selectSmokingViews);
        alcoholViewsButton = (Button) rootView.findViewById(R.id.selectAlcoholViews);
        youLookingButton = (Button) rootView.findViewById(R.id.selectYouLooking);
        youLikeButton = (Button) rootView.findViewById(R.id.selectYouLike);
        allowShowBirthdayCheckBox = (CheckBox) rootView.findViewById(R.id.allowShowDatebirth);

        countrySpinner = (Spinner) rootView.findViewById(R.id.spCountry);
        provinceSpinner = (Spinner) rootView.findViewById(R.id.spProvince);

        // One helper fills both spinners and is captured by the loader callbacks below.
        final SpinnerUtils spinnerUtils = new SpinnerUtils();

        // The callback fills countrySpinner from getCountryNames. The selection listener and the
        // save code then use the same spinner position to index getCountries, getCountryIds and
        // getCountryNames, so those lists must stay in the same order.
        countryList = new CountryLoader();
        countryList.setCallback(new CountryLoader.CountryCallback() {
            @Override
            public void onCountriesLoaded(ArrayList response) {
                // Rellenamos el listado de paises
                spinnerUtils.fillFromList(getActivity(),countrySpinner,countryList.getCountryNames());

                try {
                    // Posteo el cambio de seleccion en el thread Principal
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Busco el indice de la lista de ids que coincida con  el countryId del usuario
                            int indexMatch = countryList.getCountryIds().indexOf(String.valueOf(countryId));
                            countrySpinner.setSelection(indexMatch);
                        }
                    });
                } catch (Exception e) {
                    // Any exception from posting the selection is printed and otherwise ignored;
                    // the spinner keeps whatever selection filling it left.
                    e.printStackTrace();
                }
            }
        });

        // Fires for the user's picks and for the setSelection made after loading. Each real
        // country selection starts a fresh province load.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Events that arrive before the country list has loaded are skipped, because
                // get(position) on an empty list would throw.
                if(countryList.getCountries().size() > 0) {
                    // Al Seleccionar un item en el spinner entro en este metodo

                    if (Integer.valueOf(((Country) countryList.getCountries().get(position)).getId()) == 0) {
                        // Si el id es 0 (Elegir un Pais) Deberiamos de Poner un msj de Alerta y deshabilitar el select del combo provincia
                        Toast.makeText(getActivity(), "Debes de elegir un País", Toast.LENGTH_SHORT).show();
                        // Disabling does not clear provinceList or the province spinner's
                        // contents; the save guard rejects country id 0 before it looks at
                        // provinces.
                        provinceSpinner.setEnabled(false);
                    } else {
                        // Si el id corresponde a un Pais igualmente habilitado y creamos el objeto para cargar las provincias
                        provinceSpinner.setEnabled(true);

                        // The new loader replaces provinceList. The save guard compares the
                        // province spinner's position against this list's size, so an old
                        // country's longer list cannot pass for the new one.
                        provinceList = new ProvinceLoader((Country) countryList.getCountries().get(position));
                        provinceList.setCallback(new ProvinceLoader.ProvinceCallback() {
                            @Override
                            public void onProvincesLoaded(ArrayList response) {
                                // Las provincias estan cargadas, entonces ahora las ponemos en el spinner
                                spinnerUtils.fillFromList(getActivity(),provinceSpinner,provinceList.getProvinceNames());

                                try {
                                    // Posteo el cambio de seleccion en el thread Principal
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Busco el indice de la lista de provincia ids que coincida con el provinceId del usuario
                                            int indexMatch = provinceList.getProvinceIds().indexOf(String.valueOf(provinceId));
                                            provinceSpinner.setSelection(indexMatch);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });


        birthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the stored date, with birthMonth passed zero-based as
                // DatePickerDialog expects. birthDateListener receives the result.
                DatePickerDialog dp =  new DatePickerDialog(getActivity(), birthDateListener, birthYear, birthMonth, birthDay);
                // The newest selectable birth date is thirteen years before now, so an age under
                // 13 cannot be picked; there is no lower bound.
                DateTime minDate = new DateTime().minusYears(13);
                dp.getDatePicker().setMaxDate(minDate.getMillis());
                dp.show();
            }
        });

        // Each choice button opens its dialog with the current code, so the dialog starts on the
        // value already chosen; the matching set* method updates the field and the label.
        genderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGenderDialog(sex);
            }
        });

        relationshipStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRelationshipStatusDialog(relationshipStatus);
            }
        });

        politicalViewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPoliticalViewsDialog(politicalViews);
            }
        });

        worldViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWorldViewDialog(worldView);
            }
        });

        personalPriorityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPersonalPriorityDialog(personalPriority);
            }
        });

        importantInOthersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImportantInOthersDialog(importantInOthers);
            }
        });

        smokingViewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSmokingViewsDialog(smokingViews);
            }
        });

        alcoholViewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlcoholViewsDialog(alcoholViews);
            }
        });

        youLookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYouLookingDialog(youLooking);
            }
        });

        youLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYouLikeDialog(youLike);
            }
        });

        // Game id inputs are looked up here, after the listeners; the lookups only need to come
        // before the setText calls that follow.
        steamIdInput = (EditText) rootView.findViewById(R.id.etxtSteamId);
        originIdInput = (EditText) rootView.findViewById(R.id.etxtOriginId);
        lolIdInput = (EditText) rootView.findViewById(R.id.etxtLOLId);
        psnIdInput = (EditText) rootView.findViewById(R.id.etxtPSNId);
        xboxIdInput = (EditText) rootView.findViewById(R.id.etxtXBoxId);
        blizzardIdInput = (EditText) rootView.findViewById(R.id.etxtBlizzardId);
        nintendoIdInput = (EditText) rootView.findViewById(R.id.etxtNintendoId);

        steamIdInput.setText(steamId);
        originIdInput.setText(originId);
        lolIdInput.setText(lolId);
        psnIdInput.setText(psnId);
        xboxIdInput.setText(xboxId);
        blizzardIdInput.setText(blizzardId);
        nintendoIdInput.setText(nintendoId);

        // Fills the text inputs from the fields, then runs every set* method so each button label
        // matches its stored code; the set* methods also write the same value back to its field.
        fullNameInput.setText(fullName);
        locationInput.setText(location);
        facebookPageInput.setText(facebookPage);
        instagramPageInput.setText(instagramPage);
        bioInput.setText(bio);
        setSex(sex);
        setRelationshipStatus(relationshipStatus);
        setPoliticalViews(politicalViews);
        setWorldView(worldView);
        setPersonalPriority(personalPriority);
        setImportantInOthers(importantInOthers);
        setSmokingViews(smokingViews);
        setAlcoholViews(alcoholViews);
        setYouLooking(youLooking);
        setYouLike(youLike);

        // Display copy of the month: a stored 0 is shown as 1 and 11 as 12, while birthMonth
        // itself stays zero-based.
        final int month = birthMonth + 1;

        // Label format is prefix, then day/month/year; day 7, stored month 2 and year Y give ":
        // 7/3/Y".
        birthButton.setText(getString(R.string.action_select_birth) + ": " +
                new StringBuilder().append(birthDay).append("/")
                        .append(month).append("/")
                        .append(birthYear));

        // Checks or unchecks the box and reduces the field to 0 or 1.
        setAllowShowBirthday(allowShowBirthday);

        return rootView;
    }

    /**
     * Builds the dialog against the activity attached when onCreate runs. It must exist before
     * showProgressDialog or dismissProgressDialog is called, because both use it without a null
     * check.
     */
    protected void createProgressDialog (){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
    }

    /**
     * Only forwards to super; nothing in this class reacts to activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only forwards to super.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu routes menu selections, including the save action, to
        // onOptionsItemSelected. setRetainInstance keeps this instance and its fields, including
        // the saving flag, across configuration changes, so onCreate does not run again on
        // rotation.
        setHasOptionsMenu(true);
        setRetainInstance(true);

        // Created here so that the later calls in onCreateView and saveSettings find the dialog.
        createProgressDialog();

        // Reads the starting profile from the hosting activity's intent. The same extra keys are
        // written to the result intent after a successful save. Missing int extras fall back to 0
        // and missing string extras give null.
        Intent data = getActivity().getIntent();
        fullName = data.getStringExtra("fullname");
        location = data.getStringExtra("location");
        facebookPage = data.getStringExtra("facebookPage");
        instagramPage = data.getStringExtra("instagramPage");
        bio = data.getStringExtra("bio");

        sex = data.getIntExtra("sex",0);
        birthYear = data.getIntExtra("year",0);
        birthMonth = data.getIntExtra("month",0);
        birthDay = data.getIntExtra("day",0);
        relationshipStatus = data.getIntExtra("relationshipStatus",0);
        politicalViews = data.getIntExtra("politicalViews",0);
        worldView = data.getIntExtra("worldView",0);
        personalPriority = data.getIntExtra("personalPriority",0);
        importantInOthers = data.getIntExtra("importantInOthers",0);
        // The intent keys for the smoking and alcohol choices differ from the field names.
        smokingViews = data.getIntExtra("viewsOnSmoking",0);
        alcoholViews = data.getIntExtra("viewsOnAlcohol",0);
        youLooking = data.getIntExtra("youLooking",0);
        youLike = data.getIntExtra("youLike",0);
        allowShowBirthday = data.getIntExtra("allowShowMyBirthday",0);

        // A missing countryId defaults to 0, the same id the save guard refuses.
        countryId = data.getIntExtra("countryId",0);
        provinceId = data.getIntExtra("provinceId",0);

        steamId = data.getStringExtra("steamId");
        originId = data.getStringExtra("originId");
        // Key casing here (lOLId, pSNId, xBoxId) differs from the field names; the same keys are
        // used in the result intent and the request parameters.
        lolId = data.getStringExtra("lOLId");
        psnId = data.getStringExtra("pSNId");
        xboxId = data.getStringExtra("xBoxId");
        blizzardId = data.getStringExtra("blizzardId");
        nintendoId = data.getStringExtra("nintendoId");
    }

    /**
     * Only calls super; no menu items are added here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles the save menu action: it checks connectivity and the spinner selections, copies the
     * inputs into fields and starts saveSettings. It returns true only when a save has started.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Connectivity is checked before the item is looked at, so every menu item, not only save,
        // is refused while offline.
        if(!App.getInstance().isConnected()){
            Toast.makeText(getContext(), "Problemas con la conexión a internet", Toast.LENGTH_LONG).show();
            return false;
        }

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_save:
                // Country id 0 is the "choose a country" placeholder. Saving is refused while it
                // is selected, or while no country is selected yet, and nothing is copied from the
                // inputs.
                if(countrySpinner.getSelectedItemPosition() < 0 || Integer.valueOf(((Country) countryList.getCountries().get(countrySpinner.getSelectedItemPosition())).getId()) == 0){
                    // Si el id es 0 (Elegir un Pais) Deberiamos de Poner un msj de Alerta
                    Toast.makeText(getActivity(), "Debes de elegir un País", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The chosen country's provinces are still loading: the province spinner has no
                // selection yet, or still shows the last country's list.
                if(provinceList == null || provinceSpinner.getSelectedItemPosition() < 0
                        || provinceSpinner.getSelectedItemPosition() >= provinceList.provinces.size()){
                    Toast.makeText(getActivity(), getString(R.string.msg_loading), Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Text inputs are copied into the fields only after both guards pass. Coded
                // choices and the birth date are already in their fields from the set* methods and
                // the date listener.
                this.fullName = fullNameInput.getText().toString();
                this.location = locationInput.getText().toString();
                this.facebookPage = facebookPageInput.getText().toString();
                this.instagramPage = instagramPageInput.getText().toString();
                this.bio = bioInput.getText().toString();


                this.steamId = steamIdInput.getText().toString();
                this.originId = originIdInput.getText().toString();
                this.lolId = lolIdInput.getText().toString();
                this.psnId = psnIdInput.getText().toString();
                this.xboxId = xboxIdInput.getText().toString();
                this.blizzardId = blizzardIdInput.getText().toString();
                this.nintendoId = nintendoIdInput.getText().toString();


                // The checkbox state becomes 1 or 0 in the field only; setAllowShowBirthday is not
                // called here, so the box is left as the user set it.
                if(this.allowShowBirthdayCheckBox.isChecked())
                    this.allowShowBirthday = 1;
                else
                    this.allowShowBirthday = 0;

                // saveSettings reads these fields when it builds its parameters. Returning true
                // marks the item as handled.
                saveSettings();
                return true;


            default:
                break;

        }
        // Items other than save, and the default branch, report the selection as not handled.
        return false;
    }

    /**
     * Marks a save in progress, shows the dialog and queues a POST. The form values go out through
     * getParams. The response and error listeners each clear the flag and dismiss the dialog,
     * whichever way the request ends.
     */
    public void saveSettings() {

        saving = true;
        showProgressDialog();

        // The request body comes from getParams below; the JSON body argument is passed as null.
        final String url = "https://api.sample-dating.example/api/v1412/method/account.saveSettings.inc.php";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // A response without an "error" key is dropped. The return still runs the
                    // finally block, so saving is cleared and the dialog is dismissed.
                    if(!response.has("error"))
                        return;

                    // Only "error" set to false applies the result. With true, the activity stays
                    // open, the fields keep the user's copied edits, and no message is shown.
                    if (!response.getBoolean("error")) {
                        // The server's stored values replace the local ones, under its own keys:
                        // fb_page, instagram_page, and status for bio. getString throws if a key
                        // is absent, which skips the remaining steps.
                        AccountSettingsFragment.this.fullName = response.getString("fullname");
                        AccountSettingsFragment.this.location = response.getString("location");
                        AccountSettingsFragment.this.facebookPage = response.getString("fb_page");
                        AccountSettingsFragment.this.instagramPage = response.getString("instagram_page");
                        AccountSettingsFragment.this.bio = response.getString("status");

                        AccountSettingsFragment.this.steamId = response.getString("steamId");
                        AccountSettingsFragment.this.originId = response.getString("originId");
                        AccountSettingsFragment.this.lolId = response.getString("lolId");
                        AccountSettingsFragment.this.psnId = response.getString("psnId");
                        AccountSettingsFragment.this.xboxId = response.getString("xboxId");
                        AccountSettingsFragment.this.blizzardId = response.getString("blizzardId");
                        AccountSettingsFragment.this.nintendoId = response.getString("nintendoId");


                        Toast.makeText(getActivity(), AccountSettingsFragment.this.getText(R.string.msg_settings_saved), Toast.LENGTH_SHORT).show();

                        // Pushes the saved full name into the App singleton.
                        App.getInstance().setFullname(AccountSettingsFragment.this.fullName);

                        // The result intent reuses the extra keys that onCreate reads, so a saved
                        // profile can be read back under the same names. Coded values come from
                        // the local fields, since the response is not read for them.
                        Intent it = new Intent();
                        it.putExtra("fullname", fullName);
                        it.putExtra("location", location);
                        it.putExtra("facebookPage", facebookPage);
                        it.putExtra("instagramPage", instagramPage);
                        it.putExtra("bio", bio);

                        it.putExtra("steamId", steamId);
                        it.putExtra("originId", originId );
                        it.putExtra("lOLId", lolId);
                        it.putExtra("pSNId", psnId);
                        it.putExtra("xBoxId", xboxId);
                        it.putExtra("blizzardId", blizzardId);
                        it.putExtra("nintendoId", nintendoId);

                        it.putExtra("sex",sex);
                        it.putExtra("year", birthYear);
                        it.putExtra("month", birthMonth);
                        it.putExtra("day", birthDay);
                        it.putExtra("relationshipStatus", relationshipStatus);
                        it.putExtra("politicalViews", politicalViews);
                        it.putExtra("worldView", worldView);
                        it.putExtra("personalPriority", personalPriority);
                        it.putExtra("importantInOthers", importantInOthers);
                        it.putExtra("viewsOnSmoking", smokingViews);
                        it.putExtra("viewsOnAlcohol", alcoholViews);
                        it.putExtra("youLooking", youLooking);
                        it.putExtra("youLike", youLike);
                        it.putExtra("allowShowMyBirthday", allowShowBirthday);

                        // Country and province come from the spinners' current positions, as in
                        // getParams. The ids are stored as strings and converted with
                        // Integer.valueOf, so "34" becomes 34, while the names are passed as text.
                        it.putExtra("countryId",Integer.valueOf(countryList.getCountryIds().get(countrySpinner.getSelectedItemPosition())));
                        it.putExtra("countryName",countryList.getCountryNames().get(countrySpinner.getSelectedItemPosition()));

                        it.putExtra("provinceId",Integer.valueOf(provinceList.getProvinceIds().get(provinceSpinner.getSelectedItemPosition())));
                        it.putExtra("provinceName",provinceList.getProvinceNames().get(provinceSpinner.getSelectedItemPosition()));


                        // Hands RESULT_OK and the intent to the hosting activity, then finishes
                        // it.
                        getActivity().setResult(Activity.RESULT_OK, it);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key lands here. Fields assigned before the failure
                    // keep their new values and the activity stays open, with the finally block
                    // still resetting the flag and dialog.
                    e.printStackTrace();
                } finally {
                    // Runs on every path through onResponse, including the early return and the
                    // JSON failure.
                    saving = false;
                    dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only clear the flag and the dialog; no message is
                // shown and the fields keep the values copied before the save.
                saving = false;
                dismissProgressDialog();
            }
        })
        {
            // Values are read from the fields and spinners when getParams runs, not when
            // saveSettings is called, so they reflect the form at that moment.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                // The account id and access token from the App singleton identify the user to the
                // server.
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());

                params.put("fullname", AccountSettingsFragment.this.fullName);
                params.put("location", AccountSettingsFragment.this.location);
                params.put("facebookPage", AccountSettingsFragment.this.facebookPage);
                params.put("instagramPage", AccountSettingsFragment.this.instagramPage);
                params.put("bio", AccountSettingsFragment.this.bio);
                params.put("sex", Integer.toString(sex));
                params.put("year", Integer.toString(birthYear));
                // The month is sent zero-based, exactly as stored and as passed in the intent's
                // month extra.
                params.put("month", Integer.toString(birthMonth));
                params.put("day", Integer.toString(birthDay));
                // Several server keys differ from the field names: iStatus, worldViews,
                // lookingViews and interestedViews.
                params.put("iStatus", Integer.toString(relationshipStatus));
                params.put("politicalViews", Integer.toString(politicalViews));
                params.put("worldViews", Integer.toString(worldView));
                params.put("personalPriority", Integer.toString(personalPriority));
                params.put("importantInOthers", Integer.toString(importantInOthers));
                params.put("smokingViews", Integer.toString(smokingViews));
                params.put("alcoholViews", Integer.toString(alcoholViews));
                params.put("lookingViews", Integer.toString(youLooking));
                params.put("interestedViews", Integer.toString(youLike));
                params.put("allowShowMyBirthday",Integer.toString(allowShowBirthday));
                // Country and province ids and names are taken at the spinners' selected
                // positions. The guards in onOptionsItemSelected check those positions before a
                // save starts.
                params.put("countryId",countryList.getCountryIds().get(countrySpinner.getSelectedItemPosition()));
                params.put("countryName",countryList.getCountryNames().get(countrySpinner.getSelectedItemPosition()));
                params.put("provinceId",provinceList.getProvinceIds().get(provinceSpinner.getSelectedItemPosition()));
                params.put("provinceName",provinceList.getProvinceNames().get(provinceSpinner.getSelectedItemPosition()));

                params.put("steamId",AccountSettingsFragment.this.steamId);
                params.put("originId", AccountSettingsFragment.this.originId);
                params.put("lOLId", AccountSettingsFragment.this.lolId);
                params.put("pSNId", AccountSettingsFragment.this.psnId);
                params.put("xBoxId", AccountSettingsFragment.this.xboxId);
                params.put("blizzardId", AccountSettingsFragment.this.blizzardId);
                params.put("nintendoId", AccountSettingsFragment.this.nintendoId);

                return params;
            }

        };
        // Queued on the app's shared request queue; the result arrives through the listeners
        // above.
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * The isShowing check makes a second show a no-op, so onCreateView and saveSettings can both
     * call this.
     */
    protected void showProgressDialog(){
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog is not showing, so the response handler, the error handler and
     * onDestroyView may each call it in any order.
     */
    protected void  dismissProgressDialog(){
        if(progressDialog.isShowing()){
           progressDialog.dismiss();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * View fields are assigned in onCreateView and replaced whenever the view is rebuilt.
     */
    EditText locationInput;
    EditText facebookPageInput;
    EditText instagramPageInput;
    EditText bioInput;

    EditText steamIdInput;
    EditText originIdInput;
    EditText lolIdInput;
    EditText psnIdInput;
    EditText xboxIdInput;
    EditText blizzardIdInput;
    EditText nintendoIdInput;

    Button birthButton;
    Button genderButton;
    Button relationshipStatusButton;
    Button politicalViewsButton;
    Button personalPriorityButton;
    Button importantInOthersButton;
    Button smokingViewsButton;
    Button alcoholViewsButton;
    Button youLookingButton;
    Button youLikeButton;
    CheckBox allowShowBirthdayCheckBox;

    /**
     * Stores the picked date. The month arrives zero-based and is stored unchanged; the month
     * parameter is then reused to hold the one-based display value, so a stored 11 is shown as 12.
     */
    private DatePickerDialog.OnDateSetListener birthDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            birthYear = year;
            birthMonth = month;
            birthDay = day;
            month = birthMonth + 1;
            birthButton.setText(AccountSettingsFragment.this.getString(R.string.action_select_birth) + ": " +
                    new StringBuilder().append(birthDay).append("/")
                            .append(month).append("/")
                            .append(birthYear));
        }
    };

    /**
     * Only a value of exactly 1 checks the box. Any other value, such as 2 or -1, unchecks it and
     * stores 0.
     */
    public void setAllowShowBirthday(int allowShowBirthday) {
        if (allowShowBirthday == 1) {
            this.allowShowBirthdayCheckBox.setChecked(true);
            this.allowShowBirthday = 1;
        } else {
            this.allowShowBirthdayCheckBox.setChecked(false);
            this.allowShowBirthday = 0;
        }
    }

    /**
     * Nothing is added to the bundle; the form's fields are kept by the retained instance instead.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Passes the current code as the "position" argument so the dialog starts on it. It uses the
     * hosting activity's framework FragmentManager, not the support one this fragment belongs to.
     */
    public void showGenderDialog(int value) {
        FragmentManager fm = getActivity().getFragmentManager();
        GenderDialogFragment gdf = new GenderDialogFragment();

        Bundle b = new Bundle();
        b.putInt("position", value);
        gdf.setArguments(b);

        gdf.show(fm, "alert_dialog_select_gender");
    }

    /**
     * Dismisses the dialog with the view. While saving stays true, the next onCreateView shows it
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgressDialog();
    }

    /**
     * 0 labels the button male and every other value labels it female, including codes outside the
     * expected pair; the field takes the value either way.
     */
    public void setSex(int sex) {
        this.sex = sex;
        if (sex == 0) genderButton.setText(getString(R.string.label_sex_male));
        else genderButton.setText(getString(R.string.label_sex_female));
    }

    /**
     * Same pattern as showGenderDialog, with its own tag to identify the dialog in the
     * FragmentManager.
     */
    public void showRelationshipStatusDialog(int value) {
        final FragmentManager fm = getActivity().getFragmentManager();
        RelationshipStatusDialogFragment rfd = new RelationshipStatusDialogFragment();

        Bundle b = new Bundle();
        b.putInt("position", value);
        rfd.setArguments(b);

        rfd.show(fm, "alert_dialog_select_relationship_status");
    }

    /**
     * Stores the code, then labels the button with the prefix and the matching string. Codes 0 to
     * 7 have labels; any other code updates the field but leaves the button's previous text, so 8
     * keeps the old label.
     */
    public void setRelationshipStatus(int relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
        switch (relationshipStatus) {
            case 0:
                relationshipStatusButton.setText(getString(R.string.account_relationship_status) + ": " + getString(R.string.relationship_status_0));
                break;
            case 1:
                relationshipStatusButton.setText(getString(R.string.account_relationship_status) + ": " + getString(R.string.relationship_status_1));
                break;
            case 2:
                relationshipStatusButton.setText(getString(R.string.account_relationship_status) + ": " + getString(R.string.relationship_status_2));
                break;
            case 3:
                relationshipStatusButton.setText(getString(R.string.account_relationship_status) + ": " + getString(R.string.relationship_status_3));
                break;
            case 4:
                relationshipStatusButton.setText(getString(R.string.account_relationship_status) + ": " + getString(R.string.relationship_status_4));
                break;
            case 5:
                relationshipStatusButton.setText(getString(R.string.account_relationship_status) + ": " + getString(R.string.relationship_status_5));
                break;
            case 6:
                relationshipStatusButton.setText(getString(R.string.account_relationship_status) + ": " + getString(R.string.relationship_status_6));
                break;
            case 7:
                relationshipStatusButton.setText(getString(R.string.account_relationship_status) + ": " + getString(R.string.relationship_status_7));
                break;
        }
    }

    /**
     * Opens the political views choice preselected at the given code, with its own dialog tag.
     */
    public void showPoliticalViewsDialog(int value) {
        final FragmentManager fm = getActivity().getFragmentManager();
        PoliticalViewsDialogFragment pvdf = new PoliticalViewsDialogFragment();

        Bundle b = new Bundle();
        b.putInt("position", value);
        pvdf.setArguments(b);

        pvdf.show(fm, "alert_dialog_select_political_views");
    }

    /**
     * Codes 0 to 9 have labels. An out-of-range code is still stored and sent with a save, but the
     * button keeps its earlier text.
     */
    public void setPoliticalViews(int value) {
        this.politicalViews = value;
        switch (value) {
            case 0:
                politicalViewsButton.setText(getString(R.string.account_political_views) + ": " + getString(R.string.political_views_0));
                break;
            case 1:
                politicalViewsButton.setText(getString(R.string.account_political_views) + ": " + getString(R.string.political_views_1));
                break;
            case 2:
                politicalViewsButton.setText(getString(R.string.account_political_views) + ": " + getString(R.string.political_views_2));
                break;
            case 3:
                politicalViewsButton.setText(getString(R.string.account_political_views) + ": " + getString(R.string.political_views_3));
                break;
            case 4:
                politicalViewsButton.setText(getString(R.string.account_political_views) + ": " + getString(R.string.political_views_4));
                break;
            case 5:
                politicalViewsButton.setText(getString(R.string.account_political_views) + ": " + getString(R.string.political_views_5));
                break;
            case 6:
                politicalViewsButton.setText(getString(R.string.account_political_views) + ": " + getString(R.string.political_views_6));
                break;
            case 7:
                politicalViewsButton.setText(getString(R.string.account_political_views) + ": " + getString(R.string.political_views_7));
                break;
            case 8:
                politicalViewsButton.setText(getString(R.string.account_political_views) + ": " + getString(R.string.political_views_8));
                break;
            case 9:
                politicalViewsButton.setText(getString(R.string.account_political_views) + ": " + getString(R.string.political_views_9));
                break;
        }
    }

    /**
     * Opens the world view choice at the given code; the result is expected to reach setWorldView.
     */
    public void showWorldViewDialog(int value) {
        final FragmentManager fm = getActivity().getFragmentManager();
        WorldViewDialogFragment wvdf = new WorldViewDialogFragment();

        Bundle b = new Bundle();
        b.putInt("position", value);
        wvdf.setArguments(b);

        wvdf.show(fm, "alert_dialog_select_world_view");
    }

    /**
     * Codes 0 to 8 have labels; others change only the field. The value is sent to the server
     * under the key worldViews.
     */
    public void setWorldView(int value) {
        this.worldView = value;
        switch (value) {
            case 0:
                worldViewButton.setText(getString(R.string.account_world_view) + ": " + getString(R.string.world_view_0));
                break;
            case 1:
                worldViewButton.setText(getString(R.string.account_world_view) + ": " + getString(R.string.world_view_1));
                break;
            case 2:
                worldViewButton.setText(getString(R.string.account_world_view) + ": " + getString(R.string.world_view_2));
                break;
            case 3:
                worldViewButton.setText(getString(R.string.account_world_view) + ": " + getString(R.string.world_view_3));
                break;
            case 4:
                worldViewButton.setText(getString(R.string.account_world_view) + ": " + getString(R.string.world_view_4));
                break;
            case 5:
                worldViewButton.setText(getString(R.string.account_world_view) + ": " + getString(R.string.world_view_5));
                break;
            case 6:
                worldViewButton.setText(getString(R.string.account_world_view) + ": " + getString(R.string.world_view_6));
                break;
            case 7:
                worldViewButton.setText(getString(R.string.account_world_view) + ": " + getString(R.string.world_view_7));
                break;
            case 8:
                worldViewButton.setText(getString(R.string.account_world_view) + ": " + getString(R.string.world_view_8));
                break;
        }
    }

    /**
     * Opens the personal priority choice at the given code, with its own dialog tag.
     */
    public void showPersonalPriorityDialog(int value) {
        final FragmentManager fm = getActivity().getFragmentManager();
        PersonalPriorityDialogFragment ppdf = new PersonalPriorityDialogFragment();

        Bundle b = new Bundle();
        b.putInt("position", value);
        ppdf.setArguments(b);

        ppdf.show(fm, "alert_dialog_select_personal_priority");
    }

    /**
     * Codes 0 to 7 have labels; any other code updates the field and leaves the button text
     * unchanged.
     */
    public void setPersonalPriority(int value) {
        this.personalPriority = value;
        switch (value) {
            case 0:
                personalPriorityButton.setText(getString(R.string.account_personal_priority) + ": " + getString(R.string.personal_priority_0));
                break;
            case 1:
                personalPriorityButton.setText(getString(R.string.account_personal_priority) + ": " + getString(R.string.personal_priority_1));
                break;
            case 2:
                personalPriorityButton.setText(getString(R.string.account_personal_priority) + ": " + getString(R.string.personal_priority_2));
                break;
            case 3:
                personalPriorityButton.setText(getString(R.string.account_personal_priority) + ": " + getString(R.string.personal_priority_3));
                break;
            case 4:
                personalPriorityButton.setText(getString(R.string.account_personal_priority) + ": " + getString(R.string.personal_priority_4));
                break;
            case 5:
                personalPriorityButton.setText(getString(R.string.account_personal_priority) + ": " + getString(R.string.personal_priority_5));
                break;
            case 6:
                personalPriorityButton.setText(getString(R.string.account_personal_priority) + ": " + getString(R.string.personal_priority_6));
                break;
            case 7:
                personalPriorityButton.setText(getString(R.string.account_personal_priority) + ": " + getString(R.string.personal_priority_7));
                break;
        }
    }

    /**
     * Opens the choice of what matters in others at the given code.
     */
    public void showImportantInOthersDialog(int value) {
        final FragmentManager fm = getActivity().getFragmentManager();
        ImportantInOthersDialogFragment iiodf = new ImportantInOthersDialogFragment();

        Bundle b = new Bundle();
        b.putInt("position", value);
        iiodf.setArguments(b);

        iiodf.show(fm, "alert_dialog_select_important_in_others");
    }

    /**
     * Codes 0 to 8 have labels; an unknown code is stored without relabeling the button.
     */
    public void setImportantInOthers(int value) {
        this.importantInOthers = value;
        switch (value) {
            case 0:
                importantInOthersButton.setText(getString(R.string.account_important_in_others) + ": " + getString(R.string.important_in_others_0));
                break;
            case 1:
                importantInOthersButton.setText(getString(R.string.account_important_in_others) + ": " + getString(R.string.important_in_others_1));
                break;
            case 2:
                importantInOthersButton.setText(getString(R.string.account_important_in_others) + ": " + getString(R.string.important_in_others_2));
                break;
            case 3:
                importantInOthersButton.setText(getString(R.string.account_important_in_others) + ": " + getString(R.string.important_in_others_3));
                break;
            case 4:
                importantInOthersButton.setText(getString(R.string.account_important_in_others) + ": " + getString(R.string.important_in_others_4));
                break;
            case 5:
                importantInOthersButton.setText(getString(R.string.account_important_in_others) + ": " + getString(R.string.important_in_others_5));
                break;
            case 6:
                importantInOthersButton.setText(getString(R.string.account_important_in_others) + ": " + getString(R.string.important_in_others_6));
                break;
            case 7:
                importantInOthersButton.setText(getString(R.string.account_important_in_others) + ": " + getString(R.string.important_in_others_7));
                break;
            case 8:
                importantInOthersButton.setText(getString(R.string.account_important_in_others) + ": " + getString(R.string.important_in_others_8));
                break;

        }
    }

    /**
     * Opens the smoking views choice at the given code.
     */
    public void showSmokingViewsDialog(int value) {
        final FragmentManager fm = getActivity().getFragmentManager();
        SmokingViewsDialogFragment svdf = new SmokingViewsDialogFragment();

        Bundle b = new Bundle();
        b.putInt("position", value);
        svdf.setArguments(b);

        svdf.show(fm, "alert_dialog_select_smoking_views");
    }

    /**
     * Codes 0 to 5 have labels; the field is sent as smokingViews and returned under the intent
     * key viewsOnSmoking.
     */
    public void setSmokingViews(int value) {
        this.smokingViews = value;
        switch (value) {
            case 0:
                smokingViewsButton.setText(getString(R.string.account_smoking_views) + ": " + getString(R.string.smoking_views_0));
                break;
            case 1:
                smokingViewsButton.setText(getString(R.string.account_smoking_views) + ": " + getString(R.string.smoking_views_1));
                break;
            case 2:
                smokingViewsButton.setText(getString(R.string.account_smoking_views) + ": " + getString(R.string.smoking_views_2));
                break;
            case 3:
                smokingViewsButton.setText(getString(R.string.account_smoking_views) + ": " + getString(R.string.smoking_views_3));
                break;
            case 4:
                smokingViewsButton.setText(getString(R.string.account_smoking_views) + ": " + getString(R.string.smoking_views_4));
                break;
            case 5:
                smokingViewsButton.setText(getString(R.string.account_smoking_views) + ": " + getString(R.string.smoking_views_5));
                break;
        }
    }

    /**
     * Opens the alcohol views choice at the given code.
     */
    public void showAlcoholViewsDialog(int value) {
        final FragmentManager fm = getActivity().getFragmentManager();
        AlcoholViewsDialogFragment avdf = new AlcoholViewsDialogFragment();

        Bundle b = new Bundle();
        b.putInt("position", value);
        avdf.setArguments(b);

        avdf.show(fm, "alert_dialog_select_alcohol_views");
    }

    /**
     * Codes 0 to 5 have labels; the field is sent as alcoholViews and returned under the intent
     * key viewsOnAlcohol.
     */
    public void setAlcoholViews(int value) {
        this.alcoholViews = value;
        switch (value) {
            case 0:
                alcoholViewsButton.setText(getString(R.string.account_alcohol_views) + ": " + getString(R.string.alcohol_views_0));
                break;
            case 1:
                alcoholViewsButton.setText(getString(R.string.account_alcohol_views) + ": " + getString(R.string.alcohol_views_1));
                break;
            case 2:
                alcoholViewsButton.setText(getString(R.string.account_alcohol_views) + ": " + getString(R.string.alcohol_views_2));
                break;
            case 3:
                alcoholViewsButton.setText(getString(R.string.account_alcohol_views) + ": " + getString(R.string.alcohol_views_3));
                break;
            case 4:
                alcoholViewsButton.setText(getString(R.string.account_alcohol_views) + ": " + getString(R.string.alcohol_views_4));
                break;
            case 5:
                alcoholViewsButton.setText(getString(R.string.account_alcohol_views) + ": " + getString(R.string.alcohol_views_5));
                break;
        }
    }

    /**
     * Opens the choice of what the user is looking for at the given code.
     */
    public void showYouLookingDialog(int value) {
        final FragmentManager fm = getActivity().getFragmentManager();
        YouLookingDialogFragment ylfd = new YouLookingDialogFragment();

        Bundle b = new Bundle();
        b.putInt("position", value);
        ylfd.setArguments(b);

        ylfd.show(fm, "alert_dialog_select_you_looking");
    }

    /**
     * Codes 0 to 6 have labels; the field is sent to the server as lookingViews.
     */
    public void setYouLooking(int value) {
        this.youLooking = value;
        switch (value) {
            case 0:
                youLookingButton.setText(getString(R.string.account_you_looking_dialog) + ": " + getString(R.string.you_looking_0));
                break;
            case 1:
                youLookingButton.setText(getString(R.string.account_you_looking_dialog) + ": " + getString(R.string.you_looking_1));
                break;
            case 2:
                youLookingButton.setText(getString(R.string.account_you_looking_dialog) + ": " + getString(R.string.you_looking_2));
                break;
            case 3:
                youLookingButton.setText(getString(R.string.account_you_looking_dialog) + ": " + getString(R.string.you_looking_3));
                break;
            case 4:
                youLookingButton.setText(getString(R.string.account_you_looking_dialog) + ": " + getString(R.string.you_looking_4));
                break;
            case 5:
                youLookingButton.setText(getString(R.string.account_you_looking_dialog) + ": " + getString(R.string.you_looking_5));
                break;
            case 6:
                youLookingButton.setText(getString(R.string.account_you_looking_dialog) + ": " + getString(R.string.you_looking_6));
                break;
        }
    }

    /**
     * Opens the choice of whom the user likes at the given code.
     */
    public void showYouLikeDialog(int value) {
        final FragmentManager fm = getActivity().getFragmentManager();
        YouLikeDialogFragment yldf = new YouLikeDialogFragment();

        Bundle b = new Bundle();
        b.putInt("position", value);
        yldf.setArguments(b);

        yldf.show(fm, "alert_dialog_select_you_like");
    }

    /**
     * Codes 0 to 3 have labels; the field is sent as interestedViews, and a larger code leaves the
     * button's old text.
     */
    public void setYouLike(int value) {
        this.youLike = value;
        switch (value) {
            case 0:
                youLikeButton.setText(getString(R.string.account_you_like_dialog) + ": " + getString(R.string.you_like_0));
                break;
            case 1:
                youLikeButton.setText(getString(R.string.account_you_like_dialog) + ": " + getString(R.string.you_like_1));
                break;
            case 2:
                youLikeButton.setText(getString(R.string.account_you_like_dialog) + ": " + getString(R.string.you_like_2));
                break;
            case 3:
                youLikeButton.setText(getString(R.string.account_you_like_dialog) + ": " + getString(R.string.you_like_3));
                break;
        }
    }
}
