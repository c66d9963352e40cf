package com.pelvalor.android.weight.edittext;

import android.content.Context;

/**
 * Turns the emoji codes of a text into their images, at list size.
 */
public class ExpressionUtil {

	public static CharSequence getExpressionString(Context context, String content) {
		return new Emoji().getSpannedRate(content, context, 3);
	}
}
