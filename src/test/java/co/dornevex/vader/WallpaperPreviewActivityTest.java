/*
 * Drives the wallpaper preview screen end to end with native graphics, so bitmaps hold real pixels
 * that can be compared. Each test installs the example device and starts the app, then reaches the
 * preview from the settings grid, from the gallery chooser's result, or directly through an intent
 * that carries a file URI. Pixel (5, 5) of the window background's first layer identifies the
 * image on show and is compared with the same pixel of the bundled asset. Tests that need a decode
 * to wait block the background pool with latch-held tasks and release them at a chosen moment.
 */
package co.dornevex.vader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import co.dornevex.vader.concurrency.ExecutorUtils;
import co.dornevex.vader.example.Host;
import co.dornevex.vader.utils.Utils;

import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WallpaperPreviewActivityTest extends VaderTestCase {

    /**
     * Runs the activity through setup and makes its window visible, so its views are laid out and
     * clicks and view-holder lookups reach real children.
     */
    private static WallpaperPreviewActivity open(Intent intent) {
        return Robolectric.buildActivity(WallpaperPreviewActivity.class, intent).setup().visible().get();
    }

    /**
     * The preview shows its image as layer 0 of a LayerDrawable set as the decor view's
     * background; if that structure changes, the casts fail the test with a ClassCastException
     * rather than a wrong pixel.
     */
    private static Bitmap background(Activity activity) {
        LayerDrawable layers = (LayerDrawable) activity.getWindow().getDecorView().getBackground();
        return ((BitmapDrawable) layers.getDrawable(0)).getBitmap();
    }

    /** Waits for the wallpaper the app sets and for the toast that follows. */
    private static Bitmap wallpaperSet() {
        // The toast is the signal that setting has finished, so the shadow WallpaperManager's
        // system bitmap is read only after it appears.
        Host.waitFor(() -> "Wallpaper set".equals(ShadowToast.getTextOfLatestToast()));
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /**
     * The expected colour for a bundled wallpaper, decoded by the app's own helper so both sides
     * of each comparison come from the same decoding path.
     */
    private static int asset(String name) {
        return Utils.getBitmapFromWallpaperAsset(RuntimeEnvironment.getApplication(), name).getPixel(5, 5);
    }

    @Test
    public void previewedWallpaperIsSetStoredAndTickedInSettings() {
        Host.installDevice();
        Host.startApp();
        // Settings, no wallpaper chosen yet: a tap on 02A opens its preview.
        ActivityController<LauncherSettings> settings = Robolectric.buildActivity(LauncherSettings.class).setup().visible();
        GridView grid = settings.get().findViewById(R.id.wallpaper_grid);
        Host.settle();
        // Position 1 is 02A in the grid as it stands before any wallpaper is chosen; settings is
        // then paused and stopped as a real launch would leave it, so it can later be restarted
        // with the returning intent.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        settings.pause().stop();
        // The tap only records a started intent; the preview is built from that exact intent so
        // its extras are the ones settings sent.
        WallpaperPreviewActivity preview = open(shadowOf(settings.get()).getNextStartedActivity());
        assertEquals(asset("02A.png"), background(preview).getPixel(5, 5));
        RecyclerView strip = preview.findViewById(R.id.wallpaper_preview_recycler_view);
        WallpaperPreviewAdapter adapter = (WallpaperPreviewAdapter) strip.getAdapter();
        // The strip fills asynchronously, so the test waits for its five items; item 1 starts
        // selected because 02A was the tile tapped, and item 4, the last, is the photo tile.
        Host.waitFor(() -> adapter.getItemCount() == 5);
        assertTrue(adapter.getItem(1).getWallpaperPreviewItem().isSelected());
        assertEquals(WallpaperPreviewListItem.Type.SELECT_PHOTO, adapter.getItem(4).getType());

        // A tap on 03A previews it; "set" applies it, stores its name and returns to settings.
        Host.settle();
        // The settle before this lets the RecyclerView lay out; without it there is no view holder
        // at position 2 to click.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(adapter.getItem(2).getWallpaperPreviewItem().isSelected());
        // Selection is exclusive: ticking 03A must clear 02A's tick.
        assertFalse(adapter.getItem(1).getWallpaperPreviewItem().isSelected());
        assertEquals(asset("03A.png"), background(preview).getPixel(5, 5));
        preview.findViewById(R.id.set_wallpaper).performClick();
        // Setting reads from the preview's current image, so the applied wallpaper carries 03A's
        // pixel and its asset name is stored.
        assertEquals(asset("03A.png"), wallpaperSet().getPixel(5, 5));
        assertEquals("03A.png", VaderApp.getAppStore().getWallpaperName());
        Intent back = shadowOf(preview).getNextStartedActivity();
        assertEquals(LauncherSettings.class.getName(), back.getComponent().getClassName());
        // Exactly these two flags, so the settings screen already on the stack is reused instead
        // of a second one being stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());

        // Back in the same settings screen, 03A comes first with its tick.
        settings.newIntent(back).restart().resume();
        // After newIntent and restart the grid is rebuilt with the stored wallpaper first, and the
        // "+" marks its tick.
        assertEquals("03A.png+ 01A.png 02A.png", LauncherSettingsTest.grid(grid));

        // The last tile picks a photo; cancel leaves.
        strip.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Tapping the photo tile launches the gallery chooser, not another preview.
        assertEquals(GalleryWallpaperChooser.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        preview.findViewById(R.id.cancel).performClick();
        assertTrue(preview.isFinishing());
    }

    /** A red 1440 x 1440 PNG, photo.png in the directory. */
    private static File photo(File dir) throws Exception {
        File photo = new File(dir, "photo.png");
        Bitmap square = Bitmap.createBitmap(1440, 1440, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG at quality 100 is lossless, so the red survives exactly and the later pixel
            // check can compare with Color.RED.
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    @Test
    public void pickedPhotoIsFittedToTheScreenAndSetWithoutAName() throws Exception {
        Host.installDevice();
        Host.startApp();
        // A stored asset name is set first so that the empty name at the end shows setting a photo
        // clears it.
        VaderApp.getAppStore().setWallpaperName("01A.png");
        File photo = photo(RuntimeEnvironment.getApplication().getCacheDir());

        GalleryWallpaperChooser chooser = Robolectric.buildActivity(GalleryWallpaperChooser.class).setup().get();
        // The chooser starts a wrapper intent that carries the actual pick intent under
        // EXTRA_INTENT, so the pick's action and type are read from there.
        Intent picker = shadowOf(chooser).getNextStartedActivityForResult().intent;
        Intent pick = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT + " image/*", pick.getAction() + " " + pick.getType());
        // Delivering RESULT_OK with the file's URI stands for the user's pick; the chooser then
        // finishes and hands off to the preview.
        shadowOf(chooser).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(chooser.isFinishing());

        WallpaperPreviewActivity preview = open(shadowOf(chooser).getNextStartedActivity());
        ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertEquals("Processing image…", shadowOf(dialog).getMessage().toString());
        // The decode runs in the background behind the progress dialog, which is dismissed once
        // the scaled image is ready.
        Host.waitFor(() -> !dialog.isShowing());
        // Sampled by 2 to 720 x 720, then scaled to fit 360 x 640.
        assertEquals(360, background(preview).getWidth());
        assertEquals(360, background(preview).getHeight());
        preview.findViewById(R.id.set_wallpaper).performClick();
        Bitmap set = wallpaperSet();
        assertEquals(360, set.getWidth());
        assertEquals(Color.RED, set.getPixel(5, 5));
        // A photo has no asset name, so setting it stores the empty name instead of keeping
        // 01A.png.
        assertEquals("", VaderApp.getAppStore().getWallpaperName());
    }

    private static Intent picked(File file) {
        // Opens the preview directly on a file URI, the form the chooser passes, skipping settings
        // and the picker.
        return new Intent().putExtra(WallpaperPreviewActivity.ARG_CURRENT_WALLPAPER_PATH, Uri.fromFile(file).toString());
    }

    /** Keeps the background pool's three threads busy, so a decode waits, until the latch is counted down. */
    private static CountDownLatch holdBackgroundPool() {
        CountDownLatch held = new CountDownLatch(1);
        // Each task blocks on the latch and ignores interrupts, so pool work submitted afterwards
        // queues behind all three until countDown.
        for (int i = 0; i < 3; i++) {
            ExecutorUtils.onBackgroundPool(() -> Uninterruptibles.awaitUninterruptibly(held));
        }
        return held;
    }

    @Test
    public void unreadablePhotoShowsTheToastAndFinishes() throws Exception {
        Host.installDevice();
        Host.startApp();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // A missing file is rejected while the activity opens: the toast and finishing are checked
        // with no wait.
        WallpaperPreviewActivity preview = open(picked(new File(dir, "missing.png")));
        assertEquals("The image could not be loaded", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());

        // Not an image: the bounds pass passes, the decode finds nothing.
        File notes = new File(dir, "notes.png");
        Files.write(notes.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        // Counting toasts is needed because the latest text alone cannot tell a new identical
        // toast from the previous one.
        int toasts = ShadowToast.shownToastCount();
        WallpaperPreviewActivity notImage = open(picked(notes));
        // This failure comes from the background decode, so the test waits for finishing instead
        // of checking at once.
        Host.waitFor(notImage::isFinishing);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // Gone between the bounds pass and the decode.
        CountDownLatch held = holdBackgroundPool();
        // With the pool held, opening passes the bounds pass and queues the decode; deleting the
        // file before releasing the latch makes that decode fail on its own.
        WallpaperPreviewActivity gone = open(picked(photo(dir)));
        assertTrue(new File(dir, "photo.png").delete());
        held.countDown();
        Host.waitFor(gone::isFinishing);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("The image could not be loaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingDuringTheDecodeClosesItsDialog() throws Exception {
        Host.installDevice();
        Host.startApp();
        // Holding the pool keeps the decode pending, so its dialog is still showing when the
        // activity is destroyed.
        CountDownLatch held = holdBackgroundPool();
        ActivityController<WallpaperPreviewActivity> preview = Robolectric.buildActivity(WallpaperPreviewActivity.class,
                picked(photo(RuntimeEnvironment.getApplication().getCacheDir()))).setup().visible();
        ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        preview.pause().stop().destroy();
        held.countDown();
        // Destroying the activity must dismiss the dialog even though the released decode may
        // still complete afterwards.
        assertFalse(dialog.isShowing());
        // Drains the decode released above so it finishes inside this test instead of leaking into
        // the next one.
        Host.settle();
    }
}
