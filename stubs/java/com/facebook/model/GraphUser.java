package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphUser: a Facebook user as the Graph API returns it, read
 * from its JSON (id, name and properties such as picture.data.url).
 */
public class GraphUser {

    private final JSONObject mJson;

    public GraphUser(JSONObject json) {
        mJson = json;
    }

    public String getId() {
        return mJson.optString("id", null);
    }

    public String getName() {
        return mJson.optString("name", null);
    }

    public Object getProperty(String name) {
        return mJson.opt(name);
    }
}
