package com.tortanor.app.request;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends com.a.b.l {
  private com.a.b.n.b_2<JSONObject> listener;
  private Map<String, String> headers;

  public JsonObjectRequest(int method, String url, Map<String, String> headers, com.a.b.n.b_2<JSONObject> listener, com.a.b.n.a_2 errorListener) {
    super(method, url, errorListener);
    this.listener = listener;
    this.headers = headers;
  }

  @Override
  protected com.a.b.n<JSONObject> a(com.a.b.i response) {
    com.a.b.n<JSONObject> parsedResponse = null;
    try {
      // The charset name comes from response.c; an unknown name throws here and is caught below.
      String jsonString = new String(response.b, com.a.b.a.e.a(response.c));
      parsedResponse = com.a.b.n.a(new JSONObject(jsonString), com.a.b.a.e.a(response));
    } catch (UnsupportedEncodingException e) {
      parsedResponse = com.a.b.n.a(new com.a.b.k(e));
    } catch (JSONException je) {
      parsedResponse = com.a.b.n.a(new com.a.b.k(je));
    }
    return parsedResponse;
  }

  protected void notifyListener(JSONObject response) {
    listener.a(response);
  }

  @Override
  protected void b(Object o) {
    notifyListener((JSONObject) o);    
  }

  @Override
  protected Map<String, String> l() {
    // Returns the map given to the constructor, which may be null.
    return headers;
  } 
}
