// Bridge: the emoji library's EmojiOne provider (a final class) under the short name the app's
// code uses.
package com.vanniktech.emoji.c;

import com.vanniktech.emoji.EmojiProvider;
import com.vanniktech.emoji.emoji.EmojiCategory;
import com.vanniktech.emoji.one.EmojiOneProvider;

public class a_2 implements EmojiProvider {
    private final EmojiOneProvider provider = new EmojiOneProvider();

    @Override
    public EmojiCategory[] getCategories() {
        return provider.getCategories();
    }
}
