/*
 * Callback that receives an int index when it changes.
 */
package com.tortanor.app.request;

public interface OnIndexChangedListener {
  void onIndexChanged(int index);
}
