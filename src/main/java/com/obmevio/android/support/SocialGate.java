/*
 * Shares a base64-encoded image and a text message with one fixed external app component. The
 * image is decoded, saved as a PNG in the public Pictures directory and registered with the
 * MediaStore. The resulting content URI is then sent in an ACTION_SEND intent started from the
 * current activity.
 */
package com.obmevio.android.support;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SocialGate
{
    /**
     * Produces file names made of Screenshot_, eight date digits, an underscore and six time
     * digits. The resolution is one second, so two saves within the same second write to the same
     * file.
     */
    private static final SimpleDateFormat FILE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);

    public static void StartLineShare(String message, String image)
	{
		try
		{
			ComponentName cn = new ComponentName("jp.naver.line.android","jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

            // NO_WRAP matches input without line breaks. Undecodable base64 throws, so the share
            // is skipped and the error logged.
            Uri imgUri = getImageUri(Base64.decode(image, Base64.NO_WRAP));
			shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
			shareIntent.putExtra(Intent.EXTRA_TEXT, message);
			shareIntent.setComponent(cn);

			Activity topActivity = NativeUtility.getLauncherActivity();
			topActivity.startActivity(shareIntent);
		}
		catch ( Exception e ) {
			// Any failure, such as the target app not being installed, is only logged.
			Log.e("ObmeVioNative", e.getMessage(), e);
		}
	}

	private static Uri getImageUri(byte[] decodedString)
    {
        final Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        final File imageRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        Uri uri;
        Log.d("ObmeVioNative", "Creating Share URI with external storage");

        // mkdir creates only the final directory and its result is ignored; a write failure
        // surfaces as an exception below.
        imageRoot.mkdir();
        final String fileName = "Screenshot_" + FILE_FORMAT.format(System.currentTimeMillis()) + ".png";
        final File file = new File(imageRoot, fileName);

        try
        {
            try (OutputStream outputStream = new FileOutputStream(file))
            {
                // If the bytes are not an image, bitmap is null and this call throws, which leads
                // to the fallback URI. The quality value is ignored for lossless PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            }

            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            // From API 29 the media store refuses a file path: the saved PNG is copied in through
            // the inserted URI instead.
            if (Build.VERSION.SDK_INT < 29)
            {
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            }

            uri = NativeUtility.getLauncherActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            		values);
            if (Build.VERSION.SDK_INT >= 29)
            {
                try (OutputStream stored = NativeUtility.getLauncherActivity().getContentResolver().openOutputStream(uri))
                {
                    java.nio.file.Files.copy(file.toPath(), stored);
                }
            }
            Log.d("ObmeVioNative", "Saved: " + uri.toString());
        }
        catch (final Exception exception)
        {
            Log.e("ObmeVioNative", exception.getMessage(), exception);
            // Any failure, including a null URI from insert, yields an empty Uri rather than null,
            // so the caller still starts the share.
            uri = Uri.parse("");
        }

        return uri;
    }
}
