// Bridge: the emoji library's EmojiManager under the short names the app's code uses.
package com.vanniktech.emoji;

public class d_2 {
    /** install */
    public static void a(EmojiProvider provider) {
        EmojiManager.install(provider);
    }
}
