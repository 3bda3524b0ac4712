/*
 * Opens an image picker when created and sends the chosen image's URI, as the
 * "currentWallpaperUri" extra, to WallpaperPreviewActivity. Below KitKat it uses
 * ACTION_GET_CONTENT; from KitKat on it uses ACTION_OPEN_DOCUMENT limited to openable content.
 */
package co.dornevex.vader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class GalleryWallpaperChooser extends Activity {
    private final int CHOOSE_FROM_PHOTOS_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent galleryIntent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            galleryIntent = new Intent();
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
        } else {
            galleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.setType("image/*");
        }

        // A recreated chooser waits for the result of the picker it already opened.
        if (savedInstanceState == null) {
            Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
            startActivityForResult(chooserIntent, CHOOSE_FROM_PHOTOS_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (resultCode == Activity.RESULT_OK && requestCode == CHOOSE_FROM_PHOTOS_CODE){
            // Reached only for an OK result, whose returned intent carries the chosen image as its
            // data URI.
            Uri selectedImage = imageReturnedIntent.getData();
            Intent intent = new Intent(GalleryWallpaperChooser.this, WallpaperPreviewActivity.class);
            intent.putExtra("currentWallpaperUri", selectedImage.toString());
            startActivity(intent);
        }

        // Runs for every result, including a cancel, so this activity never stays open on its own.
        finish();
    }
}
