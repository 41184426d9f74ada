/*
 * Lets the user pick a picture from the gallery, take one with the camera or pick a video, and
 * then posts it with a comment. Every source ends with the same file, "Photo Share"/photo.jpg in
 * external storage. A still picture goes through the cropper and is downsampled. A video gives a
 * thumbnail and sets itemType to 1. On post, an OkHttp multipart upload sends the file or files.
 * If the server answers without error, the returned URLs go into fields that uploadPost reads to
 * create the post through Volley. The uploading flag and a blocking progress dialog span that
 * whole chain and are cleared on every exit.
 */
package com.tortanor.app;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.theartofdev.edmodo.cropper.CropImage;
import com.tortanor.app.app.App;
import com.tortanor.app.dialogs.CameraListener;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.request.JsonObjectRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPhotoFragment extends Fragment implements AdConfig {
	EmojiEditText commentEdit;
    ImageView photoView;
    ImageView emojiButton;

    /**
     * Empty means no picture is chosen: a click on the picture then asks for storage permission,
     * and posting is refused. Otherwise it holds the path of the shared photo.jpg file.
     */
    private String photoPath = "";
    /**
     * File URI handed to the camera app through EXTRA_OUTPUT. The camera result branch later crops
     * the file at this URI.
     */
    private Uri photoUri;

    /**
     * Values that uploadPost sends as form parameters. comment is read from the edit box, trimmed,
     * when the post action is chosen.
     */
    String comment = "";
    /**
     * Filled from the upload response before uploadPost runs. A photo upload sets origin, normal
     * and preview. A video upload sets only normal and video, so the other two keep their earlier
     * values.
     */
    String normalPhotoUrl = "";
    String videoUrl = "";
    String originPhotoUrl = "";
    String previewPhotoUrl = "";
    String postArea = "";
    String postCountry = "";
    String postCity = "";
    String postLat = "";
    String postLng = "";
    /**
     * Filesystem path of the picked video. It is read only when itemType is 1.
     */
    private String videoPath;
    public EmojiPopup emojiPopup;
    private ProgressDialog progressDialog;
    /**
     * Sent as accessMode. Nothing in this class changes it from 0.
     */
    private int accessMode = 0;
    /**
     * 0 for a still photo and 1 for a video with its thumbnail. It picks the upload method and is
     * sent as itemType.
     */
    private int itemType = 0;
    /**
     * True from the post action until the post succeeds or any step fails. Because the fragment is
     * retained, it survives a view rebuild, and onCreateView uses it to show the progress dialog
     * again.
     */
    private Boolean uploading = false;
    /**
     * Set by the prompt's Yes (1) or No (0) before a photo upload, and sent as isTinder. A video
     * post sends whatever value it last had.
     */
    private int tinderFlag = 0;


    /**
     * Writes the bitmap as a JPEG at quality 100 into the "Photo Share" folder under external
     * storage, making the folder if needed. It returns the file's path whether or not the write
     * worked. A missing file shows a toast, and other I/O errors are only logged.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        String path = Environment.getExternalStorageDirectory() + File.separator + "Photo Share";

        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();

        File imgFile= new File(folder, name);


        try {
            FileOutputStream fos = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Toast.makeText(context, "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // The path is rebuilt from the same parts as the folder plus name, so it equals imgFile's
        // path.
        return Environment.getExternalStorageDirectory() + File.separator + "Photo Share" + File.separator + name;
    }

    /**
     * Decodes the whole image behind a content URI and saves it through saveBitmap under the given
     * name. It returns null when the URI has no authority or the stream can't be opened.
     */
    public static String saveUriToFile(Context context, Uri uri, String name) {
        String uriString = null;
        InputStream imageStream = null;

        // A URI without an authority, such as some file URIs, is skipped, and null is returned.
        if (uri.getAuthority() != null) {
            try {
                imageStream = context.getContentResolver().openInputStream(uri);
                final Bitmap bmp = BitmapFactory.decodeStream(imageStream);

                uriString = saveBitmap(context, bmp, name).toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // always close the stream
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


        }

        return uriString;
    }

    /**
     * Reads only the image bounds first, then picks a sample size so the decoded image is near 512
     * px on its shorter scaled side. It returns null unless the runtime's free heap exceeds a
     * 4-bytes-per-pixel estimate of the result.
     */
    private Bitmap decodeScaledBitmap(String filePath)
    {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // A decode with this option set fills outWidth and outHeight without allocating pixels.
        bmOptions.inJustDecodeBounds = true;

        // Determine how much to scale down the image
        BitmapFactory.decodeFile(filePath, bmOptions);
        int height = bmOptions.outHeight;
        int width = bmOptions.outWidth;
        int max = 512;
        int scale = 1;
        // For example, 2000×1500 gives h = round(1500/512) = 3 and w = round(2000/512) = 4, so the
        // smaller ratio, 3, is used. An image of 512 px or less on both sides keeps scale 1.
        if (width > max || height > max)
        {
            int h = Math.round((float) height / (float) max);
            int w = Math.round((float) width / (float) max);
            scale = h < w ? h : w;
        }

        // Decode the bitmap with inSampleSize set
        bmOptions.inSampleSize = scale;
        bmOptions.inJustDecodeBounds = false;
        int widthtemp = width/scale;
        int heighttemp = height/scale;
        // The estimate for 2000×1500 at scale 3 is 666 × 500 × 4 = 1,332,000 bytes.
        int size = widthtemp * heighttemp * 4;
        Bitmap pngbitmap = null;
        long freemem = Runtime.getRuntime().freeMemory();
        // Runtime.freeMemory counts only free space in the heap already allocated, not the full
        // heap limit.
        if(freemem > size)
            pngbitmap = BitmapFactory.decodeFile(filePath, bmOptions);

        return pngbitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_photo, container, false);
        // The title doubles as a characters-left counter, which the text watcher below updates.
        getActivity().setTitle(getString(R.string.title_activity_new_photo));

        // If the view is rebuilt while an upload is still running, the blocking progress dialog is
        // shown again, made anew for the activity this view belongs to (the fragment is retained).
        initProgressDialog();
        if(uploading == true)
            showProgress();

        commentEdit = (EmojiEditText) rootView.findViewById(R.id.commentEdit);
        photoView = (ImageView) rootView.findViewById(R.id.choicePostImg);
        emojiButton = (ImageView) rootView.findViewById(R.id.emojiBtn);

        // With no picture, the click needs WRITE_EXTERNAL_STORAGE before it opens the chooser.
        // With a picture, it asks whether to remove it.
        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(photoPath.length() == 0)
                {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    // Both branches make the same request, code 1. onRequestPermissionsResult
                    // opens the chooser when the user grants it.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    1);
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    1);

                        }
                    }
                    else
                    {
                        showImageChooser();
                    }
                }
                else
                {
                    // Removal resets the view to the camera icon, clears photoPath and sets
                    // itemType back to 0. videoPath is left as it was but is ignored once itemType
                    // is 0. The file on disk is not deleted.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.action_remove));
                    builder.setMessage(getString(R.string.label_delete_item));

                    builder.setCancelable(true);

                    builder.setNeutralButton(getString(R.string.action_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    builder.setPositiveButton(getString(R.string.action_remove),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    photoView.setImageResource(R.drawable.ic_action_camera);
                                    photoPath = "";
                                    dialog.cancel();
                                    itemType = 0;
                                }
                            });

                    builder.show();
                }
            }
        });

        // The popup is attached to the root view and feeds emoji into commentEdit. When the soft
        // keyboard closes, the popup is dismissed too. Any dismissal puts the emoji icon back on
        // the toggle button.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmojiClick(EmojiImageView imageView, Emoji emoji) {
            }
        }).setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
            @Override
            public void onEmojiBackspaceClick(View view) {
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
        }).build(commentEdit);

        commentEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The title shows 140 minus the text length: 20 characters show "120". An empty
                // box brings back the screen title.
                int charsLeft = s.length();

                if (charsLeft == 0)
                    getActivity().setTitle(getString(R.string.title_activity_new_photo));
                else
                    getActivity().setTitle(Integer.toString(140 - charsLeft));
            }
        });


        if(photoPath != null && photoPath.length() > 0)
        {
        }

        // The icon is switched before toggling. If the popup is showing it is about to close, so
        // the emoji icon returns. Otherwise the keyboard icon shows while the popup is open.
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiPopup.isShowing())
                    showEmojiIcon();
                else
                    showKeyboardIcon();

                emojiPopup.toggle();
            }
        });

        // Back on the edit box closes an open emoji popup first. Only a second back press reaches
        // the activity. Returning true consumes the key either way.
        commentEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {

                    if(emojiPopup.isShowing())
                        dismissEmojiPopup();
                    else
                        getActivity().onBackPressed();

                    return true;
                }

                return false;
            }
        });

        return rootView;
    }

    // upload the file
    public Boolean uploadPhoto(String url,File path) {
        // Posts the photo file as the multipart field uploaded_file, together with the account id
        // and access token. Completion arrives through the OkHttp callback, so false is returned
        // only when building or enqueueing the call throws.
        OkHttpClient client = new OkHttpClient();

        Boolean returnValue = true;

        try {
            // Upload an image file.

            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("uploaded_file", path.getName(), RequestBody.create(MediaType.parse("text/csv"), path))
                    .addFormDataPart("accountId", Long.toString(App.getInstance().getId()))
                    .addFormDataPart("accessToken", App.getInstance().getAccessToken())
                    .build()
                    ;

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json;")
                    .post(requestBody)
                    .build();

            // A network failure clears uploading and the dialog without creating a post. A reply
            // runs the steps below.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException throwable) {
                    uploading = false;
                    hideProgress();
                    Log.e("failure", request.toString());
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                    String responseStr = response.body().string();
                    Log.e("response", responseStr);

                    boolean uploaded = false;
                    try {
                        JSONObject result = new JSONObject(responseStr);
                        // getBoolean throws if "error" is missing or not a boolean. The catch
                        // below then leaves uploaded false, which counts as failure.
                        boolean error = result.getBoolean("error");

                        if (!error) {
                            // These three URLs are what uploadPost sends as originImgUrl, imgUrl
                            // and previewImgUrl.
                            originPhotoUrl = result.getString("originPhotoUrl");
                            normalPhotoUrl = result.getString("normalPhotoUrl");
                            previewPhotoUrl = result.getString("previewPhotoUrl");
                            uploaded = true;
                        }

                    } catch (Throwable t) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + t.getMessage() + "\"");
                    }
                    finally {
                        Log.e("response", responseStr);
                        // The post is created only once the server has taken the photo; an
                        // error or unparseable answer ends the upload as a failure does.
                        if (uploaded) {
                            uploadPost();
                        } else {
                            uploading = false;
                            hideProgress();
                        }
                    }
                }
            });

        } catch (Exception ex) {
            // An exception while building or enqueueing ends the upload the same way a network
            // failure does.
            uploading = false;
            hideProgress();
            returnValue = false;
        }

        return returnValue;
    }

    // upload the file
    public Boolean uploadPhotoAndVideo(String url,File path,File vpath) {
        // Same flow as uploadPhoto, with the video file sent as uploaded_video_file next to the
        // thumbnail. The reply uses different keys: imgFileUrl and videoFileUrl.
        OkHttpClient client = new OkHttpClient();

        Boolean returnValue = true;

        try {
            // Upload an image file.

            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("uploaded_file", path.getName(), RequestBody.create(MediaType.parse("text/csv"), path))
                    .addFormDataPart("uploaded_video_file", vpath.getName(), RequestBody.create(MediaType.parse("text/csv"), vpath))
                    .addFormDataPart("accountId", Long.toString(App.getInstance().getId()))
                    .addFormDataPart("accessToken", App.getInstance().getAccessToken())
                    .build()
                    ;

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(url)
                    .addHeader("Accept", "application/json;")
                    .post(requestBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException throwable) {
                    uploading = false;
                    hideProgress();
                    Log.e("failure", request.toString());
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                    String responseStr = response.body().string();
                    Log.e("response", responseStr);

                    boolean uploaded = false;
                    try {
                        JSONObject result = new JSONObject(responseStr);
                        boolean error = result.getBoolean("error");

                        if (!error) {
                            // The thumbnail URL goes into normalPhotoUrl. originPhotoUrl and
                            // previewPhotoUrl are not touched by this reply.
                            normalPhotoUrl = result.getString("imgFileUrl");
                            videoUrl = result.getString("videoFileUrl");
                            uploaded = true;
                        }

                    } catch (Throwable t) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + t.getMessage() + "\"");
                    }
                    finally {
                        Log.e("response", responseStr);
                        // As with the photo upload, the post is created only after a reply without
                        // error.
                        if (uploaded) {
                            uploadPost();
                        } else {
                            uploading = false;
                            hideProgress();
                        }
                    }
                }
            });

        } catch (Exception ex) {
            uploading = false;
            hideProgress();
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * Looks up the file path that the content provider reports in its DATA column for the given
     * URI.
     */
    public String getPathFromUri(Uri contentUri) {
        String fileName = null;
        String[] proj = { MediaStore.MediaColumns.DATA };
        Cursor cursor = getActivity().getContentResolver().query(contentUri,  proj, null, null, null);
        // Returns null when the query answers nothing or finds no row, or the provider has no DATA
        // column. That column may also hold null for items that have no file path.
        if (cursor == null) return null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (column_index >= 0) fileName = cursor.getString(column_index);
        }

        cursor.close();
        return fileName;
    }

    public void dismissEmojiPopup(){
        emojiPopup.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 1001 is the video picker started by pickVideo. A null path from getPathFromUri
        // leaves the current picture unchanged.
        if(requestCode == 1001 && resultCode == getActivity().RESULT_OK)
        {
            Uri selectedVideo = intent.getData();
            videoPath = getPathFromUri(selectedVideo);
            // A file longer than 7340035 bytes is refused with a toast, and photoPath and itemType
            // stay as they were.
            if(videoPath != null && new File(videoPath).length() > 7340035)
            {
                Toast.makeText(getActivity(), getString(R.string.msg_video_too_large), Toast.LENGTH_SHORT).show();
                return;
            }

            if(videoPath != null) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                // A video with no frame to show can't be posted: the post needs its picture.
                if (bitmap == null) {
                    Toast.makeText(getActivity(), getString(R.string.error_action), Toast.LENGTH_SHORT).show();
                    return;
                }
                Matrix matrix = new Matrix();
                // An identity matrix with filtering makes a plain copy of the thumbnail. The copy
                // is what gets written as photo.jpg.
                Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                photoPath = saveBitmap(getActivity(), bmp, "photo.jpg").toString();
                // This is the same path saveBitmap already returned. Setting it again keeps
                // photoPath pointing at photo.jpg.
                photoPath = Environment.getExternalStorageDirectory() + File.separator + "Photo Share" + File.separator + "photo.jpg";
                photoView.setImageURI(Uri.fromFile(new File(photoPath)));
                // Marks the item as a video, so the post action uploads both files through
                // uploadPhotoAndVideo.
                itemType = 1;
            }

        } else if(requestCode == 3 && resultCode == Activity.RESULT_OK && intent != null) {
            // Request 3 is the gallery picker. The chosen image is not used directly but sent to
            // the cropper under request 100.
            Uri imageUri = intent.getData();

            // start cropping activity for pre-acquired image saved on the device
            startActivityForResult(CropImage.activity(imageUri)
                    .setActivityTitle("Editar Imagen")
                    .getIntent(getContext()), 100);
        } else if(requestCode == 100) {
            // Request 100 is the cropper. On success, the crop is first written in full as
            // photo.jpg at quality 100. compressAndSavePhoto then reads that file, downsamples it
            // and writes it back at quality 90.
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                photoPath = saveUriToFile(getActivity(), resultUri, "photo.jpg");

                try {
                    compressAndSavePhoto(photoPath, "photo.jpg");
                    // Any earlier photo, camera shot or video thumbnail is overwritten here, since
                    // all of them share this one file name.
                    photoPath = Environment.getExternalStorageDirectory() + File.separator + "Photo Share" + File.separator + "photo.jpg";

                    photoView.setImageURI(Uri.fromFile(new File(photoPath)));
                    // A cropped image is always a still photo, even if a video was chosen before.
                    itemType = 0;
                }
                catch (Exception ex)
                {
                    Log.e("OnSelectPostImage", ex.getMessage());
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
        else if(requestCode == 5 && resultCode == getActivity().RESULT_OK) {
            // Request 5 is the camera. The shot was written to photoUri, which is photo.jpg, and
            // it is cropped like a gallery pick.
            startActivityForResult(CropImage.activity(photoUri)
                    .setActivityTitle("Editar Imagen")
                    .getIntent(getContext()), 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 is the storage request made from the picture click. A cancelled request gives
            // empty arrays and does nothing.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImageChooser();
                } else if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial for which no rationale should be shown is taken as final. The user
                    // is then pointed to the app settings instead of being asked again.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!showRationale) {
                        showStoragePermissionMessage();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Installed before onCreateView inflates the EmojiEditText and builds the popup.
        EmojiManager.install(new EmojiOneProvider());

        setHasOptionsMenu(true);
        // A retained fragment keeps its fields, such as photoPath, itemType and uploading, when
        // the activity is recreated. Only the views and the dialog are made anew.
        setRetainInstance(true);

        // Builds a dialog right away, so showProgress and hideProgress have one to work on before
        // any view exists.
        initProgressDialog();
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Downsamples source_path and writes it over "Photo Share"/name as JPEG quality 90. Any
     * failure is caught and only logged. A null bitmap from decodeScaledBitmap writes nothing, so
     * the file on disk keeps its earlier content.
     */
    public void compressAndSavePhoto(String source_path, String name)
    {
        try
        {
            Bitmap pngbitmap = decodeScaledBitmap(source_path);
            if (pngbitmap == null) return;
            File destinFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Photo Share", name);

            FileOutputStream outputStream = new FileOutputStream(destinFile);
            pngbitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
        }
        catch(Exception ex)
        {
            Log.e("Error", ex.getMessage());
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The post action always reports the item as handled, even when nothing is sent. Other
		// items return false so they are handled elsewhere.
		boolean returnVal = true;

        switch (item.getItemId()) {
            case R.id.action_post:
                // With no connection, only a toast is shown, and no state changes.
                if (App.getInstance().isConnected()) {
                    comment = commentEdit.getText().toString();
                    comment = comment.trim();

                    // The progress dialog is shown before the photo prompt. Each prompt exit then
                    // either starts an upload or clears the flag and the dialog.
                    if (photoPath != null && photoPath.length() > 0) {
                        uploading = true;
                        showProgress();

                        if(itemType == 0)
                        {
                            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                            pDialog.setTitleText("Marcar para ¡Flechazos!");
                            pDialog.setContentText("Deseas marcar esta foto para que aparezca en ¡Flechazos!?\n\nRecuerda que es obligatorio que sea una foto en la cual se te vea la cara.\nEn caso contraro será retirada y si se reitera el comportamiento puede conllevar baneo.");
                            pDialog.setConfirmText("Sí");
                            pDialog.setCancelText("No");
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    // upload photo
                                    tinderFlag = 1;
                                    // The upload reads the fixed photo.jpg path rather than
                                    // photoPath. Every picture source writes that same file.
                                    File f = new File(Environment.getExternalStorageDirectory() + File.separator + "Photo Share", "photo.jpg");
                                    uploadPhoto("https://app.photoshare.example/api/v1412/method/photos.uploadImg.inc.php", f);
                                }
                            });
                            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    // upload photo
                                    tinderFlag = 0;
                                    File f = new File(Environment.getExternalStorageDirectory() + File.separator + "Photo Share", "photo.jpg");
                                    uploadPhoto("https://app.photoshare.example/api/v1412/method/photos.uploadImg.inc.php", f);
                                }
                            });
                            // Closing the prompt without either button starts no upload.
                            pDialog.setOnCancelListener(dialog -> {
                                uploading = false;
                                hideProgress();
                            });
                            pDialog.show();
                        }
                        else
                        {
                            // For a video, the thumbnail and the file at videoPath are sent
                            // together. Their reply fills normalPhotoUrl and videoUrl.
                            File f = new File(Environment.getExternalStorageDirectory() + File.separator + "Photo Share", "photo.jpg");
                            File vf = new File(videoPath);
                            uploadPhotoAndVideo("https://app.photoshare.example/api/v1412/method/video.upload.inc.php", f, vf);
                        }

                    } else {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.msg_enter_photo), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                }
                else
                {
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.msg_network_error), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            default:
            returnVal = false;
        }

        return returnVal;
	}

    /**
     * Shown after a final denial of storage permission. Its action opens this app's system
     * settings page and shows a toast about granting the permission.
     */
    public void showStoragePermissionMessage() {
        Snackbar snackbar = Snackbar
                .make(getView(), getString(R.string.label_no_storage_permission), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.action_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppSettings();
                        Toast.makeText(FacebookSdk.getApplicationContext(), getString(R.string.label_grant_storage_permission), Toast.LENGTH_SHORT).show();
                    }
                });

        snackbar.show();
    }

    public void openAppSettings() {
        // The settings screen opens under request 10001. No branch in onActivityResult handles
        // that code.
        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getActivity().getPackageName())), 10001);
    }

    protected void initProgressDialog() {
        // The dialog cannot be cancelled by the user. It stays up until hideProgress, and it is
        // bound to the activity that is current when this runs.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
    }

    protected void showProgress() {
        // Checking isShowing makes repeated show or hide calls do nothing extra.
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void showImageChooser() {
        // The chooser is shown through the activity's framework FragmentManager, not the support
        // one this fragment uses.
        FragmentManager fm = getActivity().getFragmentManager();
        CameraListener alertDialog = new CameraListener();
        alertDialog.show(fm, "alert_dialog_image_choose");
    }

    /**
     * Starts a chooser for picking an image from external media under request 3. onActivityResult
     * sends the pick on to the cropper.
     */
    public void pickImageFromGallery() {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Start the Intent
        startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.label_select_img)), 3);
    }

    /**
     * Makes sure the "Photo Share" folder exists, then asks a camera app to write straight into
     * photo.jpg there under request 5. Any exception ends in a toast, and no camera is started.
     */
    public void capturePhoto() {
        try
        {
            // Create a folder in SD Card
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Photo Share");
            if(!mediaStorageDir.exists()) {
                   mediaStorageDir.mkdirs();
            }
            // Create a file in the folder to save image
            photoUri = Uri.fromFile(new File(mediaStorageDir, "photo.jpg" ));
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(takePicture, 5);
        }
        catch (Exception ex) {
            Toast.makeText(getActivity(), "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    public void pickVideo() {
        // The picked video comes back under request 1001, where its size is checked and its
        // thumbnail saved.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, getActivity().getString(R.string.label_select_video)), 1001);
    }

    /**
     * Creates the post through the app's Volley queue, using the URLs filled by the upload reply.
     * A post the server accepts finishes the activity. A refusal or network error keeps the screen
     * for another try.
     */
    public void uploadPost()
    {
        // 1 is the POST method
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://app.photoshare.example/api/v1412/method/photos.new.inc.php", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Starting at true means a reply without a readable "error" value is
                        // treated as a refusal.
                        boolean error = true;
                        try {
                            error = response.getBoolean("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finally {
                            // The activity is closed with RESULT_OK only once the server created
                            // the post.
                            if (error) postRefused(); else finishWithResult();
                            Log.e("Result", response.toString());
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        postRefused();
                    }

                }) {

            @Override
            protected Map<String, String> getParams() {
                // Read when Volley builds the request body, so it holds the field values as they
                // are at send time.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("accessMode", Integer.toString(accessMode));
                params.put("itemType", Integer.toString(itemType));
                params.put("comment", comment);
                params.put("imgUrl", normalPhotoUrl);
                params.put("videoUrl", videoUrl);
                params.put("originImgUrl", originPhotoUrl);
                params.put("previewImgUrl", previewPhotoUrl);
                params.put("postArea", postArea);
                params.put("postCountry", postCountry);
                params.put("postCity", postCity);
                params.put("postLat", postLat);
                params.put("postLng", postLng);
                params.put("isTinder", Integer.toString(tinderFlag));
                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }

    /**
     * Ends the whole chain: it clears the flag and dialog, returns RESULT_OK to the calling
     * activity and closes it.
     */
    public void finishWithResult()
    {
        uploading = false;
        hideProgress();
        Intent returnIntent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        Toast.makeText(getActivity(), getString(R.string.msg_item_added), Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    /** The post was not created: the screen stays, with its photo, for another try. */
    private void postRefused() {
        uploading = false;
        hideProgress();
        Toast.makeText(getActivity(), getString(R.string.error_action), Toast.LENGTH_SHORT).show();
    }

    public void showEmojiIcon() {
        emojiButton.setBackgroundResource(R.drawable.ic_emoji);
    }

    public void showKeyboardIcon() {
        emojiButton.setBackgroundResource(R.drawable.ic_keyboard);
    }

	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
	    super.onPause();
        // The dialog is hidden while paused. uploading stays true, so a rebuilt view shows the
        // dialog again.
        hideProgress();
	}
}
