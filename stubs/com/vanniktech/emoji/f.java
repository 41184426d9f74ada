// Bridge: the emoji library's EmojiPopup (a final class) and its Builder under the short names
// the app's code uses: b() toggle, c() isShowing, d() dismiss.
package com.vanniktech.emoji;

import android.view.View;

public class f {
    private final EmojiPopup popup;

    private f(EmojiPopup popup) {
        this.popup = popup;
    }

    public void b() { popup.toggle(); }

    public boolean c() { return popup.isShowing(); }

    public void d() { popup.dismiss(); }

    /** EmojiPopup.Builder */
    public static class a_2 {
        private final EmojiPopup.Builder builder;

        private a_2(EmojiPopup.Builder builder) {
            this.builder = builder;
        }

        /** fromRootView */
        public static a_2 a(View rootView) { return new a_2(EmojiPopup.Builder.fromRootView(rootView)); }

        /** setOnEmojiClickListener */
        public a_2 a(final com.vanniktech.emoji.b.b_2 listener) {
            builder.setOnEmojiClickListener((view, emoji) -> listener.a(new com.vanniktech.emoji.a.a_2(emoji)));
            return this;
        }

        /** setOnEmojiBackspaceClickListener */
        public a_2 a(final com.vanniktech.emoji.b.a_2 listener) { builder.setOnEmojiBackspaceClickListener(listener::a); return this; }

        /** setOnSoftKeyboardCloseListener */
        public a_2 a(final com.vanniktech.emoji.b.e listener) { builder.setOnSoftKeyboardCloseListener(listener::a); return this; }

        /** setOnEmojiPopupDismissListener */
        public a_2 a(final com.vanniktech.emoji.b.c_2 listener) { builder.setOnEmojiPopupDismissListener(listener::a); return this; }

        /** build */
        public f a(EmojiEditText editText) { return new f(builder.build(editText)); }

        public f build(EmojiEditText editText) { return a(editText); }
    }
}
