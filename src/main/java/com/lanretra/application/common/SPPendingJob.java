package com.lanretra.application.common;

import android.content.Context;

import com.lanretra.application.collection.FollowCollectionRequest;
import com.lanretra.application.data_provider.LanretraPreference;
import com.lanretra.application.service.ILanretraService;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Follows chosen during sign-up, before the account exists. They are kept here in the order they
 * were chosen and sent once the account is created.
 */
public class SPPendingJob {

    private static SPPendingJob sInstance = null;

    private final Set<Integer> mFollowedCollections = new LinkedHashSet<Integer>();

    private SPPendingJob() {
    }

    /**
     * True while the sign-up process runs, i.e. while there is no account to follow with.
     */
    public static boolean needToPending(Context context) {
        return LanretraPreference.isSignUpProcessing(context);
    }

    public static synchronized SPPendingJob getInstance() {
        if (sInstance == null) {
            sInstance = new SPPendingJob();
        }
        return sInstance;
    }

    /**
     * Drops every pending job.
     */
    public static synchronized void destroy() {
        sInstance = null;
    }

    public void addFollowedCollection(int collectionId) {
        mFollowedCollections.add(collectionId);
    }

    public void removeFollowedCollection(int collectionId) {
        mFollowedCollections.remove(collectionId);
    }

    /**
     * Sends a follow for each pending collection and forgets them. Call it once the new account's
     * auth is stored.
     */
    public void sendPendingJobs(Context context, ILanretraService service) {
        for (int collectionId : mFollowedCollections) {
            service.request(FollowCollectionRequest.newRequest(context, collectionId, null));
        }
        mFollowedCollections.clear();
    }
}
