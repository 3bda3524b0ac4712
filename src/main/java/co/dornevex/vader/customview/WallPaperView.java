/*
 * Shows a wallpaper image with a tick overlay that marks it as selected. Every constructor
 * inflates the layout and caches the two image views. setBitmapResource replaces the picture, and
 * getWallpaper returns whatever drawable the image view currently holds. setTickState shows or
 * removes the tick.
 */
package co.dornevex.vader.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.dornevex.vader.R;

public class WallPaperView extends FrameLayout {
    ImageView _wallpaper, _tick;
    private boolean _tickState;

    public WallPaperView(Context context) {
        super(context);
        inflateView();
    }

    public Drawable getWallpaper() {
        return _wallpaper.getDrawable();
    }

    public WallPaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView();
    }

    public WallPaperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView();
    }

    public void setBitmapResource(Bitmap bitmap) {
        _wallpaper.setImageBitmap(bitmap);
    }

    /**
     * Only a change of state touches the view. A hidden tick is GONE rather than INVISIBLE, so it
     * takes no layout space.
     */
    public void setTickState(boolean b) {
        if (b != _tickState) {
            _tickState = b;
            _tick.setVisibility(_tickState?VISIBLE:GONE);
        }
    }
    private void inflateView() {
        inflate(getContext(), R.layout.wallpaper_view, this);
        _wallpaper = (ImageView) findViewById(R.id.wallpaper);
        _tick = (ImageView) findViewById(R.id.tick);
        // The cached flag starts false, so setTickState(false) does nothing until the tick has
        // been shown once. The layout decides the tick's first visibility.
        _tickState = false;
    }
}
