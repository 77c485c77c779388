package com.lanretra.application.data_provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lanretra.application.json.CardJson;
import com.lanretra.application.json.CollectionJson;
import com.lanretra.application.json.CommentJson;
import com.lanretra.application.json.MessageJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds in memory the cards, collections, comments and messages the app has loaded, by id, and
 * named lists of card ids and of collection ids (key -> ids in order).
 *
 * A list is read through its content URI (getCardListUri, getCollectionListUri): the query answers
 * one row per id, in order, with the id in column 0 ("_id"). A collection list URI with the query
 * parameter onlyFollowed=true answers only the collections the user follows. Writing a list
 * notifies its URI.
 */
public class LanretraProvider extends ContentProvider {

    public static final String AUTHORITY = "com.lanretra.android.provider";

    private static final String PATH_CARDS = "cards";
    private static final String PATH_COLLECTIONS = "collections";
    private static final String PARAM_ONLY_FOLLOWED = "onlyFollowed";
    private static final String[] COLUMNS = {"_id"};

    private static final Object sLock = new Object();
    private static final Map<Integer, CardJson> sCards = new HashMap<Integer, CardJson>();
    private static final Map<Integer, CollectionJson> sCollections = new HashMap<Integer, CollectionJson>();
    /** Comments by card id, then by comment id, in the order they were put. */
    private static final Map<Integer, LinkedHashMap<Integer, CommentJson>> sComments = new HashMap<Integer, LinkedHashMap<Integer, CommentJson>>();
    /** Messages by message preview id, then by message id, in the order they were put. */
    private static final Map<Integer, LinkedHashMap<Integer, MessageJson>> sMessages = new HashMap<Integer, LinkedHashMap<Integer, MessageJson>>();
    private static final Map<String, ArrayList<Integer>> sCardLists = new HashMap<String, ArrayList<Integer>>();
    private static final Map<String, ArrayList<Integer>> sCollectionLists = new HashMap<String, ArrayList<Integer>>();

