package com.lanretra.application.service;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.lanretra.framework.network.APIResponseHandler;
import com.lanretra.framework.network.LanretraRequest;

/**
 * The app's one request queue. It needs no Context: answers are never cached, and requests go
 * through HttpURLConnection, one at a time. Answers are delivered on the main thread.
 */
public class LanretraService implements ILanretraService {
    private static LanretraService sInstance = null;

    private final RequestQueue mQueue;

    private LanretraService() {
        // One network thread: answers come in the order the requests were sent.
        mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1);
        mQueue.start();
    }

    public static synchronized LanretraService getLanretraService() {
        if (sInstance == null) {
            sInstance = new LanretraService();
        }
        return sInstance;
    }

    @Override
    public void request(Request<?> request) {
        mQueue.add(request);
        if (request instanceof LanretraRequest) {
            APIResponseHandler<?> handler = ((LanretraRequest<?>) request).getHandler();
            if (handler != null) {
                handler.onReady();
            }
        }
    }

    @Override
    public void cancelRequest(Object tag) {
        mQueue.cancelAll(tag);
    }
}
