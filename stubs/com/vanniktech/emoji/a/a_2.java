// Bridge: the emoji library's Emoji (a final class) under the short name the app's code uses.
package com.vanniktech.emoji.a;

import com.vanniktech.emoji.emoji.Emoji;

public class a_2 {
    public final Emoji emoji;

    public a_2(Emoji emoji) {
        this.emoji = emoji;
    }
}
