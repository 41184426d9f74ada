/*
 * Callback that receives an int index when it is selected.
 */
package com.tortanor.app.request;

public interface OnIndexSelectedListener {
  void onIndexSelected(int index);
}
