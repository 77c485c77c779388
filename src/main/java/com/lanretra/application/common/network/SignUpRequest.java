package com.lanretra.application.common.network;

import android.content.Context;

import com.lanretra.application.json.AuthJson;
import com.lanretra.framework.network.APIResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates an account for an SNS sign-in (snsType "facebook", "googleplus" or "twitter" and the
 * SNS access token) and stores the new auth and user.
 */
public class SignUpRequest extends AuthRequest {

    private SignUpRequest(Context context, Map<String, String> body, APIResponseHandler<AuthJson> handler) {
        super(context, Method.POST, "auth/signup/", body, handler);
    }

    public static SignUpRequest newRequest(Context context, String snsType, String snsToken, APIResponseHandler<AuthJson> handler) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("sns_type", snsType);
        body.put("sns_token", snsToken);
        return new SignUpRequest(context, body, handler);
    }
}
