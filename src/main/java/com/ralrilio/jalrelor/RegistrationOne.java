/*
 * Collects a new user's first name, last name and email, checks them on the device, then asks a
 * server on a background thread whether the email is already registered before moving on to the
 * second registration screen. Pressing Next copies the three fields into the public strings, and
 * validateCredentials gates the call to handleRegistration, whose thread hands the server reply to
 * CheckMailHandler together with mHandler. mHandler then either rejects the mail or starts
 * NewRegistrationTwo with request code 10, and a successful result for that code finishes this
 * activity. A separate path lets the user pick or shoot a photo, crop it to 64x64 through other
 * apps and keep it in mAvatharThump, passing it through one temp file on external storage.
 */
package com.ralrilio.jalrelor;

import DataHandler.CheckMailHandler;

import IxveDor.T2Constants;
import IxveDor.T2Utils;
import IxveDor.T2Vectors;
import IxveDor.WebAPIs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class RegistrationOne extends Activity implements View.OnClickListener {

    /**
     * ID for differentiating different dialogs.
     */
    private static final int DILOG_REGISTRATION_FIELDS_EMPTY = 0;
    /**
     * Both ids serve only as switch keys in showAppDialog to choose which message text is shown.
     */
    private static final int DILOG_INVALID_MAIL_FORMAT = 1;
    /**
     * Compared with the String that arrives in msg.obj for message what 0; an equal value means
     * the mail is already taken.
     */
    private static final String MAIL_EXIST = "1";

    /**
     * EditText reference to firstName view
     */
    private EditText mFirstNameView = null;
    /**
     * EditText reference to LastName view
     */
    private EditText mLastNameView = null;
    /**
     * EditText reference to Email view
     */
    private EditText mEmailView = null;
    /**
     * Layout reference to camera view
     */
    private RelativeLayout mCameraView = null;
    /**
     * Button reference to Next view
     */
    private Button mNextView = null;
    /**
     * ImageView reference to userImage view
     */
    private ImageView mUserImageView = null;

    /*
     * Variables to load registration information
     */
    public String eMail = "";
    /**
     * Filled from the EditTexts only when Next is pressed, then read by the background thread and
     * by mHandler, so they hold the values the server check was made with.
     */
    public String fName = "";
    public String lName = "";
    public String profilePic = "";
    /**
     * A constant false, so the PROFILE_PIC extra sent to the next screen is false whether or not a
     * picture was chosen.
     */
    private static final boolean hasProfilePic = false;

    /*
     * Progress dialog shown while the mail is being checked
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Current avatar bitmap; it is recycled and nulled before each new pick and in onDestroy so
     * that its memory is released.
     */
    private Bitmap mAvatharThump = null;
    /**
     * File Uri of the temp image, set before the gallery or camera is launched and read back in
     * onActivityResult and doCrop, because those apps write the image to this file rather than
     * handing it back directly.
     */
    private Uri mImageCaptureUri = null;

    public static final int pic_request_code = 0x00;

    /**
     * Instance of OnClickListener for OK button of registration dialog
     */
    private DialogInterface.OnClickListener okOnclickListenr = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Checks run in order and stop at the first failure. With fName "Ann", lName "" and any mail,
     * the empty-fields dialog shows and the format is never checked. There is no trimming, so a
     * field holding only a space has length 1 and passes.
     */
    private void validateCredentials() {
        if (eMail.length() == 0 || fName.length() == 0 || lName.length() == 0) {
            showAppDialog(DILOG_REGISTRATION_FIELDS_EMPTY);
        } else {
            if (!T2Utils.isMailValid(eMail)) {
                showAppDialog(DILOG_INVALID_MAIL_FORMAT);
            } else {
                handleRegistration();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_registration_one);
        // Adds this instance to the shared static T2Vectors.regActivityHolder collection.
        T2Vectors.regActivityHolder.add(this);

        mEmailView = (EditText) findViewById(R.id.email);

        mFirstNameView = (EditText) findViewById(R.id.firstname_edittext);
        mLastNameView = (EditText) findViewById(R.id.lastname_edittext);

        mNextView = (Button) findViewById(R.id.next);
        // Only the Next button gets this activity as its click listener here.
        mNextView.setOnClickListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // album_options supplies the select_from_gallery and click_new items that
        // onContextItemSelected handles.
        inflater.inflate(R.menu.album_options, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override
    public void onBackPressed() {
        // Opens LaunchActivity explicitly before super.onBackPressed finishes this screen, so Back
        // leads there.
        startActivity(new Intent(this, LaunchActivity.class));
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        // The old avatar is released for every menu choice, including unknown items, so afterwards
        // the image view may still point at a recycled bitmap until a new one is set.
        if (mAvatharThump != null && !mAvatharThump.isRecycled()) {
            mAvatharThump.recycle();
            mAvatharThump = null;
        }
        switch (item.getItemId()) {
        case R.id.select_from_gallery:
            getPicFromGallary();
            break;

        case R.id.click_new:
            takePhoto();
            break;

        default:
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * onClick handler for all views
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.next:
            // Field values are captured at the moment of the press, so later edits do not affect a
            // check already running.
            eMail = mEmailView.getText().toString();
            fName = mFirstNameView.getText().toString();
            lName = mLastNameView.getText().toString();
            validateCredentials();
            break;
        case R.id.camera_button:
            // Registering and then opening the menu at once makes a plain tap show the
            // album_options menu, with no long press needed.
            registerForContextMenu(v);
            openContextMenu(v);
        default:
            break;
        }
    }

    /**
     * Builds a plain alert whose only button runs okOnclickListenr, which just dismisses it.
     */
    private Dialog createDialog(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(message);

        alertBuilder.setPositiveButton("OK", okOnclickListenr);
        return alertBuilder.create();
    }

    /**
     * Maps a DILOG_ id to a message key that T2Utils.getMessage resolves to the text.
     */
    private void showAppDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DILOG_REGISTRATION_FIELDS_EMPTY:
            dialog = createDialog(T2Utils.getMessage("A112"));
            break;

        case DILOG_INVALID_MAIL_FORMAT:
            dialog = createDialog(T2Utils.getMessage("A117"));
            break;

        default:
            break;
        }
        dialog.show();
    }

    /**
     * Keeps one ProgressDialog for the life of the activity: it is created on the first call and
     * only shown again later when it is not already showing, so repeated presses never stack
     * dialogs.
     */
    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(RegistrationOne.this);
            mProgressDialog.show();
        } else if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgress() {
        // Any exception from dismiss is caught and only logged, so mHandler goes on to handle the
        // result.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        } catch (Exception e) {
            Log.e("DEBUG", "Progress Dialog Does not Dismiss");
        }
    }

    /**
     * Needs the external temp file as the crop output, so without mounted storage it shows a toast
     * and launches nothing.
     */
    private void getPicFromGallary() {
        mImageCaptureUri = getTempUri();
        if (mImageCaptureUri == null) {
            Toast.makeText(this, "External storage is not available",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        i.setType("image/*");
        // These extras ask the picker to crop to a 1:1, 64x64 JPEG written to mImageCaptureUri;
        // the result is later decoded from that file.
        i.putExtra("crop", "true");
        i.putExtra("outputX", 64);
        i.putExtra("outputY", 64);
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        i.putExtra("output", mImageCaptureUri);
        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(i, T2Constants.PICK_FROM_GALLARY);
    }

    private Uri getTempUri() {
        File file = getTempFile();
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Every call returns the same path, temporary_holder.jpg in the external storage root, so each
     * new picture overwrites the last. A failed createNewFile is ignored and the File is still
     * returned; null comes back only when storage is not mounted.
     */
    private File getTempFile() {
        File file = null;
        if (isSDCARDMounted()) {
            file = new File(Environment.getExternalStorageDirectory(),
                    "temporary_holder.jpg");
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        return file;
    }

    private boolean isSDCARDMounted() {
        // Only the exact MEDIA_MOUNTED state counts, so read-only storage is treated as
        // unavailable.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {

        // The gallery image is decoded from the temp file path, and only when the result is OK and
        // an intent came back.
        case T2Constants.PICK_FROM_GALLARY: {
            if (resultCode == Activity.RESULT_OK) {
                if (imageReturnedIntent != null) {
                    mAvatharThump = BitmapFactory.decodeFile(mImageCaptureUri
                            .getPath());
                    mUserImageView.setImageBitmap(mAvatharThump);
                }
            }
            break;
        }

        // The camera has written the full photo to the temp Uri; on OK it goes on to doCrop.
        case T2Constants.PICK_FROM_CAM: {
            if (resultCode == Activity.RESULT_OK) {
                doCrop();
            }
            break;
        }

        // With return-data set, the crop app returns the bitmap in the "data" extra; it is saved
        // over the temp file and shown. resultCode is not checked, but a cancelled crop that
        // returns no intent or extras is skipped.
        case T2Constants.CROP_FROM_CAM: {
            if (imageReturnedIntent != null) {
                Bundle extras = imageReturnedIntent.getExtras();
                if (extras != null) {
                    mAvatharThump = extras.getParcelable("data");
                    writeCroppedImageToFile(mAvatharThump);
                    mUserImageView.setImageBitmap(mAvatharThump);
                }
            }
            break;
        }
        // 10 is the request code mHandler uses to start NewRegistrationTwo; an OK result from that
        // screen closes this one too.
        case (10):
            if (resultCode == Activity.RESULT_OK) {
                Log.d("LOGIC TEST", "ON ACTIVITY RESULT");
                finish();
            }
        }
    }

    /**
     * This function is used to launch camera to take photo
     */
    private void takePhoto() {
        mImageCaptureUri = getTempUri();
        if (mImageCaptureUri == null) {
            Toast.makeText(this, "External storage is not available",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        try {
            // ActivityNotFoundException from startActivityForResult, thrown when no app handles
            // image capture, is caught here and turned into a toast.
            intent.putExtra("return-data", true);
            startActivityForResult(intent, T2Constants.PICK_FROM_CAM);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Can not find camera app",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the current avatar bitmap to the temporary image file.
     */
    private void writeCroppedImageToFile(Bitmap croppedImage) {
        // Compresses mAvatharThump as JPEG at quality 90 into the temp file, replacing the
        // full-size camera photo with the cropped image.
        File imagePath = getTempFile();
        FileOutputStream fout = null;
        if (imagePath != null) {
            try {
                fout = new FileOutputStream(getTempFile());

                mAvatharThump
                        .compress(Bitmap.CompressFormat.JPEG, 90, fout);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The close runs in its own try, so the stream is closed after compress. If the stream
            // could not be opened, fout stays null and nothing is closed.
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the activities that handle the crop action for images; if there are none, a toast
     * is shown. Otherwise the first match is targeted by explicit ComponentName with the temp Uri
     * as input, a 1:1 scaled 64x64 crop is requested, and the bitmap comes back as data under
     * CROP_FROM_CAM.
     */
    private void doCrop() {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(
                intent, 0);

        int size = list.size();

        if (size == 0) {
            Toast.makeText(this, "Can not find image crop app",
                    Toast.LENGTH_SHORT).show();

            return;
        } else {
            intent.setData(mImageCaptureUri);

            intent.putExtra("outputX", 64);
            intent.putExtra("outputY", 64);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            Intent croppingIntent = new Intent(intent);

            ResolveInfo res = list.get(0);

            croppingIntent.setComponent(new ComponentName(
                    res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(croppingIntent, T2Constants.CROP_FROM_CAM);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAvatharThump != null && !mAvatharThump.isRecycled()) {
            mAvatharThump.recycle();
            mAvatharThump = null;
        }
    }

    /**
     * Created during field setup on the main thread, so its messages run there even though the
     * worker thread sends them. Every message first dismisses the progress dialog. For what 0,
     * msg.obj is cast to String: MAIL_EXIST shows a message, clears the email field and eMail, and
     * any other value opens step two. what 1 and 2 both show the same error toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            switch (msg.what) {

            case 0:
                if (((String) msg.obj).equals(MAIL_EXIST)) {
                    T2Utils.showDialog(RegistrationOne.this,
                            T2Utils.getMessage("A108"));
                    ((EditText) findViewById(R.id.email)).setText("");
                    eMail = "";
                } else {

                    Intent registrationTwo = new Intent(RegistrationOne.this,
                            NewRegistrationTwo.class);
                    // Passes the values captured at the last Next press, plus a SOURCE marker, to
                    // the second step.
                    registrationTwo.putExtra("SOURCE", "REGISTRATION");
                    registrationTwo.putExtra("FIRST_NAME", fName);
                    registrationTwo.putExtra("LAST_NAME", lName);
                    registrationTwo.putExtra("EMAIL", eMail);
                    registrationTwo.putExtra("PROFILE_PIC", hasProfilePic);
                    startActivityForResult(registrationTwo, 10);
                }
                break;

            case 1:
                T2Utils.toast(getApplicationContext(), "Error.....!");
                break;

            case 2:
                T2Utils.toast(getApplicationContext(), "Error.....!");
                break;

            default:
                break;

            }
        }
    };

    /**
     * handleRegistration asks the server whether the entered mail is already
     * registered; the result is delivered to mHandler.
     */
    private void handleRegistration() {
        // With no network only a toast is shown and no thread starts. Otherwise the progress
        // dialog appears first, and the thread builds the check URL from eMail, escapes it,
        // fetches the JSON and lets CheckMailHandler parse it and report to mHandler. Parse
        // exceptions are only printed.
        if (!T2Utils.isNetworkAvailable(getApplicationContext())) {
            T2Utils.toast(getApplicationContext(),
                    T2Utils.getMessage("A101"));
        } else {
            showProgress();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    
                    String checkMailUrl = WebAPIs.getCheckMailURL(eMail);
                    
                    checkMailUrl = WebAPIs.escapedLoginURL(checkMailUrl);
                    CheckMailHandler regParser = new CheckMailHandler(
                            T2Utils.getJSONResponseString(checkMailUrl,
                                    null), mHandler);
                    try {
                        regParser.parse();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }

}
