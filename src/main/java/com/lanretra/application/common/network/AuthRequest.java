package com.lanretra.application.common.network;

import android.content.Context;

import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.application.json.AuthJson;
import com.lanretra.framework.network.APIResponseHandler;
import com.lanretra.framework.network.LanretraRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server who the stored auth token belongs to, or signs up or in with an SNS token. Each
 * stores the answer's token and user (with the user's collections) before the handler hears it.
 */
public class AuthRequest extends LanretraRequest<AuthJson> {

    private AuthRequest(Context context, int method, String path, Object body, APIResponseHandler<AuthJson> handler) {
        super(context, method, path, body, AuthJson.class, handler);
    }

    public static AuthRequest newRequest(Context context, APIResponseHandler<AuthJson> handler) {
        return new AuthRequest(context, Method.GET, "auth/", null, handler);
    }

    /**
     * Creates an account for an SNS sign-in (snsType "facebook", "googleplus" or "twitter" and the
     * SNS access token).
     */
    public static AuthRequest newSignUpRequest(Context context, String snsType, String snsToken, APIResponseHandler<AuthJson> handler) {
        return new AuthRequest(context, Method.POST, "auth/signup/", snsBody(snsType, snsToken), handler);
    }

    /**
     * Signs in the account of an SNS sign-in. An unknown account is an error (404) that reaches
     * onErrorResponse.
     */
    public static AuthRequest newSignInRequest(Context context, String snsType, String snsToken, APIResponseHandler<AuthJson> handler) {
        return new AuthRequest(context, Method.POST, "auth/signin/", snsBody(snsType, snsToken), handler);
    }

    private static Map<String, String> snsBody(String snsType, String snsToken) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("sns_type", snsType);
        body.put("sns_token", snsToken);
        return body;
    }

    @Override
    protected void onParsedResponse(AuthJson json) {
        LanretraPreference.setAuthToken(mContext, json.token);
        LanretraInstanceData.setCurrentUser(mContext, json.user);
    }
}
