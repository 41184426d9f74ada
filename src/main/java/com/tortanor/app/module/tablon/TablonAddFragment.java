/*
 * Builds the screen for writing a new board post: text with an emoji popup, an optional picture or
 * video thumbnail, a category, an anonymity flag and a choice of who may comment, then sends it
 * all to the server. When the view is created it fetches the categories with a Volley POST and
 * fills the spinner, with a placeholder entry first. Chosen media comes back through
 * onActivityResult, which saves the picture as tablon_photo.jpg in a folder on external storage
 * and sets itemType. The post action checks the text and the category and asks for confirmation.
 * It then either uploads the media with OkHttp and calls submitTablon from the upload callback, or
 * calls submitTablon at once. The draft lives in shared fields that the listeners write and that
 * the request parameters read at send time.
 */
package com.tortanor.app.module.tablon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.AdActivity;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.dialogs.CameraListener;
import com.tortanor.app.module.tablon.model.TablonCategory;
import com.tortanor.app.request.JsonObjectRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.theartofdev.edmodo.cropper.CropImage;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold the draft between callbacks. The upload and submit methods take no draft
 * arguments and read these fields when they run.
 */
public class TablonAddFragment extends BaseFragment implements AdConfig {
    private EmojiEditText commentEditText;
    public EmojiPopup emojiPopup;
    private ProgressDialog progressDialog;
    private Spinner categorySpinner;
    private CheckBox anonymCheckBox;
    ImageView emojiButton;
    ImageView postImage;
    RadioButton radioNobody;
    RadioButton radioAll;
    RadioButton radioVerified;
    /**
     * Set by captureImage just before the camera starts, then read back under request code 5 to
     * send the captured file to the cropper.
     */
    private Uri photoUri;

    /**
     * comment is filled with the trimmed text only when posting. The four URL fields stay empty
     * unless an upload response sets them, and submitTablon sends all of them as they are.
     */
    String comment = "";
    String imageUrl = "";
    String videoUrl = "";
    String originImageUrl = "";
    String previewImageUrl = "";
    /**
     * An empty imagePath means no media is attached. The picture's click listener uses its length
     * to choose between adding media and removing it.
     */
    private String imagePath = "";
    private String videoPath;
    /**
     * Nothing in this fragment changes accessMode, so submitTablon sends 0.
     */
    private int accessMode = 0;
    /**
     * 0 marks a picture post and 1 a video post, where imagePath holds the thumbnail and videoPath
     * the video. The post action uses it to pick the upload endpoint, and it is also sent to the
     * server.
     */
    private int itemType = 0;
    /**
     * Set when sending starts. Every failure path and finishWithResult clear it, and onCreateView
     * shows the progress dialog again while it is still true.
     */
    private Boolean uploading = false;
    /**
     * categories and categoryNames are parallel lists: index i in each is spinner position i. Both
     * start empty and only loadCategories adds to them.
     */
    private ArrayList<TablonCategory> categories = new ArrayList<>();
    private List<String> categoryNames = new ArrayList<String>();
    /**
     * 0 means nobody may comment, 1 everyone and 2 verified users only. The radio listeners set it
     * and the default is 1.
     */
    int allowComments = 1;


