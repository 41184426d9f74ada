/*
 * Runs one two-person chat screen: onCreate reads the chat and partner details from the host
 * activity's intent, and onCreateView builds the input box, attachment menu and message list, then
 * either loads the latest messages with loadChat or, after a recreation, reuses what is already
 * held. Outgoing content goes through sendMessage, which uploads a pending image or recorded audio
 * file with OkHttp first and, once the server returns its URL, calls postMessage to post through
 * the app's Volley queue; plain text is posted directly. The shared messages list backs the
 * ChatAdapter and grows when broadcasts of incoming messages arrive, when older pages are fetched,
 * and when a sent message is shown locally. Fields such as messageText, imageUrl, audioUrl,
 * imagePath and audioPath hold the message being composed and are cleared once it is posted. The
 * loading, restoring and preloading flags survive configuration changes through
 * onSaveInstanceState and decide which screen onCreateView shows.
 */
package com.tortanor.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;
import com.vanniktech.emoji.one.EmojiOneProvider;
import com.theartofdev.edmodo.cropper.CropImage;
import com.tortanor.app.adapter.ChatAdapter;
import com.tortanor.app.app.App;
import com.tortanor.app.core.customviews.ChatInputBox;
import com.tortanor.app.core.customviews.audiorecorder.compat.ViewAlphaCompat;
import com.tortanor.app.core.util.AudioLog;
import com.tortanor.app.core.util.ViewUtils;
import com.tortanor.app.dialog.ImageChooserDialog;
import com.tortanor.app.model.ChatMessage;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.request.JsonObjectRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.OnBoomListener;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdConfig, whose enableAds value is read in onCreateView to decide whether the emoji
 * button is shown at all.
 */
public class ChatFragment extends Fragment implements AdConfig {
    RelativeLayout loadingScreen;
    RelativeLayout errorScreen;
    LinearLayout contentScreen;
    LinearLayout headerContainer;
    ListView listView;
    ChatInputBox inputBox;
    /**
     * Built in onCreateView around inputBox.messageText, so picked emoji go into the message
     * field; public so the host can close it.
     */
    public EmojiPopup emojiPopup;
    Menu menu;
    View header;

    final String logTag = "myLogs";

    /**
     * Created once in onCreate and handed to the ChatAdapter, so the adapter reads this same list;
     * every add must be followed by adapter.notifyDataSetChanged() for the rows to update. Because
     * the instance is retained, the list outlives view recreation.
     */
    private ArrayList<ChatMessage> messages;
    String profileName = "";

    /**
     * The three fields below describe the message being posted: messageText comes from the input
     * box, imageUrl and audioUrl are written by the upload callbacks from the server's reply, and
     * postMessage reads all three and clears them.
     */
    String messageText = "";
    String imageUrl = "";
    String audioUrl = "";
    String profilePhotoUrl = "";

    /**
     * Starts from the intent's chatId extra (0 when absent) and is overwritten by the chatId of
     * every successful load, page or post reply, so later requests use the server's value.
     */
    int chatId = 0;
    /**
     * Sent as msgId to the load and previous-page requests and replaced by the msgId in each
     * reply, so each page continues from where the server says the last one ended.
     */
    int lastMsgId = 0;
    /**
     * Server's total message count for the chat, raised by one for each received broadcast and
     * each posted message; loadPreviousMessages compares it with the rows held to decide whether
     * the "load previous" header stays visible.
     */
    int messageCount = 0;
    /**
     * Position of this chat in the caller's list, handed back unchanged in the result of
     * deleteChat.
     */
    int chatPosition = 0;

    long profileId = 0;

    /**
     * Copies taken by postMessage of the message being posted; pendingAudioUrl decides whether the
     * local copy shows the text "audio".
     */
    String pendingMessage = "";
    String pendingImageUrl = "";
    String pendingAudioUrl = "";

    Boolean blocked = false;

    /**
     * Both user ids come from the intent and are replaced by chatFromUserId and chatToUserId from
     * the loadChat reply; every request sends them back.
     */
    long fromUserId = 0;
    long toUserId = 0;

    private Uri selectedImageUri;
    /**
     * File URI the camera was told to write to; onActivityResult reads it for request code 7 to
     * open the cropper on that file.
     */
    private Uri cameraImageUri;
    private ProgressDialog progressDialog;
    private ChatAdapter adapter;
    /**
     * A non-empty imagePath or audioPath marks an attachment waiting to be sent; sendMessage
     * checks imagePath first, so an image wins over a recording when both are set.
     */
    private String imagePath = "";
    private String audioPath = "";
    int fetchedCount = 0;

    Boolean reservedFlag = false;
    Boolean spareFlag = false;

    /**
     * Registered on the activity in onCreateView and unregistered in onDestroyView, so it only
     * runs while this fragment has a view.
     */
    BroadcastReceiver messageReceiver;
    /**
     * True while a request that shows the progress dialog is running; saved with the state so a
     * recreated view shows the dialog again.
     */
    private Boolean loading = false;
    /**
     * True when the view is rebuilt from saved state; onCreateView then skips loadChat and shows
     * what is already held.
     */
    private Boolean restoring = false;
    /**
     * True from the start of loadChat until showContentScreen or a load error; while set, the
     * options menu items are hidden and a restored view shows the loading screen.
     */
    private Boolean preloading = false;
    /**
     * Cleared in onPause and set in onResume; the receiver plays the notification sound only while
     * it is false.
     */
    private Boolean resumed = true;


    /**
     * Non-null only between startRecording and stopRecording; stopRecording releases it and sets
     * it back to null.
     */
    private MediaRecorder mediaRecorder = null;

    /**
     * Index into the two parallel arrays below, so each format must sit at the same position as
     * its file extension; with index 0 the recorder writes MPEG_4 into a file ending ".mp4".
     */
    private int outputFormatIndex = 0;
    private int[] outputFormats = new int[]{
            MediaRecorder.OutputFormat.MPEG_4,
            MediaRecorder.OutputFormat.THREE_GPP };

    private String[] fileExtensions = new String[]{
            ".mp4",
            ".3gp" };

