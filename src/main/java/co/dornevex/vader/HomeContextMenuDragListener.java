/*
 * Base drag listener for a ContextMenuView. It switches the view between its dragged-over and
 * default looks while a drag passes over it, and tells the ICtxtMenuEndedListener when the menu is
 * done. Subclasses decide whether to accept a drag and what a drop does.
 */
package co.dornevex.vader;

import android.view.DragEvent;
import android.view.View;
import android.view.View.OnDragListener;

import co.dornevex.vader.customview.ContextMenuView;

public abstract class HomeContextMenuDragListener implements
		OnDragListener {
	public static interface ICtxtMenuEndedListener{
		void onCtxtMenuEnd();
	}

	private HomeListAdapter _adapter;
	protected ICtxtMenuEndedListener _switcher;

	public HomeContextMenuDragListener(ICtxtMenuEndedListener switcher,
			HomeListAdapter adapter) {
		this._switcher = switcher;
		_adapter = adapter;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		boolean result = true;
		// The listener must only be set on a ContextMenuView, or this cast throws.
		ContextMenuView ctxtMenuView = ((ContextMenuView) v);
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED: 
			// What this returns decides whether the view keeps receiving events for this drag.
			result = onActionDragStarted(event);
			break;
		case DragEvent.ACTION_DRAG_LOCATION: 
			break;
		case DragEvent.ACTION_DRAG_ENTERED: 
			ctxtMenuView.setOnItemDraggedState();
			break;
		case DragEvent.ACTION_DRAG_EXITED: 
			ctxtMenuView.setToDefaultState();
			break;
		case DragEvent.ACTION_DROP: 
			ctxtMenuView.setToDefaultState();
			// onCtxtMenuEnd runs before the drop is handled and runs again at ACTION_DRAG_ENDED,
			// so it can be called twice in one drag.
			this._switcher.onCtxtMenuEnd();
			result = onDropAction(event, ctxtMenuView);
			break;
		case DragEvent.ACTION_DRAG_ENDED: 
			this._switcher.onCtxtMenuEnd();
			// The list is redrawn once the drag is over.
			_adapter.notifyDataSetChanged();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	protected abstract boolean onDropAction(DragEvent event,
			ContextMenuView ctxtMenuView);

	protected abstract boolean onActionDragStarted(DragEvent event);

}
