package com.tortanor.app.module.tablon.dialog;

import android.os.Bundle;

/**
 * Who liked a comment (the "idComment" argument), as tablon.getCommentLikes lists them.
 */
public class CommentLikesDialog extends TablonSearchDialog {
    public static CommentLikesDialog newInstance(Bundle args) {
        CommentLikesDialog dialog = new CommentLikesDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String method() {
        return "tablon.getCommentLikes";
    }

    @Override
    protected String key() {
        return "idComment";
    }
}
