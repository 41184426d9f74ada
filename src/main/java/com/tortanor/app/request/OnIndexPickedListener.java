/*
 * Callback that receives an int index when it is picked.
 */
package com.tortanor.app.request;

public interface OnIndexPickedListener {
  void onIndexPicked(int index);
}
