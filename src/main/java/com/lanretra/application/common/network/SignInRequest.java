package com.lanretra.application.common.network;

import android.content.Context;

import com.lanretra.application.json.AuthJson;
import com.lanretra.framework.network.APIResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in the account of an SNS sign-in and stores its auth and user. An unknown account is an
 * error (404) that reaches onErrorResponse.
 */
public class SignInRequest extends AuthRequest {

    private SignInRequest(Context context, Map<String, String> body, APIResponseHandler<AuthJson> handler) {
        super(context, Method.POST, "auth/signin/", body, handler);
    }

    public static SignInRequest newRequest(Context context, String snsType, String snsToken, APIResponseHandler<AuthJson> handler) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("sns_type", snsType);
        body.put("sns_token", snsToken);
        return new SignInRequest(context, body, handler);
    }
}
