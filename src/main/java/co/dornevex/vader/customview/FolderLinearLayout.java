/*
 * Positions this layout as a popup centred on a given point inside an anchor view, keeping a
 * margin from the anchor's edges. setCoOrdinates stores the anchor and the point. On each later
 * measure pass where both coordinates are positive, the centred rectangle becomes left and top
 * margins, clamped inside the anchor, and another layout is requested.
 */
package co.dornevex.vader.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.dornevex.vader.R;

public class FolderLinearLayout extends LinearLayout {
    private int _x;
    private int _y;
    private View _anchorRootView;

    public FolderLinearLayout(Context context) {
        super(context);
    }

    public FolderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCoOrdinates(View anchorRootView, int x, int y) {
        _anchorRootView = anchorRootView;
        _x = x;
        _y = y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero or negative coordinate counts as unset, so the view keeps its declared margins.
        if (_x > 0 && _y > 0) {
            adjustViewMargin(_x, _y);
        }
    }

    private void adjustViewMargin(int x, int y) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Example: point (100, 400), size 300x200, boundary 16, anchor 1080x1920. Left is -50,
        // below 16, so marginLeft becomes 16. Top 300 and bottom 500 are in range, so marginTop
        // stays 300.
        int left = x - width / 2;
        int right = x + width / 2;
        int top = y - height / 2;
        int bottom = y + height / 2;

        int marginLeft = left;
        int marginTop = top;

        int boundary = getResources().getDimensionPixelSize(R.dimen.folder_view_popup_margin);

        int leftBoundary = boundary;
        int rightBoundary = _anchorRootView.getWidth() - boundary;
        int topBoundary = boundary;
        int bottomBoundary = _anchorRootView.getHeight() - boundary;

        // The left edge is checked first. A popup wider than the space between the boundaries
        // therefore ends pinned to the left boundary, and the same holds vertically for the top.
        if (left < leftBoundary) {
            marginLeft = leftBoundary;
        } else if (right > rightBoundary) {
            marginLeft = rightBoundary - width;
        }

        if (top < topBoundary) {
            marginTop = topBoundary;
        } else if (bottom > bottomBoundary) {
            marginTop = bottomBoundary - height;
        }

        // The cast needs a parent whose layout params carry margins. The new margins take effect
        // on the layout pass requested here.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.leftMargin = marginLeft;
        layoutParams.topMargin = marginTop;
        requestLayout();
    }
}
