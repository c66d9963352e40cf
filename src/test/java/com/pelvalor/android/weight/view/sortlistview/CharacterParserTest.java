/*
 * getSelling spells Chinese characters as lowercase pinyin joined without separators and keeps
 * other characters, so "Amy王" becomes "Amywang" and "吕" becomes "lv", with ü written as v.
 */
package com.pelvalor.android.weight.view.sortlistview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 通讯录按拼音首字母排序所依据的拼音 */
public class CharacterParserTest {

    @Test
    public void chineseNamesAreSpelledInPinyinOthersStay() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("zhangsan", parser.getSelling("张三"));
        assertEquals("lv", parser.getSelling("吕"));
        assertEquals("Amywang", parser.getSelling("Amy王"));
    }
}
