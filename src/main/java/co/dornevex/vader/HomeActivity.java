/*
 * The home screen of the launcher: a list whose first row holds all favourites and whose later
 * rows group installed apps by first letter, an alphabet index beside it for jumping and
 * highlighting, drag targets for uninstall, remove, app info and add favourite, and popups for
 * favourite folders. onResume may divert to onboarding or the welcome screen; otherwise it
 * registers listeners on the favourites, apps, icon and importer managers, and onPause removes
 * them. Each manager callback rebuilds the home list and, where relevant, the open folder on the
 * UI thread. Long presses start drags whose DragInfo the drop targets receive, and ending a drag
 * restores the search bar.
 */
package co.dornevex.vader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.dornevex.vader.customview.AlphabetIndexView;
import co.dornevex.vader.customview.ContextMenuView;
import co.dornevex.vader.customview.FolderLinearLayout;
import co.dornevex.vader.customview.TouchInterceptableFrameLayout;
import co.dornevex.vader.database.Favourite;
import co.dornevex.vader.database.HomeListItem;
import co.dornevex.vader.database.LauncherItem;
import co.dornevex.vader.utils.ActivityUtils;
import co.dornevex.vader.utils.PackageManagerUtils;
import co.dornevex.vader.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

public class HomeActivity extends Activity {

    private static final Logger _logger = LoggerFactory.getTrimmer(HomeActivity.class, "HomeActivity");
    /**
     * Index 0 shows the search bar and index 1 shows the drag target menu, as set by showSeachBar
     * and showContextMenu.
     */
    private TwoStateViewSwitcher _viewSwitcher;

    /**
     * Built while the activity is constructed, before onCreate; it refreshes only the home list,
     * because folder contents come from favourites rather than from the installed app list.
     */
    private LauncherAppsManager.LauncherAppListener _appManagerListener = getAppManagerListener();


