/*
 * Fetches the provinces of one country with a POST request started in the constructor, sending the
 * country id and collecting the returned entries into provinces, which getProvinceNames and
 * getProvinceIds read by the same index. The response comes back asynchronously, so those
 * accessors return empty lists until it has been parsed. setCallback has to be called before the
 * response or failure arrives for any notification to happen.
 */
package com.tortanor.app.core.location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.app.App;
import com.tortanor.app.request.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceLoader {

    public interface ProvinceCallback{
        void onProvincesLoaded(ArrayList provinces);
    }

    /**
     * Public, so callers can read or change it directly; the accessors build new lists from it on
     * each call.
     */
    public ArrayList<Province> provinces;
    /**
     * Must be non-null, because getParams calls getId on it when the request is built.
     */
    public Country country;
    private ProvinceCallback callback;
    public ProvinceLoader(Country country){
        provinces = new ArrayList<>();
        this.country = country;

        JsonObjectRequest req = new JsonObjectRequest(
                1, "https://api.server.example/api/v1412/method/app.getProvinces.inc.php", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    if(!response.getBoolean("error")) {
                        // Provinces arrive under the key city, each entry holding string id and
                        // name fields.
                        JSONArray provincesJSON = response.getJSONArray("city");
                        JSONObject provinceJSON;

                        Province province;

                        for (int i = 0; i < provincesJSON.length(); i++) {
                            provinceJSON = provincesJSON.getJSONObject(i);

                            province = new Province(provinceJSON.getString("id"), provinceJSON.getString("name"));

                            provinces.add(province);

                        }
                    }

                    // Unlike CountryLoader, this also notifies when the response flags an error or
                    // the request fails, passing the list as it stands (possibly empty).
                    if (callback != null){
                        notifyProvinces(provinces);
                    }

                } catch (Exception ex) {
                    // A missing key or malformed entry lands here, which skips the notification
                    // above, while entries parsed before it stay in the list.
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null){
                    notifyProvinces(provinces);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // Read when the request builds its params, so it uses the country field as it is
                // at that moment.
                params.put("countryId", ProvinceLoader.this.country.getId());

                return params;
            }
        };

        App.getInstance().prepareRequest(req);
        App.getInstance().addToRequestQueue(req);
    }

    public ArrayList<String> getProvinceNames(){
        ArrayList<String> provinceNames = new ArrayList<>();
        for (int i =0; i < provinces.size(); i++){
            provinceNames.add(provinces.get(i).getName());
        }

        return provinceNames;
    }

    public void setCallback(ProvinceCallback callback) {
        this.callback = callback;
    }

    /**
     * Throws a NullPointerException if no callback has been set; the internal calls check for one
     * first.
     */
    public void notifyProvinces(ArrayList provinces){
        callback.onProvincesLoaded(provinces);
    }

    /**
     * Returns ids in the same order as getProvinceNames, so position i in both lists refers to the
     * same province.
     */
    public List<String> getProvinceIds() {
        ArrayList<String> provinceIds = new ArrayList<>();

        for (int i = 0; i < provinces.size(); i++){
            provinceIds.add(provinces.get(i).getId());
        }

        return provinceIds;
    }
}
