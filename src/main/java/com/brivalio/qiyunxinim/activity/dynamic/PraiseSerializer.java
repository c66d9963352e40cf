/*
 * Turns server JSON into Praise objects. A single object maps custid and nickname through
 * optString, so missing keys become empty strings instead of exceptions.
 */
package com.brivalio.qiyunxinim.activity.dynamic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraiseSerializer {
    public static Praise deserializeUser(JSONObject json)
    {
        Praise mPraise=new Praise();
        mPraise.custid=json.optString("custid");
        mPraise.nickname=json.optString("nickname");
        return mPraise;
    }
    public static ArrayList<Praise> deserializeUsers(JSONArray json)
    {
    	ArrayList<Praise> Praises = new ArrayList<Praise>();
        for(int i=0; i<json.length(); i++)
        {
            JSONObject jsonObject=json.optJSONObject(i);
            // Elements that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if(jsonObject!=null)
            {
            	Praises.add(deserializeUser(jsonObject));
            }
        }
        return Praises;
    }
}
