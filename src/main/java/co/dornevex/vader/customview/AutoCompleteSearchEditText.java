package co.dornevex.vader.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

import co.dornevex.vader.HttpSuggestionsFilterable;

/**
 * The search screen's field. Each change of text runs the adapter's own filter (history and apps)
 * and its HTTP suggestions filter (remote suggestions), empty text included. Back goes to the
 * OnBackClickListener before the IME sees it.
 */
public class AutoCompleteSearchEditText extends AutoCompleteTextView {
    private Filter _httpSuggestionsFilter;
    private OnBackClickListener _onBackClickListener;

    public interface OnBackClickListener {
        void onBackClick();
    }

    public AutoCompleteSearchEditText(Context context) {
        super(context);
    }

    public AutoCompleteSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The HTTP filter is taken once, like the adapter's own filter, so a newer text cancels the
     * pending request for an older one.
     */
    public <T extends ListAdapter & Filterable & HttpSuggestionsFilterable> void setCustomAdapter(T adapter) {
        setAdapter(adapter);
        _httpSuggestionsFilter = adapter.getHttpSuggestionsFilter();
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        _onBackClickListener = listener;
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
        if (_httpSuggestionsFilter != null) {
            _httpSuggestionsFilter.filter(text);
        }
    }

    /**
     * The suggestions for the current text (the recent searches while it is empty) are fetched
     * when the window gets focus, as the drop-down can only show then; typing is not needed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && getAdapter() != null) {
            performFiltering(getText(), 0);
        }
    }

    /**
     * Back is taken on its release, before the IME would use it to hide itself.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && _onBackClickListener != null) {
            _onBackClickListener.onBackClick();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
