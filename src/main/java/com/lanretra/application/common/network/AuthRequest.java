package com.lanretra.application.common.network;

import android.content.Context;

import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.application.json.AuthJson;
import com.lanretra.framework.network.APIResponseHandler;
import com.lanretra.framework.network.LanretraRequest;

/**
 * Asks the server who the stored auth token belongs to. This and the sign requests store the
 * answer's token and user (with the user's collections) before the handler hears it.
 */
public class AuthRequest extends LanretraRequest<AuthJson> {

    protected AuthRequest(Context context, int method, String path, Object body, APIResponseHandler<AuthJson> handler) {
        super(context, method, path, body, AuthJson.class, handler);
    }

    public static AuthRequest newRequest(Context context, APIResponseHandler<AuthJson> handler) {
        return new AuthRequest(context, Method.GET, "auth/", null, handler);
    }

    @Override
    protected void onParsedResponse(AuthJson json) {
        LanretraPreference.setAuthToken(mContext, json.token);
        LanretraInstanceData.setCurrentUser(mContext, json.user);
    }
}
