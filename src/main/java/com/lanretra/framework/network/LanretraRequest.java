package com.lanretra.framework.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanretra.application.data_provider.LanretraInstanceData;
import com.lanretra.application.data_provider.LanretraPreference;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every API request. The URL is the current server's plus the path, the stored auth token
 * goes in the Authorization header, a body is sent as JSON, and the answer is mapped by Gson into
 * the request's type. Subclasses that change shared data do it in onParsedResponse, on the main
 * thread, before the handler hears the answer.
 */
public class LanretraRequest<T> extends Request<T> {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    protected static final Gson sGson = new Gson();

    protected final Context mContext;
    private final Class<T> mType;
    private final Object mBody;
    private final APIResponseHandler<T> mHandler;
    private final String mAuthToken;

    public LanretraRequest(Context context, int method, String path, Object body, Class<T> type, APIResponseHandler<T> handler) {
        super(method, LanretraInstanceData.getServerUrl(context) + path, null);
        mContext = context.getApplicationContext();
        mType = type;
        mBody = body;
        mHandler = handler;
        mAuthToken = LanretraPreference.getAuthToken(context);
        setShouldCache(false);
    }

    public APIResponseHandler<T> getHandler() {
        return mHandler;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (mAuthToken != null && mAuthToken.length() > 0) {
            headers.put("Authorization", "Token " + mAuthToken);
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return mBody == null ? null : sGson.toJson(mBody).getBytes(UTF8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(sGson.fromJson(new String(response.data, UTF8), mType), null);
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    /** Runs on the main thread with the parsed answer, before the handler. */
    protected void onParsedResponse(T response) {
    }

    @Override
    protected void deliverResponse(T response) {
        onParsedResponse(response);
        if (mHandler != null) {
            mHandler.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mHandler != null) {
            mHandler.onErrorResponse(error);
        }
    }
}
