package com.pelvalor.android.weight;

import android.content.Context;

/**
 * Holds the widget library's data set by the app at start: the emoji table (codes and images).
 */
public class QiYunxinWeightApplication {
	private static QiYunxinWeightApplication instance;
	private String[] emojiTexts = {};
	private int[] emojiResIds = {};

	public static synchronized QiYunxinWeightApplication getInstance() {
		if (instance == null) {
			instance = new QiYunxinWeightApplication();
		}
		return instance;
	}

	/** texts[i] is the code written as "[texts[i]]" in a message, resIds[i] its image. */
	public void initData(Context context, String[] texts, int[] resIds) {
		emojiTexts = texts;
		emojiResIds = resIds;
	}

	public String[] getEmojiTexts() {
		return emojiTexts;
	}

	public int[] getEmojiResIds() {
		return emojiResIds;
	}
}
