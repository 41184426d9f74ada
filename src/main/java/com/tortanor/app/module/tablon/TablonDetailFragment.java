/*
 * Shows one tablon post with its comments and lets the user add a comment. loadTablon sends
 * tablonId with withComments set to 1. On success it clears comments and, on the first load only,
 * adds the post as a list header and takes its author as replyToUserId. It then refills comments
 * from tablon.comments.comments. Tapping the header, or a comment by another user, appends an
 * @username mention to commentEdit; postComment sends the trimmed text with the mentions it finds,
 * appends the returned comment and clears the box. tablonId and allowComments come from
 * setArguments or the activity intent, and allowComments decides in onCreateView whether the
 * comment box appears.
 */
package com.tortanor.app.module.tablon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.module.tablon.adapter.TablonAdapter;
import com.tortanor.app.module.tablon.model.TablonComment;
import com.tortanor.app.module.tablon.model.TablonItemView;
import com.tortanor.app.module.tablon.model.TablonPost;
import com.tortanor.app.request.JsonObjectRequest;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.one.EmojiOneProvider;
import com.vanniktech.emoji.EmojiEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TablonDetailFragment extends BaseFragment implements AdConfig {
    ListView listView;
    EmojiEditText commentEdit;
    ImageView emojiButton;
    ImageView sendButton;
    LinearLayout commentContainer;
    SwipeRefreshLayout refreshLayout;

    /**
     * Holds the trimmed text at send time. getParams reads this field rather than the edit box, so
     * the posted text is the one that passed the non-empty check.
     */
    String commentText = "";
    private int tablonId;
    private int allowComments;
    private TablonAdapter commentAdapter;
    private ProgressDialog progressDialog;

    private ArrayList<TablonComment> comments;
    /**
     * True from the start of a comment post until its reply or error is handled; onCreateView
     * reopens the progress dialog while it is set.
     */
    private Boolean sending = false;
    /**
     * Stays 0 until loadTablon attaches the header, then holds the post author's id; every comment
     * sends it.
     */
    private int replyToUserId = 0;
    /**
     * Public so the hosting activity can check and dismiss it on Back, Up and pause; it is
     * assigned only once onCreateView has run.
     */
    public EmojiPopup emojiPopup;

    // Passing true hides the comment box.
    private void setCommentContainerVisible(boolean visible) {
        if (visible) {
            commentContainer.setVisibility(View.GONE);
        } else {
            commentContainer.setVisibility(View.VISIBLE);
        }
    }

    private void postComment() {
        commentText = commentEdit.getText().toString();
        commentText = commentText.trim();
        // The call does nothing, and shows nothing, unless the device is connected, the account id
        // is non-zero and the trimmed text is non-empty; for example, a box holding only spaces
        // sends no request.
        if (App.getInstance().isConnected() && (App.getInstance().getId() != 0) && commentText.length() > 0) {
            sending = true;
            showProgress();
            String url = "https://app.example/api/v1412/method/tablon.createComment.inc.php";
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Si el fragmento no está adjuntado a una activity ignoramos el evento.
                    if (!isAdded() || getActivity() == null) {
                        Log.e("ERROR", "ViewImageFragment Not Added to Activity");
                        return;
                    }
                    try {
                        // When error is true, the box keeps its text and no toast appears; finally
                        // still clears sending and closes the dialog.
                        Boolean error = response.getBoolean("error");
                        if (!error) {
                            // A success without a "comment" object still shows the toast but
                            // leaves the list and the box unchanged.
                            if (response.has("comment")) {
                                JSONObject comment = response.getJSONObject("comment");
                                TablonComment commentItem = new TablonComment(comment);
                                // The new comment goes into the same list the adapter shows, so
                                // notifying it is enough for the row to appear.
                                comments.add(commentItem);
                                commentAdapter.notifyDataSetChanged();
                                listView.setSelection(commentAdapter.getCount() - 1);
                                commentEdit.setText("");
                            }
                            Toast.makeText(getActivity(), getString(R.string.msg_comment_has_been_added), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after JSON errors as well, so a malformed reply does not leave
                        // sending set or the dialog open.
                        sending = false;
                        hideProgress();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded() || getActivity() == null) {
                        Log.e("ERROR", "ViewImageFragment Not Added to Activity");
                        return;
                    }
                    // On error, the typed text stays in the box so the user can send it again.
                    sending = false;
                    hideProgress();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    params.put("accessToken", App.getInstance().getAccessToken());
                    params.put("itemId", Integer.toString(tablonId));
                    params.put("commentText", commentText);
                    params.put("replyToUserId", Integer.toString(replyToUserId));

                    // Every whitespace-separated word that contains "@" becomes a mention of what
                    // follows the "@". For example, "hola @ana y (@luis" gives usersArray
                    // ["ana","luis"].
                    String[] words = commentText.split ("\\s+");
                    ArrayList<String> mentionedUsers = new ArrayList<String>();
                    // commentText is non-empty here, so split returns at least one word and
                    // usersArray is added on every post, as "[]" when nothing was mentioned.
                    if (words.length > 0) {
                        for (int i = 0; i < words.length; i++) {
                            if (words[i].contains("@")) {
                                mentionedUsers.add(words[i].substring(words[i].indexOf('@') + 1));
                            }
                        }

                        String usersArray = "[";
                        for (int i = 0; i < mentionedUsers.size(); i++) {
                            // With mentions ana and luis the loop builds [ then "ana" then a comma
                            // then "luis", and the closing ] follows; no comma follows the last
                            // name.
                            usersArray += "\"" + mentionedUsers.get(i) + "\"";
                            if (i < (mentionedUsers.size() - 1)) {
                                usersArray += ",";
                            }
                        }
                        usersArray += "]";
                        params.put("usersArray", usersArray);
                    }

                    return params;
                }

            };
            // Zero retries means Volley makes a single attempt, so a slow reply does not lead to
            // the same comment being posted twice.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
            App.getInstance().prepareRequest(jsonReq);
            App.getInstance().addToRequestQueue(jsonReq);
        }
    }

    /**
     * Ends the pull-to-refresh spinner and the dialog together. Notifying the adapter makes the
     * refilled comments list appear.
     */
    private void finishRefresh() {
        commentAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        hideProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tablon_detail_fragment, container, false);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.srl_container);
        commentContainer = (LinearLayout) root.findViewById(R.id.linearLayoutAddCommentContainer);

        // Because the helper's argument is inverted, 2 shows the box only to users whose
        // getVerify() is 1, 1 shows it to everyone and 0 hides it. Any other value leaves the
        // layout's own visibility.
        if (allowComments == 2) {
            if (App.getInstance().getVerify() == 1) {
                setCommentContainerVisible(false);
            } else {
                setCommentContainerVisible(true);
            }
        } else if (allowComments == 1) {
            setCommentContainerVisible(false);
        } else if (allowComments == 0) {
            setCommentContainerVisible(true);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped at once, because no request will come back to
                // stop it.
                if (App.getInstance().isConnected()) {
                    loadTablon();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        listView = (ListView) root.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position - 1 skips the header, which loadTablon puts at list position 0.
                // Comments by the current user and comments whose getTablonIsAnonym() is 1 add no
                // mention.
                if ((comments.get(position - 1)).getCommentFromUserId() != (comments.get(position - 1)).getCurrentUserId() && (comments.get(position - 1)).getTablonIsAnonym() != 1) {
                    String username = (comments.get(position - 1)).getCommentFromUserUsername();
                    // The append is skipped when "@" plus the username already appears anywhere in
                    // the text.
                    if (!commentEdit.getText().toString().contains("@" + username)) {
                        // A space goes in front unless the text already ends in one. So "hola"
                        // becomes "hola @ana ", "hola " becomes "hola @ana ", and an empty box
                        // becomes " @ana ".
                        if ((commentEdit.getText().length() > 0) && (commentEdit.getText().toString().substring(commentEdit.getText().length() - 1).equals(" "))) {
                            commentEdit.append("@" + username + " ");
                        } else {
                            commentEdit.append(" " + "@" + username + " ");
                        }
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
        });


        // A comment post still in flight when the view was rebuilt reopens the dialog on the new
        // view.
        if (sending) {
            showProgress();
        }

        commentEdit = (EmojiEditText) root.findViewById(R.id.commentEdit);
        emojiButton = (ImageView) root.findViewById(R.id.emojiBtn);
        sendButton = (ImageView) root.findViewById(R.id.sendCommentImg);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postComment();
            }
        });

        // The popup is anchored on the root view and types into commentEdit. The emoji and
        // backspace callbacks add nothing beyond that.
        emojiPopup = EmojiPopup.Builder.fromRootView(root).setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override public void onEmojiClick(EmojiImageView imageView, Emoji emoji) {
            }
        }).setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
            @Override public void onEmojiBackspaceClick(View clickedView) {
            }
        }).setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
            @Override public void onKeyboardClose() {
                // Closing the soft keyboard also closes the popup, and its dismiss listener then
                // puts back the emoji icon.
                emojiPopup.dismiss();
            }
        }).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
            @Override
            public void onEmojiPopupDismiss() {
                showEmojiIcon();
            }
        }).build(commentEdit);

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int currentLength = charSequence.length();
                if (currentLength == 0) {
                    getActivity().setTitle("Detalle del Tablón");
                } else {
                    // The title counts down from 400; for example, 12 typed characters show "388",
                    // and an empty box puts back the screen title.
                    getActivity().setTitle(Integer.toString(400 - currentLength));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from isShowing() before toggle() is called on the popup.
                if (emojiPopup.isShowing()) {
                    showEmojiIcon();
                } else {
                    showKeyboardIcon();
                }
                // If the popup is open, toggle closes it and the emoji icon returns; if it is
                // closed, toggle opens it and the keyboard icon offers the way back.
                emojiPopup.toggle();
            }
        });

        commentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back pressed in the edit box is consumed here: it closes an open popup first,
                // otherwise it calls the activity's onBackPressed, which repeats the same check.
                // Acting only on ACTION_DOWN keeps one press from being handled twice.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    if (emojiPopup.isShowing()) {
                        dismissEmojiPopup();
                    } else {
                        getActivity().onBackPressed();
                    }
                    result = true;
                }

                return result;
            }
        });

        // Every onCreateView fetches the post again, so a rebuilt view refills comments from the
        // server.
        loadTablon();
        return root;
    }

    public void dismissEmojiPopup() {
        emojiPopup.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The emoji provider is installed here, before onCreateView inflates the EmojiEditText and
        // builds the popup.
        EmojiManager.install(new EmojiOneProvider());
        initProgressDialog();
        Intent intent = getActivity().getIntent();
        // When extras exist, a missing key reads as 0 and overwrites any value setArguments set
        // earlier. Without extras, the fields keep their setArguments values, or 0.
        if (intent.getExtras() != null) {
            tablonId = intent.getIntExtra("idTablon", 0);
            allowComments = intent.getIntExtra("allowComments", 0);
        }
        // Created once per fragment instance. loadTablon and postComment both change this same
        // list that the adapter displays.
        comments = new ArrayList<TablonComment>();
        commentAdapter = new TablonAdapter((AppCompatActivity) getActivity(), comments, 1);
    }

    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        // Not cancelable, so it closes only through hideProgress, which the request callbacks call
        // when they finish.
        progressDialog.setCancelable(false);
    }

    protected void showProgress() {
        // The isShowing checks let showProgress and hideProgress be called repeatedly, as
        // loadTablon's finally does through hideProgress and then finishRefresh.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called from onCreateView and from pull-to-refresh. Each successful reply replaces the whole
     * comments list.
     */
    public void loadTablon() {
        showProgress();

        String endpoint = "https://app.example/api/v1412/method/tablon.getById.inc.php";

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, endpoint, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A screen left before the post arrived has nothing to show it on.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                try {
                    if (!response.getBoolean("error")) {
                        // Cleared before parsing, so a reply without "tablon" or "comments" leaves
                        // the list empty.
                        comments.clear();

                        if (response.has("tablon")) {
                            JSONObject tablonObject = response.getJSONObject("tablon");
                            // The header and adapter are attached only on the first load that
                            // brings a post. Later refreshes keep that first TablonPost header and
                            // reload only comments, so replyToUserId is also set just once.
                            if (listView.getHeaderViewsCount() == 0) {
                                final TablonPost tablonItem = new TablonPost(tablonObject);
                                TablonItemView headerView = new TablonItemView(getActivity(), tablonItem);
                                headerView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (tablonItem.getIsAnonym() != 1) {
                                            String username = tablonItem.getFromUserUsername();
                                            if (!commentEdit.getText().toString().contains("@" + username)) {
                                                if ((commentEdit.getText().length() > 0) && (commentEdit.getText().toString().substring(commentEdit.getText().length() - 1).equals(" "))) {
                                                    commentEdit.append("@" + username + " ");
                                                } else {
                                                    commentEdit.append(" " + "@" + username + " ");
                                                }
                                            }
                                        }
                                    }
                                });

                                listView.addHeaderView(headerView);
                                // setAdapter follows addHeaderView, the order older ListView
                                // versions require for headers to show.
                                listView.setAdapter(commentAdapter);
                                replyToUserId = tablonItem.getFromUserId();
                            }

                            if (tablonObject.has("comments")) {
                                // Expects the shape {"tablon":{"comments":{"comments":[...]}}};
                                // each array entry becomes one TablonComment in server order.
                                JSONArray commentArray = tablonObject.getJSONObject("comments").getJSONArray("comments");
                                for (int i = 0; i < commentArray.length(); i++) {
                                    JSONObject commentObject = (JSONObject) commentArray.get(i);
                                    TablonComment comment = new TablonComment(commentObject);
                                    comments.add(comment);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse error keeps any comments added before it, and finally still
                    // refreshes the adapter so they appear.
                    Log.e("SAMPLE_APP", e.getMessage());
                } finally {
                    hideProgress();
                    finishRefresh();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The adapter is not notified here, so the rows on screen stay as they were.
                hideProgress();
                Log.e("SAMPLE_APP", "VolleyError: " + volleyError.getMessage());
                refreshLayout.setRefreshing(false);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // The post is named tablonId in this request but itemId when a comment is created.
                params.put("tablonId", String.valueOf(tablonId));
                // Asks the server to embed the post's comments in the same reply, which the
                // parsing above reads.
                params.put("withComments", String.valueOf(1));

                return params;
            }
        };

        App.getInstance().prepareRequest(jsonReq);
        App.getInstance().addToRequestQueue(jsonReq);
    }

    public void showEmojiIcon() {
        // Shown while the popup is closed; showKeyboardIcon below marks it open.
        emojiButton.setBackgroundResource(R.drawable.ic_emoji);
    }

    public void showKeyboardIcon() {
        emojiButton.setBackgroundResource(R.drawable.ic_keyboard);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog together with the view that opened it, so it does not stay on screen
        // afterwards.
        hideProgress();
    }
    
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Only keys that are present overwrite the fields. onCreate runs later, so intent extras,
        // when present, take precedence.
        if (args.containsKey("idTablon")) {
            tablonId = args.getInt("idTablon");
        }
        if (args.containsKey("allowComments")) {
            allowComments = args.getInt("allowComments");
        }
    }
    
}