    /**
     * Writes the bitmap as a full-quality JPEG into a folder under the external storage root,
     * creating the folder first if needed. It returns the path whether or not the write succeeded.
     * A FileNotFoundException shows a toast and other IO errors are only logged.
     */
    public static String saveBitmapToFile(Context context, Bitmap originBitmap, String fileName) {
        String mPath = Environment.getExternalStorageDirectory() + File.separator + "Sample App";
        File dir = new File(mPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File destination = new File(dir, fileName);
        try {
            FileOutputStream out = null;
            out = new FileOutputStream(destination);
            originBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            Toast.makeText(context, "Error occured. Please try again later.",Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Built from the same parts as destination, so it names the file just written.
        String finalPath = Environment.getExternalStorageDirectory() + File.separator + "Sample App" + File.separator + fileName;
        return finalPath;
    }

    /**
     * Decodes whatever the content Uri points to and saves it again through saveBitmapToFile, so
     * the result is always a JPEG in the app folder. It returns null if the Uri has no authority
     * or the stream cannot be opened.
     */
    public static String saveImageFromUri(Context context, Uri uri, String fileName) {
        String imagePath = null;
        if (uri.getAuthority() != null) {
            InputStream in = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(in);
                imagePath = saveBitmapToFile(context, bmp, fileName).toString();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imagePath;
    }

    /**
     * Shows the progress dialog, posts the account id and token, and on success adds the
     * placeholder and then the server's categories to the two lists. It appends and does not
     * clear, and onCreateView calls it each time the view is built.
     */
    private void loadCategories() {
        showProgress();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (1, "https://app.example/api/v1412/method/tablon.getCategories.inc.php", null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean responseError = response.getBoolean("error");
                            // With error set, or no categories key, no adapter is set on the
                            // spinner. Its selected position then stays invalid and the post
                            // action refuses to send.
                            if (!responseError && response.has("categories")) {
                                JSONArray jsonCategories = response.getJSONArray("categories");

                                // The placeholder takes index 0, which the spinner selects by
                                // default. Its id of -1 is what the post action checks to refuse a
                                // post with no category chosen.
                                TablonCategory fillCategory = new TablonCategory();
                                fillCategory.setId(-1);
                                fillCategory.setName("----------");
                                fillCategory.setUrlIcon("");
                                categories.add(fillCategory);
                                categoryNames.add(fillCategory.getName());

                                // Every category of the server list follows the placeholder.
                                JSONObject jsonCategory;
                                for (int i = 0; i < jsonCategories.length(); i++) {
                                    jsonCategory = (JSONObject) jsonCategories.get(i);
                                    TablonCategory cat = new TablonCategory(jsonCategory);
                                    categories.add(cat);
                                    categoryNames.add(cat.getName());
                                }

                                // Building the adapter is guarded on its own, so a failure there
                                // is only logged and the outer finally still hides the progress
                                // dialog.
                                try {
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                                            R.layout.tablon_spinner_item, categoryNames);
                                    dataAdapter.setDropDownViewResource(R.layout.tablon_spinner_item);
                                    categorySpinner.setAdapter(dataAdapter);
                                } catch (Exception e) {
                                    Log.e("SAMPLE_APP", e.getMessage());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            hideProgress();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        Log.e("SAMPLE_APP", "VolleyError: " + error.getMessage());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                return params;
            }
        };

        App.getInstance().prepareRequest(jsObjRequest);
        App.getInstance().addToRequestQueue((Request) jsObjRequest);
    }

    /**
     * Decodes in two passes. The first reads only the size. The sample size is the smaller of the
     * two side ratios to 512, rounded. Example: a 4000x3000 image gives widthRatio round(7.81)=8
     * and heightRatio round(5.86)=6, so scale is 6. The image then decodes at about 666x500, which
     * is 333000 pixels or 1332000 bytes at 4 bytes each. The method returns null when that
     * estimate is not below the free heap.
     */
    private Bitmap decodeScaledBitmap(String filePath) {
        int requiredSize = 512;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int imgHeight = options.outHeight;
        int imgWidth = options.outWidth;
        int scale = 1;
        if (imgWidth > requiredSize || imgHeight > requiredSize) {
            final int heightRatio = Math.round((float) imgHeight / (float) requiredSize);
            final int widthRatio = Math.round((float) imgWidth / (float) requiredSize);
            scale = heightRatio < widthRatio ? heightRatio : widthRatio;
            // Rounding can give 0 when one side is small. For a 600x100 image, heightRatio is
            // round(0.195)=0 and widthRatio is round(1.17)=1, so the minimum of 0 is raised to 1,
            // meaning no subsampling.
            if (scale < 1) {
                scale = 1;
            }
        }

        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;

        //Check we have enough memory to open this image.
        long totalPixels = imgHeight / scale * (imgWidth / scale);

        //Multiply the total pixels by the number of bytes per pixel.
        long totalBytes = totalPixels * 4;

        //Attempt to decode the original image into a bitmap.
        Bitmap bitmap = null;
        // freeMemory counts only the unused part of the heap already allocated, not the most the
        // heap could grow to.
        final long currentHeapFree = (Runtime.getRuntime().freeMemory());
        if (currentHeapFree > totalBytes) {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }

        return bitmap;
    }

    /**
     * Inflates the layout, binds the views, wires the radio buttons, picture, emoji and back-key
     * listeners, redraws any saved picture, and finally starts loading the categories.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tablon_add_newtablon_fragment, container, false);
        getActivity().setTitle("Nuevo tablón");

        // The fragment instance outlives its view, so an upload still running when the view is
        // rebuilt gets its progress dialog back.
        if (uploading) {
            showProgress();
        }

        categorySpinner = (Spinner)view.findViewById(R.id.spinnerCategory);
        anonymCheckBox = (CheckBox)view.findViewById(R.id.checkBoxAnonym);
        commentEditText = (EmojiEditText)view.findViewById(R.id.commentEdit);
        emojiButton = (ImageView)view.findViewById(R.id.emojiBtn);
        postImage = (ImageView)view.findViewById(R.id.choicePostImg);
        radioNobody = (RadioButton)view.findViewById(R.id.radioButtonNadie);
        radioAll = (RadioButton)view.findViewById(R.id.radioButtonTodos);
        radioVerified = (RadioButton)view.findViewById(R.id.radioButtonVerificados);

        // Each listener writes only when its button becomes checked. The unchecked callback from
        // the button that was selected before therefore never overwrites the new value.
        radioNobody.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    allowComments = 0;
                }
            }
        });

        radioAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    allowComments = 1;
                }
            }
        });

        radioVerified.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    allowComments = 2;
                }
            }
        });

        // With no media attached, a tap opens the chooser, first asking for storage permission
        // under request code 1 if it is missing. With media attached, a tap offers to remove it.
        postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imagePath.length() == 0) {
                    // Request code 1 is handled in this fragment's onRequestPermissionsResult, which
                    // opens the chooser once the permission is granted.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
                        } else {
                            requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
                        }
                    } else {
                        showImageChooser();
                    }
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(getText(R.string.action_remove));
                    alertDialogBuilder.setMessage(getText(R.string.label_delete_item));
                    alertDialogBuilder
                            .setCancelable(true)
                            .setNeutralButton(getText(R.string.action_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.cancel();
                                        }
                                    })
                            .setPositiveButton(getText(R.string.action_remove),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            // Removing resets the preview and sets itemType back
                                            // to 0. The file on disk and videoPath remain, but an
                                            // empty imagePath makes the post action ignore them.
                                            postImage.setImageResource(R.drawable.ic_action_camera);
                                            imagePath = "";
                                            dialog.cancel();
                                            itemType = 0;
                                        }
                                    });
                    alertDialogBuilder.show();
                }
            }
        });

        // The popup is tied to the root view and the comment field. Closing the soft keyboard
        // dismisses the popup, and every dismissal puts the emoji icon back on the toggle button.
        emojiPopup = EmojiPopup.Builder.fromRootView(view).setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmojiClick(EmojiImageView imageView, Emoji emoji) {
            }
        }).setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
            @Override
            public void onEmojiBackspaceClick(View rootView) {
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
        }).build(commentEditText);

        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The title counts down from 450. Twelve characters show "438", and beyond 450
                // characters it shows a negative number. Clearing the field restores the default
                // title.
                int charsNumber = charSequence.length();
                if (charsNumber == 0) {
                    getActivity().setTitle("Nuevo tablón");
                } else {
                    getActivity().setTitle(Integer.toString(450 - charsNumber));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // imagePath is kept in the fragment, so a rebuilt view redraws the attached picture from
        // its file.
        if (imagePath != null && imagePath.length() > 0) {
            File imageFile = new File(imagePath);
            postImage.setImageURI(Uri.fromFile(imageFile));
        }

        // The icon is set before toggling. An open popup is about to close, so it shows the emoji
        // icon; a closed popup is about to open, so it shows the keyboard icon.
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emojiPopup.isShowing()) {
                    showEmojiIcon();
                } else {
                    showKeyboardIcon();
                }

                emojiPopup.toggle();
            }
        });

        // The back key first closes an open emoji popup and otherwise hands back to the activity.
        // Only the key-down of back is consumed; every other event returns false so the field
        // handles it.
        commentEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                    if (emojiPopup.isShowing()) {
                        dismissEmojiPopup();
                    } else {
                        getActivity().onBackPressed();
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });

        loadCategories();
        return view;
    }

    /**
     * Builds a multipart POST with the file as uploaded_file plus the account id and token, and
     * queues it. A return of true means only that the request was queued. If the response has
     * error false, the three picture URLs are stored and submitTablon runs. Any other outcome
     * clears uploading and hides the dialog. An exception while building the request returns
     * false.
     */
    public Boolean uploadImage(String nvurl, File file){
        OkHttpClient client = new OkHttpClient();

        try {
            RequestBody req = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("uploaded_file", file.getName(),
                            RequestBody.create(MediaType.parse("text/csv"), file))
                    .addFormDataPart("accountId", Long.toString(App.getInstance().getId()))
                    .addFormDataPart("accessToken", App.getInstance().getAccessToken())
                    .build();

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(nvurl)
                    .addHeader("Accept", "application/json;")
                    .post(req)
                    .build();

            // enqueue returns at once. OkHttp calls the Callback later from its own thread, not
            // the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                    uploading = false;
                    hideProgress();
                    Log.e("failure", request.toString());
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                    // The body is read once into data, and both the parse and the logs reuse that
                    // string.
                    String data = response.body().string();
                    Log.e("response", data);
                    boolean uploaded = false;
                    try {
                        JSONObject json = new JSONObject(data);
                        boolean responseError = json.getBoolean("error");
                        if (!responseError) {
                            originImageUrl = json.getString("originPhotoUrl");
                            imageUrl = json.getString("normalPhotoUrl");
                            previewImageUrl = json.getString("previewPhotoUrl");
                            uploaded = true;
                        }
                    } catch (Throwable tx) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + tx.getMessage() + "\"");
                    } finally {
                        Log.e("response", data);
                        // The post is created only once the server has taken the file.
                        if (uploaded) {
                            submitTablon();
                        } else {
                            uploading = false;
                            hideProgress();
                        }
                    }
                }
            });

            return true;
        } catch (Exception ex) {
            uploading = false;
            hideProgress();
            return false;
        }
    }

    /**
     * Same flow as uploadImage, but it also sends the video as uploaded_video_file. The response
     * sets only imgFileUrl and videoFileUrl, so originImageUrl and previewImageUrl keep their
     * earlier values.
     */
    public Boolean uploadImageAndVideo(String nvurl, File file, File video){
        OkHttpClient client = new OkHttpClient();

        try {
            RequestBody req = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("uploaded_file", file.getName(),
                            RequestBody.create(MediaType.parse("text/csv"), file))
                    .addFormDataPart("uploaded_video_file", video.getName(),
                            RequestBody.create(MediaType.parse("text/csv"), video))
                    .addFormDataPart("accountId", Long.toString(App.getInstance().getId()))
                    .addFormDataPart("accessToken", App.getInstance().getAccessToken())
                    .build();

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(nvurl)
                    .addHeader("Accept", "application/json;")
                    .post(req)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                    uploading = false;
                    hideProgress();
                    Log.e("failure", request.toString());
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                    String data = response.body().string();
                    Log.e("response", data);
                    boolean uploaded = false;
                    try {
                        JSONObject json = new JSONObject(data);
                        boolean responseError = json.getBoolean("error");
                        if (!responseError) {
                            imageUrl = json.getString("imgFileUrl");
                            videoUrl = json.getString("videoFileUrl");
                            uploaded = true;
                        }
                    } catch (Throwable tx) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + tx.getMessage() + "\"");
                    } finally {
                        Log.e("response", data);
                        // The post is created only once the server has taken the file.
                        if (uploaded) {
                            submitTablon();
                        } else {
                            uploading = false;
                            hideProgress();
                        }
                    }
                }
            });

            return true;
        } catch (Exception ex) {
            uploading = false;
            hideProgress();
            return false;
        }
    }

    /**
     * Reads the file-path column from the first row the provider returns. It closes the cursor
     * when it got one.
     */
    public String getPathFromUri(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        String path = null;
        // A provider that answers nothing, or has no file column, gives no path.
        if (cursor == null) return null;
        if (cursor.moveToFirst())
        {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0) path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }

    public void dismissEmojiPopup() {
        emojiPopup.dismiss();
    }

    /**
     * Handles four request codes: 1001 for a picked video, 3 for a gallery picture, 5 for a camera
     * shot and 100 for the cropper's result. Both 3 and 5 pass the picture on to the cropper under
     * 100, so every picture is saved on that one path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == getActivity().RESULT_OK) {
                videoPath = getPathFromUri(data.getData());
                // A path that cannot be found counts as size 0. It passes the size check, and the
                // null check below then attaches nothing.
                long fileSize = videoPath != null ? new File(videoPath).length() : 0;

                // A video larger than 7340035 bytes is refused with a toast, and any attachment
                // already chosen stays.
                if (fileSize > 7340035L) {
                    Toast.makeText(getActivity(), getString(R.string.msg_video_too_large),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (videoPath != null) {
                        Bitmap b = ThumbnailUtils.createVideoThumbnail(videoPath,
                                MediaStore.Images.Thumbnails.MINI_KIND);
                        // A video with no frame to show can't be posted: the post needs its picture.
                        if (b == null) {
                            Toast.makeText(getActivity(), getString(R.string.error_action), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Matrix matrix = new Matrix();
                        // The identity matrix copies the thumbnail at its own size into a new
                        // bitmap, which is then saved.
                        Bitmap newPhoto = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                        // The thumbnail takes the same tablon_photo.jpg file a picture post uses,
                        // so only one attachment exists at a time. imagePath is then set to that
                        // fixed path and itemType marks a video.
                        imagePath = saveBitmapToFile(getActivity(),newPhoto,"tablon_photo.jpg").toString();
                        imagePath = Environment.getExternalStorageDirectory() + File.separator + "Sample App" + File.separator + "tablon_photo.jpg";
                        postImage.setImageURI(Uri.fromFile(new File(imagePath)));
                        itemType = 1;
                    }
                }
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            startActivityForResult(CropImage.activity(selectedImage)
                    .setActivityTitle("Editar Imagen")
                    .getIntent(getContext()), 100);
        } else if (requestCode == 100) {
            // The crop result is read from data before the result code is checked.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // The cropped image is first saved at full quality. saveResizedImage then rewrites
                // the same file scaled down to about 512 pixels at quality 90, and imagePath is
                // set to that fixed file.
                imagePath = saveImageFromUri(getActivity(), resultUri, "tablon_photo.jpg");
                try {
                    saveResizedImage(imagePath, "tablon_photo.jpg");
                    imagePath = Environment.getExternalStorageDirectory() + File.separator + "Sample App" + File.separator + "tablon_photo.jpg";
                    postImage.setImageURI(Uri.fromFile(new File(imagePath)));
                    itemType = 0;
                } catch (Exception ex) {
                    Log.e("OnSelectPostImage", ex.getMessage());
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error, imagePath and itemType keep their earlier values.
                result.getError();
            }
        } else if (requestCode == 5) {
            // The camera wrote to photoUri, so the cropper starts from that file.
            if (resultCode == getActivity().RESULT_OK) {
                startActivityForResult(CropImage.activity(photoUri)
                        .setActivityTitle("Editar Imagen")
                        .getIntent(getContext()), 100);
            }
        }
    }

    /**
     * Only code 1 is handled. A grant opens the chooser. A denial while the system no longer
     * offers a rationale shows the snackbar that leads to the app's settings. An empty result does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImageChooser();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showStoragePermissionSnackbar();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The emoji provider is installed before onCreateView builds the emoji field and popup. The
     * progress dialog is created here so it exists before onCreateView or loadCategories call
     * showProgress.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EmojiManager.install(new EmojiOneProvider());
        setHasOptionsMenu(true);

        initProgressDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Decodes the file scaled down and rewrites fileName in the app folder as a JPEG at quality
     * 90. Any exception is only logged.
     */
    public void saveResizedImage(String filePath, String fileName) {
        try {
            Bitmap bitmap = decodeScaledBitmap(filePath);
            // Too little memory to shrink it: the full-quality copy already written stays.
            if (bitmap == null) return;
            File destination = new File(Environment.getExternalStorageDirectory() + File.separator + "Sample App", fileName);
            FileOutputStream fos;
            fos = new FileOutputStream(destination);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    /**
     * Checks in order: network, non-empty trimmed text, a real category, then a confirmation
     * dialog. It returns true for the post action even when a check stops the post, and false for
     * any other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        switch (item.getItemId()) {
            case R.id.action_post:

                if (!App.getInstance().isConnected()) {
                    Toast t = Toast.makeText(getActivity(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                } else {

                    comment = commentEditText.getText().toString();
                    comment = comment.trim();

                    if (comment.length() <= 0) {
                        Toast t = Toast.makeText(getActivity(), "El texto del tablón debe tener un valor.", Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                    } else {

                        int pos = categorySpinner.getSelectedItemPosition();
                        // Without an adapter the spinner reports a negative position, so no list
                        // lookup is tried.
                        TablonCategory selectedCategory = pos < 0 ? null : categories.get(pos);

                        // Id -1 is the placeholder at spinner position 0. Posting is refused until
                        // a real category is chosen, as it is while none have loaded.
                        if (selectedCategory == null || selectedCategory.getId() == -1) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("Debe seleccionar una categoría")
                                    .setContentText("Para poder enviar un tablón debe seleccionar una categoría")
                                    .setConfirmText("Aceptar")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    });
                            pDialog.show();
                        } else {

                            // The same spinner position indexes categoryNames, which runs parallel
                            // to categories.
                            String sName = categoryNames.get(categorySpinner.getSelectedItemPosition());
                            String msg = "Estás seguro que quieres publicarlo en la categoría " + sName + "?\r\n\r\n";
                            msg += "Los tablones enviados a una categoría incorrecta serán descartados\r\n\r\n";
                            msg += "Y recuerda que tras enviarlo tendrás que esperar a que un Admin apruebe su publicación.";

                            SweetAlertDialog categoryDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                            categoryDialog.setTitleText("Confirma la categoría")
                                    .setContentText(msg)
                                    .setConfirmText("Aceptar")
                                    .setCancelText("Cancelar")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            ((AdActivity)getActivity()).loadAdMaybe(true);
                                            sDialog.dismiss();

                                            // Sent at once; "Tablón publicado!" follows the server's answer (submitTablon).
                                            emojiPopup.dismiss();
                                            uploading = true;
                                            showProgress();
                                            // With media attached, itemType picks the endpoint.
                                            // videoPath is set whenever itemType is 1, because
                                            // onActivityResult only sets itemType to 1 after a
                                            // non-null videoPath.
                                            if (imagePath != null && imagePath.length() > 0) {
                                                uploading = true;
                                                showProgress();
                                                if (itemType == 0) {
                                                    File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Sample App", "tablon_photo.jpg");
                                                    uploadImage("https://app.example/api/v1412/method/tablon.uploadImg.inc.php", file);
                                                } else {
                                                    File imageFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Sample App", "tablon_photo.jpg");
                                                    File videoFile = new File(videoPath);
                                                    uploadImageAndVideo("https://app.example/api/v1412/method/tablon.uploadVideo.inc.php", imageFile, videoFile);
                                                }
                                            } else {
                                                // Only the text-only path clears the field before
                                                // sending.
                                                commentEditText.setText("");
                                                submitTablon();
                                            }
                                        }
                                    })
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    });
                            categoryDialog.show();
                        }
                    }
                }
                returnValue = true;
                break;
        }
        return returnValue;
    }

    /**
     * The snackbar's action opens the app's system settings and shows a toast asking the user to
     * grant storage access.
     */
    public void showStoragePermissionSnackbar() {
        Snackbar.make(getView(), getString(R.string.label_no_storage_permission), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.action_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppSettings();
                        Toast.makeText(FacebookSdk.getApplicationContext(), getString(R.string.label_grant_storage_permission),
                                Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
        // onActivityResult has no case for 10001, so coming back from settings changes nothing
        // here. The next tap on the picture checks the permission again.
        startActivityForResult(intent, 10001);
    }

    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        // Not cancelable, so the user cannot dismiss it while a request is still running.
        progressDialog.setCancelable(false);
    }

    protected void showProgress() {
        // Guarded, so repeated calls from several paths do not show or dismiss it twice.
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
     * Shows the CameraListener dialog on the activity's fragment manager. pickImage, captureImage
     * and pickVideo start their activities with codes 3, 5 and 1001, and the results come back to
     * onActivityResult.
     */
    public void showImageChooser() {
        FragmentManager fm = getActivity().getFragmentManager();
        CameraListener deleteDialogFragment = new CameraListener();
        deleteDialogFragment.show(fm, "alert_dialog_image_choose");
    }

    public void pickImage() {
        Intent chooseIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(Intent.createChooser(chooseIntent, getText(R.string.label_select_img)), 3);
    }

    public void captureImage() {
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "Sample App");
            if (!root.exists()) {
                root.mkdirs();
            }
            // The camera writes its full-size picture straight to this fixed file, and request
            // code 5 then crops it.
            photoUri = Uri.fromFile(new File(root, "tablon_photo.jpg"));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 5);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    public void pickVideo() {
        Intent chooseIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(
                Intent.createChooser(chooseIntent, getActivity().getString(
                        R.string.label_select_video)), 1001);
    }

    /**
     * Posts the whole draft. optBoolean defaults to true, so a response without the error key
     * counts as a failure and shows the error toast. On success a non-cancelable dialog is shown,
     * and its confirm button finishes the activity.
     */
    public void submitTablon() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (1, "https://app.example/api/v1412/method/tablon.new.inc.php", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e("Result", response.toString());
                                // Only a post the server took is reported as published; the
                                // screen then closes once the user has read it.
                                if (!response.optBoolean("error", true)) {
                                    hideProgress();
                                    SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                                    pDialog.setTitleText("Tablón publicado!")
                                            .setContentText("Te llegará una notificación en cuanto se haya revisado.")
                                            .setConfirmText("OK")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismiss();
                                                    finishWithResult();
                                                }
                                            });
                                    pDialog.setCancelable(false);
                                    pDialog.show();
                                } else {
                                    uploading = false;
                                    hideProgress();
                                    Toast.makeText(getActivity(), TablonAddFragment.this.getString(R.string.error_action), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        uploading = false;
                        hideProgress();
                        Toast.makeText(getActivity(), TablonAddFragment.this.getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                ) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("accessMode", Integer.toString(accessMode));
                params.put("itemType", Integer.toString(itemType));
                params.put("comment", comment);
                params.put("imgUrl", imageUrl);
                params.put("videoUrl", videoUrl);
                params.put("originImgUrl", originImageUrl);
                params.put("previewImgUrl", previewImageUrl);
                params.put("isAnonym", Integer.toString(anonymCheckBox.isChecked() ? 1 : 0));

                // Volley calls getParams when it builds the body, so the category is read at send
                // time. The post action has already checked that this position is a real category.
                int pos = categorySpinner.getSelectedItemPosition();
                TablonCategory selectedCategory = categories.get(pos);

                params.put("categoryId", Integer.toString(selectedCategory.getId()));
                params.put("allowTablonComments", Integer.toString(allowComments));

                return params;
            }
        };

        App.getInstance().prepareRequest(jsObjRequest);
        App.getInstance().addToRequestQueue((Request) jsObjRequest);
    }

    /**
     * Clears the sending state, gives the activity RESULT_OK with an empty intent, shows the
     * added-item toast and finishes.
     */
    public void finishWithResult() {
        uploading = false;
        hideProgress();
        Intent data = new Intent();
        getActivity().setResult(Activity.RESULT_OK, data);
        Toast.makeText(getActivity(), getText(R.string.msg_item_added),
                Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    public void showEmojiIcon() {
        emojiButton.setBackgroundResource(R.drawable.ic_emoji);
    }

    public void showKeyboardIcon() {
        emojiButton.setBackgroundResource(R.drawable.ic_keyboard);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The dialog is hidden with the view it belongs to. uploading stays as it is, so a rebuilt
        // view shows the dialog again while sending continues.
        super.onDestroyView();
        hideProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
