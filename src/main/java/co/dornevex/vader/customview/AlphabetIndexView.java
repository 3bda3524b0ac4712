package co.dornevex.vader.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import co.dornevex.vader.R;

/**
 * The letter index beside the home list, one cell per row key in list order: '*' for the
 * favourites, '#' for labels that do not start with a letter, then 'A' to 'Z'. The cells between
 * two keys can be highlighted; touching is left to the owner's touch listener.
 */
public class AlphabetIndexView extends GridView {
    private static final String INDEX_CHARS = "*#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final char NON_LETTER_CHAR = '#';

    private static final int VIEW_TYPE_IMAGE = 0;
    private static final int VIEW_TYPE_TEXT = 1;

    private final IndexAdapter _adapter = new IndexAdapter();
    private int _highlightFrom = INVALID_POSITION;
    private int _highlightTo = INVALID_POSITION;

    public AlphabetIndexView(Context context) {
        super(context);
        init();
    }

    public AlphabetIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlphabetIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setNumColumns(1);
        setAdapter(_adapter);
    }

    public char getChar(int position) {
        return INDEX_CHARS.charAt(position);
    }

    /**
     * The cell position of a key, case ignored. Any other non-letter is a '#' key. A letter outside
     * 'A' to 'Z' (accented, non-Latin) gets the position after 'Z', where such labels sort.
     */
    public int getIndex(char c) {
        int index = INDEX_CHARS.indexOf(Character.toUpperCase(c));
        if (index < 0) {
            index = Character.isLetter(c) ? INDEX_CHARS.length() : INDEX_CHARS.indexOf(NON_LETTER_CHAR);
        }
        return index;
    }

    /**
     * Highlights the cells from the key from to the key to, both included, and dims the rest.
     */
    public void highlight(char from, char to) {
        int fromIndex = getIndex(from);
        int toIndex = getIndex(to);
        // Scrolling calls this for every frame; the cells are rebound only when the range changes.
        // They are rebound in place: the list also calls this from its own layout pass, where a
        // layout request of this view would be dropped.
        if (fromIndex != _highlightFrom || toIndex != _highlightTo) {
            _highlightFrom = fromIndex;
            _highlightTo = toIndex;
            for (int i = 0; i < getChildCount(); i++) {
                _adapter.getView(getFirstVisiblePosition() + i, getChildAt(i), this);
            }
        }
    }

    private boolean isHighlighted(int position) {
        return position >= _highlightFrom && position <= _highlightTo;
    }

    private class IndexAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return INDEX_CHARS.length();
        }

        @Override
        public Object getItem(int position) {
            return getChar(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * The favourites key is an image (alphabet_image_view), the others are text
         * (alphabet_text_view); each layout's root is the cell.
         */
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_IMAGE : VIEW_TYPE_TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean highlighted = isHighlighted(position);
            int color = getResources().getColor(highlighted ? R.color.white : R.color.alphabet_index_default_text_color);

            if (getItemViewType(position) == VIEW_TYPE_IMAGE) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.alphabet_image_view, parent, false);
                }
                ((ImageView) convertView).setColorFilter(color);
            } else {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.alphabet_text_view, parent, false);
                }
                TextView textView = (TextView) convertView;
                textView.setText(String.valueOf(getChar(position)));
                textView.setTextColor(color);
            }
            convertView.setContentDescription(getResources().getString(highlighted
                    ? R.string.ui_automation_alphabet_index_higlighted
                    : R.string.ui_automation_alphabet_index_not_highlighted));
            return convertView;
        }
    }
}
