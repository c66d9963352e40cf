/*
 * Parses a public account's menu JSON into a two-level tree of PublicNumMenu: top-level entries
 * come from the "menu" array, and each may hold its own "menu" array of child items. Unparseable
 * text or a missing array gives an empty list rather than null.
 */
package com.brivalio.qiyunxinim.activity.publicnumber;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerializerPublicNumMenu
{
    /**
     * Reads one child item; a missing text or url becomes an empty string through optString.
     */
    public static PublicNumMenu desPublicNumMenu(JSONObject json)
    {
        PublicNumMenu publicNumMenu = new PublicNumMenu();
        publicNumMenu.text = json.optString("text");
        publicNumMenu.url = json.optString("url");
        return publicNumMenu;

    }

    public static ArrayList<PublicNumMenu> desPublicNumMenus(String data)
    {
        JSONObject dataJson = null;
        ArrayList<PublicNumMenu> arrayList = new ArrayList<>();
        try
        {
            dataJson = new JSONObject(data);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (dataJson != null)
        {
            JSONArray MenuArr = dataJson.optJSONArray("menu");
            // An absent or empty top-level array leaves the returned list empty.
            if (MenuArr != null && MenuArr.length() >= 1)
            {
                int length = MenuArr.length();
                for (int i = 0; i < length; i++)
                {
                    JSONObject childMenuJson = MenuArr.optJSONObject(i);
                    PublicNumMenu numEntity = new PublicNumMenu();
                    numEntity.text = childMenuJson.optString("text");
                    // The url is copied only when the key is present, so a parent entry without
                    // one keeps PublicNumMenu's default value.
                    if(childMenuJson.has("url"))
                    {
                        numEntity.url = childMenuJson.optString("url");
                    }
                    if (childMenuJson.has("menu"))
                    {
                        // Children are read only one level deep through desPublicNumMenu, so any
                        // menu inside a child is not read. For example,
                        // {"menu":[{"text":"A","menu":[{"text":"B","url":"u"}]}]} gives one entry
                        // A with one child B.
                        JSONArray arr = childMenuJson.optJSONArray("menu");
                        if (arr != null && arr.length() > 0)
                        {
                            int size = arr.length();
                            for (int j = 0; j < size; j++)
                            {
                                numEntity.arrayList.add(desPublicNumMenu(arr.optJSONObject(j)));
                            }
                        }
                    }
                    arrayList.add(numEntity);
                }

            }
        }
        return arrayList;
    }

}
