/*
 * Feeds FavouriteFolderItem rows to a list view, picking one of three layouts per row from the
 * item's Type. Folder rows are bound to an icon and a label, both looked up from the app-wide
 * managers using the row's LauncherItem; filler and padding rows are static layouts. reload and
 * replace turn notification off, make their changes, then send a single notifyDataSetChanged.
 * replace finds the old row through getIndexOf.
 */
package co.dornevex.vader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FavouriteFolderAdapter extends ArrayAdapter<FavouriteFolderItem> {
    public FavouriteFolderAdapter(Context context,
                                  List<FavouriteFolderItem> items) {
        // The resource id is 0 because getView inflates each row's layout itself.
        super(context, 0, items);
    }

    @Override
    public int getViewTypeCount() {
        // One view type per enum constant, so a recycled convertView always comes from a row of
        // the same Type; getView relies on this when it casts the tag to Holder.
        return FavouriteFolderItem.Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Ordinals run from 0 to count-1, which matches getViewTypeCount.
        return getItem(position).getType().ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row, including filler and padding, reports as enabled and can receive clicks.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavouriteFolderItem ffi = getItem(position);
        if (ffi.getType() == FavouriteFolderItem.Type.FOLDER_ITEM) {
            Holder holder;

            // Only a fresh row is inflated and searched with findViewById; the Holder is kept as
            // the tag so that recycled rows skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.folder_view_apps_list_item, parent, false);
                holder = new Holder();
                holder.appIconView = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.appLabelView = (TextView) convertView.findViewById(R.id.app_label);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.appIconView.setImageBitmap(VaderApp
                                                      .getIconManager()
                                                      .get(getItem(position)
                                                                   .getLauncherItem()));
            holder.appLabelView.setText(VaderApp.getLauncherAppsManager()
                                                .getLabel(getItem(position)
                                                                  .getLauncherItem()));
        } else if (ffi.getType() == FavouriteFolderItem.Type.FILLER) {
            // Filler and padding layouts carry no data, so a recycled view is returned unchanged.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.folder_filler_view_list_item, parent, false);
            }
        } else if (ffi.getType() == FavouriteFolderItem.Type.PADDING_ITEM) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.favourite_folder_padding_item, parent, false);
            }
        }

        return convertView;
    }

    public void reload(List<FavouriteFolderItem> items) {
        // Notification is off so that clear and addAll don't each trigger a redraw; the
        // notifyDataSetChanged afterwards sends one update and, in ArrayAdapter, turns automatic
        // notification back on.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    public void replace(FavouriteFolderItem replaceItem, FavouriteFolderItem replaceWith) {
        setNotifyOnChange(false);

        // Inserting at the old index pushes the old item down by one, and remove then deletes it,
        // so the new item takes its slot. replaceItem must be present: with pos -1 the insert goes
        // to a negative index and throws.
        int pos = getIndexOf(replaceItem);
        insert(replaceWith, pos);
        remove(replaceItem);

        notifyDataSetChanged();
    }

    /**
     * Linear scan with equals, and FavouriteFolderItem defines no equals of its own, so rows match
     * by reference; returns the first match or -1.
     */
    public int getIndexOf(FavouriteFolderItem item) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).equals(item))
                return i;
        }
        return -1;
    }

    /**
     * Caches the two child views of a folder row.
     */
    static class Holder {
        ImageView appIconView;
        TextView appLabelView;
    }
}
