// Stand-in for Facebook's LoginButton: a plain button; a tap reaches no Facebook service, so a
// login only completes when a result is handed to the registered CallbackManager (f).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.f;
import com.facebook.i;
import com.facebook.login.o;

public class LoginButton extends Button {
    public LoginButton(Context context) { super(context); }
    public LoginButton(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setReadPermissions(String permissions) {}

    /** registerCallback */
    public void a(f callbackManager, i<o> callback) { callbackManager.register(callback); }
}
