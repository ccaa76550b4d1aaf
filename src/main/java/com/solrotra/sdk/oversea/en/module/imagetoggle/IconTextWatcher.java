/*
 * Swaps an ImageView's icon as the watched text changes: one drawable while the text is empty,
 * another once it holds any character.
 */
package com.solrotra.sdk.oversea.en.module.imagetoggle;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

/**
 * 监听EditText输入内容改变事件，改变ImageView的图标
 */
public class IconTextWatcher implements TextWatcher {

    private ImageView imageView;

    private int filledIconRes;

    private int emptyIconRes;

    /**
     * The arguments come as empty icon then filled icon, the reverse of the field order above.
     */
    public IconTextWatcher(ImageView imageView, int emptyIconRes, int filledIconRes) {

        this.imageView = imageView;
        this.emptyIconRes = emptyIconRes;
        this.filledIconRes = filledIconRes;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (imageView != null) {
            // The icon is picked from the length after each change. Typing one character gives
            // length 1 and the filled icon. Deleting the last character gives 0 and the empty
            // icon.
            imageView.setImageResource(
                    s.length() > 0 ?
                            filledIconRes
                            : emptyIconRes
            );
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
