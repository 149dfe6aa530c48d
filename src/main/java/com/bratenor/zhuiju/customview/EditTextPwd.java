/*
 * A text field whose input type is set in code to masked password text, so layouts need not
 * declare it.
 */
package com.bratenor.zhuiju.customview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A password field.
 */
public class EditTextPwd extends EditText {

	public EditTextPwd(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
}
