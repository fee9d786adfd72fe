/*
 * Base screen that lets the user pick a photo, crops it square and shrinks it to at most 144
 * pixels a side, then calls onPhotoReady with the result in croppedUri. Results from the picker
 * (request 1), the cropper (6709) and the settings screen (10) only set a flag in
 * onActivityResult; onPostResume consumes one flag per resume and starts the next step. A missing
 * storage read permission is requested with code 3, and a denial leads to an explanation dialog or
 * a settings dialog whose return restarts the check. pickedUri and outputUri survive recreation
 * through saved instance state.
 */
package app.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sollator.ui.PermissionDialog;
import com.sollator.ui.crop.CropImageActivity;
import com.galdalia.security.R;

import app.dialog.WarningDialog;
import app.util.BitmapUtils;
import app.util.DeviceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class PhotoCropActivity extends CloseOnBroadcastActivity implements PermissionDialog.PermissionDialogListener {
    /**
     * The three pending flags are set in onActivityResult and cleared by onPostResume; crop is
     * checked first, then pick, then settings.
     */
    public boolean cropPending;
    /**
     * Final photo passed on: the resized file, or the crop output when resizing failed.
     */
    public Uri croppedUri;
    /**
     * Where the cropper writes its result, set to the child_photo file in the profile photo
     * directory.
     */
    public Uri outputUri;
    /**
     * Location returned by the picker launcher; used as the source when the picker returns no
     * data, and deleted after cropping.
     */
    public Uri pickedUri;
    public Intent pickResult;
    public boolean pickPending;
    public boolean settingsPending;
    public PermissionDialog storageDialog;
    public WarningDialog settingsDialog;
    /**
     * Image handed to the cropper, taken from the picker's data or from pickedUri.
     */
    public Uri sourceUri;

    public PhotoCropActivity() {
        this.cropPending = false;
        this.pickPending = false;
        this.pickResult = null;
        this.settingsPending = false;
    }

    /**
     * Called once croppedUri holds the finished, rotated photo.
     */
    public abstract void onPhotoReady();

    @Override
    public void onDialogAction(PermissionDialog.PermissionType permissionType) {
        if (permissionType == PermissionDialog.PermissionType.STORAGE) {
            requestStoragePermission();
        }
    }

    /**
     * Does nothing when the permission is already granted (0 means granted); the answer arrives in
     * onRequestPermissionsResult with code 3.
     */
    public final void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Kept even on failure; onPostResume reads it only after a successful pick.
        pickResult = data;
        // -1 is RESULT_OK; code 10 is matched only when the result is not OK.
        if (resultCode == -1) {
            if (requestCode == 1) {
                pickPending = true;
            } else if (requestCode == 6709) {
                cropPending = true;
            }
        } else if (requestCode == 10) {
            settingsPending = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (storageDialog != null) {
            storageDialog.dismiss();
        }
        if (settingsDialog != null) {
            settingsDialog.dismiss();
        }
    }

    @Override
    public void onPostResume() {
        boolean isIntentResult = false;
        super.onPostResume();
        if (cropPending) {
            cropPending = false;
            // Stays 0, which matches no rotation case, when the EXIF data cannot be read; a
            // missing tag gives 1.
            int orientation = 0;

            try {
                ExifInterface exifInterface = new ExifInterface(outputUri.getPath());
                orientation = exifInterface.getAttributeInt("Orientation", 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // save the resized to file
            Uri imageDownloadedPath = null;
            // Any failure in this block, such as a null bitmap from a failed decode, is swallowed
            // by the outer catch, and the crop output is then used as the photo.
            try {
                String path = outputUri.getPath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the size, so the second can subsample.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inJustDecodeBounds = false;
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                // Divides the longer side by 144: a 1000x800 crop gives 1000/144 = 6; under 144
                // pixels it gives 0, which the decoder treats as no subsampling.
                options.inSampleSize = (float) outWidth / outHeight > 144.0f / 144.0f ? outWidth / 144 : outHeight / 144;
                Bitmap savedBitmap = BitmapFactory.decodeFile(path, options);
                // Subsampling shrinks only roughly, so anything still over 144 on either side is
                // resized down.
                if (savedBitmap.getWidth() > 144 || savedBitmap.getHeight() > 144) {
                    savedBitmap = BitmapUtils.resize(savedBitmap, 144, 144, 2);
                }
                File photoDir = DeviceUtils.getProfilePhotoDir(this);
                File resizedFile = new File(photoDir.getAbsolutePath(), "resized_photo");
                imageDownloadedPath = Uri.fromFile(resizedFile);
                try (FileOutputStream stream = new FileOutputStream(resizedFile)) {
                    if (!savedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream)) {
                        imageDownloadedPath = null;
                    }
                    stream.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    imageDownloadedPath = null;
                } catch (Exception ignored) {
                    imageDownloadedPath = null;
                }
                savedBitmap.recycle();
            } catch (Throwable ignored) {
            }

            // Falls back to the crop output when resizing or writing the resized file failed.
            croppedUri = (imageDownloadedPath != null) ? imageDownloadedPath : outputUri;
            // EXIF orientation 3, 6 and 8 mean the image is stored turned 180, 90 and 270 degrees;
            // other values leave it as is.
            switch(orientation) {
                case 3:
                    DeviceUtils.rotateImage(this, croppedUri, 180.0f);
                    break;
                case 6:
                    DeviceUtils.rotateImage(this, croppedUri, 90.0f);
                    break;
                case 8:
                    DeviceUtils.rotateImage(this, croppedUri, 270.0f);
                    break;
            }
            // The picker's file and the full-size crop output, unless it is the photo handed on,
            // are removed before onPhotoReady.
            if (pickedUri != null) {
                File f = new File(pickedUri.getPath());
                if (f.exists()) {
                    f.delete();
                }
            }
            if (outputUri != null && !outputUri.equals(croppedUri)) {
                File f = new File(outputUri.getPath());
                if (f.exists()) {
                    f.delete();
                }
            }
            onPhotoReady();
        } else if (pickPending) {
            pickPending = false;
            // With no returned data, the location kept in pickedUri is used instead.
            if (pickResult == null || pickResult.getData() == null) {
                isIntentResult = true;
            }
            if (isIntentResult) {
                sourceUri = pickedUri;
            } else {
                sourceUri = pickResult.getData();
            }
            boolean isPermissionMissing = true;
            // Opening the file for reading is the permission test: an IOException or
            // SecurityException leaves isPermissionMissing true.
            try (ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(sourceUri, "r")) {
                isPermissionMissing = false;
            } catch (IOException | SecurityException ignored) {
            }
            if (isPermissionMissing) {
                // On a grant, onRequestPermissionsResult continues with the sourceUri set here.
                requestStoragePermission();
            } else {
                File photoDir = DeviceUtils.getProfilePhotoDir(this);
                File destinationFile = new File(photoDir, "child_photo");
                outputUri = Uri.fromFile(destinationFile);
                launchCropIntent();
            }
            // Cleared so a later resume cannot reuse this result.
            pickResult = null;
        } else if (settingsPending) {
            settingsPending = false;
            // Back from the settings page: ask again, or crop if the user granted access there.
            boolean isPermissionMissing = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0;
            if (isPermissionMissing) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 3);
            } else {
                launchCropIntent();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as when the request is interrupted, is ignored.
        if (requestCode == 3 && grantResults.length > 0) {
            if (grantResults[0] == 0) {
                launchCropIntent();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                storageDialog = new PermissionDialog(this, PermissionDialog.PermissionType.STORAGE);
                storageDialog.setCancelable(true);
                storageDialog.show();
            } else {
                settingsDialog = new WarningDialog(this, getResources().getString(R.string.warning_read_external_permission_not_activated_go_settings_description));
                settingsDialog.setPositiveButton(R.string.go_to_settings, new StorageSettingsListener(this, settingsDialog));
                settingsDialog.setNegativeButton(R.string.cancel);
                settingsDialog.show();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Restores the locations saved below so results arriving after recreation still find their
        // files.
        String uriStr = bundle.getString("extra_photo_picked");
        if (uriStr != null) {
            pickedUri = Uri.parse(uriStr);
        }
        String outputStr = bundle.getString("extra_photo_output");
        if (outputStr != null) {
            outputUri = Uri.parse(outputStr);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (pickedUri != null) {
            bundle.putString("extra_photo_picked", pickedUri.toString());
        }
        if (outputUri != null) {
            bundle.putString("extra_photo_output", outputUri.toString());
        }
        super.onSaveInstanceState(bundle);
    }

    public void launchPicker() {
        pickedUri = DeviceUtils.startImagePicker(this, this, pickedUri, 1);
    }

    public final void launchCropIntent() {
        File photoDir = DeviceUtils.getProfilePhotoDir(this);
        File destinationFile = new File(photoDir, "child_photo");
        outputUri = Uri.fromFile(destinationFile);
        // Without a source no cropper starts, so no crop result or pending flag follows.
        if (sourceUri != null) {
            Intent intent = new Intent();
            intent.setData(sourceUri);
            // The extras ask the cropper for a 1:1 result written to outputUri; its result returns
            // with code 6709.
            intent.putExtra("output", outputUri);
            intent.putExtra("aspect_x", 1);
            intent.putExtra("aspect_y", 1);
            intent.setClass(this, CropImageActivity.class);
            startActivityForResult(intent, 6709);
        }
    }
}
