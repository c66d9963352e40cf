/*
 * Checks emoji handling against the shared code table, which is loaded from QyxEmoji into
 * QiYunxinWeightApplication before each test. getSpannedRate must turn only known codes into
 * ImageSpans. deleteEmoji must remove a whole code at the cursor in one step, and after that
 * single characters.
 */
package com.pelvalor.android.weight.edittext;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.brivalio.qiyunxinim.panel.emoji.QyxEmoji;
import com.pelvalor.android.weight.QiYunxinWeightApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 消息里的表情代码显示为图片；表情面板的删除格整体删掉一个表情 */
@RunWith(RobolectricTestRunner.class)
public class EmojiTest {
    private Context context;

    @Before
    public void loadTable() {
        context = RuntimeEnvironment.getApplication();
        QyxEmoji emoji = new QyxEmoji();
        // getSpannedRate and deleteEmoji look codes up in this shared table, so it must be filled
        // before either is called.
        QiYunxinWeightApplication.getInstance().initData(context, emoji._texts, emoji._resourceId);
    }

    @Test
    public void knownCodesInAMessageBecomeImages() {
        // In "你好[微笑] [不存在]", "你好" takes indices 0 and 1, so "[微笑]" spans 2 up to an exclusive end
        // of 6. The unknown "[不存在]" gets no span.
        Spanned text = (Spanned) new Emoji().getSpannedRate("你好[微笑] [不存在]", context, 2);
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(6, text.getSpanEnd(spans[0]));
    }

    @Test
    public void deleteCellRemovesAWholeCodeThenSingleCharacters() {
        EditText edit = new EditText(context);
        edit.setText("ab[微笑] ");
        // The cursor sits after the trailing space, which is where the delete acts.
        edit.setSelection(edit.length());
        // The first delete takes "[微笑]" together with the space after it, leaving "ab". The second
        // removes only "b".
        QyxEmoji.deleteEmoji(edit, "");
        assertEquals("ab", edit.getText().toString());
        QyxEmoji.deleteEmoji(edit, "");
        assertEquals("a", edit.getText().toString());
    }
}
