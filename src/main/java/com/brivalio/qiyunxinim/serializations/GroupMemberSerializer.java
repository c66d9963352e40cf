/*
 * Builds GroupMemberEntity objects from member JSON and keeps each member's raw JSON string. It
 * also reads an array of customer ids to delete as a list of longs.
 */
package com.brivalio.qiyunxinim.serializations;

import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberSerializer {

    public static GroupMemberEntity deserializeUser(JSONObject json) {
        GroupMemberEntity group_member = new GroupMemberEntity();
        // A null object returns an empty default entity instead of throwing. This also covers
        // array elements that are not objects.
        if (null != json) {
            group_member.nick_name = json.optString("nickname");
            // Long.valueOf throws NumberFormatException when "custid" is missing, because
            // optString then gives "", or when it is not numeric, e.g. "abc".
            group_member.cust_id = Long.valueOf(json.optString("custid"));
            group_member.group_member_json = json.toString();
        }
        return group_member;
    }

    public static ArrayList<GroupMemberEntity> deserializeUsers(JSONArray json) {
        ArrayList<GroupMemberEntity> groups_member = new ArrayList<GroupMemberEntity>();
        for (int i = 0; i < json.length(); i++) {
            groups_member.add(deserializeUser(json.optJSONObject(i)));
        }
        return groups_member;
    }

    public static ArrayList<Long> deserializeAllChatCustDelete(JSONArray jsons) {
        ArrayList<Long> delete_cust_id = new ArrayList<Long>();
        for (int i = 0; i < jsons.length(); i++) {
            try {
                // getLong throws for a value that is not numeric. It is caught and that entry is
                // skipped, so the list can be shorter than the input.
                delete_cust_id.add(jsons.getLong(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return delete_cust_id;
    }

}
