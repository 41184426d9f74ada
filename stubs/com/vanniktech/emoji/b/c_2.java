// Bridge: the emoji library's OnEmojiPopupDismissListener under the short names the app's code uses.
package com.vanniktech.emoji.b;

public interface c_2 {
    void a();
}
