/*
 * Volley request that decodes a response body into a JSONObject and hands it to a listener. Volley
 * calls parseNetworkResponse on a worker thread, which turns the raw bytes into either a success
 * with cache headers or a ParseError. A success later reaches deliverResponse, which forwards it
 * to the stored listener. The params map is given back unchanged to Volley when it builds a
 * request body.
 */
package com.tortanor.app.request;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class JsonObjectRequest extends Request<JSONObject> {
  private Response.Listener<JSONObject> listener;
  private Map<String, String> params;

  public JsonObjectRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    this.listener = listener;
    this.params = params;
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    Response<JSONObject> parsedResponse = null;
    try {
      // The charset name comes from the response headers; an unknown name throws here and is caught below.
      String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      // The cache entry built from the response headers tells Volley how long it may answer this
      // URL from its cache.
      parsedResponse = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      // Both kinds of failure become a ParseError, which Volley routes to the error listener
      // instead of deliverResponse.
      parsedResponse = Response.error(new ParseError(e));
    } catch (JSONException je) {
      parsedResponse = Response.error(new ParseError(je));
    }
    return parsedResponse;
  }

  /**
   * Subclasses can override this hook to act on the parsed object before, or instead of, the
   * listener.
   */
  protected void notifyListener(JSONObject response) {
    listener.onResponse(response);
  }

  @Override
  protected void deliverResponse(JSONObject o) {
    notifyListener(o);    
  }

  /**
   * Volley form-encodes this map as the body of POST or PUT requests; a null or empty map produces
   * no body.
   */
  @Override
  protected Map<String, String> getParams() {
    return params;
  } 
}
