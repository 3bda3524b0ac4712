/*
 * Adapter for the home list, where each row holds either an alphabet-headed grid of apps or the
 * favourites grid. A row's type is its HomeListItem.Type ordinal, and getView picks a builder by
 * it. Each builder reuses convertView through a Holder stored as the view's tag. Every time a row
 * is bound, it gets a new grid adapter and new click listeners, and taps are passed to
 * HomeAdapterListener. Favourites rows also get a FavouriteGridListener on both the grid and its
 * empty view.
 */
package co.dornevex.vader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnDragListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.dornevex.vader.customview.NonScrollableGridView;
import co.dornevex.vader.database.HomeListItem;
import co.dornevex.vader.database.LauncherItem;

import java.util.List;

public class HomeListAdapter extends ArrayAdapter<HomeListItem>
{
    private HomeAdapterListener _listener;
    private final FavouritesManager _favouritesManager;

    /**
     * Keeps the row's grid and heading text view, so a reused row skips findViewById.
     */
    static class Holder
    {
        NonScrollableGridView nonScrollableGridView;
        TextView textView;
    }

    public HomeListAdapter(Context context, List<HomeListItem> objects, HomeAdapterListener l, FavouritesManager favouritesManager)
    {
        super(context, 0, objects);
        _listener = l;
        _favouritesManager = favouritesManager;
    }

    /**
     * Gives a type for each item. These returned types will be used in {@link #getView(int, View, ViewGroup) getView} to return the correct
     * layout.
     */
    @Override
    public int getItemViewType(int position)
    {
        return getItem(position).getType().ordinal();
    }

    /**
     * Returns a count of how many types of view this adapter has.
     */
    @Override
    public int getViewTypeCount()
    {
        // Must equal the number of Type values, so the list keeps a separate pool of reused views
        // for each type and never passes a favourites row into the app builder.
        return HomeListItem.Type.values().length;
    }

    /**
     * Main getView method of the adapter. It returns a different view depending on the value returned by the {@link
     * #getItemViewType(int)}.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        switch (getItemViewType(position))
        {
            // Ordinal 0 is built as an app row and ordinal 1 as a favourites row. Any other
            // ordinal returns convertView unchanged.
            case 0:
                convertView = getViewForAppList(position, convertView, parent);
                break;
            case 1:
                convertView = getViewForFavouriteList(position, convertView, parent);
                break;
        }
        return convertView;
    }

    private View getViewForFavouriteList(int position, View convertView, ViewGroup parent)
    {
        HomeListItem homeListItem = getItem(position);
        // For a favourites row, the item's object must be a List of FavouriteListItem; this cast
        // is unchecked.
        List<FavouriteListItem> favListItems = (List<FavouriteListItem>) homeListItem.getObject();
        Holder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.home_list_item_fav, parent, false);
            holder = new Holder();

            holder.nonScrollableGridView = (NonScrollableGridView) convertView.findViewById(R.id.apps_grid_list);

            // The fav_empty view is shown when the grid has no favourites. It gets the same drag
            // listener below, so a drop still lands when the grid is empty.
            holder.nonScrollableGridView.setEmptyView(convertView.findViewById(R.id.fav_empty));
            holder.textView = ((TextView) convertView.findViewById(R.id.alphabet));

            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        //fav adapter
        FavouriteAdapter favAdapter = new FavouriteAdapter(getContext(), favListItems);
        holder.nonScrollableGridView.setAdapter(favAdapter);

        // One listener serves both the grid and its empty view, and it is made again each time the
        // row is bound.
        OnDragListener dragListener = new FavouriteGridListener(holder.nonScrollableGridView, _favouritesManager);
        holder.nonScrollableGridView.getEmptyView().setOnDragListener(dragListener);
        holder.nonScrollableGridView.setOnDragListener(dragListener);

        holder.nonScrollableGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position passed on is the position inside the inner grid, not the list row.
                _listener.onFavouriteItemClick(parent, view, position);
            }
        });
        holder.nonScrollableGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                return _listener.onFavouriteLongItemClick(parent, view, position);
            }
        });
        return convertView;
    }

    private View getViewForAppList(int position, View convertView, ViewGroup parent)
    {
        HomeListItem homeListItem = getItem(position);
        List<LauncherItem> gridLauncherItems = (List<LauncherItem>) homeListItem.getObject();
        Holder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.home_list_item_all_apps, parent, false);
            holder = new Holder();
            holder.nonScrollableGridView = (NonScrollableGridView) convertView.findViewById(R.id.apps_grid_list);
            holder.textView = ((TextView) convertView.findViewById(R.id.alphabet));
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        // The heading uses the first character of the first app's label, so a row needs at least
        // one item with a non-empty label. A label "clock" shows "C", and "2048" shows "#".
        char value = VaderApp.getLauncherAppsManager().getLabel(gridLauncherItems.get(0)).charAt(0);
        if (!Character.isLetter(value))
        {
            holder.textView.setText("#");
        }
        else
        {
            holder.textView.setText(String.valueOf(Character.toUpperCase(value)));
        }
        AllAppsAdapter allAppsAdapter = new AllAppsAdapter(getContext(), gridLauncherItems, R.layout.apps_list_item, true);
        holder.nonScrollableGridView.setAdapter(allAppsAdapter);

        holder.nonScrollableGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                _listener.onAppListItemClick(parent, view, position);
            }
        });
        holder.nonScrollableGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                return _listener.onAppListLongItemClick(parent, view, position);
            }
        });

        return convertView;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    /**
     * Every callback gets the inner grid as parent and the tapped position within it. The
     * long-click callbacks return whether the event was consumed.
     */
    public interface HomeAdapterListener
    {
        void onAppListItemClick(AdapterView<?> parent, View view, int position);

        boolean onAppListLongItemClick(AdapterView<?> parent, View view, int position);

        void onFavouriteItemClick(AdapterView<?> parent, View view, int position);

        boolean onFavouriteLongItemClick(AdapterView<?> parent, View view, int position);
    }

}
