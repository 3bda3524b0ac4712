package co.dornevex.vader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.DragEvent;

import co.dornevex.vader.customview.ContextMenuView;

/**
 * Drop target that asks the system to uninstall the dragged app. Takes part in drags of a single
 * app from an app row, the favourites grid or a folder; a folder favourite has nothing to uninstall.
 */
class UninstallDragListener extends HomeContextMenuDragListener {

    private Activity _activity;

    public UninstallDragListener(Activity activity, ICtxtMenuEndedListener ctxtMenuEndedListener,
                                 HomeListAdapter adapter) {

        super(ctxtMenuEndedListener, adapter);
        _activity = activity;
    }

    @Override
    protected boolean onActionDragStarted(DragEvent event) {
        Object localState = event.getLocalState();
        return localState instanceof DragInfo && ((DragInfo) localState).getLauncherItem() != null;
    }

    /**
     * The app leaves the lists once the system reports the package as removed.
     */
    @Override
    protected boolean onDropAction(DragEvent event, ContextMenuView uninstallView) {
        String packageName = ((DragInfo) event.getLocalState()).getLauncherItem().getPackageName();
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
        _activity.startActivity(intent);
        return true;
    }

}
