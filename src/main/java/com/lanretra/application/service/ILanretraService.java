package com.lanretra.application.service;

import com.android.volley.Request;

/**
 * Sends API requests. Requests can be cancelled by the tag they were given.
 */
public interface ILanretraService {

    void request(Request<?> request);

    void cancelRequest(Object tag);
}
