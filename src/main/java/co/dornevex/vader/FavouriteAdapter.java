package co.dornevex.vader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.dornevex.vader.database.Favourite;
import co.dornevex.vader.database.LauncherItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the favourites grid. A FAVOURITE_ITEM cell shows an app's icon and label, or a
 * folder's 2x2 icon and name; FILLER is the gap a drag opens and VOID the place of the favourite
 * being dragged.
 */
public class FavouriteAdapter extends ArrayAdapter<FavouriteListItem> {
    /**
     * The items are copied, so the fillers and void cells of a drag never reach the home list's
     * row; rebuilding the row's adapter from it shows the stored favourites again.
     */
    public FavouriteAdapter(Context context,
                            List<FavouriteListItem> items) {
        super(context, 0, new ArrayList<>(items));
    }

    @Override
    public int getViewTypeCount() {
        return FavouriteListItem.Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Each type has its own layout, so only FAVOURITE_ITEM views carry the Holder tag.
        return getItem(position).type.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavouriteListItem item = getItem(position);
        if (item.type == FavouriteListItem.Type.FAVOURITE_ITEM) {
            Holder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.favorite_apps_list_item, parent, false);
                holder = new Holder();
                holder.iconWrapperView = convertView.findViewById(R.id.app_icon_wrapper);
                holder.appIconView = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.appLabelView = (TextView) convertView.findViewById(R.id.app_label);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Favourite favourite = item.favourite;
            if (favourite.isFolder()) {
                holder.appIconView.setImageBitmap(VaderApp.getIconManager().get(favourite));
                holder.appLabelView.setText(favourite.getContent().getLabel());
                // A folder is outlined as a group while a drop would add to it.
                holder.iconWrapperView.setBackgroundResource(item.shouldHighlight
                        ? R.drawable.folder_outline_icongroup : R.drawable.folder);
                convertView.setContentDescription(getContext().getString(R.string.ui_automation_folder));
            } else {
                LauncherItem launcherItem = favourite.getContent().getLauncherItems().get(0);
                holder.appIconView.setImageBitmap(VaderApp.getIconManager().get(launcherItem));
                holder.appLabelView.setText(VaderApp.getLauncherAppsManager().getLabel(launcherItem));
                // An app is outlined while a drop would make a folder of the two.
                if (item.shouldHighlight) {
                    holder.iconWrapperView.setBackgroundResource(R.drawable.folder_outline);
                } else {
                    holder.iconWrapperView.setBackground(null);
                }
                convertView.setContentDescription(getContext().getString(R.string.ui_automation_app));
            }
        } else if (item.type == FavouriteListItem.Type.FILLER) {
            // Filler and void cells bind no data, so a recycled view is returned as it is.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.favorite_filler_list_item, parent, false);
            }
        } else if (item.type == FavouriteListItem.Type.VOID) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.favorite_void_list_item, parent, false);
            }
        }

        return convertView;
    }

    public void reload(List<FavouriteListItem> items) {
        // Auto-notify is turned off so clear and addAll trigger a single refresh.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    /**
     * replaceItem must be in the list; it is found by identity, as FavouriteListItem keeps the
     * default equals.
     */
    public void replace(FavouriteListItem replaceItem, FavouriteListItem replaceWith) {
        setNotifyOnChange(false);
        int pos = getPosition(replaceItem);
        insert(replaceWith, pos);
        remove(replaceItem);
        notifyDataSetChanged();
    }

    static class Holder {
        View iconWrapperView;
        ImageView appIconView;
        TextView appLabelView;
    }
}
