/*
 * Profile step of signup: it gathers a birth date no later than thirteen years ago, two preference
 * indexes, a country and province from loaders, and a cropped profile photo. Next copies these
 * into SignupActivity's formData and asks for STEP_3. The photo goes gallery pick, crop screen,
 * saveImage, then an asynchronous Picasso load whose transformation rotates by EXIF and scales
 * before PhotoTarget writes photo.jpg and displays it. Choosing a country builds a province loader
 * whose callback fills the city spinner and hides the loading dialog raised while countries load.
 * Storage-permission callbacks reopen the gallery or point the user to app settings.
 */
package com.tortanor.app.module.signup;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.facebook.FacebookSdk;
import net.alhazmy13.gota.Gota;
import net.alhazmy13.gota.GotaResponse;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.core.location.CountryLoader;
import com.tortanor.app.core.location.ProvinceLoader;
import com.tortanor.app.core.util.SpinnerUtils;
import com.tortanor.app.listener.AdConfig;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTime;

public class SignupProfileFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener, AdConfig,
        Gota.OnRequestPermissionsBack {

    /**
     * When set before the view is built, onCreateView shows the loading dialog at once.
     */
    boolean loadPending = false;
    SignupActivity activity;
    ProgressDialog progressDialog;
    CountryLoader countryManager;
    ProvinceLoader stateManager;
    CircularImageView profileImage;
    EditText birthDateField;
    Spinner sexualOrientationSpinner;
    Spinner lookForSpinner;
    Spinner countrySpinner;
    Spinner citySpinner;
    String country;
    String city;
    DatePickerDialog datePicker;

    //Form data
    public String birthYear;
    public String birthMonth;
    public String birthDay;
    /**
     * Set from saveImage's return value and cleared by PhotoTarget when writing the file fails;
     * Next refuses to advance while it is null or empty.
     */
    String photoPath;
    /**
     * Holds the selected spinner position as a string, not the label, and the same goes for
     * lookFor.
     */
    String sexualOrientation;
    String lookFor;

    /**
     * Rotates about the origin, and createBitmap fits the output to the rotated bounds, so 90 or
     * 270 degrees swap the sides, e.g. 800x600 becomes 600x800; filtering smooths the result.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Starts an asynchronous load and returns the destination path at once, before the file is
     * written; PhotoTarget writes it later and clears photoPath if that fails.
     */
    private String saveImage(final Context context, Uri imageUri, String filename) {


        // A URI without an authority is not loaded at all and yields null, which the Next button
        // treats as no photo chosen.
        if (imageUri.getAuthority() != null) {

            // Photos land in a fixed folder under external storage, so each call with the same
            // filename overwrites the previous photo.
            String storageRoot = Environment.getExternalStorageDirectory() +
                    java.io.File.separator + "Love Mi";

            java.io.File dir = new java.io.File(storageRoot);
            // A folder that is missing and cannot be created only produces a toast; the load still
            // goes ahead, and PhotoTarget's write then throws and clears photoPath.
            if (!dir.exists() && !dir.mkdirs()) {
                Toast.makeText(context, "Error creando directorio", Toast.LENGTH_LONG).show();
            }

            final java.io.File file = new java.io.File(dir, filename);

            PhotoTarget target = new PhotoTarget(context, file, profileImage);
            // Registered before the load begins; each of the two PhotoTarget completion callbacks
            // removes it again.
            pendingTargets.add(target);

            // The two 800 values are the limits the transformation checks against; the URI is
            // passed so it can read the EXIF orientation of the same image.
            SquareTransformation squareTransformation = new SquareTransformation(800, 800, imageUri);
            Picasso.with(context)
                    .load(imageUri)
                    .transform(squareTransformation)
                    .into(target);

            return file.getAbsolutePath();

        } else {
            return null;
        }
    }

    /**
     * Picasso transformation that turns the decoded bitmap upright from its EXIF tag, then scales
     * it down when a side is over the limit; the result keeps its aspect ratio and is not cropped
     * to a square.
     */
    public class SquareTransformation implements Transformation {
        int width = 0;
        int height = 0;
        Uri uri = null;
        public SquareTransformation(int pWidth, int pHeight, Uri pUri) {
            width = pWidth;
            height = pHeight;
            uri = pUri;
        }

        @Override
        public Bitmap transform(Bitmap source) {

            try {

                ExifInterface exif = null;
                // The URI's decoded path is read as a file path; if reading EXIF fails, the
                // exception is printed and the image continues unrotated.
                String path = Uri.decode(uri.getEncodedPath());
                exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                // The upright copy goes on to scaling in place of the decoded bitmap.
                Bitmap rotated = source;
                // Only the three pure rotations are corrected; mirrored, transposed, normal or
                // undefined tags leave the bitmap as it is.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotated = rotateBitmap(source, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotated = rotateBitmap(source, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotated = rotateBitmap(source, 270);
                        break;
                }
                // The original is recycled only when a rotated copy has replaced it.
                if (rotated != source) {
                    source.recycle();
                    source = rotated;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Log.i("LIGOTEO_APP", "Calling System.GC before create bitmap, try evite OutOfMemory");
                System.gc();
            } catch (Exception ex) {
                Log.e("LIGOTEO_APP", "Error Calling System.GC before create bitmap, try evite OutOfMemory");
                Log.e("LIGOTEO_APP", ex.getMessage());
                ex.printStackTrace();
            }


            // Scale down to 800 pixels on the larger side that exceeds the limit
            Matrix mImageMatrix = new Matrix();
            // Above the width limit, the target is 800 wide and the height is divided by the
            // integer quotient width/800; a 2400x1800 source gives quotient 3 and target 800x600.
            if (source.getWidth() > width) {
                mImageMatrix.setRectToRect(
                        new RectF(0f, 0f, source.getWidth(), source.getHeight()),
                        new RectF(0f, 0f, 800f, source.getHeight() / (source.getWidth() / 800)),
                        Matrix.ScaleToFit.CENTER);
            }
            else if (source.getHeight() > height) {
                // Reached only when the width is within the limit; a 600x1600 source gives
                // quotient 2 and target 300x800.
                mImageMatrix.setRectToRect(
                        new RectF(0f, 0f, source.getWidth(), source.getHeight()),
                        new RectF(0f, 0f, source.getWidth() / (source.getHeight() / 800), 800f),
                        Matrix.ScaleToFit.CENTER);
            }

            // With neither branch taken the matrix is identity and createBitmap may return the
            // source itself, so the source is recycled only when a distinct bitmap came back.
            Bitmap squaredBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mImageMatrix, true);
            if (squaredBitmap != source) {
                source.recycle();
            }

            return squaredBitmap;
        }

        /**
         * Picasso uses this string in its cache key, and it is the same for every instance
         * whatever its URI or limits.
         */
        @Override
        public String key() {
            return "square()";
        }
    }

    /**
     * Strong references to in-flight PhotoTargets; an entry leaves through onBitmapLoaded or
     * onBitmapFailed.
     */
    final Set<PhotoTarget> pendingTargets = new HashSet<>();
    /**
     * Target that writes the transformed bitmap to its file as JPEG and then shows that file in
     * the given image view.
     */
    public class PhotoTarget implements Target {

        private Context context;
        private java.io.File file;
        private Bitmap bitmap;
        private ImageView imageView;

        public PhotoTarget(Context pContext, java.io.File pFile, ImageView pImageView) {
            this.file = pFile;
            this.context = pContext;
            this.imageView = pImageView;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

            this.bitmap = bitmap;

            try {

                java.io.File file = this.file;
                FileOutputStream outputStream = new FileOutputStream(file);
                // Always encoded as JPEG at quality 85, whatever the source format.
                this.bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                outputStream.flush();
                outputStream.close();

            } catch (Exception e) {
                // A photo that could not be written is no photo: Next asks for one again. The
                // image view is still loaded from the file, with the default photo as placeholder.
                e.printStackTrace();
                photoPath = null;
            }

            // Turns on Picasso's debug indicators, which mark each displayed image with where it
            // was loaded from.
            Picasso.with(context)
                .setIndicatorsEnabled(true);

            // NO_CACHE skips the memory cache on this read, so a rewritten photo.jpg shows its new
            // content and not an earlier bitmap for the same path.
            Picasso.with(context)
                .load(this.file)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.profile_default_photo)
                .into(imageView);

            // The fragment holds a strong reference to this target
            // to keep it from being GCed before completion.
            // Since it's completed now, remove it.
            pendingTargets.remove(this);

            try {
                Log.i("LIGOTEO_APP", "Calling System.GC after show photo, try evite OutOfMemory");
                System.gc();
            } catch (Exception ex) {
                Log.e("LIGOTEO_APP", "Error Calling System.GC after show photo, try evite OutOfMemory");
                Log.e("LIGOTEO_APP", ex.getMessage());
                ex.printStackTrace();
            }

        }

        /**
         * A failed load or transformation only logs and releases the target; photoPath is left as
         * saveImage set it.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e("LIGOTEO_APP", "Image failed.");
            pendingTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.i("LIGOTEO_APP", "Image preparing load...");
        }

    }

    /**
     * Request code 100 brings the picked image back to onActivityResult, which hands it to the
     * crop screen.
     */
    private void openGallery() {
        //Create an Intent with action as ACTION_PICK
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Launching the Intent
        startActivityForResult(Intent.createChooser(intent,"Selecciona una imagen") , 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        App.getInstance().setupViewGroup(container);

        // Kept for the Next handler, which writes into this activity's formData.
        activity = (SignupActivity) getActivity();

        View view = inflater.inflate(R.layout.signup2_fragment, container, false);

        if (loadPending)
            showLoading();

        profileImage = (CircularImageView) view.findViewById(R.id.imgProfilePhoto);
        birthDateField = (EditText) view.findViewById(R.id.etxtBirthDate);

        // The default birth date is exactly thirteen years before today, the same bound the picker
        // uses as its max date; the parts are two-digit padded strings, e.g. "07" for July.
        DateTime today = new DateTime();
        DateTime minimun = today.minusYears(13);
        String ageString = new SimpleDateFormat("dd/MM/yyyy", new Locale("es","ES")).format( new Date(minimun.getMillis()));
        birthDateField.setText(ageString);
        this.birthYear = new SimpleDateFormat("yyyy", new Locale("es","ES")).format( new Date(minimun.getMillis()));
        this.birthMonth = new SimpleDateFormat("MM", new Locale("es","ES")).format( new Date(minimun.getMillis()));
        this.birthDay = new SimpleDateFormat("dd", new Locale("es","ES")).format( new Date(minimun.getMillis()));

        sexualOrientationSpinner = (Spinner) view.findViewById(R.id.spSexualOrientation);
        lookForSpinner = (Spinner) view.findViewById(R.id.spLookFor);
        countrySpinner = (Spinner) view.findViewById(R.id.spCountry);
        citySpinner = (Spinner) view.findViewById(R.id.spCity);

        //region Observe location data
        showLoading(); //Show loading while fill the location spinners
        // The loading dialog raised just above is hidden only in the province callback, so it
        // stays up until a first real country's provinces arrive.
        countryManager = new CountryLoader();
        countryManager.setCallback(new CountryLoader.CountryCallback() {
            public void onCountriesLoaded(ArrayList countries) {
                SpinnerUtils spdUtils = new SpinnerUtils();
                // Once the loader delivers, the spinner is filled and the selection of Mexico is
                // posted to the UI thread; an exception such as a detached fragment with no
                // activity is only printed.
                spdUtils.fillFromList(getActivity(), countrySpinner, countryManager.getCountryNames());
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            countrySpinner.setSelection(countryManager.getCountryNames().indexOf("Mexico"));
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Selections made before any countries have loaded are ignored.
                if(countryManager.getCountries().size()>0) {
                    // A new ProvinceLoader replaces the previous one on each selection, so Next
                    // reads province ids from the loader of the latest country.
                    stateManager = new ProvinceLoader(countryManager.getCountries().get(position));
                    // A country with id 0 is the placeholder entry: the city spinner is disabled
                    // and no provinces are loaded; the Next button repeats this check.
                    if (Integer.valueOf(countryManager.getCountries().get(position).getId()) == 0) {
                        Toast.makeText(getActivity(), "Debes de elegir un País", Toast.LENGTH_SHORT).show();
                        citySpinner.setEnabled(false);
                    } else {
                        citySpinner.setEnabled(true);
                        stateManager.setCallback(new ProvinceLoader.ProvinceCallback() {
                            @Override
                            public void onProvincesLoaded(ArrayList provinces) {
                                SpinnerUtils spdUtils = new SpinnerUtils();
                                spdUtils.fillFromList(getActivity(), citySpinner, stateManager.getProvinceNames());
                                hideLoading();
                            }
                        });
                        // The name is recorded only for a real country, so picking the placeholder
                        // leaves the earlier value in place.
                        country = countryManager.getCountryNames().get(position);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //#EndRegion

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the province name shown in the spinner; its id is looked up by position
                // only when Next is pressed.
                city = citySpinner.getSelectedItem().toString();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        SpinnerUtils spinnerUtils = new SpinnerUtils();
        // Both spinners are filled from string arrays; their listeners below store the selected
        // index rather than the label.
        spinnerUtils.fillFromResource(getActivity(), sexualOrientationSpinner, R.array.sex_orientation);
        spinnerUtils.fillFromResource(getActivity(), lookForSpinner, R.array.look_for);


        // The photo policy warning must be acknowledged before the gallery opens; it is not
        // cancelable, and tapping Aceptar dismisses it and opens the gallery.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText("Foto de perfil")
                        .setContentText("No se permiten fotos que incluyan contenido publicitario, erótico, violento, ideología extremistas, pornográfico o suplantación de identidad. Este tipo de perfiles serán suspendidos en el momento, dando lugar al almacenamiento de los datos personales de los dueños de estas cuentas y tomando las medidas legales que creamos necesarias.")
                        .setConfirmText("Aceptar").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sPopup) {
                        sPopup.dismissWithAnimation();
                        openGallery();
                    }
                });
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();
            }
        });

        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date while its max date is set to thirteen years
                // ago; the chosen date arrives in onDateSet.
                final Calendar c = Calendar.getInstance();
                c.setTimeInMillis(Long.valueOf(new Date().getTime()));
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // This fragment is the listener, and the dialog is kept in a field so onDateSet
                // can recognise its picker.
                datePicker = new DatePickerDialog(getContext(), SignupProfileFragment.this, year, month, day);
                DateTime today = new DateTime();
                DateTime minimun = today.minusYears(13);
                datePicker.getDatePicker().setMaxDate(minimun.getMillis());
                datePicker.show();
            }
        });

        sexualOrientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position becomes a string, e.g. the third entry gives "2".
                sexualOrientation = String.valueOf(sexualOrientationSpinner.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        lookForSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                lookFor = String.valueOf(lookForSpinner.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button next = (Button)view.findViewById(R.id.btnNext);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: placeholder country, connection, then photo path; the first
                // one that fails shows a toast and nothing is copied.
                if(Integer.valueOf(countryManager.getCountries().get(countrySpinner.getSelectedItemPosition()).getId()) == 0)
                    Toast.makeText(getActivity(), "Debes de elegir un País", Toast.LENGTH_SHORT).show();
                else if (!App.getInstance().isConnected()) {
                    Toast.makeText(getActivity(), "Por favor revisa tu conexion a internet", Toast.LENGTH_LONG).show();
                } else if(photoPath == null || photoPath.equals("")){
                    Toast.makeText(getActivity(), "Por favor seleccione una imagen de perfil.", Toast.LENGTH_LONG).show();
                }else{
                        activity.formData.birthYear = birthYear;
                        activity.formData.birthMonth = birthMonth;
                        activity.formData.birthDay = birthDay;
                        activity.formData.photoPath = photoPath;
                        activity.formData.sexualOrientation = sexualOrientation;
                        activity.formData.lookFor = lookFor;
                        // Country and province ids are taken by the spinners' current positions
                        // from the loaders' id lists, which must line up with the name lists shown
                        // in the spinners.
                        activity.formData.countryId = countryManager.getCountryIds().get(countrySpinner.getSelectedItemPosition());
                        activity.formData.country = country;
                        activity.formData.provinceId = stateManager.getProvinceIds().get(citySpinner.getSelectedItemPosition());
                        activity.formData.city = city;
                        activity.showStep(SignupActivity.SignupStep.STEP_3);
                }
            }
        });

        return view;


    }

    /**
     * Opens the system details page for this package so the user can grant storage access there.
     */
    public void openAppSettings() {
        Intent viewIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(viewIntent, 10001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // Result of the gallery chooser started by openGallery; a cancelled pick skips the
            // crop screen.
            if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                //The data returned from Gallery
                CropImage.activity(data.getData()).setActivityTitle("Editar Imagen").start(getContext(), this);
            }

            // Result of the crop screen
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                // Any exception here, such as a missing data intent, is caught below and reported
                // as an image selection error.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                if (resultCode == Activity.RESULT_OK) {

                    // Profile photo
                    Uri imageUri = result.getUri();
                    // photoPath is set straight from saveImage's return, before the file exists,
                    // and Next accepts it as soon as it is non-empty.
                    photoPath = saveImage(getActivity(), imageUri, "photo.jpg");

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Error seleccionando Imagen", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onRequestBack(int reqCode, GotaResponse permissions) {
        // Gota delivers the permission outcome here; only a granted storage permission reopens the
        // gallery.
        if (permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 is the storage request; an empty result array means it was cancelled, and
            // then nothing happens.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Denied with no rationale to show means the system will no longer prompt, so
                    // the Snackbar sends the user to app settings instead.
                    showStorageRationale();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        initProgressDialog();
    }

    /**
     * A fresh dialog replaces the prepared one when none is showing, and hideLoading dismisses
     * whichever instance the field holds.
     */
    protected void showLoading() {
        if (!progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.msg_loading), true, false);
        }
    }

    protected void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showStorageRationale() {
        // Uses the fragment's view as the Snackbar anchor, so it must run while the view exists.
        Snackbar.make(getView(), getString(R.string.label_no_storage_permission), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.action_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppSettings();
                        // The hint toast uses the application context obtained through
                        // FacebookSdk.
                        Toast.makeText(FacebookSdk.getApplicationContext(), getString(R.string.label_grant_storage_permission), Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from staying on screen after its view is gone.
        hideLoading();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // Only the picker created by the birth date field is accepted; the comparison is by
        // identity.
        if (datePicker == this.datePicker.getDatePicker()) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, dayOfMonth);
            String dateString = new SimpleDateFormat("dd/MM/yyyy", new Locale("es","ES")).format(cal.getTime());
            birthDateField.setText(dateString);
            // These strings are unpadded, e.g. day 5 of March gives "3" and "5", while the
            // defaults set in onCreateView are two-digit like "03".
            this.birthYear = String.valueOf(year);
            // The picker's month is zero-based
            this.birthMonth = String.valueOf(month + 1);
            this.birthDay = String.valueOf(dayOfMonth);
        }
    }
}