    /**
     * Favourite changes affect both the favourites row and any open folder, so both are rebuilt.
     * runOnUiThread runs the work at once when already on the UI thread and posts it otherwise, so
     * the views are touched only on the UI thread.
     */
    private FavouritesManager.FavouriteManagerListener _favManagerListener = new FavouritesManager
            .FavouriteManagerListener() {
        @Override
        public void onChange() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadHomeList();
                    reloadFolderList();
                }
            });
        }
    };

    /**
     * Invalidated icons are drawn by both the home list and the folder grid, so both are rebuilt
     * to pick up the new bitmaps.
     */
    private IconManager.IconManagerListener _iconManagerListener = new IconManager.IconManagerListener() {
        @Override
        public void onInvalidate() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadHomeList();
                    reloadFolderList();
                }
            });
        }
    };


    private FavouritesManager _favouritesManager;

    private ListView _homeListView;
    private AlphabetIndexView _alphabetIndexView;
    private TouchInterceptableFrameLayout _rootView;
    /**
     * Window background used while the drag target menu is visible; showSeachBar swaps it back to
     * _transparentDrawable.
     */
    private Drawable _drawableForCtxtMenu;
    private ColorDrawable _transparentDrawable;
    /**
     * Non-null only while a folder popup is attached to _rootView; set in showFolderView and
     * cleared together with _displayedFolderId in hideFolderView.
     */
    private FolderLinearLayout _folderView;

    /**
     * Id of the favourite folder in the popup; its being non-null is what isFolderShowing tests,
     * and reloadFolderList uses it to fetch fresh contents.
     */
    private String _displayedFolderId;
    private FavouriteFolderAdapter _folderAdapter;

    /**
     * A new dialog and importer listener are made on every resume in setupProgressBar and released
     * in onPause.
     */
    private ProgressDialog _progress;
    private FavouritesImporter.FavouritesImporterListener _importerListener;

    /**
     * initHomeListView must run before setAlphabetListViewScrollListener and setUpMenu, because
     * both read _homeListView and setUpMenu hands its adapter to the drag listeners. The adapter
     * starts empty and is filled by reloadHomeList from the manager callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ActivityUtils.setTransparentSystemBars(getWindow());
        setUpRootView();

        // The suggestion client is connected here and again on every resume.
        Utils.getSuggestionClient().makeConnection();
        _favouritesManager = VaderApp.getFavouritesManager();

        _viewSwitcher = (TwoStateViewSwitcher) findViewById(R.id.top_view_switcher);

        initHomeListView();

        _logger.debug("Going to load AlphabetListView");

        setAlphabetListViewScrollListener();

        setUpMenu();
        setUpSearchField();
        hideKeyBoard();

        _drawableForCtxtMenu = getDrawableForCtxtMenu();
        _transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * Taps outside an open folder popup close it. Returning true from the intercept consumes the
     * gesture, so that tap does not also reach the list or index underneath. getHitRect gives the
     * popup's bounds in its parent's coordinates, and the popup is a direct child of _rootView, so
     * they compare directly with the event's coordinates in the root.
     */
    private void setUpRootView() {
        _logger.debug("Inside setUpRootView");
        _rootView = (TouchInterceptableFrameLayout) findViewById(R.id.root);
        _rootView.setOnInterceptTouchListener(new TouchInterceptableFrameLayout.OnInterceptTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // If the click is outside of the folder popup window, then should close the current popup window
                if (isFolderPopupVisible()) {
                    Rect rect = new Rect();
                    _folderView.getHitRect(rect);
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (!rect.contains(x, y)) {
                        hideKeyBoard();
                        hideFolderView();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Tests the popup view itself; isFolderShowing tests the folder id instead, and hideFolderView
     * clears both.
     */
    private boolean isFolderPopupVisible() {
        return _folderView != null;
    }

    /**
     * Registers a fresh importer listener and shows the spinner only when an import has already
     * been started. When the import reports completion the dialog is dismissed on the UI thread;
     * if onPause has already nulled _progress the posted run does nothing.
     */
    private void setupProgressBar() {

        _progress = new ProgressDialog(this);
        _importerListener = new FavouritesImporter.FavouritesImporterListener() {

            @Override
            public void onImport() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _logger.info("Inside run of onImport");
                        if (_progress != null && _progress.isShowing()) {
                            _progress.dismiss();
                        }
                    }
                });
            }
        };
        VaderApp.getFavouritesImporter().addListener(_importerListener);
        if (VaderApp.getFavouritesImporter().getIsInitiated()) {
            _logger.info("show progressBar for favourites import");
            _progress.setMessage(getResources().getText(R.string.importing_favourites_spinner));
            _progress.show();
        }
    }

    /**
     * Nulling the field makes any later onImport run a no-op, and the next resume creates a new
     * dialog.
     */
    private void dismissProgressBar() {
        if (_progress != null && _progress.isShowing()) {
            _progress.dismiss();
        }
        _progress = null;
    }

    /**
     * The search field is only a button: any ACTION_DOWN opens SearchActivity, and returning true
     * for every event keeps the field itself from taking focus or raising the keyboard.
     */
    private void setUpSearchField() {
        _logger.debug("Inside setUpSearchField");
        EditText editText = (EditText) findViewById(R.id.search_field);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startSearchActivity();
                }
                return true;
            }
        });

    }

    /**
     * Each of the four drop targets gets a label plus two colour and icon pairs, then a drag
     * listener that shares the same end listener and the home list adapter. The adapter is read
     * from _homeListView, so this must run after initHomeListView.
     */
    private void setUpMenu() {
        _logger.debug("Inside setUpMenu");
        ContextMenuView uninstall = (ContextMenuView) findViewById(R.id.uninstall);
        ContextMenuView remove = (ContextMenuView) findViewById(R.id.remove);
        ContextMenuView appInfo = (ContextMenuView) findViewById(R.id.app_info);
        ContextMenuView addFav = (ContextMenuView) findViewById(R.id.add_fav);

        uninstall.initView(R.string.menu_uninstall, R.color.white, R.drawable.icon_uninstall, R.color.red, R.drawable
                .icon_uninstall_red);
        remove.initView(R.string.menu_remove, R.color.white, R.drawable.icon_remove, R.color.red, R.drawable.icon_remove_red);
        appInfo.initView(R.string.menu_app_info, R.color.white, R.drawable.icon_app_info, R.color.blue, R.drawable
                .icon_app_info_blue);
        addFav.initView(R.string.menu_add_favourite, R.color.white, R.drawable.icon_add_favourite,R.color.blue, R.drawable
                .icon_addfav_blue);

        HomeContextMenuDragListener.ICtxtMenuEndedListener ctxtMenuEndedListener = getCtxtMenuEndedListener();
        HomeListAdapter adapter = (HomeListAdapter) _homeListView.getAdapter();

        uninstall.setOnDragListener(new UninstallDragListener(this, ctxtMenuEndedListener, adapter));
        remove.setOnDragListener(new RemoveDragListener(VaderApp.getFavouritesManager(), ctxtMenuEndedListener,
                adapter));
        appInfo.setOnDragListener(new AppInfoDragListener(this, ctxtMenuEndedListener, adapter));
        addFav.setOnDragListener(new AddFavouriteDragListener(VaderApp.getFavouritesManager()
                , ctxtMenuEndedListener, adapter));
    }

    /**
     * When a drop target reports the drag as ended, the search bar and transparent background
     * return.
     */
    @NonNull
    private HomeContextMenuDragListener.ICtxtMenuEndedListener getCtxtMenuEndedListener() {
        return new HomeContextMenuDragListener.ICtxtMenuEndedListener() {
            @Override
            public void onCtxtMenuEnd() {
                showSeachBar();
            }
        };
    }

    /**
     * super is never called, so Back never leaves the home screen; it only closes an open folder.
     */
    @Override
    public void onBackPressed() {
        if (isFolderShowing()) {
            hideFolderView();
        }
    }

    /**
     * The order matters. A launcher that is not the default and has never prompted for it goes to
     * onboarding and finishes here. A default launcher records that fact, then a first run shows
     * the welcome screen and finishes. Only when neither applies are the listeners registered, so
     * the lists update only while the screen is really in use.
     */
    @Override
    protected void onResume() {
        super.onResume();

        _logger.debug("Entered onResume");

        Utils.getSuggestionClient().makeConnection();

        showSeachBar();

        AppStore appStore = VaderApp.getAppStore();

        if (!PackageManagerUtils.isDefaultLauncher(this)) {

            if (!appStore.promptedForDefault()) {
                startOnBoarding();
                finish();
                return;
            }

        } else {
            // Reached on every resume while this launcher is the default.
            VaderApp.gotSetAsDefault(getBaseContext());
        }

        if (!appStore.hasWelcomeScreenFinished()) {
            _logger.debug("Start welcome screen as it hasnt been shown even once.");
            startWelcomeScreen();
            finish();
        } else {

            // These registrations are undone one by one in onPause.
            setupProgressBar();
            _favouritesManager.addListener(_favManagerListener);
            VaderApp.getLauncherAppsManager().addListener(_appManagerListener);
            VaderApp.getIconManager().addListener(_iconManagerListener);
            resetHomeViewToTop();

            _logger.debug("Exited onResume");
        }
    }

    /**
     * Mirrors onResume: the spinner, importer listener and manager listeners are released, and an
     * open folder is closed so it is not showing when the user returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressBar();
        VaderApp.getFavouritesImporter().removeListener(_importerListener);
        hideFolderView();
        _favouritesManager.removeListener(_favManagerListener);
        VaderApp.getLauncherAppsManager().removeListener(_appManagerListener);
        VaderApp.getIconManager().removeListener(_iconManagerListener);
    }

    @Override
    protected void onStop() {
        // Going to the background always brings the next visit back to the favourites row at the
        // top.
        resetHomeViewToTop();
        super.onStop();
    }

    /**
     * Switches the top area back to the search bar and clears the context menu background.
     */
    private void showSeachBar() {
        _viewSwitcher.setCurrent(0);
        setRootBackground(_transparentDrawable);
    }

    private void setRootBackground(Drawable drawable) {
        ActivityUtils.setBackground(getWindow(), drawable);
    }

    /**
     * Called from a field initializer, so it must not rely on anything set in onCreate.
     */
    private LauncherAppsManager.LauncherAppListener getAppManagerListener() {
        return new LauncherAppsManager.LauncherAppListener() {
            @Override
            public void onUpdate() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadHomeList();
                    }
                });
            }
        };
    }

    private void startOnBoarding() {
        Intent intent = new Intent(this, OnBoardingActivity.class);
        startActivity(intent);
    }

    private void startWelcomeScreen() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
    }


    private void startSettingsActivity() {

        Intent intent = new Intent(this, LauncherSettings.class);
        startActivity(intent);
    }

    private void startSearchActivity() {

        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * The adapter begins with an empty list; rows appear only once reloadHomeList runs.
     */
    private void initHomeListView() {

        _logger.debug("Entered initHomeListView");
        _homeListView = (ListView) findViewById(R.id.home_list);
        HomeListAdapter homeListAdapter = new HomeListAdapter(this, new ArrayList<HomeListItem>(),
                getHomeAdapterListener(),_favouritesManager);
        _homeListView.setAdapter(homeListAdapter);

        _logger.debug("Exited initHomeListView, homeListAdapter.getCount() = {}", homeListAdapter.getCount());
    }

    /**
     * Row 0 is always the favourites row, and the letter groups follow. Auto notification is
     * turned off so that clearing and refilling the adapter redraws the list once, at the final
     * notifyDataSetChanged, instead of after each change.
     */
    private void reloadHomeList() {

        _logger.debug("Entered reloadHomeList");
        HomeListAdapter adapter = (HomeListAdapter) _homeListView.getAdapter();
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.add(getFavItem());
        adapter.addAll(getAppList());
        adapter.notifyDataSetChanged();
        _logger.debug("Exited reloadHomeList, adapter.getCount() = {}", adapter.getCount());
    }

    /**
     * The selection is posted so it applies after any pending layout, and clearing focus first
     * keeps a focused row from holding the scroll position.
     */
    private void resetHomeViewToTop() {
        if (_homeListView != null) {
            _homeListView.clearFocus();
            _homeListView.post(new Runnable() {
                @Override
                public void run() {
                    _homeListView.setSelection(0);
                }
            });
        }
    }

    /**
     * All favourites become one FAVOURITE_LIST row, which the adapter shows as a single item.
     */
    private HomeListItem getFavItem() {
        List<FavouriteListItem> favList = convertToFavouriteListItem(VaderApp.getFavouritesManager().getAll());
        return new HomeListItem(favList, HomeListItem.Type.FAVOURITE_LIST);
    }

    /**
     * Grouping assumes that apps sharing an initial sit next to each other, as in the manager's
     * sorted order.
     */
    private List<HomeListItem> getAppList() {

        List<HomeListItem> list = new ArrayList<>();
        List<LauncherItem> allAppsSortedList = VaderApp.getLauncherAppsManager().getAll();
        createAlphabeticalList(allAppsSortedList, list);

        return list;
    }

    /**
     * Touching or sliding on the index selects a home list row, and only ACTION_UP is ignored. The
     * walk starts at the row with the same position as the touched cell, clamped to the last row,
     * and moves up until it reaches the first row whose initial sorts at or before the touched
     * character, or reaches the favourites row. For example, touching C when no C group exists
     * stops at the B group.
     */
    private void setAlphabetListViewScrollListener() {

        _logger.debug("Inside setAlphabetListViewScrollListener");
        _alphabetIndexView = (AlphabetIndexView) findViewById(R.id.alphabet_list);

        addOnScrollListener(_alphabetIndexView);

        _alphabetIndexView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (MotionEvent.ACTION_UP != event.getAction()) {
                    int position = _alphabetIndexView.pointToPosition((int) event.getX(), (int) event.getY());
                    // A touch between or outside the cells maps to INVALID_POSITION and leaves the
                    // list where it is.
                    if (position != GridView.INVALID_POSITION) {
                        char chr = _alphabetIndexView.getChar(position);
                        int numOfHomeListViewItems = _homeListView.getAdapter().getCount();
                        int homeListViewPosition;
                        if (position < numOfHomeListViewItems - 1) {
                            homeListViewPosition = position;
                        } else {
                            homeListViewPosition = numOfHomeListViewItems - 1;
                        }
                        for (int i = homeListViewPosition; i >= 0; i--) {
                            HomeListItem item = (HomeListItem) _homeListView.getItemAtPosition(i);
                            if (item == null) {
                                break;
                            }
                            List<LauncherItem> appList = (List<LauncherItem>) item.getObject();
                            if (item.getType() == HomeListItem.Type.FAVOURITE_LIST) {
                                _homeListView.setSelection(i);
                                break;
                            }
                            // Non-letter initials are treated as '#', matching how
                            // createAlphabeticalList puts such apps into one group.
                            char curChar = getLabel(appList.get(0)).toUpperCase().charAt(0);
                            if (!Character.isLetter(curChar)) {
                                curChar = '#';
                            }
                            if (_alphabetIndexView.getIndex(curChar) <= _alphabetIndexView.getIndex(chr)) {
                                _homeListView.setSelection(i);
                                break;
                            }
                        }
                    }
                    // Returning true for down and move events keeps later move events coming to
                    // this view while the finger slides along the index.
                    result = true;
                }
                return result;
            }
        });
    }


    /**
     * Click, long-click and drag behaviour for the favourites row and the app rows.
     */
    private HomeListAdapter.HomeAdapterListener getHomeAdapterListener() {
        return new HomeListAdapter.HomeAdapterListener() {

            @Override
            public void onFavouriteItemClick(AdapterView<?> parent, View view, int position) {
                FavouriteAdapter adapter = (FavouriteAdapter) parent.getAdapter();
                FavouriteListItem item = adapter.getItem(position);
                // VOID placeholders, left in a cell while it is being dragged, ignore taps.
                if (item.type == FavouriteListItem.Type.FAVOURITE_ITEM) {
                    Favourite favourite = item.favourite;
                    if (favourite.isFolder()) {
                        showFolderView(view, favourite);
                    } else {
                        // A favourite that is not a folder is taken to hold a single app, and that
                        // first launcher item is the one opened.
                        LauncherItem launcherItem = favourite.getContent().getLauncherItems().get(0);
                        // The launcher's own onboarding entry opens settings instead of being
                        // launched by component.
                        if (launcherItem.getActivityName().equals("co.dornevex.vader.OnBoardingActivity")) {
                            startSettingsActivity();
                        } else {
                            startActivity(launcherItem.getPackageName(), launcherItem.getActivityName());
                        }

                    }
                }
            }

            @Override
            public boolean onFavouriteLongItemClick(AdapterView<?> parent, View view, int position) {

                FavouriteAdapter adapter = (FavouriteAdapter) parent.getAdapter();
                View.DragShadowBuilder myShadow;
                Favourite favourite = adapter.getItem(position).favourite;
                if (favourite.isFolder()) {

                    Bitmap bitmap = VaderApp.getIconManager().get(favourite);
                    myShadow = new MyDragShadowBuilder(view, new BitmapDrawable(getResources(), bitmap));

                    findViewById(R.id.remove).setVisibility(View.VISIBLE);
                    findViewById(R.id.uninstall).setVisibility(View.GONE);
                    findViewById(R.id.app_info).setVisibility(View.GONE);
                    findViewById(R.id.add_fav).setVisibility(View.GONE);

                } else {
                    LauncherItem launcherItem = favourite.getContent().getLauncherItems().get(0);
                    Drawable icon = new BitmapDrawable(getResources(), VaderApp.getIconManager().get(launcherItem));
                    // newDrawable gives the shadow its own drawable, so the bounds set by
                    // MyDragShadowBuilder do not change another user of the same bitmap.
                    myShadow = new MyDragShadowBuilder(view, icon.getConstantState().newDrawable());

                    findViewById(R.id.remove).setVisibility(View.VISIBLE);

                    if (!isSystemApp(launcherItem)) {
                        findViewById(R.id.uninstall).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.uninstall).setVisibility(View.GONE);
                    }

                    findViewById(R.id.app_info).setVisibility(View.VISIBLE);
                    findViewById(R.id.add_fav).setVisibility(View.GONE);
                }

                DragInfo dragInfo = new DragInfo(DragInfo.DragSource.FAVOURITE, view, adapter
                        .getItem(position).favourite);
                view.startDrag(null, myShadow, dragInfo, 0);
                adapter.replace(adapter.getItem(position), new FavouriteListItem(favourite, FavouriteListItem.Type
                        .VOID));
                showContextMenu();
                return true;
            }

            // Apps are launched by explicit component; the onboarding entry goes to settings, as
            // for favourites.
            @Override
            public void onAppListItemClick(AdapterView<?> parent, View view, int position) {
                AllAppsAdapter adapter = (AllAppsAdapter) parent.getAdapter();
                LauncherItem launcherItem = adapter.getItem(position);
                if (launcherItem.getActivityName().equals("co.dornevex.vader.OnBoardingActivity")) {
                    startSettingsActivity();
                } else {
                    startActivity(launcherItem.getPackageName(), launcherItem.getActivityName());
                }
            }

            // Marks the pressed app row so the adapter can draw it as being dragged, then starts
            // the drag. Remove is hidden because an app row is not yet a favourite, while add to
            // favourites and app info are shown; uninstall is hidden for system apps.
            @Override
            public boolean onAppListLongItemClick(AdapterView<?> parent, View view, int position) {
                AllAppsAdapter adapter = (AllAppsAdapter) parent.getAdapter();
                adapter.setDraggableItemPosition(position);
                adapter.notifyDataSetChanged();
                LauncherItem launcherItem = adapter.getItem(position);
                Drawable icon = new BitmapDrawable(getResources(), VaderApp.getIconManager().get(launcherItem));
                View.DragShadowBuilder myShadow = new MyDragShadowBuilder(view, icon.getConstantState()
                        .newDrawable());
                DragInfo dragInfo = new DragInfo(DragInfo.DragSource.APP_LIST, view, adapter
                        .getItem(position));
                view.startDrag(null, myShadow, dragInfo, 0);

                showContextMenu();
                if (!isSystemApp(launcherItem)) {
                    findViewById(R.id.uninstall).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.uninstall).setVisibility(View.GONE);
                }
                findViewById(R.id.remove).setVisibility(View.GONE);
                findViewById(R.id.app_info).setVisibility(View.VISIBLE);
                findViewById(R.id.add_fav).setVisibility(View.VISIBLE);
                return true;
            }
        };
    }

    /**
     * Updated system apps count as system apps through FLAG_UPDATED_SYSTEM_APP. For example, flags
     * carrying only that bit give a non-zero mask result and return true. A package the package
     * manager cannot find returns false after the stack trace is printed.
     */
    boolean isSystemApp(LauncherItem item) {
        boolean isSystemApp = false;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(item.getPackageName(), 0);
            int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
            isSystemApp = (ai.flags & mask) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isSystemApp;
    }

    /**
     * Shows the drop targets over a darkened background for the duration of a drag.
     */
    private void showContextMenu() {
        _viewSwitcher.setCurrent(1);
        setRootBackground(_drawableForCtxtMenu);
    }

    private Drawable getDrawableForCtxtMenu() {
        return getResources().getDrawable(R.drawable.bg_contextmenu);
    }

    /**
     * Any open folder is closed first, so at most one popup exists. The popup is inflated against
     * _rootView without attaching, which gives it layout params that can be sized; it is then
     * positioned around the centre of the tapped icon and added to the root. Its grid gets a
     * column count, an adapter, and click, long-click and drag handling, and its title field
     * renames the folder.
     */
    private void showFolderView(View v, final Favourite favourite) {

        hideFolderView();

        _displayedFolderId = favourite.getId();

        // Calc the number of columns of the grid view
        _folderView = (FolderLinearLayout) LayoutInflater.from(this).inflate(R.layout.folder_view, _rootView, false);

        // Folders never use more than four columns; the width is sized from the same cap.
        int maxColumnCount = 4;
        int itemCount = favourite.getContent().getLauncherItems().size();
        final int gridViewColumnCount = getFolderGridColumnCount(maxColumnCount, itemCount);

        // Adjust the width of the popup window
        ViewGroup.LayoutParams layoutParams = _folderView.getLayoutParams();
        // Width grows with the column count, so a folder with few items gets a narrow popup.
        layoutParams.width = getWidthForFolderView(maxColumnCount, gridViewColumnCount);
        _folderView.requestLayout();

        // Set the popup location
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // Centre of the tapped icon in window coordinates, from which setCoOrdinates places the
        // popup within the root.
        int x = location[0] + v.getWidth() / 2;
        int y = location[1] + v.getHeight() / 2;
        _folderView.setCoOrdinates(_rootView, x, y);
        _rootView.addView(_folderView);

        // Init the views
        GridView gridView = (GridView) _folderView.findViewById(R.id.folder_grid_view);
        gridView.setNumColumns(gridViewColumnCount);
        _folderAdapter = new FavouriteFolderAdapter(this, convertToFavouriteFolderItemList(favourite));
        gridView.setAdapter(_folderAdapter);

        // Drags inside the grid are handled for this folder's id; once a drag leaves the grid, the
        // callback closes the popup.
        gridView.setOnDragListener(new FolderFavouriteGridListener(favourite.getId(), gridView,
                VaderApp.getFavouritesManager(), new FolderFavouriteGridListener.FolderExitCallback() {
            @Override
            public void onFolderExit() {
                // Posted, so the popup is removed after the drag event that left the grid has
                // been dispatched through it, not while its views still take that event.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideFolderView();
                    }
                });
            }
        }));

        // The popup is closed before the app starts, so it is gone when the user comes back.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FavouriteFolderAdapter adapter = (FavouriteFolderAdapter) parent.getAdapter();
                hideFolderView();
                LauncherItem launcherItem = adapter.getItem(position).getLauncherItem();
                startActivity(launcherItem.getPackageName(), launcherItem.getActivityName());
            }
        });

        // The pressed cell becomes a FILLER so the grid keeps its shape. The drag starts from the
        // activity's stub view rather than the grid cell, since the popup holding the cell is
        // removed when the drag leaves the grid. The menu is switched in directly, without the
        // background change that showContextMenu makes.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FavouriteFolderAdapter adapter = (FavouriteFolderAdapter) parent.getAdapter();
                LauncherItem launcherItem = adapter.getItem(position).getLauncherItem();

                DragInfo dragInfo = new DragInfo(DragInfo.DragSource.FAVOURITE_FOLDER_ITEM, view, adapter
                        .getItem(position));
                adapter.replace(adapter.getItem(position), new FavouriteFolderItem(null, null, FavouriteFolderItem
                        .Type.FILLER));

                View stubDragView = findViewById(R.id.stub_drag_view);
                Drawable icon = new BitmapDrawable(getResources(), VaderApp.getIconManager().get(launcherItem));
                View.DragShadowBuilder myShadow = new MyDragShadowBuilder(stubDragView, icon.getConstantState()
                        .newDrawable());
                stubDragView.startDrag(null, myShadow, dragInfo, 0);

                _viewSwitcher.setCurrent(1);
                findViewById(R.id.uninstall).setVisibility(View.VISIBLE);
                findViewById(R.id.remove).setVisibility(View.VISIBLE);
                findViewById(R.id.app_info).setVisibility(View.VISIBLE);
                findViewById(R.id.add_fav).setVisibility(View.GONE);

                return true;
            }
        });


        // Setup the folder label text view
        final EditText folderRenameField = (EditText) _folderView.findViewById(R.id.folder_label);
        // Inserting at position 0 of the freshly inflated field fills it with the current folder
        // name.
        folderRenameField.getText().insert(0, favourite.getContent().getLabel());
        folderRenameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The rename is posted and runs after hideFolderView, so the change callback it
                // triggers finds no folder showing and skips reloadFolderList. Returning false
                // lets the default handling of the done action still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideFolderView();
                            _favouritesManager.rename(favourite.getId(), folderRenameField.getText().toString());
                        }
                    });
                }
                return false;
            }
        });


    }

    /**
     * The folder is fetched again by id so the popup shows the current contents after a favourites
     * or icon change.
     */
    private void reloadFolderList() {
        if (isFolderShowing()) {
            Favourite f = _favouritesManager.get(_displayedFolderId);
            List<FavouriteFolderItem> folderItems = convertToFavouriteFolderItemList(f);
            _folderAdapter.reload(folderItems);
        }
    }

    private boolean isFolderShowing() {
        return _displayedFolderId != null;
    }

    /**
     * The root width minus a margin on each side is split into maxColumnCount equal columns, and
     * only the used ones are kept. Example: a root 1080 px wide with a 40 px margin gives 1000 px,
     * 250 px per column, and 750 px for three columns. Integer division comes first, so any
     * remainder is dropped.
     */
    private int getWidthForFolderView(int maxColumnCount, int gridViewColumnCount) {
        int margin = getResources().getDimensionPixelSize(R.dimen.folder_view_popup_margin);
        int availableWidth = _rootView.getWidth() - margin * 2;
        return availableWidth / maxColumnCount * gridViewColumnCount;
    }

    /**
     * Returns the smallest i whose square holds itemCount, capped at maxColumnCount, so items fill
     * a near-square grid. Examples: 5 items give 3 (9 ≥ 5), 1 or 0 items give 1, and 20 items fit
     * no square up to 16, so the loop falls through to 4.
     */
    private int getFolderGridColumnCount(int maxColumnCount, int itemCount) {
        int ceilingSquare = maxColumnCount;
        for (int i = 1; i <= maxColumnCount; i++) {
            if (i * i >= itemCount) {
                ceilingSquare = i;
                break;
            }
        }
        return ceilingSquare;
    }

    /**
     * Safe to call when nothing is showing; the guard makes repeated calls from onPause, Back and
     * the callbacks harmless.
     */
    private void hideFolderView() {
        if (isFolderShowing()) {
            _rootView.removeView(_folderView);
            _folderView = null;
            _folderAdapter = null;
            _displayedFolderId = null;
        }
    }

    /**
     * Any failure to start the component, including an app that is no longer installed, becomes a
     * short toast instead of a crash.
     */
    private void startActivity(String packageName, String activityName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, activityName));
            startActivity(intent);
        }
        catch (Exception e) {
            Toast.makeText(this, getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Draws the dragged icon at an enlarged size with its finger point in the centre.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        private Drawable _shadow;

        public MyDragShadowBuilder(View v, Drawable shadow) {
            super(v);
            _shadow = shadow;
        }

        /**
         * Both sides start at the same enlarged size, so the width > height branch is never taken
         * and the width is scaled to keep the icon's aspect ratio. Example: an enlarged size of 96
         * and an icon 48 wide and 64 high give width 96 * 48 / 64 = 72 and height 96. A drawable
         * without an intrinsic size gets a square shadow.
         */
        @Override public void onProvideShadowMetrics (@NonNull Point size, @NonNull Point touch) {
            int width = getView().getResources().getDimensionPixelSize(R.dimen.drag_icon_enlarged);
            int height = getView().getResources().getDimensionPixelSize(R.dimen.drag_icon_enlarged);
            int intrinsicHeight = _shadow.getIntrinsicHeight();
            int intrinsicWidth = _shadow.getIntrinsicWidth();
            if (intrinsicHeight > 0 && intrinsicWidth > 0) {
                if (width > height) {
                    height = (width * intrinsicHeight) / intrinsicWidth;
                } else {
                    width = (height * intrinsicWidth) / intrinsicHeight;
                }
                _shadow.setBounds(0, 0, width, height);
                size.set(width, height);
                touch.set(width/2, height/2);
            } else {
                _shadow.setBounds(0, 0, width, height);
                size.set(width, height);
                touch.set(width/2, height/2);
            }
        }

        @Override
        public void onDrawShadow(@NonNull Canvas canvas) {
            // Draws within the bounds set in onProvideShadowMetrics.
            _shadow.draw(canvas);
        }
    }

    /**
     * Keeps the index highlight in step with the rows on screen. The touch listener returns false,
     * so the list's own scrolling is untouched.
     */
    private void addOnScrollListener(final AlphabetIndexView alphabetIndexView) {

        _homeListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        _homeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no visible rows there is no child to measure, so the highlight is left as
                // it is.
                if (visibleItemCount != 0) {
                    char firstHighlightedChar = getFirstHighlightedCharacter(firstVisibleItem);
                    // When the favourites row is first and its top is flush with the list top, the
                    // list is at its very start and the highlight runs from '*' to 'Z'.
                    if (firstHighlightedChar == '*' && _homeListView.getChildAt(0).getTop() == 0) {
                        alphabetIndexView.highlight('*', 'Z');

                    } else {

                        char lastHighlightedChar = getLastHighlightedCharacter(firstVisibleItem + visibleItemCount -
                                1);
                        alphabetIndexView.highlight(firstHighlightedChar, lastHighlightedChar);
                    }
                }


            }

        });
    }

    /**
     * Works out where the highlight starts. For an app row the start is its initial, extended back
     * over letters that have no group. Example: rows B then E with E first on screen give a
     * previous initial B, an index gap larger than 1, and a start of 'C'. A previous '#' row
     * extends the start to 'A'. A non-letter initial, or the first app row at position 1, starts
     * at '#'. The favourites row gives '*'.
     */
    private char getFirstHighlightedCharacter(int firstVisiblePosition) {

        char firstVisibleAppListItemLetter = ' ';
        HomeListItem firstHomeListItem = (HomeListItem) _homeListView.getItemAtPosition(firstVisiblePosition);

        switch (firstHomeListItem.getType()) {

            case APP_LIST:

                // Can reference the alphabet list for obtaining index of letters
                firstVisibleAppListItemLetter = getFirstCharOfHomeListItemAtPosition(firstVisiblePosition);

                if (Character.isLetter(firstVisibleAppListItemLetter) && firstVisiblePosition != 1) {

                    if (firstVisibleAppListItemLetter != 'A' && _alphabetIndexView.getIndex
                            (firstVisibleAppListItemLetter) - _alphabetIndexView.getIndex
                            (getFirstCharOfHomeListItemAtPosition(firstVisiblePosition - 1)) != 1) {
                        char previousLetter = getFirstCharOfHomeListItemAtPosition(firstVisiblePosition - 1);
                        firstVisibleAppListItemLetter = Character.isLetter(previousLetter) ? (char) (previousLetter + 1) : 'A';
                    }

                } else {
                    firstVisibleAppListItemLetter = '#';
                }
                break;
            case FAVOURITE_LIST:
                firstVisibleAppListItemLetter = '*';
                break;

        }

        return firstVisibleAppListItemLetter;
    }

    /**
     * Works out where the highlight ends. For an app row the end is its initial, extended forward
     * to just before the next row's initial when letters in between have no group. Example: C as
     * the last visible row with F next gives 'E'. Non-letter initials become '#', and the last row
     * always ends at 'Z'. The favourites row gives '*'.
     */
    private char getLastHighlightedCharacter(int lastVisiblePosition) {

        HomeListItem lastHomeListItem = (HomeListItem) _homeListView.getItemAtPosition(lastVisiblePosition);
        char lastVisibleAppListItemLetter = ' ';

        switch (lastHomeListItem.getType()) {
            case APP_LIST:


                int numOfHomeListViewItems = _homeListView.getAdapter().getCount();

                lastVisibleAppListItemLetter = getFirstCharOfHomeListItemAtPosition(lastVisiblePosition);

                if (!Character.isLetter(lastVisibleAppListItemLetter) || lastVisibleAppListItemLetter == 1) {
                    lastVisibleAppListItemLetter = '#';
                }

                if (lastVisiblePosition != numOfHomeListViewItems - 1) {

                    if (_alphabetIndexView.getIndex
                            (lastVisibleAppListItemLetter) - _alphabetIndexView.getIndex
                            (getFirstCharOfHomeListItemAtPosition(lastVisiblePosition + 1)) != -1) {
                        lastVisibleAppListItemLetter = (char) (getFirstCharOfHomeListItemAtPosition
                                (lastVisiblePosition + 1) - 1);
                    }

                } else {

                    lastVisibleAppListItemLetter = 'Z';
                }

                break;

            case FAVOURITE_LIST:
                lastVisibleAppListItemLetter = '*';
                break;

        }

        return lastVisibleAppListItemLetter;
    }

    // calculate first char of the list item's label
    private char getFirstCharOfHomeListItemAtPosition(int position) {

        // The row must be an APP_LIST with a non-empty list; its first app's label supplies the
        // character, uppercased.
        HomeListItem homeListItem = (HomeListItem) _homeListView.getItemAtPosition(position);
        List<LauncherItem> appList = (List<LauncherItem>) homeListItem.getObject();
        LauncherItem launcherItem = appList.get(0);
        return getLabel(launcherItem).toUpperCase().charAt(0);
    }

    /**
     * Labels come from the apps manager, so grouping and the index use the same text as the
     * manager.
     */
    private String getLabel(LauncherItem launcherItem) {

        return VaderApp.getLauncherAppsManager().getLabel(launcherItem);

    }

    /**
     * A '#' row for apps whose label does not start with a letter is added first, so it always
     * comes before the letter rows, and it is removed at the end if it stayed empty. Letter apps
     * start a new row whenever their initial differs from the last app in the current row,
     * compared without case. Example: "3D", "Atlas", "apex", "Chess" give the rows [3D], [Atlas,
     * apex] and [Chess].
     */
    private void createAlphabeticalList(List<LauncherItem> allAppsSortedList, List<HomeListItem> list) {
        List<LauncherItem> subList = new ArrayList<>();
        List<LauncherItem> subListNonChar = new ArrayList<>();
        HomeListItem homeListNonCharItem = new HomeListItem(subListNonChar, HomeListItem.Type.APP_LIST);
        list.add(homeListNonCharItem);
        for (LauncherItem launcherItem : allAppsSortedList) {
            if (!Character.isLetter(getLabel(launcherItem).toUpperCase().charAt(0))) {
                subListNonChar.add(launcherItem);
            } else {
                if (subList.size() > 0) {
                    LauncherItem lastLauncherItem = subList.get(subList.size() - 1);
                    if (getLabel(lastLauncherItem).toLowerCase().charAt(0) == getLabel(launcherItem).toLowerCase()
                            .charAt(0)) {
                        subList.add(launcherItem);
                    } else {
                        HomeListItem homeListItem = new HomeListItem(subList, HomeListItem.Type.APP_LIST);
                        list.add(homeListItem);

                        subList = new ArrayList<>();
                        subList.add(launcherItem);
                    }
                } else {
                    subList.add(launcherItem);
                }
            }
        }
        // The last letter group is still open when the loop ends, so it is added here.
        if (subList.size() > 0) {
            HomeListItem homeListItem = new HomeListItem(subList, HomeListItem.Type.APP_LIST);
            list.add(homeListItem);
        }
        if (subListNonChar.isEmpty()) {
            list.remove(homeListNonCharItem);
        }
    }

    /**
     * One FAVOURITE_ITEM row per favourite, in the given order; an empty list gives an empty
     * favourites row.
     */
    public List<FavouriteListItem> convertToFavouriteListItem(List<Favourite> favourites) {
        List<FavouriteListItem> list = new ArrayList<>(favourites.size());
        for (Favourite f : favourites) {
            list.add(new FavouriteListItem(f, FavouriteListItem.Type.FAVOURITE_ITEM));
        }
        return list;
    }

    /**
     * Each app in the folder becomes a FOLDER_ITEM tagged with the folder's id.
     */
    private List<FavouriteFolderItem> convertToFavouriteFolderItemList(Favourite favourite) {
        List<FavouriteFolderItem> items = new ArrayList<>();
        for (LauncherItem launcherItem : favourite.getContent().getLauncherItems()) {
            items.add(new FavouriteFolderItem(favourite.getId(), launcherItem, FavouriteFolderItem.Type.FOLDER_ITEM));
        }
        return items;
    }

    /**
     * The focused view is read at call time, and the hide runs on the UI thread. Setting the
     * window's soft input state covers the case where nothing is focused, and the explicit hide
     * handles a keyboard that is already open for the focused view.
     */
    public void hideKeyBoard() {

        final View currentFocusedView = getCurrentFocus();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                if (currentFocusedView != null) {
                    InputMethodManager inputManager = (InputMethodManager)HomeActivity.this.getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                            0);
                }
            }
        });

    }

}
