/*
 * Compound view that inflates search_layout into a vertical layout, pairing an input field with a
 * tips list. Each edit recomputes tips visibility and, if a listener is set, reports the full
 * text. The keyboard's search action reports the text as a search. Choosing a tip copies it into
 * the field, which itself runs the text-change path, and moves the cursor to the end. Tips show
 * only while an adapter with items is set and the field is empty.
 */
package com.renterix.dotop.ddkz.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renterix.dotop.ddkz.R;

/**
 * 搜索框: 左边当前城市 (txt_city, 点击区域 rla_back2), 右边输入框; 每次输入变化回调 onRefreshAutoComplete,
 * 键盘搜索键回调 onSearch; 输入框为空时显示热搜提示
 */
public class SearchView extends LinearLayout {

    public interface SearchViewListener {
        void onRefreshAutoComplete(String text);

        void onSearch(String text);
    }

    private final EditText et_input;
    private final ListView lv_tips;
    /**
     * May be null; each callback checks before use.
     */
    private SearchViewListener listener;
    private ArrayAdapter<String> hintAdapter;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.search_layout, this);
        et_input = (EditText) findViewById(R.id.search_et_input);
        lv_tips = (ListView) findViewById(R.id.search_lv_tips);
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every change, including setText from a tip tap, so picking a tip hides
                // the tips and triggers onRefreshAutoComplete.
                showTips();
                if (listener != null) {
                    listener.onRefreshAutoComplete(s.toString());
                }
            }
        });
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with a listener consumes the event; otherwise false lets
                // the default editor action run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && listener != null) {
                    listener.onSearch(et_input.getText().toString());
                    return true;
                }
                return false;
            }
        });
        lv_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only from the adapter set alongside hintAdapter, so it is non-null
                // when a row is tapped.
                et_input.setText(hintAdapter.getItem(position));
                et_input.setSelection(et_input.length());
            }
        });
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.listener = listener;
    }

    /**
     * 热搜提示, 可为 null (不显示)
     */
    public void setTipsHintAdapter(ArrayAdapter<String> adapter) {
        hintAdapter = adapter;
        lv_tips.setAdapter(adapter);
        // Visibility is refreshed at once, since the field may already be empty.
        showTips();
    }

    private void showTips() {
        // Tips need an adapter with items and an empty field; typing one character hides them.
        boolean show = hintAdapter != null && !hintAdapter.isEmpty() && et_input.length() == 0;
        lv_tips.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 收起软键盘
     */
    public void hintKbTwo(View focus) {
        // Hides the keyboard from the given view's window, falling back to the input field when
        // focus is null.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = focus != null ? focus : et_input;
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
