// Bridge: the emoji library's OnSoftKeyboardCloseListener under the short names the app's code uses.
package com.vanniktech.emoji.b;

public interface e {
    void a();
}