    //////////////////////////////////////////////////////////////////////////////////
    // URIs
    public static Uri getCardListUri(String key) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(PATH_CARDS).appendPath(key).build();
    }

    public static Uri getCollectionListUri(String key) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(PATH_COLLECTIONS).appendPath(key).build();
    }

    /**
     * Key of the card list of one collection.
     */
    public static String getCollectionFilter(int collectionId) {
        return "collection_cards_" + collectionId;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Items
    public static CardJson getCard(int cardId) {
        synchronized (sLock) {
            return sCards.get(cardId);
        }
    }

    public static void putCard(CardJson card) {
        synchronized (sLock) {
            sCards.put(card.id, card);
        }
    }

    public static CollectionJson getCollection(int collectionId) {
        synchronized (sLock) {
            return sCollections.get(collectionId);
        }
    }

    public static void putCollection(CollectionJson collection) {
        synchronized (sLock) {
            sCollections.put(collection.id, collection);
        }
    }

    public static CommentJson getComment(int cardId, int commentId) {
        synchronized (sLock) {
            LinkedHashMap<Integer, CommentJson> comments = sComments.get(cardId);
            return comments == null ? null : comments.get(commentId);
        }
    }

    /**
     * @return the ids of the card's comments, in the order they were put.
     */
    public static List<Integer> getCommentIds(int cardId) {
        synchronized (sLock) {
            LinkedHashMap<Integer, CommentJson> comments = sComments.get(cardId);
            return comments == null ? new ArrayList<Integer>() : new ArrayList<Integer>(comments.keySet());
        }
    }

    /**
     * Files the comment under its card_id.
     */
    public static void putComment(CommentJson comment) {
        synchronized (sLock) {
            LinkedHashMap<Integer, CommentJson> comments = sComments.get(comment.card_id);
            if (comments == null) {
                comments = new LinkedHashMap<Integer, CommentJson>();
                sComments.put(comment.card_id, comments);
            }
            comments.put(comment.id, comment);
        }
    }

    public static MessageJson getMessage(int messagePreviewId, int messageId) {
        synchronized (sLock) {
            LinkedHashMap<Integer, MessageJson> messages = sMessages.get(messagePreviewId);
            return messages == null ? null : messages.get(messageId);
        }
    }

    /**
     * @return the messages of the conversation, in the order they were put.
     */
    public static List<MessageJson> getMessages(int messagePreviewId) {
        synchronized (sLock) {
            LinkedHashMap<Integer, MessageJson> messages = sMessages.get(messagePreviewId);
            return messages == null ? new ArrayList<MessageJson>() : new ArrayList<MessageJson>(messages.values());
        }
    }

    /**
     * Files the message under its preview_id.
     */
    public static void putMessage(MessageJson message) {
        synchronized (sLock) {
            LinkedHashMap<Integer, MessageJson> messages = sMessages.get(message.preview_id);
            if (messages == null) {
                messages = new LinkedHashMap<Integer, MessageJson>();
                sMessages.put(message.preview_id, messages);
            }
            messages.put(message.id, message);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Lists
    /**
     * Puts the cards and makes them the list, or adds to its end those it does not hold yet when
     * append is true. Notifies the list URI.
     */
    public static void putCardList(Context context, String key, List<CardJson> cards, boolean append) {
        synchronized (sLock) {
            ArrayList<Integer> ids = getList(sCardLists, key, append);
            for (CardJson card : cards) {
                sCards.put(card.id, card);
                if (!ids.contains(card.id)) {
                    ids.add(card.id);
                }
            }
        }
        context.getContentResolver().notifyChange(getCardListUri(key), null);
    }

    /**
     * Puts the collections and makes them the list, or adds to its end those it does not hold yet
     * when append is true. Notifies the list URI.
     */
    public static void putCollectionList(Context context, String key, List<CollectionJson> collections, boolean append) {
        synchronized (sLock) {
            ArrayList<Integer> ids = getList(sCollectionLists, key, append);
            for (CollectionJson collection : collections) {
                sCollections.put(collection.id, collection);
                if (!ids.contains(collection.id)) {
                    ids.add(collection.id);
                }
            }
        }
        context.getContentResolver().notifyChange(getCollectionListUri(key), null);
    }

    /**
     * Notifies the URI of every collection list that holds the collection.
     */
    public static void notifyCollectionChanged(Context context, int collectionId) {
        List<String> keys = new ArrayList<String>();
        synchronized (sLock) {
            for (Map.Entry<String, ArrayList<Integer>> entry : sCollectionLists.entrySet()) {
                if (entry.getValue().contains(collectionId)) {
                    keys.add(entry.getKey());
                }
            }
        }
        for (String key : keys) {
            context.getContentResolver().notifyChange(getCollectionListUri(key), null);
        }
    }

    /**
     * Empties the collection list. Nothing is notified.
     */
    public static void clearFilteredCollections(String key) {
        synchronized (sLock) {
            sCollectionLists.remove(key);
        }
    }

    /**
     * Takes the card out of the card list. Nothing is notified.
     */
    public static void removeFromFilteredList(String key, CardJson card) {
        synchronized (sLock) {
            ArrayList<Integer> ids = sCardLists.get(key);
            if (ids != null) {
                ids.remove(Integer.valueOf(card.id));
            }
        }
    }

    private static ArrayList<Integer> getList(Map<String, ArrayList<Integer>> lists, String key, boolean append) {
        ArrayList<Integer> ids = lists.get(key);
        if (ids == null || !append) {
            ids = new ArrayList<Integer>();
            lists.put(key, ids);
        }
        return ids;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // ContentProvider
    @Override
    public boolean onCreate() {
        // The stored signed-in user is read back as the process starts, since
        // LanretraInstanceData.getUserIdWithMessageId has no Context to read it with.
        LanretraInstanceData.getCurrentUser(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String type = segments.get(0);
        String key = segments.get(1);
        boolean onlyFollowed = "true".equals(uri.getQueryParameter(PARAM_ONLY_FOLLOWED));

        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        synchronized (sLock) {
            boolean isCardList = PATH_CARDS.equals(type);
            ArrayList<Integer> ids = (isCardList ? sCardLists : sCollectionLists).get(key);
            if (ids != null) {
                for (Integer id : ids) {
                    if (!isCardList && onlyFollowed) {
                        CollectionJson collection = sCollections.get(id);
                        if (collection == null || !collection.followed) {
                            continue;
                        }
                    }
                    cursor.addRow(new Object[]{id});
                }
            }
        }
        Uri listUri = uri.buildUpon().clearQuery().build();
        cursor.setNotificationUri(getContext().getContentResolver(), listUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("LanretraProvider is filled through its static methods");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("LanretraProvider is filled through its static methods");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("LanretraProvider is filled through its static methods");
    }
}
