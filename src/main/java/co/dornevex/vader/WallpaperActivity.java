/*
 * Shows every wallpaper in a grid and opens WallpaperPreviewActivity with the tapped asset name.
 * onCreate builds the adapter and the click listener, and onResume refills the adapter each time,
 * so the list built in onCreate is replaced on the first resume. Each cell's preview comes from
 * VaderApp.getSettingsWallpaper on the app thread, then goes back to the UI thread, with the
 * view's tag deciding whether the result still applies.
 */
package co.dornevex.vader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import co.dornevex.vader.concurrency.ExecutorUtils;
import co.dornevex.vader.customview.WallPaperView;
import co.dornevex.vader.utils.Utils;

/**
 * Every wallpaper, shown like the settings grid (the chosen one first, with its tick); a tap opens
 * the preview.
 */
public class WallpaperActivity extends Activity {

    /**
     * Set in onCreate and refilled in onResume, which always runs after onCreate, so it is never
     * null there.
     */
    private ArrayAdapter<WallpaperListItem> _gridViewAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_grid);

        GridView gridViewWallpaper = (GridView) findViewById(R.id.wallpaper_all);
        // 0 lists every wallpaper.
        _gridViewAdapter = new ArrayAdapter<WallpaperListItem>(this, 0, Utils.getWallpaperListItems(this, 0)) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final WallpaperListItem wallpaperListItem = getItem(position);
                // A recycled cell takes a new tag at once, so a load still running for its
                // previous item fails the check below and is dropped.
                final WallPaperView wallPaperView = convertView == null ? new WallPaperView(getContext()) : (WallPaperView) convertView;
                wallPaperView.setTag(wallpaperListItem.getWallpaperName());
                // The preview is loaded off the UI thread and shown on it, if the view still
                // shows the same item.
                ExecutorUtils.onAppThread(new Runnable() {
                    @Override
                    public void run() {
                        final String wallpaperName = wallpaperListItem.getWallpaperName();
                        // Cached per run, so rebinding or resuming reuses a loaded preview; a null
                        // result is not cached and is retried on the next bind.
                        final Bitmap bitmap = VaderApp.getSettingsWallpaper(wallpaperName);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (wallpaperName.equals(wallPaperView.getTag())) {
                                    wallPaperView.setBitmapResource(bitmap);
                                    wallPaperView.setTickState(wallpaperListItem.isSet());
                                }
                            }
                        });
                    }
                });
                return wallPaperView;
            }
        };

        gridViewWallpaper.setAdapter(_gridViewAdapter);
        gridViewWallpaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter at click time, so the name matches the list
                // after any onResume refill.
                Intent intent = new Intent(WallpaperActivity.this, WallpaperPreviewActivity.class);
                intent.putExtra(WallpaperPreviewActivity.ARG_CURRENT_WALLPAPER__ASSET_NAME,
                        _gridViewAdapter.getItem(position).getWallpaperName());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so the tick follows a wallpaper set from the preview.
        _gridViewAdapter.setNotifyOnChange(false);
        _gridViewAdapter.clear();
        _gridViewAdapter.addAll(Utils.getWallpaperListItems(this, 0));
        _gridViewAdapter.notifyDataSetChanged();
    }
}
