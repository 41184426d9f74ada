// Bridge: the emoji library's OnEmojiClickListener under the short names the app's code uses.
package com.vanniktech.emoji.b;

public interface b_2 {
    void a(com.vanniktech.emoji.a.a_2 emoji);
}
