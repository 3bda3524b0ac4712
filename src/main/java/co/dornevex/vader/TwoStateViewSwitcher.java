package co.dornevex.vader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewSwitcher;

/**
 * The home screen's top bar: child 0 is the search bar, child 1 the menu of drop targets shown
 * during a drag. Only the current child is visible; the other is GONE.
 */
public class TwoStateViewSwitcher extends ViewSwitcher {

    public TwoStateViewSwitcher(Context context) {
        super(context);
    }

    public TwoStateViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the child at index (0 or 1). A child made visible during a drag still receives that
     * drag's events, so the menu may be shown right after the drag starts.
     */
    public void setCurrent(int index) {
        if (getDisplayedChild() != index) {
            setDisplayedChild(index);
        }
    }
}
