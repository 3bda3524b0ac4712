package co.dornevex.vader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.dornevex.vader.database.LauncherItem;

import java.util.List;

/**
 * Adapter for a grid of apps: an alphabet row of the home list, or the app row of the search
 * suggestions. Each cell shows the app's icon and label in the given item layout.
 */
public class AllAppsAdapter extends ArrayAdapter<LauncherItem> {
    /**
     * Alpha of the cell whose app is being dragged out of the grid.
     */
    private static final float DRAGGED_ITEM_ALPHA = 0.3f;

    private final int _itemLayout;
    /**
     * True on the home rows, whose apps can be dragged; the search grid only launches apps.
     */
    private final boolean _isDraggable;
    private int _draggableItemPosition = AdapterView.INVALID_POSITION;

    public AllAppsAdapter(Context context, List<LauncherItem> items, int itemLayout, boolean isDraggable) {
        super(context, 0, items);
        _itemLayout = itemLayout;
        _isDraggable = isDraggable;
    }

    /**
     * Marks the cell whose app is being dragged; it is dimmed once the grid redraws. The mark
     * lasts as long as this adapter: the home list builds a new one for each row it redraws.
     */
    public void setDraggableItemPosition(int position) {
        if (_isDraggable) {
            _draggableItemPosition = position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(_itemLayout, parent, false);
            holder = new Holder();
            holder.appIconView = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.appLabelView = (TextView) convertView.findViewById(R.id.app_label);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        LauncherItem launcherItem = getItem(position);
        holder.appIconView.setImageBitmap(VaderApp.getIconManager().get(launcherItem));
        holder.appLabelView.setText(VaderApp.getLauncherAppsManager().getLabel(launcherItem));
        // Set on every bind, because a recycled view may be the one that was dimmed.
        convertView.setAlpha(position == _draggableItemPosition ? DRAGGED_ITEM_ALPHA : 1f);
        return convertView;
    }

    static class Holder {
        ImageView appIconView;
        TextView appLabelView;
    }
}
