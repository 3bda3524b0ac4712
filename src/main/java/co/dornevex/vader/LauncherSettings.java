/*
 * Settings screen showing a short grid of wallpaper thumbnails, plus actions to open the full
 * wallpaper list, the gallery chooser, the about screen and a feedback email. Each thumbnail is
 * loaded on the app thread and applied on the UI thread only if its view still carries the same
 * wallpaper tag. onResume reloads the list so tick marks follow the currently set wallpaper.
 * Feedback logs a thread dump, then builds the email intent in a background task while a
 * non-cancelable progress dialog is shown.
 */
package co.dornevex.vader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import co.dornevex.vader.concurrency.ExecutorUtils;
import co.dornevex.vader.customview.WallPaperView;
import co.dornevex.vader.logging.FeedbackReporter;
import co.dornevex.vader.utils.Utils;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

public class LauncherSettings extends Activity {

    private static final Logger _logger = LoggerFactory.getTrimmer(LauncherSettings.class, "settings");
    private FeedbackReporter _feedbackReporter;
    private ArrayAdapter<WallpaperListItem> gridViewAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_settings);

        _feedbackReporter = new FeedbackReporter(this);

        // The arrow is hidden when there are three or fewer wallpapers, matching the 3 passed to
        // getWallpaperListItems below.
        setGridViewArrowViewVisibility();

        GridView gridViewWallpaper = (GridView) findViewById(R.id.wallpaper_grid);
        final List<WallpaperListItem> wallpaperListItems = Utils.getWallpaperListItems(this, 3);
        // Resource id 0 is never inflated because getView is overridden and builds WallPaperView
        // instances itself.
        gridViewAdapter = new ArrayAdapter<WallpaperListItem>(getApplicationContext(), 0, wallpaperListItems) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final WallpaperListItem wallpaperListItem = getItem(position);
                View view = convertView;
                if (view == null) {
                    view = new WallPaperView(getContext());
                }
                final View finalConvertView = view;
                // The tag is set before the async load so the later check can tell whether the
                // view has since been reused for another wallpaper.
                finalConvertView.setTag(wallpaperListItem.getWallpaperName());
                // getSettingsWallpaper runs off the main thread, and only the view update is
                // posted back to the UI thread.
                ExecutorUtils.onAppThread(new Runnable() {
                    @Override
                    public void run() {
                        final String wallpaperName = wallpaperListItem.getWallpaperName();
                        final Bitmap bitmap = VaderApp.getSettingsWallpaper(wallpaperName);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // the view may have been recycled for another item meanwhile
                                if (wallpaperName.equals(finalConvertView.getTag())) {
                                    ((WallPaperView) finalConvertView).setBitmapResource(bitmap);
                                    ((WallPaperView) finalConvertView).setTickState(wallpaperListItem.isSet());
                                }
                            }
                        });
                    }
                });
                return view;
            }
        };

        gridViewWallpaper.setAdapter(gridViewAdapter);
        gridViewWallpaper.setOnItemClickListener(getOnItemClickListener());
    }

    private void setGridViewArrowViewVisibility() {
        if (Utils.getCountOfWallpaperItems(this) <= 3) {
            ImageView arrow = ((ImageView) findViewById(R.id.arrow));
            arrow.setVisibility(View.GONE);
        }
    }

    private AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LauncherSettings.this, WallpaperPreviewActivity.class);
                String wallpaperName = gridViewAdapter.getItem(position).getWallpaperName();
                intent.putExtra("currentWallpaperAssetName", wallpaperName);
                startActivity(intent);
            }
        };
    }

    /**
     * Takes a View so it can serve as an onClick handler; the same holds for showAbout,
     * chooseWallpaperFromPhotos, sendMail and onBackPressed(View).
     */
    public void displayAllWallpaper(View view) {
        Intent intent = new Intent(this, WallpaperActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notifications are paused during clear and addAll so the grid refreshes once;
        // notifyDataSetChanged also turns notify-on-change back on.
        gridViewAdapter.setNotifyOnChange(false);
        gridViewAdapter.clear();
        gridViewAdapter.addAll(Utils.getWallpaperListItems(this, 3));
        gridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returnStatus;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                returnStatus = true;
                break;
            default:
                returnStatus = false;
                break;
        }
        return returnStatus;
    }

    /**
     * The thread dump is logged before log collection starts, so it is part of the log output.
     */
    public void sendMail(final View view) {
        _logger.info("send feedback requested");
        _logger.info(getStackDump());

        // Indeterminate and not cancelable, so the user waits until the future completes.
        final ProgressDialog preparingLogFilesDialog = ProgressDialog.show(this, null, getString(R.string.preparing_log_files_message), true, false);

        ListenableFuture<Intent> intentListenableFuture = ExecutorUtils.scheduleTask(new Callable<Intent>() {
            @Override
            public Intent call() throws Exception {
                return _feedbackReporter.getReportFeedbackIntent();
            }
        });

        // With directExecutor the callbacks run on whichever thread completes the future, so
        // dismiss and startActivity are called from that thread.
        Futures.addCallback(intentListenableFuture, new FutureCallback<Intent>() {
            @Override
            public void onSuccess(final Intent intent) {
                _logger.info("prepared log files for feedback");
                preparingLogFilesDialog.dismiss();
                startActivity(intent);
            }

            @Override
            public void onFailure(final Throwable t) {
                // On failure the dialog closes and the error is logged; nothing else is shown.
                _logger.error("failed to prepare log files for feedback", t);
                preparingLogFilesDialog.dismiss();
            }
        }, MoreExecutors.directExecutor());
    }

    /**
     * Each thread block is a blank line, then the thread's toString followed directly by "state:"
     * and " tid:", then one space-indented line per stack frame.
     */
    private String getStackDump() {
        StringBuilder stringBuilder = new StringBuilder("------------------------StackDump-------------------");

        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        for (Map.Entry<Thread, StackTraceElement[]> threadEntry : allStackTraces.entrySet()) {
            StackTraceElement[] stackTraceElements = threadEntry.getValue();
            Thread thread = threadEntry.getKey();
            stringBuilder
                    .append('\n')
                    .append('\n').append(thread.toString())
                    .append("state:").append(thread.getState())
                    .append(" tid:").append(thread.getId());
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                stringBuilder.append('\n').append(' ').append(stackTraceElement.toString());
            }
        }
        stringBuilder.append('\n').append("---------------------------------------");
        return stringBuilder.toString();
    }

    public void showAbout(final View view) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    public void chooseWallpaperFromPhotos(final View view) {
        Intent intent = new Intent(this, GalleryWallpaperChooser.class);
        startActivity(intent);
    }

    /**
     * A separate overload taking a View; Activity.onBackPressed() itself is not overridden here.
     */
    public void onBackPressed(final View view) {
        finish();
    }
}
