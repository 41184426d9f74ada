/*
 * Helpers for profile screens: grid column counts from screen width, device identifiers, regex
 * checks for email, username and password, and lookups that turn numeric profile codes into
 * localized strings. The code lookups read strings through the Activity passed to the one-argument
 * constructor. When the no-argument constructor is used, any lookup with a key that has its own
 * string throws NullPointerException. Key 0 and unknown keys map to "-" without touching the
 * activity.
 */
package com.tortanor.app.request;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;

import com.tortanor.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileHelper extends Application {
  /**
   * Source of localized strings for every code lookup; null unless the one-argument constructor
   * was used.
   */
  private Activity activity;

  /**
   * The system needs a public no-argument constructor to instantiate an Application subclass;
   * instances made this way have no activity for the lookups.
   */
  public ProfileHelper() {
  }

  public ProfileHelper(Activity activity) {
    this.activity = activity;
  }

  /**
   * Static, so it works without an instance and uses only the activity passed in.
   */
  public static int getGalleryColumns(Activity activity) {
      Display display = activity.getWindowManager().getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);

      // getDimension returns the size already converted to pixels for this device's density, so it
      // is comparable with widthPixels.
      float columnWidth = activity.getResources().getDimension(R.dimen.gallery_item_size);

      // Rounds to the nearest int rather than flooring: a 1080 px screen and a 300 px item give
      // 3.6, so 4 columns. If the screen is less than half an item wide, the result is 0.
      return Math.round(metrics.widthPixels / columnWidth);
  }

  /**
   * Same calculation as getGalleryColumns, but it measures against the item_size dimension.
   */
  public static int getItemColumns(Activity activity) {
      Display display = activity.getWindowManager().getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);

      float columnWidth = activity.getResources().getDimension(R.dimen.item_size);

      return Math.round(metrics.widthPixels / columnWidth);
  }

  /**
   * Keys 1 to 7 map to relationship_status_1 to relationship_status_7; 0 and any other key,
   * including negatives, yield "-".
   */
  public String getRelationshipStatus(int key) {
    String text;
    switch (key) {
      case 0:
        text = "-";
      break;
      case 1:
        text = activity.getString(R.string.relationship_status_1);
      break;
      case 2:
        text = activity.getString(R.string.relationship_status_2);
      break;
      case 3:
        text = activity.getString(R.string.relationship_status_3);
      break;
      case 4:
        text = activity.getString(R.string.relationship_status_4);
      break;
      case 5:
        text = activity.getString(R.string.relationship_status_5);
      break;
      case 6:
        text = activity.getString(R.string.relationship_status_6);
      break;
      case 7:
        text = activity.getString(R.string.relationship_status_7);
      break;
      default:
        text = "-";
      break;
    }
    
    return text;
  }

  /**
   * Gives the Wi-Fi MAC address from the current connection info. The method never returns null,
   * because both a null result and any thrown exception leave an empty string.
   */
  public String getMacAddress(Context context) {
      String ret = "";

      try {
          ret = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();

          // A null value means no address was reported, and it is normalised to "" so callers can
          // skip null checks.
          if (ret == null) {
            ret = "";
            Log.w("DEMO_APP", "Device don't have mac address or wi-fi is disabled");
          }
      }
      catch(Exception e) {
          e.printStackTrace();
      }

      return ret;
  }

  /**
   * Null and empty input are rejected before the platform email pattern is applied, and that
   * pattern must match the whole string, not a substring.
   */
  public boolean isEmailValid(String email) {
    boolean isValid = false;

    if (TextUtils.isEmpty(email)) {
      isValid = false;
    } else {
      isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    return isValid;
  }

  /**
   * Keys 1 to 9 map to political_views_1 to political_views_9; 0 and any other key yield "-".
   */
  public String getPoliticalViews(int key) {
    String text = "";
    switch (key) {
      case 0:
        text = "-";
      break;
      case 1:
        text = activity.getString(R.string.political_views_1);
      break;
      case 2:
        text = activity.getString(R.string.political_views_2);
      break;
      case 3:
        text = activity.getString(R.string.political_views_3);
      break;
      case 4:
        text = activity.getString(R.string.political_views_4);
      break;
      case 5:
        text = activity.getString(R.string.political_views_5);
      break;
      case 6:
        text = activity.getString(R.string.political_views_6);
      break;
      case 7:
        text = activity.getString(R.string.political_views_7);
      break;
      case 8:
        text = activity.getString(R.string.political_views_8);
      break;
      case 9:
        text = activity.getString(R.string.political_views_9);
      break;
      default:
        text = "-";
      break;
    }
    return text;
  }
  
  /**
   * Returns the telephony device ID, or "" when it is null or any call throws, for example a
   * SecurityException when the phone-state permission is missing.
   */
  public String getDeviceId(Context context) {
    String ret = "";

    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
      String tmDevice = "";
      tmDevice = tm.getDeviceId();

        if (tmDevice != null) {
          ret = tmDevice;
        } else {
          ret = "";
          Log.w("DEMO_APP", "Device id don't finded");
        }
    }
    catch(Exception e) {
        e.printStackTrace();
    }

    return ret;
  }

  /**
   * Accepts an optional run of 4 to 24 letters, then a letter followed by 4 to 24 letters, digits
   * or underscores, so the whole name runs 5 to 48 characters and starts with a letter. For
   * example, "alice" passes through the second group alone, while "bob1" fails at 4 characters. A
   * null argument throws NullPointerException from matcher.
   */
  public boolean isUsernameValid(String username) {
    final String USERNAME_REGEX = "^([a-zA-Z]{4,24})?([a-zA-Z][a-zA-Z0-9_]{4,24})$";

    // The pattern is compiled again on every call.
    Pattern pattern = Pattern.compile(USERNAME_REGEX, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(username);

    return matcher.matches();
  }

  /**
   * Keys 1 to 8 map to world_view_1 to world_view_8; 0 and any other key yield "-".
   */
  public String getWorldView(int key) {
    String text = "";
    switch (key) {
      case 0:
        text = "-";
      break;
      case 1:
        text = activity.getString(R.string.world_view_1);
      break;
      case 2:
        text = activity.getString(R.string.world_view_2);
      break;
      case 3:
        text = activity.getString(R.string.world_view_3);
      break;
      case 4:
        text = activity.getString(R.string.world_view_4);
      break;
      case 5:
        text = activity.getString(R.string.world_view_5);
      break;
      case 6:
        text = activity.getString(R.string.world_view_6);
      break;
      case 7:
        text = activity.getString(R.string.world_view_7);
      break;
      case 8:
        text = activity.getString(R.string.world_view_8);
      break;
      default:
        text = "-";
      break;
    }
    return text;
  }

  /**
   * Allows 6 to 24 letters, digits or underscores, with case ignored. For example, "abc_12"
   * passes, while "abc12" (five characters) and "pass word" (contains a space) fail. Null input
   * throws.
   */
  public boolean isPasswordValid(String password) {
    final String PASSWORD_REGEX = "^[a-z0-9_]{6,24}$";

    Pattern pattern = Pattern.compile(PASSWORD_REGEX, Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(password);

    return matcher.matches();
  }

  /**
   * Keys 1 to 7 map to personal_priority_1 to personal_priority_7; 0 and any other key yield "-".
   */
  public String getPersonalPriority(int key) {
    String text = "";
    switch (key) {
      case 0:
        text = "-";
      break;
      case 1:
        text = activity.getString(R.string.personal_priority_1);
      break;
      case 2:
        text = activity.getString(R.string.personal_priority_2);
      break;
      case 3:
        text = activity.getString(R.string.personal_priority_3);
      break;
      case 4:
        text = activity.getString(R.string.personal_priority_4);
      break;
      case 5:
        text = activity.getString(R.string.personal_priority_5);
      break;
      case 6:
        text = activity.getString(R.string.personal_priority_6);
      break;
      case 7:
        text = activity.getString(R.string.personal_priority_7);
      break;
      default:
        text = "-";
      break;
    }
    return text;
  }

  /**
   * Keys 1 to 8 map to important_in_others_1 to important_in_others_8; 0 and any other key yield
   * "-".
   */
  public String getImportantInOthers(int key) {
    String text = "";
    switch (key) {
      case 0:
        text = "-";
      break;
      case 1:
        text = activity.getString(R.string.important_in_others_1);
      break;
      case 2:
        text = activity.getString(R.string.important_in_others_2);
      break;
      case 3:
        text = activity.getString(R.string.important_in_others_3);
      break;
      case 4:
        text = activity.getString(R.string.important_in_others_4);
      break;
      case 5:
        text = activity.getString(R.string.important_in_others_5);
      break;
      case 6:
        text = activity.getString(R.string.important_in_others_6);
      break;
      case 7:
        text = activity.getString(R.string.important_in_others_7);
      break;
      case 8:
        text = activity.getString(R.string.important_in_others_8);
      break;
      default:
        text = "-";
      break;
    }
    return text;
  }

  /**
   * Keys 1 to 5 map to smoking_views_1 to smoking_views_5; 0 and any other key yield "-".
   */
  public String getSmokingViews(int key) {
    String text = "";
    switch (key) {
      case 0:
        text = "-";
      break;
      case 1:
        text = activity.getString(R.string.smoking_views_1);
      break;
      case 2:
        text = activity.getString(R.string.smoking_views_2);
      break;
      case 3:
        text = activity.getString(R.string.smoking_views_3);
      break;
      case 4:
        text = activity.getString(R.string.smoking_views_4);
      break;
      case 5:
        text = activity.getString(R.string.smoking_views_5);
      break;
      default:
        text = "-";
      break;
    }
    return text;
  }

  /**
   * Keys 1 to 5 map to alcohol_views_1 to alcohol_views_5; 0 and any other key yield "-".
   */
  public String getAlcoholViews(int key) {
    String text = "";
    switch (key) {
      case 0:
        text = "-";
      break;
      case 1:
        text = activity.getString(R.string.alcohol_views_1);
      break;
      case 2:
        text = activity.getString(R.string.alcohol_views_2);
      break;
      case 3:
        text = activity.getString(R.string.alcohol_views_3);
      break;
      case 4:
        text = activity.getString(R.string.alcohol_views_4);
      break;
      case 5:
        text = activity.getString(R.string.alcohol_views_5);
      break;
      default:
        text = "-";
      break;
    }
    return text;
  }

  /**
   * Keys 1 to 6 map to you_looking_1 to you_looking_6; 0 and any other key yield "-".
   */
  public String getLookingFor(int key) {
    String text = "";
      switch (key) {
        case 0:
          text = "-";
        break;
        case 1:
          text = activity.getString(R.string.you_looking_1);
        break;
        case 2:
          text = activity.getString(R.string.you_looking_2);
        break;
        case 3:
          text = activity.getString(R.string.you_looking_3);
        break;
        case 4:
          text = activity.getString(R.string.you_looking_4);
        break;
        case 5:
          text = activity.getString(R.string.you_looking_5);
        break;
        case 6:
          text = activity.getString(R.string.you_looking_6);
        break;
        default:
          text = "-";
        break;
      }

    return text;
  }

  /**
   * Keys 1 to 3 map to profile_like_1 to profile_like_3; 0 and any other key yield "-".
   */
  public String getProfileLike(int key) {
    String text = "";
      switch (key) {
        case 0:
          text = "-";
        break;
        case 1:
          text = activity.getString(R.string.profile_like_1);
        break;
        case 2:
          text = activity.getString(R.string.profile_like_2);
        break;
        case 3:
          text = activity.getString(R.string.profile_like_3);
        break;
        default:
          text = "-";
        break;
      }

    return text;
  }
}