    /**
     * Writes the bitmap as a JPEG at quality 100 into the "Chat Media" folder of external storage,
     * creating the folder when missing and overwriting any file of the same name. The returned
     * path is built from the same parts after the try block, so it is the same string whether or
     * not the write succeeded.
     */
    public static String saveBitmap(Context context, Bitmap imageBitmap, String imgName) {
        String savedImagePath;
        String path = Environment.getExternalStorageDirectory()
                + File.separator + "Chat Media";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, imgName);
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(file);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

        } catch (FileNotFoundException e) {
            // A file that cannot be opened shows a toast, so context must be one that can show UI;
            // other I/O errors are only printed.
            Toast.makeText(context, "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

        savedImagePath = Environment.getExternalStorageDirectory()
                + File.separator + "Chat Media" + File.separator + imgName;

        return savedImagePath;
    }

    /**
     * Decodes the image behind a content URI and stores it through saveBitmap under imageName.
     * Returns null when the URI has no authority or the stream cannot be opened, leaving the
     * caller to handle that case.
     */
    public static String saveImageFromUri(Context context, Uri imageUri, String imageName) {
        String savedImagePath = null;
        if (imageUri.getAuthority() != null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(imageUri);
                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                savedImagePath = saveBitmap(context, bmp, imageName).toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream whether decoding finished or threw.
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        return savedImagePath;
    }

    /**
     * Shows or hides every item of the menu at once; used by onPrepareOptionsMenu to hide the
     * whole menu while offline or loading.
     */
    private void setMenuItemsVisible(Menu menu, boolean visible) {
        for(int i = 0; i< menu.size(); i++){
            menu.getItem(i).setVisible(visible);
        }
    }

    /**
     * The smooth scroll starts the motion, and the posted setSelection runs after the list has
     * handled the pending data change, so it jumps by the updated count even if the animation
     * stops short.
     */
    private void scrollToBottom() {
        listView.smoothScrollToPosition(adapter.getCount());
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Every recording uses the same name, so with index 0 it always writes "Chat
     * Media/AudioRecorder/audio.mp4" under external storage and each new recording overwrites the
     * last one.
     */
    private String getAudioFilePath() {
        String filePath = "";
        String fileName = "audio";

        filePath = Environment.getExternalStorageDirectory().getPath() + "/Chat Media";
        File file = new File(filePath, "AudioRecorder");
        if (!file.exists()) {
            file.mkdirs();
        }
        return (file.getAbsolutePath() + "/" + fileName + fileExtensions[outputFormatIndex]);
    }

    /**
     * MediaRecorder needs this order: audio source before output format, format before encoder,
     * and output file before prepare. If prepare or start throws, the error is only printed and
     * mediaRecorder stays set, so the later stopRecording fails on stop and returns false, which
     * drops the recording.
     */
    private void startRecording() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(outputFormats[outputFormatIndex]);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        audioPath = getAudioFilePath();
        mediaRecorder.setOutputFile(audioPath);
        mediaRecorder.setOnErrorListener(recorderErrorListener);
        mediaRecorder.setOnInfoListener(recorderInfoListener);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true only when stop succeeded. MediaRecorder.stop throws when no valid audio was
     * captured, as with a very short press; both paths release the recorder and null the field, so
     * the next press builds a fresh one.
     */
    private boolean stopRecording() {
        if (null != mediaRecorder) {
            try {
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                mediaRecorder.release();
                mediaRecorder = null;
                return false;
            }
        } else
            return false;
    }

    /**
     * Reads only the image bounds first, then picks a sample size from the smaller of the two
     * rounded size-to-512 ratios. For 4000x3000: width gives round(7.8)=8, height gives
     * round(5.86)=6, so the sample is 6 and the result is about 666x500. Returns null when the
     * runtime's free heap is below the estimated size of the decoded bitmap.
     */
    private Bitmap decodeSampledBitmap(String imagePath) {
        Bitmap resizedBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        final int imgHeight = options.outHeight;
        final int imgWidth = options.outWidth;
        int inSampleSize = 1;
        if (imgWidth > 512 || imgHeight > 512) {
            final int halfHeight = Math.round((float) imgHeight / (float) 512);
            final int halfWidth = Math.round((float) imgWidth / (float) 512);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
            // Rounding can give 0 for a short side: 600x100 gives 1 and 0, the minimum is 0, and
            // this clamp brings it back to 1 so the image is decoded at full size.
            if (inSampleSize < 1) {
                inSampleSize = 1;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // Estimates 4 bytes per pixel of the sampled image; for the 4000x3000 case, 500*666*4 is
        // about 1.33 million bytes, compared against Runtime.freeMemory() below.
        int heapSize = (imgHeight / inSampleSize) *  (imgWidth / inSampleSize) * 4;
        long freeMemory = Runtime.getRuntime().freeMemory();
        if (freeMemory > heapSize) {
            resizedBitmap = BitmapFactory.decodeFile(imagePath, options);
        } else {
            resizedBitmap = null;
        }
        return resizedBitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title, avatar and attachment menu live in the activity's custom action bar view, so
        // this cast ties the fragment to ChatActivity.
        final ChatActivity chatActivity = (ChatActivity) getActivity();
        TextView chatWithProfileName = (TextView) chatActivity.actionBarView.findViewById(R.id.textViewWithUserName);
        // Names longer than 15 characters are cut to their first 15 and followed by "...", so a
        // 20-character name shows 15 characters plus the dots.
        if (profileName.length() > 15) {
            String pName = profileName.substring(0, 15) + "...";
            chatWithProfileName.setText(pName);
        }
        else {
            chatWithProfileName.setText(profileName);
        }
        final CircularImageView chatWithProfileImage = (CircularImageView) chatActivity.actionBarView.findViewById(R.id.left_fromUser);
        // Without a photo URL the default profile drawable is loaded instead, so the view always
        // gets an image.
        if ((profilePhotoUrl != null) && (profilePhotoUrl.length() > 0)) {
            Picasso.with(getContext()).load(profilePhotoUrl).placeholder(R.drawable.profile_default_photo).error(R.drawable.profile_default_photo).into(chatWithProfileImage);
        }
        else {
            Picasso.with(getContext()).load(R.drawable.profile_default_photo).placeholder(R.drawable.profile_default_photo).error(R.drawable.profile_default_photo).into(chatWithProfileImage);
        }
        chatWithProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ProfileActivity.class);
                i.putExtra("profileId", profileId);
                startActivity(i);
            }
        });
        // Attachment menu with two ham-style buttons added below: gallery first, then camera.
        final BoomMenuButton bmb = (BoomMenuButton) chatActivity.actionBarView.findViewById(R.id.action_bar_right_bmb);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bmb.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_chat_clip));
        } else {
            bmb.setBackgroundResource(R.drawable.ic_chat_clip);
        }
        bmb.setButtonEnum(ButtonEnum.Ham);
        bmb.setPiecePlaceEnum(PiecePlaceEnum.HAM_2);
        bmb.setButtonPlaceEnum(ButtonPlaceEnum.HAM_2);
        bmb.setOnBoomListener(new OnBoomListener() {
            @Override
            public void onBackgroundClick() {
            }

            @Override
            public void onClicked(int index, BoomButton buttonPlace) {
            }

            @Override
            public void onBoomWillHide() {
            }

            @Override
            public void onBoomDidHide() {
            }

            // Closes the emoji popup and the keyboard before the menu opens. For accounts whose
            // verify value is 0 it disables every piece, so neither attachment button can be used.
            @Override
            public void onBoomWillShow() {
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
                App.getInstance().hideKeyboard(getActivity());

                if (App.getInstance().getVerify() == 0) {
                    // Unverified accounts can't use the attachment buttons
                    for (int index = 0; index < bmb.getPiecePlaceEnum().pieceNumber(); index++) {
                        bmb.getBuilders().get(index).unable(true);
                    }
                }
            }

            @Override
            public void onBoomDidShow() {
                // After the menu appears, an unverified account sees a warning that cannot be
                // cancelled; confirming calls reboom to close the menu again and dismisses the
                // dialog.
                if (App.getInstance().getVerify() == 0) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("Su cuenta NO está verificada");
                    pDialog.setContentText("Para poder enviar archivos su cuenta debe estar verificada.\n\nPara verificar su cuenta envíe un MENSAJE DIRECTO en TWITTER a @ChatSoporte o envíe un correo a soporte@chatservice.example\n\nGracias.");
                    pDialog.setCancelable(false);
                    pDialog.setConfirmText("Aceptar");
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            bmb.reboom();
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    });
                    pDialog.show();
                }
            }
        });
        // Without write permission on external storage, both branches make the same request with
        // code 1; onRequestPermissionsResult answers a grant by opening ImageChooserDialog, not
        // the gallery. With permission granted the gallery picker opens directly.
        bmb.addBuilder(new HamButton.Builder()
                .normalImageRes(R.drawable.ic_action_gallery)
                .normalText("Imagen desde Galería")
                .subNormalText("Selecciona una imagen de tu galería y compartela.")
                .normalColorRes(R.color.colorPrimary)
                .e(0).highlightedColorRes(R.color.colorPrimary).listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            } else {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        } else {
                            pickImageFromGallery();
                        }
                    }
                }));
        // Same permission flow as the gallery button; with permission already granted it starts
        // the camera, which writes into the shared "msg.jpg" file.
        bmb.addBuilder(new HamButton.Builder()
                .normalImageRes(R.drawable.ic_camera)
                .normalText("Imagen desde Cámara")
                .subNormalText("Captura una foto instantanea y compartela.")
                .normalColorRes(R.color.colorPrimary)
                .e(0)
                .highlightedColorRes(R.color.colorPrimary).listener(new OnBMClickListener() {
                    @Override
                    public void onBoomButtonClick(int index) {
                        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            } else {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        } else {
                            captureImageFromCamera();
                        }
                    }
                }));

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        // Restores the flags written by onSaveInstanceState; a fresh start resets them and records
        // this chat as the open one in App, which onDestroyView sets back to 0.
        if (savedInstanceState != null) {
            restoring = savedInstanceState.getBoolean("restore");
            loading = savedInstanceState.getBoolean("loading");
            preloading = savedInstanceState.getBoolean("preload");
        } else {
            App.getInstance().setCurrentChatId(chatId);
            restoring = false;
            loading = false;
            preloading = false;
        }
        // Builds a ChatMessage from the broadcast extras, using 0 or null for any extra that is
        // missing, appends it to messages and scrolls to the end.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // извлекаем данные из intent
                int task = intent.getIntExtra("task", 0);
                int status = intent.getIntExtra("status", 0);
                int id = intent.getIntExtra("msgId", 0);
                long fromUserId = intent.getLongExtra("msgFromUserId", 0);
                int fromUserState = intent.getIntExtra("msgFromUserState", 0);
                int fromUserVerify = intent.getIntExtra("msgFromUserVerify", 0);
                String fromUserUsername = intent.getStringExtra("msgFromUserUsername");
                String fromUserFullname = intent.getStringExtra("msgFromUserFullname");
                String fromUserPhotoUrl = intent.getStringExtra("msgFromUserPhotoUrl");
                String message = intent.getStringExtra("msgMessage");
                String imgUrl = intent.getStringExtra("msgImgUrl");
                String audioUrl = intent.getStringExtra("msgAudioUrl");
                int createdAt = intent.getIntExtra("msgCreateAt", 0);
                String createdAtDate = intent.getStringExtra("msgDate");
                String createdAtTimeAgo = intent.getStringExtra("msgTimeAgo");
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setId(id);
                chatMessage.setFromUserId(fromUserId);
                chatMessage.setFromUserState(fromUserState);
                chatMessage.setFromUserVerify(fromUserVerify);
                chatMessage.setFromUserUsername(fromUserUsername);
                chatMessage.setFromUserFullname(fromUserFullname);
                chatMessage.setFromUserPhotoUrl(fromUserPhotoUrl);
                chatMessage.setMessage(message);
                chatMessage.setImgUrl(imgUrl);
                chatMessage.setAudioUrl(audioUrl);
                chatMessage.setCreateAt(createdAt);
                chatMessage.setDate(createdAtDate);
                chatMessage.setTimeAgo(createdAtTimeAgo);
                Log.e("myLogs", "onReceive: task = " + task + ", status = " + status + " " + chatMessage.getMessage() + " " + Integer.toString(chatMessage.getId()));

                ChatMessage lastMessage = (ChatMessage) listView.getAdapter().getItem(listView.getAdapter().getCount() - 1);

                // Keeping messageCount in step with the rows held keeps the header test in
                // loadPreviousMessages correct after live messages arrive.
                messageCount += 1;
                messages.add(chatMessage);

                ////////////// Show Notification //////////////////

                if (!resumed) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        android.media.Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
                scrollToBottom();
            }
        };
        // Only broadcasts sent with this exact action reach the receiver.
        IntentFilter intFilt = new IntentFilter("com.example.chatapp.ChatFragment");
        getActivity().registerReceiver(messageReceiver, intFilt);
        // A request that was running when the view was destroyed still holds loading, so the
        // dialog is shown again over the new view.
        if (this.loading)
            showProgress();

        inputBox = (ChatInputBox) rootView.findViewById(R.id.chatInputBox);
        loadingScreen = (RelativeLayout) rootView.findViewById(R.id.loadingScreen);
        errorScreen = (RelativeLayout) rootView.findViewById(R.id.errorScreen);
        contentScreen = (LinearLayout) rootView.findViewById(R.id.contentScreen);

        // State 1 marks an empty input and 2 marks text to send; the text watcher, the emoji
        // listeners and the image crop result switch between them.
        inputBox.sendButton.setState(1);
        inputBox.recordPanel.setVisibility(View.GONE);
        // Press-and-hold recording: this listener acts only while the message field and imagePath
        // are both empty, otherwise it returns false and the click listener below sends the
        // message.
        inputBox.sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean onTouchHandled = false;
                if (inputBox.messageText.getText().length() > 0 || imagePath.length() > 0) {

                } else {
                    inputBox.recordPanel.setVisibility(View.VISIBLE);


                    // On press the slide-to-cancel hint returns to its 30 dp start at full alpha
                    // and cancelThreshold is set to -1, meaning the cancel gesture is not yet
                    // armed. The button grows to 86 dp and shifts 30 px, and recording starts only
                    // in state 1.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) inputBox.slideText.getLayoutParams();
                        params.leftMargin = ChatInputBox.dpToPx(30.0F);
                        inputBox.slideText.setLayoutParams(params);
                        ViewAlphaCompat.setViewAlpha(inputBox.slideText, 1f);
                        inputBox.cancelThreshold = -1;
                        AudioLog.log("Start Recording");
                        inputBox.startTimer();
                        if (inputBox.messageText.getText().length() <= 0) {
                            ViewGroup.LayoutParams layoutParams = inputBox.sendButton.getLayoutParams();
                            layoutParams.width = (int) ViewUtils.dpToPx(86.0F, getContext());
                            layoutParams.height = (int) ViewUtils.dpToPx(86.0F, getContext());
                            inputBox.sendButton.setLayoutParams(layoutParams);
                            inputBox.sendButton.setX(inputBox.sendButton.getX() + 30);
                            inputBox.sendButton.setY(inputBox.sendButton.getY() + 30);
                            if (inputBox.sendButton.getState() == 1) {
                                startRecording();
                                inputBox.recordPanel.setVisibility(View.VISIBLE);
                                inputBox.chatContainer.setVisibility(View.GONE);
                            }
                        }
                        // Stops the parent views from taking over the gesture, so a vertical drag
                        // during a hold does not scroll the list and cancel the touch.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        inputBox.recordPanel.setVisibility(View.VISIBLE);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        inputBox.cancelThreshold = -1;
                        AudioLog.log("stop Recording");
                        inputBox.stopTimer();
                        inputBox.recordPanel.setVisibility(View.GONE);
                        inputBox.chatContainer.setVisibility(View.VISIBLE);
                        boolean success = stopRecording();
                        if (inputBox.messageText.getText().length() <= 0) {
                            if (App.getInstance().getVerify() == 0) {
                                // A recording that is not sent is dropped, so it cannot ride on
                                // the next typed message.
                                audioPath = "";
                                return onTouchHandled;
                            }
                            // Undoes the press changes: back to 40 dp and 30 px back, so repeated
                            // holds don't move the button further each time.
                            ViewGroup.LayoutParams layoutParams = inputBox.sendButton.getLayoutParams();
                            layoutParams.width = (int) ViewUtils.dpToPx(40.0F, getContext());
                            layoutParams.height = (int) ViewUtils.dpToPx(40.0F, getContext());
                            inputBox.sendButton.setLayoutParams(layoutParams);
                            inputBox.sendButton.setX(inputBox.sendButton.getX() - 30);
                            inputBox.sendButton.setY(inputBox.sendButton.getY() - 30);
                            // Only the horizontal position is tested, so releasing above or below
                            // the button still counts as inside.
                            if (event.getX() < 0 || event.getX() > v.getMeasuredWidth()) {
                                // Released outside the button: the recording is cancelled
                                Log.i("TAG", "TOUCH OUTSIDE");
                                Toast.makeText(getActivity(), "Cancelado", Toast.LENGTH_LONG).show();
                                audioPath = "";
                                return onTouchHandled;
                            } else {
                                Log.i("TAG", "TOUCH INSIDE");
                            }
                        }
                        // On success sendMessage finds imagePath empty (checked at the start of
                        // the touch) and audioPath set, so it uploads the recording through
                        // uploadAudio.
                        if (success) {
                            sendMessage();
                        } else {
                            audioPath = "";
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        float x = event.getX();
                        // Dragging left past slideThreshold ends the hold. Whenever slideThreshold
                        // is positive such an x is also below 0, so the outside test clears
                        // success and, with an empty message field, audioPath is cleared instead
                        // of sent.
                        if (x < -inputBox.slideThreshold) {
                            AudioLog.log("stop Recording");
                            inputBox.stopTimer();
                            inputBox.recordPanel.setVisibility(View.GONE);
                            inputBox.chatContainer.setVisibility(View.VISIBLE);
                            boolean success = stopRecording();
                            if (inputBox.messageText.getText().length() <= 0) {
                                if (event.getX() < 0 || event.getX() > v.getMeasuredWidth()) {
                                    success = false;
                                    Log.i("TAG", "TOUCH OUTSIDE");
                                } else {
                                    Log.i("TAG", "TOUCH INSIDE");
                                }
                            }
                            if (success) {
                                sendMessage();
                            } else {
                                audioPath = "";
                            }
                        }

                        x = x + ViewAlphaCompat.getViewAlpha(inputBox.sendButton);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) inputBox.slideText.getLayoutParams();
                        // Once armed, the hint follows the finger and fades: alpha is 1 +
                        // diffX/slideThreshold clamped to 0..1. With a threshold of 80 dp, a
                        // finger 40 dp left of the arming point gives 0.5 and 80 dp left gives 0.
                        if (inputBox.cancelThreshold != -1) {
                            float diffX = x - inputBox.cancelThreshold;
                            params.leftMargin = ChatInputBox.dpToPx(30.0F) + (int) diffX;
                            inputBox.slideText.setLayoutParams(params);
                            float percent = (diffX / inputBox.slideThreshold);
                            percent = 1 + percent;
                            if (percent > 1) {
                                percent = 1f;
                            } else if (percent < 0) {
                                percent = 0f;
                            }
                            ViewAlphaCompat.setViewAlpha(inputBox.slideText, percent);
                        }


                        // Arms the gesture when the finger reaches the hint's area. slideThreshold
                        // becomes half of the panel width left after the hint and 48 dp, kept
                        // within 80 dp: a 300 px panel, 120 px hint and 96 px (48 dp at density 2)
                        // give 42 px; a result of 0 or less falls back to 80 dp.
                        if (x <= (ViewAlphaCompat.getViewAlpha(inputBox.slideText) + inputBox.slideText.getWidth() + ChatInputBox.dpToPx(30.0F))) {
                            if (inputBox.cancelThreshold == -1) {
                                inputBox.cancelThreshold = x;
                                inputBox.slideThreshold = (inputBox.recordPanel.getMeasuredWidth() - inputBox.slideText.getMeasuredWidth() - ChatInputBox.dpToPx(48.0F)) / 2f;
                                if (inputBox.slideThreshold <= 0) {
                                    inputBox.slideThreshold = ChatInputBox.dpToPx(80.0F);

                                } else if (inputBox.slideThreshold > ChatInputBox.dpToPx(80.0F)) {
                                    inputBox.slideThreshold = ChatInputBox.dpToPx(80.0F);
                                }
                            }
                        }
                        // Moving right of the start position puts the hint back at 30 dp, full
                        // alpha, and disarms the gesture.
                        if (params.leftMargin > ChatInputBox.dpToPx(30.0F)) {
                            params.leftMargin = ChatInputBox.dpToPx(30.0F);
                            inputBox.slideText.setLayoutParams(params);
                            ViewAlphaCompat.setViewAlpha(inputBox.slideText, 1f);
                            inputBox.cancelThreshold = -1;
                        }


                    }
                    // The event is still passed to the button's own handling for its pressed
                    // state; a click it raises on release does nothing, since the click listener
                    // needs text or an image.
                    onTouchHandled = true;
                    v.onTouchEvent(event);
                }
                return onTouchHandled;
            }
        });

        // Picking an emoji with text present switches the button to send; backspacing to an empty
        // field switches it back. Closing the keyboard closes the popup, and a dismissed popup
        // restores the emoji icon.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmojiClick(EmojiImageView imageView, Emoji emoji) {
                if (inputBox.messageText.length() > 0) {
                    inputBox.sendButton.setState(2);
                }
            }
        }).setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
            @Override
            public void onEmojiBackspaceClick(View view) {
                if (inputBox.messageText.length() == 0) {
                    inputBox.sendButton.setState(1);
                }
            }
        }).setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
            @Override
            public void onKeyboardClose() {
                emojiPopup.dismiss();
            }
        }).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
            @Override
            public void onEmojiPopupDismiss() {
                showEmojiIcon();
            }
        }).build(inputBox.messageText);

        // Sends only when there is text or an image; an empty tap does nothing, since recording
        // goes through the touch listener above.
        inputBox.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputBox.messageText.getText().length() > 0 || imagePath.length() > 0) {
                    sendMessage();
                }
            }
        });
        listView = (ListView) rootView.findViewById(R.id.listView);
        // Normal transcript mode keeps the list at the bottom when rows are added while it is
        // already showing the end.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        header = getActivity().getLayoutInflater().inflate(R.layout.chat_listview_header, null);
        headerContainer = (LinearLayout) header.findViewById(R.id.chatListViewHeaderContainer);
        // The header is added before setAdapter, so it occupies list position 0; it stays hidden
        // until loadChat finds more than 20 messages on the server.
        listView.addHeaderView(header);
        header.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on position 0 is a tap on the header, and it loads an older page only
                // while the header is visible.
                if (position == 0) {
                    if (header.getVisibility() == View.VISIBLE){
                        loadPreviousMessages();
                    }

                }
            }
        });

        inputBox.imageContainer.setVisibility(View.GONE);
        // Removing the preview clears imagePath, so sendMessage no longer picks the image branch;
        // the file on disk is left in place.
        inputBox.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImageUri = null;
                imagePath = "";
                inputBox.imageContainer.setVisibility(View.GONE);

            }
        });
        // imagePath outlives view recreation because the instance is retained, so an image picked
        // before a rotation is shown again in the preview.
        if (imagePath != null && imagePath.length() > 0) {
            inputBox.previewImg.setImageURI(Uri.fromFile(new File(this.imagePath)));
            inputBox.imageContainer.setVisibility(View.VISIBLE);
        }

        if (!this.enableAds) {
            inputBox.emojiBtn.setVisibility(View.GONE);
        }

        // The icon is set from the popup's state before toggling: an open popup is about to close,
        // so the emoji icon returns; a closed one is about to open, so the keyboard icon shows.
        inputBox.emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiPopup.isShowing()) {
                    showEmojiIcon();
                } else {
                    showKeyboardIcon();
                }
                emojiPopup.toggle();
            }
        });

        inputBox.messageText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean keyHandled = false;
                // Back first closes an open emoji popup and only a second back leaves the screen;
                // the event is consumed either way.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    if (emojiPopup.isShowing()) {
                        dismissEmojiPopup();
                    } else {
                        getActivity().onBackPressed();
                    }
                    keyHandled = true;
                }
                return keyHandled;
            }
        });

        inputBox.messageText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        inputBox.messageText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                // An empty field means state 1 (record), any text means state 2 (send).
                inputBox.sendButton.setState((newText.length() == 0) ? 1 : 2);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // A fresh view loads the chat when online. A restored view reloads nothing, because the
        // retained list already holds the messages; it shows content, or the loading screen if
        // loadChat was still in flight.
        if (!restoring) {
            if (App.getInstance().isConnected()) {
                showLoadingScreen();
                loadChat();
            } else {
                showErrorScreen();
            }
        }
        else {
            if (App.getInstance().isConnected()) {
                if (!preloading) {
                    showContentScreen();
                }
                else {
                    showLoadingScreen();
                }
            } else {
                showErrorScreen();
            }
        }
        // Briefly set and clear the text to refresh the input field
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputBox.messageText.setText(" ");
                inputBox.messageText.invalidate();
                inputBox.messageText.setText("");
            }
        }, 75);
        return rootView;
    }

    /**
     * Posts the image as a multipart form with the account id and access token and returns as soon
     * as the call is queued, so true only means "queued". The outcome arrives on OkHttp's
     * background thread: success stores imgUrl in imageUrl and posts postMessage to the main
     * thread, because it touches views.
     */
    public Boolean uploadImage(String imgUploadUrl, File imgFile) {
        Boolean fileUploaded = false;

        OkHttpClient httpClient = new OkHttpClient();

        try {
            RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("uploaded_file",
                            imgFile.getName(),
                            RequestBody.create(MediaType.parse("text/csv"), imgFile))
                    .addFormDataPart("accountId", Long.toString(App.getInstance().getId()))
                    .addFormDataPart("accessToken", App.getInstance().getAccessToken())
                    .build();

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(imgUploadUrl)
                    .addHeader("Accept", "application/json;")
                    .post(requestBody)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                    // A network failure only ends the loading state; imagePath stays set, so the
                    // next send uploads the same image again.
                    loading = false;
                    hideProgress();
                    Log.e("failure", request.toString());
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                    final String responseStr = response.body().string();
                    Log.e("response", responseStr);
                    boolean uploaded = false;
                    try
                    {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // The reply must have "error" false and an "imgUrl" string; a missing key
                        // or non-JSON body throws, is logged, and leaves uploaded false.
                        if (jsonObject != null && !jsonObject.getBoolean("error")) {
                            imageUrl = jsonObject.getString("imgUrl");
                            uploaded = true;
                        }
                    } catch (Throwable tx)
                    {
                        Log.e("My App", "Could not parse malformed JSON: \"" + tx.getMessage() + "\"");
                    }
                    finally {
                        // Only an image the server took is sent; the message is posted on the
                        // main thread even when the chat was left meanwhile.
                        if (uploaded) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    postMessage();
                                }
                            });
                        } else {
                            loading = false;
                            hideProgress();
                        }
                    }
                }
            });
            // Reached once the call is enqueued, before any network work has happened.
            fileUploaded = true;
        } catch (Exception ex) {
            fileUploaded = false;
            loading = false;
            hideProgress();
        }

        return fileUploaded;
    }

    public void dismissEmojiPopup() {
        emojiPopup.dismiss();
    }

    /**
     * Request 6 is the gallery pick and 7 the camera shot; both open the cropper with request 100.
     * The crop result is copied to "Chat Media/msg.jpg", shrunk in place, shown in the preview,
     * and the button switches to send.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 6) && (resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                Uri selectedImage = data.getData();
                startActivityForResult(CropImage.activity(selectedImage).setActivityTitle("Editar Imagen").getIntent(getContext()), 100);
            }
        } else if (requestCode == 100) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // saveImageFromUri writes the full-size crop at quality 100, then saveResizedImage
                // overwrites the same file with a downscaled copy at quality 90.
                imagePath = saveImageFromUri(getActivity(), resultUri, "msg.jpg");

                try {
                    saveResizedImage(this.imagePath, "msg.jpg");
                    // The path is rebuilt to the fixed file because saveImageFromUri returns null
                    // for some URIs; sendMessage uploads this same file.
                    imagePath = Environment.getExternalStorageDirectory() + File.separator + "Chat Media" + File.separator + "msg.jpg";
                    // ImageView ignores a URI equal to the one it already shows, so clearing it
                    // first makes it read the rewritten file.
                    inputBox.previewImg.setImageURI(null);
                    inputBox.previewImg.setImageURI(Uri.fromFile(new File(imagePath)));
                    inputBox.imageContainer.setVisibility(View.VISIBLE);
                    inputBox.sendButton.setState(2);
                } catch (Exception e) {
                    Log.e("OnSelectPostImage", e.getMessage());
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        } else if (requestCode == 7) {
            getActivity();
            if (resultCode == Activity.RESULT_OK) {
                startActivityForResult(CropImage.activity(cameraImageUri).setActivityTitle("Editar Imagen").getIntent(getContext()), 100);
            }
        }
    }

    /**
     * Code 1 comes from the attachment buttons. A grant opens ImageChooserDialog; after a denial,
     * a false rationale means the system will no longer ask, so a snackbar points to the app
     * settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImageChooser();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showStoragePermissionSnackbar();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * setRetainInstance keeps this instance and its fields across activity recreation, so this
     * runs once while onCreateView runs again. The emoji provider must be installed before
     * onCreateView builds the popup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmojiManager.install(new EmojiOneProvider());
        setHasOptionsMenu(true);
        setRetainInstance(true);
        createProgressDialog();
        Intent intent = getActivity().getIntent();
        chatPosition = intent.getIntExtra("position", 0);
        chatId = intent.getIntExtra("chatId", 0);
        profileId = intent.getLongExtra("profileId", 0);
        profileName = intent.getStringExtra("withProfile");
        profilePhotoUrl = intent.getStringExtra("withProfilePhoto");
        blocked = intent.getBooleanExtra("blocked", false);
        fromUserId = intent.getLongExtra("fromUserId", 0);
        toUserId = intent.getLongExtra("toUserId", 0);
        messages = new ArrayList<ChatMessage>();
        // The adapter gets the very list this fragment adds to, so both always see the same rows.
        adapter = new ChatAdapter(getActivity(), messages);
    }

    /**
     * Menu items show only when online and the first load has finished; showContentScreen calls
     * invalidateOptionsMenu so this is run again once loading ends.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (App.getInstance().isConnected()) {
            if (!preloading) {
                setMenuItemsVisible(menu, true);
            } else {
                setMenuItemsVisible(menu, false);
            }
        }
        else {
            setMenuItemsVisible(menu, false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only this fragment's chat menu in place.
        menu.clear();
        inflater.inflate(R.menu.menu_chat, menu);
        this.menu = menu;
    }

    /**
     * Loads and downsamples the whole image into memory before opening the output stream. That
     * order matters because callers pass the same file as source and target, and opening the
     * stream truncates it.
     */
    public void saveResizedImage(String imagePath, String imgName) {
        try {
            Bitmap tempImgBitmap = decodeSampledBitmap(imagePath);
            // Too little memory to shrink it: the full-size copy already written stays.
            if (tempImgBitmap == null) return;
            String path = Environment.getExternalStorageDirectory()
                    + File.separator + "Chat Media";
            File imgFile = new File(path, imgName);
            FileOutputStream fOut = new FileOutputStream(imgFile);
            tempImgBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    /**
     * Only the delete item is handled here; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {
            case R.id.action_chat_delete:
                deleteChat();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Not cancelable, so the user cannot close it while a request is running; show and hide check
     * isShowing, so repeated calls do not stack or fail.
     */
    protected void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
    }

    protected void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens this app's settings page; onActivityResult has no branch for request 10001, so nothing
     * happens on return.
     */
    public void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent, 10001);
    }

    /**
     * Needs the fragment's view to exist, since the snackbar attaches to it; the action opens
     * settings and shows a hint toast.
     */
    public void showStoragePermissionSnackbar() {
        Snackbar.make(getView(), getString(R.string.label_no_storage_permission), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.action_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppSettings();
                        Toast.makeText(FacebookSdk.getApplicationContext(), getString(R.string.label_grant_storage_permission), Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    public void showImageChooser() {
        FragmentManager fg = getActivity().getFragmentManager();
        ImageChooserDialog dialog = new ImageChooserDialog();
        dialog.show(fg, "alert_dialog_image_choose");
    }

    /**
     * The result comes back to onActivityResult with request code 6.
     */
    public void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, getText(R.string.label_select_img)), 6);
    }

    /**
     * The camera writes into "Chat Media/msg.jpg", the same file the crop result is later saved
     * to, and cameraImageUri keeps its URI for request code 7.
     */
    public void captureImageFromCamera() {
        try {
            File tmpFolder = new File(Environment.getExternalStorageDirectory(), "Chat Media");
            if (!tmpFolder.exists())
                tmpFolder.mkdirs();
            final File photo = new File(tmpFolder, "msg.jpg");
            cameraImageUri = Uri.fromFile(photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, 7);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the chat and both user ids; a reply is only logged, and a failure clears preloading.
     * It runs after each loadChat reply and again in onDetach.
     */
    public void updateChat() {
        String requestUrl = "https://api.chatservice.example/api/v1412/method/chat.update.inc.php";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ChatFragment Not Added to Activity");
                            return;
                        }
                        try {
                            response.getBoolean("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            Log.e("TAG", response.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ChatFragment Not Added to Activity");
                            return;
                        }
                        preloading = false;
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("chatId", Integer.toString(chatId));
                params.put("chatFromUserId", Long.toString(fromUserId));
                params.put("chatToUserId", Long.toString(toUserId));
                return params;
            }

        };
        App.getInstance().prepareRequest(jsonObjReq);
        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Sets preloading, then asks for the chat starting at lastMsgId (0 at first). A reply without
     * error refreshes ids and counts and appends the returned messages.
     */
    public void loadChat() {
        preloading = true;
        String requestUrl = "https://api.chatservice.example/api/v1412/method/chat.get.inc.php";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ChatFragment Not Added to Activity");
                            return;
                        }
                        try {
                            boolean err = response.getBoolean("error");
                            if (!err) {

                                JSONObject message = null;
                                lastMsgId = response.getInt("msgId");
                                chatId = response.getInt("chatId");
                                messageCount = response.getInt("messagesCount");
                                App.getInstance().setCurrentChatId(chatId);
                                fromUserId = response.getLong("chatFromUserId");
                                toUserId = response.getLong("chatToUserId");

                                // The header is shown when the server reports more than 20
                                // messages in the chat.
                                if (messageCount > 20) {
                                    header.setVisibility(View.VISIBLE);
                                }

                                if (response.has("newMessagesCount")) {
                                    int newMessagesCount = response.getInt("newMessagesCount");
                                    App.getInstance().setMessagesCount(newMessagesCount);
                                }

                                if(response.has("messages")) {
                                    JSONArray msgArray = response.getJSONArray("messages");
                                    fetchedCount = msgArray.length();
                                    if (fetchedCount > 0) {

                                        // The array is read from its end, so a server list ordered
                                        // newest first ends up oldest first: [m30 ... m11] is
                                        // appended as m11 ... m30.
                                        for (int i = msgArray.length() - 1; i > -1; i--) {
                                            message = (JSONObject) msgArray.get(i);
                                            ChatMessage chatMessage = new ChatMessage(message);
                                            messages.add(chatMessage);
                                        }

                                    }
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs after any reply, including one with error true or a parse
                            // failure, so the content screen always replaces the loading screen;
                            // showContentScreen also clears preloading before updateChat runs.
                            showContentScreen();
                            adapter.notifyDataSetChanged();
                            scrollToBottom();
                            updateChat();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ChatFragment Not Added to Activity");
                            return;
                        }
                        // A failed load shows the error screen in place of the loading screen.
                        preloading = false;
                        showErrorScreen();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                params.put("chatId", Integer.toString(chatId));
                params.put("msgId", Integer.toString(lastMsgId));
                params.put("chatFromUserId", Long.toString(fromUserId));
                params.put("chatToUserId", Long.toString(toUserId));
                return params;
            }

        };
        App.getInstance().prepareRequest(jsonObjReq);
        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Inserts each returned message at index 0 in array order, so a page [m10, m9, m8] goes in as
     * m10, then m9 before it, then m8 first, leaving m8, m9, m10 at the top.
     */
    public void loadPreviousMessages() {
        loading = true;
        showProgress();
        String requestUrl = "https://api.chatservice.example/api/v1412/method/chat.getPrevious.inc.php";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ChatFragment Not Added to Activity");
                            return;
                        }
                        try {
                            boolean err = response.getBoolean("error");
                            if (!err) {

                                JSONObject message = null;
                                lastMsgId = response.getInt("msgId");
                                chatId = response.getInt("chatId");

                                if(response.has("messages")) {
                                    JSONArray msgArray = response.getJSONArray("messages");
                                    fetchedCount = msgArray.length();
                                    if (fetchedCount > 0) {

                                        for (int i = 0; i < msgArray.length(); i++) {
                                            message = (JSONObject) msgArray.get(i);
                                            ChatMessage chatMessage = new ChatMessage(message);
                                            messages.add(0, chatMessage);
                                        }
                                    }
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            loading = false;
                            hideProgress();
                            adapter.notifyDataSetChanged();
                            // The list's adapter count includes the header row, so count - 1 is
                            // the number of messages held; with messageCount 25 and 25 messages
                            // held, 26 - 1 = 25 and the header hides.
                            if (messageCount <= listView.getAdapter().getCount() - 1) {
                                header.setVisibility(View.GONE);
                            }
                            else {
                                header.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ChatFragment Not Added to Activity");
                            return;
                        }
                        loading = false;
                        hideProgress();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                params.put("chatId", Integer.toString(chatId));
                params.put("msgId", Integer.toString(lastMsgId));
                params.put("chatFromUserId", Long.toString(fromUserId));
                params.put("chatToUserId", Long.toString(toUserId));
                return params;
            }

        };
        App.getInstance().prepareRequest(jsonObjReq);
        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * An image goes first, then a recording, then text; the trimmed text is kept in messageText,
     * so text typed with an attachment is posted with it after the upload. The image branch always
     * uploads the fixed "Chat Media/msg.jpg" file, and whitespace-only text with no attachment
     * shows a toast.
     */
    public void sendMessage() {
        if (App.getInstance().isConnected()) {
            messageText = inputBox.messageText.getText().toString();
            messageText = messageText.trim();
            if (imagePath.length() != 0) {
                loading = true;
                showProgress();
                this.uploadImage("https://api.chatservice.example/api/v1412/method/msg.uploadImg.inc.php",
                        new File(Environment.getExternalStorageDirectory() + File.separator + "Chat Media", "msg.jpg"));
            } else if (this.audioPath.length() > 0) {
                this.uploadAudio("https://api.chatservice.example/api/v1412/method/msg.uploadAudio.inc.php",
                        new File(audioPath));
            } else if (messageText.length() > 0) {
                loading = true;
                postMessage();
            } else {
                Toast toast = Toast.makeText(getActivity(), getText(R.string.msg_enter_msg), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(getActivity(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void postMessage() {
        // The request's fields are read later, on the network thread: it keeps its own copies,
        // so a message sent right after cannot take their place.
        final String sentText = messageText, sentImageUrl = imageUrl, sentAudioUrl = audioUrl;
        // Snapshots the list count, header row included, to send as listId; the local copy below
        // gets the same number.
        final int sentListId = listView.getAdapter().getCount();
        String requestUrl = "https://api.chatservice.example/api/v1412/method/msg.new.inc.php";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ChatFragment Not Added to Activity");
                            return;
                        }
                        try {
                            boolean err = response.getBoolean("error");
                            if (!err) {

                                chatId = response.getInt("chatId");
                                App.getInstance().setCurrentChatId(chatId);

                                // Only chatId from a successful reply is stored; the local copy
                                // added below stays in the list as shown.
                                if (response.has("message")) {
                                    JSONObject message = response.getJSONObject("message");

                                    ChatMessage chatMessage = new ChatMessage(message);
                                    chatMessage.setListId(response.getInt("listId"));
                                }

                            } else {
                                Toast.makeText(getActivity(), getString(R.string.msg_send_msg_error), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Every reply, error or not, clears the loading state and the message
                            // fields.
                            loading = false;
                            hideProgress();
                            messageText = "";
                            imageUrl = "";
                            audioUrl = "";
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ChatFragment Not Added to Activity");
                            return;
                        }
                        messageText = "";
                        imageUrl = "";
                        audioUrl = "";
                        loading = false;
                        hideProgress();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                params.put("chatId", Integer.toString(chatId));
                // An audio message is posted with the text "audio", matching the local copy shown
                // below.
                if (sentAudioUrl.length() > 0) {
                    params.put("messageText", "audio");
                }
                else {
                    params.put("messageText", sentText);
                }
                params.put("messageImg", sentImageUrl);
                params.put("messageAudio", sentAudioUrl);
                params.put("listId", Integer.toString(sentListId));
                params.put("chatFromUserId", Long.toString(fromUserId));
                params.put("chatToUserId", Long.toString(toUserId));
                return params;
            }

        };

        pendingMessage = messageText;
        pendingImageUrl = imageUrl;
        pendingAudioUrl = audioUrl;

        // The local copy has id 0 and shows at once as sent "just now", before the server answers.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setListId(listView.getAdapter().getCount());
        chatMessage.setId(0);
        chatMessage.setFromUserId(App.getInstance().getId());
        chatMessage.setFromUserState(0);
        chatMessage.setFromUserUsername(App.getInstance().getUsername());
        chatMessage.setFromUserFullname(App.getInstance().getFullname());
        chatMessage.setFromUserPhotoUrl(App.getInstance().getPhotoUrl());
        if (pendingAudioUrl.length() > 0) {
            chatMessage.setMessage("audio");
        }
        else {
            chatMessage.setMessage(messageText);
        }
        chatMessage.setImgUrl(imageUrl);
        chatMessage.setAudioUrl(audioUrl);
        chatMessage.setTimeAgo("Justo ahora");
        messages.add(chatMessage);
        adapter.notifyDataSetChanged();
        scrollToBottom();

        // With zero retries a failed send is not resent, so this request posts the message at most
        // once.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));

        App.getInstance().prepareRequest(jsonObjReq);
        App.getInstance().addToRequestQueue(jsonObjReq);

        // Clears the composer right after queuing, so the next message can be typed while this one
        // is in flight; the snapshots above keep the request's values.
        inputBox.imageContainer.setVisibility(View.GONE);
        imagePath = "";
        selectedImageUri = null;
        imageUrl = "";
        audioUrl = "";
        audioPath = "";
        inputBox.messageText.setText("");
        messageCount += 1;
    }

    /**
     * On a reply without error, returns RESULT_OK with action "Delete", the chat position and
     * chatId to the caller, then closes the activity; any other outcome only ends the loading
     * state.
     */
    public void deleteChat() {
        loading = true;
        showProgress();
        String requestUrl = "https://api.chatservice.example/api/v1412/method/chat.remove.inc.php";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ChatFragment Not Added to Activity");
                            return;
                        }
                        try {
                            boolean err = response.getBoolean("error");
                            if (!err) {
                                Intent intent = new Intent();
                                intent.putExtra("action", "Delete");
                                intent.putExtra("position", chatPosition);
                                intent.putExtra("chatId", chatId);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            loading = false;
                            hideProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ChatFragment Not Added to Activity");
                            return;
                        }
                        loading = false;
                        hideProgress();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                params.put("chatId", Integer.toString(chatId));
                return params;
            }

        };
        App.getInstance().prepareRequest(jsonObjReq);
        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Each show method makes its screen visible and hides the other two, so after any call exactly
     * one of the three is visible.
     */
    public void showLoadingScreen() {
        contentScreen.setVisibility(View.GONE);
        errorScreen.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
    }

    public void showErrorScreen() {
        contentScreen.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        errorScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Ending preloading and invalidating the menu makes onPrepareOptionsMenu show the items again.
     */
    public void showContentScreen() {
        loadingScreen.setVisibility(View.GONE);
        errorScreen.setVisibility(View.GONE);
        contentScreen.setVisibility(View.VISIBLE);
        preloading = false;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Same flow as uploadImage with the recorded file under "uploaded_audio_file"; a success
     * stores audioFileUrl in audioUrl and posts postMessage on the main thread. A bad reply clears
     * audioPath, while a network failure keeps it for the next send.
     */
    public Boolean uploadAudio(String audioUploadUrl, File audioFile) {
        Boolean fileUploaded = false;

        OkHttpClient httpClient = new OkHttpClient();

        try {
            RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("uploaded_audio_file",
                            audioFile.getName(),
                            RequestBody.create(MediaType.parse("text/csv"), audioFile))
                    .addFormDataPart("accountId", Long.toString(App.getInstance().getId()))
                    .addFormDataPart("accessToken", App.getInstance().getAccessToken())
                    .build();

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(audioUploadUrl)
                    .addHeader("Accept", "application/json;")
                    .post(requestBody)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                    loading = false;
                    hideProgress();
                    Log.e("failure", request.toString());
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                    final String responseStr = response.body().string();
                    boolean uploaded = false;
                    try
                    {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        if (jsonObject != null && !jsonObject.getBoolean("error")) {
                            audioUrl = jsonObject.getString("audioFileUrl");
                            uploaded = true;
                        }
                    } catch (Throwable tx)
                    {
                        Log.e("My App", "Could not parse malformed JSON: \"" + tx.getMessage() + "\"");
                    } finally {
                        Log.e("response", responseStr);
                        // As with an image: only a note the server took is sent.
                        if (uploaded) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    postMessage();
                                }
                            });
                        } else {
                            audioPath = "";
                            loading = false;
                            hideProgress();
                        }

                    }
                }
            });
            fileUploaded = true;
        } catch (Exception ex) {
            fileUploaded = false;
            loading = false;
            hideProgress();
        }

        return fileUploaded;
    }

    public void showEmojiIcon() {
        inputBox.emojiBtn.setBackgroundResource(R.drawable.ic_emoji);
    }

    public void showKeyboardIcon() {
        inputBox.emojiBtn.setBackgroundResource(R.drawable.ic_keyboard);
    }

    /**
     * Recorder errors and warnings are only logged; they do not stop or reset the recording.
     */
    private MediaRecorder.OnErrorListener recorderErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder recorder, int what, int extra) {
            AudioLog.log("Error: " + what + ", " + extra);
        }
    };

    private MediaRecorder.OnInfoListener recorderInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder recorder, int what, int extra) {
            AudioLog.log("Warning: " + what + ", " + extra);
        }
    };

    /**
     * With a retained instance this also runs when the activity is recreated, so updateChat is
     * sent on each detach, not only when the chat is left.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        updateChat();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // "restore" is always true here, so any view rebuilt from this state skips loadChat.
        outState.putBoolean("restore", true);
        outState.putBoolean("loading", loading);
        outState.putBoolean("preload", preloading);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; hiding the dialog keeps it from outliving
        // the window it belongs to.
        getActivity().unregisterReceiver(messageReceiver);
        // The chat is no longer open: a new message for it is notified again.
        App.getInstance().setCurrentChatId(0);
        hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed and the pause flag below decide whether an incoming broadcast plays the
        // notification sound.
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }
}
