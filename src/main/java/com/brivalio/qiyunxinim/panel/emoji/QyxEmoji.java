package com.brivalio.qiyunxinim.panel.emoji;

import android.widget.EditText;

import com.sict.heshiuniversity.R;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's emoji table: codes (written "[code] " in a message) and their images. The table fills
 * whole panel pages of 21 cells whose last cell (empty code) deletes.
 */
public class QyxEmoji {
	private static final Pattern LAST_CODE = Pattern.compile("\\[([^\\[\\]]+)\\] ?$");

	public String[] _texts = { "微笑", "大笑", "哭", "生气", "害羞", "惊讶", "眨眼", "得意", "流汗", "睡觉",
			"可爱", "鼓掌", "点赞", "握手", "爱心", "心碎", "玫瑰", "礼物", "太阳", "月亮", "" };

	public int[] _resourceId = { R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03,
			R.drawable.emoji_04, R.drawable.emoji_05, R.drawable.emoji_06, R.drawable.emoji_07,
			R.drawable.emoji_08, R.drawable.emoji_09, R.drawable.emoji_10, R.drawable.emoji_11,
			R.drawable.emoji_12, R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15,
			R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18, R.drawable.emoji_19,
			R.drawable.emoji_20, R.drawable.emoji_delete };

	/**
	 * The delete cell: removes the emoji code just before the cursor, otherwise one character.
	 * deleteText is the delete cell's own (empty) code.
	 */
	public static void deleteEmoji(EditText editText, String deleteText) {
		int end = editText.getSelectionStart();
		if (end <= 0) {
			return;
		}
		Matcher matcher = LAST_CODE.matcher(editText.getText().subSequence(0, end));
		boolean isCode = matcher.find() && Arrays.asList(new QyxEmoji()._texts).contains(matcher.group(1));
		editText.getText().delete(isCode ? matcher.start() : end - 1, end);
	}
}
