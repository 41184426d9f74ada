/*
 * Fetches the country list with a POST request sent from the constructor and keeps the parsed
 * entries in countries. The response arrives later through the request queue, so getCountries,
 * getCountryNames and getCountryIds return an empty or partial list until parsing finishes. A
 * callback set via setCallback before then is notified once with the full list; nothing notifies
 * on an error flag, a failed request or a parse exception.
 */
package com.tortanor.app.core.location;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.app.App;
import com.tortanor.app.request.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryLoader {
    /**
     * Filled in response order; getCountryNames and getCountryIds read it by the same index, so
     * their results line up.
     */
    private ArrayList<Country> countries;
    private CountryCallback countryCallback;

    public interface CountryCallback {
        void onCountriesLoaded(ArrayList tempCountries);
    }

    public CountryLoader() {
        countries = new ArrayList<>();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://api.server.example/api/v1412/method/app.getCountry.inc.php", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (!response.getBoolean("error")) {
                        JSONArray countiresJSON = response.getJSONArray("country");
                        JSONObject countryJSON;
                        Country country;
                        for (int i = 0; i < countiresJSON.length(); i++) {
                            countryJSON = countiresJSON.getJSONObject(i);
                            country = new Country(countryJSON.getString("id"), countryJSON.getString("name"));

                            countries.add(country);
                        }

                        // The callback is checked only when the response arrives, so setCallback
                        // must come before that for the list to be delivered.
                        if (countryCallback != null) {
                            notifyCountries(countries);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // The body carries one fixed key and value and nothing taken from the caller.
                params.put("null", "null");

                return params;
            }
        };

        App.getInstance().prepareRequest(req);
        App.getInstance().addToRequestQueue(req);
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }

    public void setCallback(CountryCallback callback) {
        countryCallback = callback;
    }

    /**
     * Requires a callback to be set; with none this throws a NullPointerException.
     */
    public void notifyCountries(ArrayList tempCountries) {
        countryCallback.onCountriesLoaded(tempCountries);
    }

    public ArrayList<String> getCountryNames() {
        ArrayList<String> countriesNames = new ArrayList<>();

        for (int i = 0; i < countries.size(); i++) {
            countriesNames.add(countries.get(i).getName());
        }

        return countriesNames;
    }

    public ArrayList<String> getCountryIds() {
        ArrayList<String> countryIds = new ArrayList<>();

        for (int i = 0; i < countries.size(); i++) {
            countryIds.add(countries.get(i).getId());
        }

        return countryIds;
    }
}
