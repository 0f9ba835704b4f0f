/*
 * Keeps an EditText within a character limit. It remembers the text seen before each change, and
 * when that text is longer than the limit it shows a toast naming the limit and cuts the field
 * back to its first maxLength characters.
 */
package com.zalmetec.sunny.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zalmetec.sunny.util.ToastDateUtils;

public class MaxLengthTextWatcher implements TextWatcher {

    /**
     * Only a default, because the constructor always replaces it.
     */
    private int maxLength = 20;
    private CharSequence beforeText;
    private EditText editText;

    public MaxLengthTextWatcher(int maxLength, EditText editText) {
        this.maxLength = maxLength;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        beforeText = charSequence;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (beforeText.length() > maxLength) {
            ToastDateUtils.showToast(String.format("最多能输入%s个字符", maxLength));
            editText.setText(beforeText.subSequence(0, maxLength));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
