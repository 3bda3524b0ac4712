/*
 * Supplies the thumbnail strip's views from a list of WallpaperPreviewListItem entries that starts
 * empty and grows only through addAll. Each entry's type ordinal is its view type: WALLPAPER (0)
 * inflates an image item whose padding shows the selected state, and SELECT_PHOTO (1) inflates a
 * text item. Every bound view forwards taps to the single registered OnItemClickListener with a
 * position, and the listener reads the entry back through getItem.
 */
package co.dornevex.vader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WallpaperPreviewAdapter extends RecyclerView.Adapter<WallpaperPreviewAdapter.ViewHolder> {

    /**
     * Used only to look up the two padding dimensions.
     */
    private Context _context;
    private List<WallpaperPreviewListItem> _dataset;
    private OnItemClickListener _onItemClickListener;

    public WallpaperPreviewAdapter(Context context) {
        _context = context;
        this._dataset = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        ViewHolder vh = null;
        // The cases match Type ordinals from getItemViewType, so reordering or extending the enum
        // changes which layout each entry gets.
        switch (viewType) {
            case 0:
                ImageView v = (ImageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wallpaper_preview_list_item, parent, false);
                vh = new ImageViewHolder(v);
                break;
            case 1:
                TextView t = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wallpaper_preview_pick_image_item, parent, false);
                vh = new TextViewHolder(t);
                break;
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType().ordinal();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (holder instanceof ImageViewHolder) {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            final WallpaperPreviewItem wallpaperPreviewItem = _dataset.get(position).getWallpaperPreviewItem();
            imageViewHolder.imageView.setImageBitmap(wallpaperPreviewItem.getBitmap());
            // Padding shrinks the image inside its frame: the selected dimension is used for the
            // selected item and the default one for all others. Both branches set padding, so a
            // recycled view never keeps the previous item's value.
            if (wallpaperPreviewItem.isSelected()) {
                int padding = _context.getResources().getDimensionPixelSize(R.dimen.padding_wallpaper_preview_selected);
                imageViewHolder.imageView.setPadding(padding, padding, padding, padding);
            } else {
                int padding = _context.getResources().getDimensionPixelSize(R.dimen.padding_wallpaper_preview_default);
                imageViewHolder.imageView.setPadding(padding, padding, padding, padding);
            }
        }

        // Captures the position at bind time and is set for both holder types, so the pick item
        // reports taps too; taps before a listener is registered are dropped.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_onItemClickListener != null) {
                    _onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    public WallpaperPreviewListItem getItem(int i) {
        return _dataset.get(i);
    }

    public void addAll(List<WallpaperPreviewListItem> items) {
        // Appends and then rebinds everything; the activity calls this once with the full list.
        _dataset.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this._onItemClickListener = l;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * Common base so onCreateViewHolder can return either kind; view is the clickable root.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
        }
    }

    public static class ImageViewHolder extends ViewHolder {
        ImageView imageView;

        public ImageViewHolder(ImageView v) {
            super(v);
            imageView = v;
        }
    }

    public static class TextViewHolder extends ViewHolder {

        TextView textView;

        public TextViewHolder(TextView t) {
            super(t);
            textView = t;
        }
    }
}
