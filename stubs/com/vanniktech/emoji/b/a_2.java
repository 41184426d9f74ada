// Bridge: the emoji library's OnEmojiBackspaceClickListener under the short names the app's code uses.
package com.vanniktech.emoji.b;

public interface a_2 {
    void a(android.view.View view);
}
