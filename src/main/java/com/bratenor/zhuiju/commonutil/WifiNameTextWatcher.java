package com.bratenor.zhuiju.commonutil;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Pattern;

public class WifiNameTextWatcher implements TextWatcher {
    String chineseRegex = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$";
    String wordRegex = "^\\w+$";
    String chineseOrWordRegex = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]+$";
    private final Pattern chineseOrWord = Pattern.compile(chineseOrWordRegex);


    private Context context;

    public WifiNameTextWatcher(Context context) {
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Empty text is skipped, so charAt never gets -1.
        if (editable.length() > 0) {
            // Every character, last first, is checked and removed if not allowed, also one pasted
            // or typed before the end
            // Java's \w is ASCII-only by default, so letters, digits and underscore plus the two
            // CJK ranges pass.
            for (int start = editable.length()-1; start >= 0; start--) {
                String word = String.valueOf(editable.charAt(start));
                if (!chineseOrWord.matcher(word).matches()) {
                    // Deleting fires afterTextChanged again on the shorter text, which checks the
                    // rest.
                    editable.delete(start,start+1);
                    ToastUtil.showToastText("只能输入：中文、数字、字母、下划线");
                    return;
                }
            }

        }
    }
}
