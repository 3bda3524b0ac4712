package co.dornevex.vader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.DragEvent;

import co.dornevex.vader.customview.ContextMenuView;

/**
 * Drop target that opens the system's details screen for the dragged app's package. Takes part in
 * drags of a single app, not of a folder favourite.
 */
class AppInfoDragListener extends HomeContextMenuDragListener {

    private Activity _activity;

    public AppInfoDragListener(Activity activity, ICtxtMenuEndedListener ctxtMenuEndedListener,
                               HomeListAdapter adapter) {

        super(ctxtMenuEndedListener, adapter);
        _activity = activity;
    }

    @Override
    protected boolean onActionDragStarted(DragEvent event) {
        Object localState = event.getLocalState();
        return localState instanceof DragInfo && ((DragInfo) localState).getLauncherItem() != null;
    }

    @Override
    protected boolean onDropAction(DragEvent event, ContextMenuView appInfoView) {
        String packageName = ((DragInfo) event.getLocalState()).getLauncherItem().getPackageName();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        _activity.startActivity(intent);
        return true;
    }

}
