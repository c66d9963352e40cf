package com.pelvalor.android.weight.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.pelvalor.android.weight.QiYunxinWeightApplication;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An emoji of the table (text = its code, resId = its image); new Emoji() gives access to the whole
 * table and turns "[code]" in a text into the images.
 */
public class Emoji {
	private static final Pattern CODE = Pattern.compile("\\[([^\\[\\]]+)\\]");

	/** The code, written "[text]" in a message; empty for the panel's delete cells. */
	public String text;
	public int resId;

	public Emoji() {
	}

	private Emoji(String text, int resId) {
		this.text = text;
		this.resId = resId;
	}

	public int size() {
		return QiYunxinWeightApplication.getInstance().getEmojiTexts().length;
	}

	public Emoji getEmoji(int index) {
		QiYunxinWeightApplication table = QiYunxinWeightApplication.getInstance();
		return new Emoji(table.getEmojiTexts()[index], table.getEmojiResIds()[index]);
	}

	/**
	 * Replaces each known "[code]" in content by its image, sized 48dp / rate (2 in chat bubbles,
	 * 3 in lists).
	 */
	public CharSequence getSpannedRate(String content, Context context, int rate) {
		if (TextUtils.isEmpty(content)) {
			return content;
		}
		QiYunxinWeightApplication table = QiYunxinWeightApplication.getInstance();
		List<String> texts = Arrays.asList(table.getEmojiTexts());
		int size = (int) (context.getResources().getDisplayMetrics().density * 48 / rate);
		SpannableString spanned = new SpannableString(content);
		Matcher matcher = CODE.matcher(content);
		while (matcher.find()) {
			int index = texts.indexOf(matcher.group(1));
			if (index >= 0) {
				Drawable drawable = context.getResources().getDrawable(table.getEmojiResIds()[index]);
				drawable.setBounds(0, 0, size, size);
				spanned.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
						matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spanned;
	}
}
