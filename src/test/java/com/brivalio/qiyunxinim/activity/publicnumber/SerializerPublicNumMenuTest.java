/*
 * Checks that the menu deserializer turns the top-level "menu" array of a JSON string into a list
 * of menus, each with its url, text and nested sub-menu list, and that text which is not JSON or
 * an empty array gives an empty list rather than an exception.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SerializerPublicNumMenuTest {

    @Test
    public void menusKeepTheirSubMenus() {
        ArrayList<PublicNumMenu> menus = SerializerPublicNumMenu.desPublicNumMenus(
                "{\"menu\":[{\"text\":\"News\",\"url\":\"http://n\"},"
                        + "{\"text\":\"More\",\"menu\":[{\"text\":\"About\",\"url\":\"http://a\"},{\"text\":\"Help\"}]}]}");

        assertEquals(2, menus.size());
        assertEquals("http://n", menus.get(0).url);
        // An entry without its own "menu" key still gets a non-null, empty sub-menu list, so
        // callers can iterate it directly.
        assertTrue(menus.get(0).arrayList.isEmpty());
        PublicNumMenu more = menus.get(1);
        assertEquals("More", more.text);
        assertEquals(2, more.arrayList.size());
        assertEquals("http://a", more.arrayList.get(0).url);
        assertEquals("Help", more.arrayList.get(1).text);
    }

    @Test
    public void textThatIsNotJsonGivesNoMenus() {
        // Both inputs must come back as an empty list; isEmpty is called directly, so a null
        // result would fail the test.
        assertTrue(SerializerPublicNumMenu.desPublicNumMenus("not json").isEmpty());
        assertTrue(SerializerPublicNumMenu.desPublicNumMenus("{\"menu\":[]}").isEmpty());
    }
}
