// Stand-in for Facebook's LoginButton: a plain button; a tap reaches no Facebook service, so a
// login only completes when a result is handed to the registered CallbackManager.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    public LoginButton(Context context) { super(context); }
    public LoginButton(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setReadPermissions(String permissions) {}

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) { callbackManager.register(callback); }
}
