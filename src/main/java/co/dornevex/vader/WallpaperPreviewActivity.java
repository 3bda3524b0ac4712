/*
 * Previews a wallpaper as the window background and applies it to the device on request. The image
 * comes from one of two places. A bundled asset, named in the intent or in saved state, is decoded
 * at once and shown with a horizontal strip of asset thumbnails for switching. A content URI is
 * first probed for its bounds on the UI thread, then decoded and scaled to the screen on a
 * background pool behind a progress dialog. Each preview sits under a fixed overlay drawable.
 * Applying it returns to the launcher settings screen, then writes the bitmap through
 * WallpaperManager off the UI thread.
 */
package co.dornevex.vader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.dornevex.vader.concurrency.ExecutorUtils;
import co.dornevex.vader.utils.ActivityUtils;
import co.dornevex.vader.utils.BitmapUtils;
import co.dornevex.vader.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

public class WallpaperPreviewActivity extends Activity {

    private static final Logger _logger = LoggerFactory.getTrimmer(WallpaperPreviewActivity.class,
            "preview");
    /**
     * Key for the picked image's URI string, used both as an intent extra and as a saved-state
     * key; it is read only when no asset name is present.
     */
    public static final String ARG_CURRENT_WALLPAPER_PATH = "currentWallpaperUri";
    /**
     * Key for the bundled asset's name, in the intent and in saved state; a non-null value selects
     * asset mode in onCreate.
     */
    public static final String ARG_CURRENT_WALLPAPER__ASSET_NAME = "currentWallpaperAssetName";
    private RecyclerView _wallpaperPreview;
    /**
     * Overlay placed above every preview bitmap by setBackground; it is loaded in onCreate before
     * the first setBackground call, which depends on it.
     */
    private Drawable _drawableForCtxtMenu;

