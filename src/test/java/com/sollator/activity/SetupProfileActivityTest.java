package com.sollator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import app.device2.EnrollmentManager;
import app.fragment.CreateChildFragment;
import app.setup.SetupFixture;
import app.util.AppPreferences;

import com.galdalia.security.R;
import com.sollator.service.SynchronizerService;
import com.sollator.ui.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetupProfileActivityTest extends SetupFixture {
    ActivityController<SetupProfileActivity> controller;
    SetupProfileActivity activity;

    @Before
    public void signedIn() throws Exception {
        EnrollmentManager.signIn(context, "ann@mail.example", "secret-12");
        controller = Robolectric.buildActivity(SetupProfileActivity.class).setup();
        activity = controller.get();
        nextStarted(activity); // the Flutter alias page
    }

    Uri image(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The activity finishes its pending photo step when it is resumed again. */
    void resume() {
        controller.pause().resume();
        idle();
    }

    CreateChildFragment childForm() {
        return (CreateChildFragment) activity.getSupportFragmentManager().findFragmentByTag("CreateChildFragmentTag");
    }

    @Test
    public void aPickedPhotoIsCroppedToASquareThumbnail() throws Exception {
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(image("picked.jpg", 300, 200)));
        resume();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.crop_image_done_b).performClick();
        activity.onActivityResult(6709, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        resume();

        Bitmap photo = BitmapFactory.decodeFile(activity.croppedUri.getPath());
        assertEquals(144, photo.getWidth());
        assertEquals(144, photo.getHeight());
        assertEquals(activity.croppedUri, childForm().photoUri);
    }

    @Test
    public void aCameraPhotoIsWrittenThroughTheFileProviderAndCropped() throws Exception {
        activity.launchPicker();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri output = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0])
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        resume();

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(300, BitmapFactory.decodeStream(context.getContentResolver().openInputStream(crop.getData())).getWidth());
    }

    @Test
    public void aNameAndPhotoCreateTheProfileAndLinkTheDevice() throws Exception {
        activity.croppedUri = image("resized_photo", 144, 144);
        activity.onPhotoReady();
        idle();
        childForm().nameEdit.setText("Tom");
        activity.findViewById(R.id.create_child_b).performClick();
        idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("action_display_finish", next.getAction());
        assertTrue(AppPreferences.isDeviceLinked(context));
        Robolectric.setupService(SynchronizerService.class).upload();
        assertEquals("Tom", account.rows("Member").get(0).optString("Name"));
        assertTrue(account.rows("Member").get(0).has("Image"));
        assertEquals(account.rows("Member").get(0).optLong("Id"), account.rows("Device").get(0).optLong("MemberId"));
    }
}
