/*
 * Converts group chat JSON into GroupTalkEntity objects, either one at a time or for a whole array
 * in order. A group is marked is_admin when its custid equals the logged-in user's id.
 */
package com.brivalio.qiyunxinim.serializations;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.brivalio.qiyunxinim.QYXApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListSerializer {

    public static GroupTalkEntity deserializeUser(JSONObject json) {
        GroupTalkEntity groups = new GroupTalkEntity();
        groups.has_count = json.optInt("custnum");
        groups.group_name = json.optString("chatname");
        groups.group_id = json.optLong("chatid");
        // The id is read as an int and turned into a string, e.g. 1024 becomes "1024", and
        // compared with getCustId. A missing custid becomes "0". getCustId must not be null here.
        if (QYXApplication.getCustId().equals(json.optInt("custid") + "")) {
            groups.is_admin = 1;
        } else {
            groups.is_admin = 0;
        }
        groups.max_count = json.optInt("maxcustnum");
        groups.org_type_id = json.optInt("chattype");
        return groups;
    }

    public static ArrayList<GroupTalkEntity> deserializeGroups(JSONArray jsons) {
        ArrayList<GroupTalkEntity> arrayList = new ArrayList<GroupTalkEntity>();
        for (int i = 0; i < jsons.length(); i++) {
            // An element that is not an object gives null, and deserializeUser then throws on it.
            arrayList.add(deserializeUser(jsons.optJSONObject(i)));
        }
        return arrayList;
    }


}