    /**
     * Name of the asset being previewed. setPreview changes it when a thumbnail is tapped, and it
     * is saved across recreation, so a recreated activity reopens on the last tapped asset rather
     * than the one in the intent.
     */
    private String _currentWallpaperAssetName;
    /**
     * Set only in picked-image mode.
     */
    private String _currentWallpaperPath;
    /**
     * Held so onDestroy can dismiss it if the activity goes away before the background decode
     * finishes.
     */
    private ProgressDialog _progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_preview);
        ActivityUtils.setTransparentSystemBars(getWindow());

    	// Must come before setBackground below, which puts this drawable in the second layer.
    	_drawableForCtxtMenu = getDrawableForCtxtMenu();

        final View setWallpaper = findViewById(R.id.set_wallpaper);

        // Saved state takes precedence over the intent, so a choice made with setPreview survives
        // recreation.
        if (savedInstanceState == null) {
            _currentWallpaperAssetName = getIntent().getStringExtra(ARG_CURRENT_WALLPAPER__ASSET_NAME);
        } else {
            _currentWallpaperAssetName = savedInstanceState.getString(ARG_CURRENT_WALLPAPER__ASSET_NAME);
        }

        if (_currentWallpaperAssetName != null) {
            // Asset decoding happens on the UI thread; only the picked-image path uses a
            // background pool.
            Bitmap bitmap = Utils.getBitmapFromWallpaperAsset(getApplicationContext(), _currentWallpaperAssetName);
            setBackground(bitmap);

            // The thumbnail strip is built only in asset mode; in picked-image mode the recycler
            // view never gets an adapter.
            initWallpaperRecyclerView();

            setWallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so it applies whichever asset setPreview last
                    // chose, not the one first shown.
                    setWallpaper(_currentWallpaperAssetName);
                }
            });
        } else {
            if (savedInstanceState == null) {
                _currentWallpaperPath = getIntent().getStringExtra(ARG_CURRENT_WALLPAPER_PATH);
            } else {
                _currentWallpaperPath = savedInstanceState.getString(ARG_CURRENT_WALLPAPER_PATH);
            }

            // Picked-image mode: the URI string is parsed once and reused by both the bounds probe
            // and the full decode.
            final Uri currentWallpaperUri = Uri.parse(_currentWallpaperPath);
            _logger.debug("Set background from:{}", _currentWallpaperPath);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds pass runs on the UI thread and fills options.outWidth and outHeight,
            // which the background decode needs to pick a sample size; if the stream cannot be
            // opened, the toast has already been shown and the activity closes.
            if (!setOptionsForPickedImage(currentWallpaperUri, options)) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_wallpaper_bg_load_failed), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getText(R.string.processing_image_spinner));
            progressDialog.show();
            _progressDialog = progressDialog;
            // The full decode and scale run on the background pool; the result comes back through
            // runOnUiThread because the views and the dialog may only be touched on the UI thread.
            ExecutorUtils.onBackgroundPool(new Runnable() {
                @Override
                public void run() {
                    final Bitmap finalBitmap = getBitmapScaledForBackground(options,
                            currentWallpaperUri);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // Null when the image could not be read or decoded; the toast has
                            // been shown.
                            if (finalBitmap == null) {
                                finish();
                                return;
                            }
                            setBackground(finalBitmap);
                            // The apply button gets no listener in this mode until the decoded
                            // bitmap exists.
                            setWallpaper.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setWallpaper(finalBitmap);
                                    VaderApp.getAppStore().setWallpaperName("");
                                }
                            });
                        }
                    });
                }
            });
        }

        final View cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Expects options already filled by setOptionsForPickedImage. Returns null, after showing a
     * toast, when the stream cannot be opened or holds no image. Runs off the UI thread.
     */
    public Bitmap getBitmapScaledForBackground(BitmapFactory.Options options,
                                               Uri currentWallpaperUri) {
        InputStream imageStream = null;
        Bitmap finalBitmap = null;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // The screen size in pixels is the target that both the sample size and the final
            // scaling aim at.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int reqHeight = metrics.heightPixels;
            int reqWidth = metrics.widthPixels;
            _logger.debug("Screen height:{}, width:{}", reqHeight, reqWidth);
            // A fresh stream is needed because the bounds pass read and closed its own.
            imageStream = getContentResolver().openInputStream(currentWallpaperUri);
            int sampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
            // Must be reset: left true from the bounds pass, decodeStream would return no pixels,
            // and the null check below would report that as a failure.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            finalBitmap = BitmapFactory.decodeStream(imageStream, null, options);
            if (finalBitmap == null) {
                // Routes a decode that yields nothing into the same IOException path, so one catch
                // handles unreadable input and non-image input alike.
                throw new IOException("no image in " + currentWallpaperUri);
            }
            _logger.debug("Decoded height:{}, width:{} at sample size:{}",
                    options.outHeight, options.outWidth, sampleSize);
            finalBitmap = BitmapUtils.createScaledToFitBitmap(finalBitmap, reqWidth, reqHeight);
        } catch (IOException e) {
            _logger.debug("Exception while setting wallpaper as background :", e);
            // Toasts need a looper, which this pool thread lacks.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_wallpaper_bg_load_failed), Toast.LENGTH_SHORT).show();
                }
            });
            // Ensures the caller sees null after any failure in the try block, whichever step
            // raised it.
            finalBitmap = null;
        } finally {
            // Closes the stream on every path; a failure to close is only logged and does not
            // change the result.
            try {
                if (imageStream != null) {
                    imageStream.close();
                }
            } catch (IOException e) {
                _logger.warn("exception while closing imageStream:{}", e);
            }
        }
        return finalBitmap;
    }

    /**
     * Bounds-only probe: with inJustDecodeBounds set, decodeStream reads the image header into
     * options.outWidth and outHeight without allocating pixels. It returns false only when opening
     * or reading the stream throws, after showing a toast on the calling UI thread. Input that is
     * not an image still returns true and is caught later by the null check in
     * getBitmapScaledForBackground.
     */
    public boolean setOptionsForPickedImage(Uri currentWallpaperUri, BitmapFactory.Options options) {
        InputStream imageStream = null;
        boolean result = true;
        try {
            imageStream = getContentResolver().openInputStream(currentWallpaperUri);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(imageStream, null, options);
            _logger.debug("true Decoded height:{}, width:{}",
                    options.outHeight, options.outWidth);
            imageStream.close();
        } catch (IOException e) {
            _logger.debug("Exception while setting wallpaper as background :", e);
            Toast.makeText(getApplicationContext(), getString(R.string.toast_wallpaper_bg_load_failed), Toast.LENGTH_SHORT).show();
            result = false;
        } finally {
            try {
                if (imageStream != null) {
                    imageStream.close();
                }
            } catch (IOException e) {
                _logger.warn("exception while closing imageStream:{}", e);
            }
        }
        return result;
    }

    private Drawable getDrawableForCtxtMenu() {
    	return getResources().getDrawable(R.drawable.bg_contextmenu);
	}

	/**
	 * Makes a two-layer drawable the window background; index 0 draws at the bottom, so the
	 * overlay appears on top of the bitmap.
	 */
	private void setBackground(Bitmap scaledBitmap) {
		_logger.debug("Asked to set background of width:{}, height:{}, bitmap:{}"
			, String.valueOf(scaledBitmap.getWidth())
			, String.valueOf(scaledBitmap.getHeight())
			, String.valueOf(scaledBitmap));

        Drawable d = new BitmapDrawable(getResources(), scaledBitmap);
    	Drawable[] layers = new Drawable[2];
        layers[0] = d;
        layers[1] = _drawableForCtxtMenu;
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		ActivityUtils.setBackground(getWindow(), layerDrawable);

	}

    @Override
    protected void onDestroy() {
        // A dialog still showing for a decode would leak this activity's window.
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The asset name is written even when null, so a restored activity without one falls
        // through to the path branch, as on first launch.
        outState.putString(ARG_CURRENT_WALLPAPER__ASSET_NAME, _currentWallpaperAssetName);
        if(_currentWallpaperPath != null) {
            outState.putString(ARG_CURRENT_WALLPAPER_PATH, _currentWallpaperPath);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the horizontal thumbnail strip. The adapter and click handling are attached at once,
     * while the thumbnails are decoded on the app thread and added in one batch on the UI thread,
     * so the strip starts empty.
     */
    private void initWallpaperRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        _wallpaperPreview = (RecyclerView) findViewById(R.id.wallpaper_preview_recycler_view);

        _wallpaperPreview.setLayoutManager(layoutManager);
        final WallpaperPreviewAdapter wallpaperPreviewAdapter = new WallpaperPreviewAdapter(this);

        _wallpaperPreview.setAdapter(wallpaperPreviewAdapter);
        wallpaperPreviewAdapter.setOnItemClickListener(new WallpaperPreviewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // WALLPAPER items switch the preview in place; the SELECT_PHOTO item opens the
                // gallery chooser and leaves this activity on the stack.
                switch (wallpaperPreviewAdapter.getItem(position).getType()) {
                    case WALLPAPER:
                        setPreview(wallpaperPreviewAdapter, position);
                        break;
                    case SELECT_PHOTO:
                        Intent intent = new Intent(WallpaperPreviewActivity.this, GalleryWallpaperChooser.class);
                        WallpaperPreviewActivity.this.startActivity(intent);
                        break;
                }
            }
        });

        ExecutorUtils.onAppThread(new Runnable() {
            @Override
            public void run() {

                final List<WallpaperPreviewListItem> wallpaperListItems = new ArrayList<>();
                // Adds one WALLPAPER item per file under the wallpapers asset folder, in the order
                // returned, with the current asset marked selected; the SELECT_PHOTO entry is
                // appended last.
                List<String> wallpaperAssetNames = Arrays.asList(Utils.getFileNames(WallpaperPreviewActivity.this, "wallpapers"));
                for (String wallpaperAssetName : wallpaperAssetNames) {
                    boolean selected = false;
                    // Non-null here because this method is called only from the asset branch of
                    // onCreate.
                    if (_currentWallpaperAssetName.equals(wallpaperAssetName)) {
                        selected = true;
                    }
                    // Thumbnails are decoded at the item's dimension size, not at full size.
                    int height = getResources().getDimensionPixelSize(R.dimen.wallpaper_preview_recycler_item_height);
                    int width = getResources().getDimensionPixelSize(R.dimen.wallpaper_preview_recycler_item_width);
                    WallpaperPreviewItem wallpaperPreviewItem = new WallpaperPreviewItem(
                            Utils.getScaledBitmapForWallpaper(WallpaperPreviewActivity.this, wallpaperAssetName, width, height),
                            wallpaperAssetName, selected);
                    wallpaperListItems.add(new WallpaperPreviewListItem(wallpaperPreviewItem, WallpaperPreviewListItem.Type.WALLPAPER));
                }
                wallpaperListItems.add(new WallpaperPreviewListItem(null, WallpaperPreviewListItem.Type.SELECT_PHOTO));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int itemWidth = getResources().getDimensionPixelSize(R.dimen.wallpaper_preview_recycler_item_width);
                        int itemMargin = getResources().getDimensionPixelSize(R.dimen.margin_wallpaper_preview_list_item);

                        // Each item takes its width plus one margin, and one more margin closes
                        // the row. Example: items 100 px wide with 10 px margins and 5 entries (4
                        // assets plus the pick item) give 110 × 5 + 10 = 560 px. On a 1080 px
                        // screen the strip is 560 px wide; on a 480 px screen it becomes
                        // MATCH_PARENT.
                        int listWidth = (itemWidth + itemMargin) * wallpaperListItems.size() + itemMargin;

                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        // Fill the screen width when the list would not fit, otherwise wrap to the list's width
                        ViewGroup.LayoutParams layoutParams = _wallpaperPreview.getLayoutParams();
                        layoutParams.width = metrics.widthPixels > listWidth ? listWidth : ViewGroup.LayoutParams.MATCH_PARENT;

                        // Layout params are changed before addAll, whose notifyDataSetChanged
                        // triggers the layout pass that applies the new width.
                        wallpaperPreviewAdapter.addAll(wallpaperListItems);
                    }
                });
            }
        });
    }

    /**
     * Called only for WALLPAPER positions, whose entry carries a preview item. It updates the
     * field used by the apply button and saved state, and swaps the background. It then clears
     * every WALLPAPER item's flag and sets the tapped one, so exactly one thumbnail shows the
     * selected padding after the full rebind.
     */
    public void setPreview(WallpaperPreviewAdapter wallpaperPreviewAdapter, int position) {
        _currentWallpaperAssetName = wallpaperPreviewAdapter.getItem(position).getWallpaperPreviewItem().getWallpaperName();
        setBackground(Utils.getBitmapFromWallpaperAsset(getApplicationContext(), _currentWallpaperAssetName));

        WallpaperPreviewItem wallpaperPreviewItem;

        for (int i = 0; i < wallpaperPreviewAdapter.getItemCount(); i++) {
            wallpaperPreviewItem = wallpaperPreviewAdapter.getItem(i).getWallpaperPreviewItem();
            // The SELECT_PHOTO entry has no preview item and is skipped.
            if (wallpaperPreviewAdapter.getItem(i).getType() == WallpaperPreviewListItem.Type.WALLPAPER
                    && wallpaperPreviewItem != null) {
                wallpaperPreviewItem.setSelected(false);
            }
        }

        wallpaperPreviewAdapter.getItem(position).getWallpaperPreviewItem().setSelected(true);

        wallpaperPreviewAdapter.notifyDataSetChanged();
    }

    public void setWallpaper(String currentPreview) {
        // Records the asset name in the app store before decoding and applying the asset.
        VaderApp.getAppStore().setWallpaperName(currentPreview);
        setWallpaper(Utils.getBitmapFromWallpaperAsset(getApplicationContext(),currentPreview));
    }

    /**
     * Brings LauncherSettings forward with CLEAR_TOP and SINGLE_TOP. If an instance is already in
     * the task, this finishes the activities above it, this one included, and hands the intent to
     * that instance instead of creating a new one. The WallpaperManager write then runs on the
     * background pool, and its result toast is posted to the UI thread.
     */
    @Override
    public void setWallpaper(final Bitmap bitmap) {
        _logger.debug("Calling finish()");
        Intent intent = new Intent(this,LauncherSettings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        ExecutorUtils.onBackgroundPool(new Runnable() {
            @Override
            public void run() {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    wallpaperManager.setBitmap(bitmap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_wallpaper_set), Toast.LENGTH_SHORT).show();

                        }
                    });
                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_wallpaper_could_not_be_set), Toast.LENGTH_SHORT).show();
                        }
                    });
                    _logger.warn("Error while setting wallpaper : {}", e);
                }
            }
        });
    }
}
