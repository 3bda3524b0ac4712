/*
 * Displays one context-menu entry, a label with an icon, that switches between a default look and
 * a look used while an item is dragged over it. Each constructor inflates the item layout into
 * this view and caches the label and image. initView must then load the text, colors and
 * drawables. After that, setToDefaultState and setOnItemDraggedState swap between the two stored
 * color and drawable pairs.
 */
package co.dornevex.vader.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dornevex.vader.R;

public class ContextMenuView extends LinearLayout {
    private TextView _textView;
    private ImageView _imageView;
    private int _defaultColor;
    private int _defaultDrawableId;
    private int _dragColor;
    private int _dragDrawableId;

    public ContextMenuView(Context context) {
        super(context);
        init();
    }

    public ContextMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContextMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs in every constructor. The lookups succeed only because inflation has already attached
     * the layout's children to this view.
     */
    private void init() {
        inflateView();
        _textView = (TextView) findViewById(R.id.label);
        _imageView = (ImageView) findViewById(R.id.image);
    }

    /**
     * Color arguments are resource ids, resolved to color values once here. Drawable ids are kept
     * as ids and resolved on each state change.
     */
    public void initView(int textValueId,
                         int defaultColorResourceId,
                         int defaultDrawableId,
                         int dragColorResourceId,
                         int dragDrawableId) {
        _textView.setText(textValueId);
        _defaultColor = getResources().getColor(defaultColorResourceId);
        _defaultDrawableId = defaultDrawableId;
        _dragColor = getResources().getColor(dragColorResourceId);
        _dragDrawableId = dragDrawableId;
        setToDefaultState();
    }

    private void inflateView() {
        inflate(getContext(), R.layout.context_menu_item, this);
    }

    /**
     * Reads the fields that initView fills, so it must follow initView to show the intended look.
     */
    public void setToDefaultState() {
        _textView.setTextColor(_defaultColor);
        _imageView.setImageResource(_defaultDrawableId);
    }

    public void setOnItemDraggedState() {
        _textView.setTextColor(_dragColor);
        _imageView.setImageResource(_dragDrawableId);
    }
}
