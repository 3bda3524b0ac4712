/*
 * A FrameLayout that can hand its choice to intercept touches to an outside listener. When a
 * listener is set, its answer alone decides whether this layout takes the touch stream from its
 * children. With no listener, or after it is cleared with null, normal FrameLayout behaviour
 * applies.
 */
package co.dornevex.vader.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchInterceptableFrameLayout extends FrameLayout {
    private OnInterceptTouchListener _onInterceptTouchListener;

    public TouchInterceptableFrameLayout(Context context) {
        super(context);
    }

    public TouchInterceptableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument super constructor exists only from API 21, so this constructor may only be
     * called on Lollipop or later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TouchInterceptableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return _onInterceptTouchListener != null ? _onInterceptTouchListener.onInterceptTouchEvent(ev) : super.onInterceptTouchEvent(ev);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener l) {
        _onInterceptTouchListener = l;
    }

    /**
     * Returning true makes the layout intercept the gesture. Later events go to the layout's own
     * onTouchEvent, and its children receive a cancel.
     */
    public interface OnInterceptTouchListener {
        public boolean onInterceptTouchEvent(MotionEvent ev);
    }
}
