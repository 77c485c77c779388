package com.lanretra.framework;

import android.util.SparseArray;
import android.view.View;

import com.lanretra.android.R;

/**
 * Keeps values in view tags: found child views (so a bound row looks each child up once), and the
 * card id, collection id, image url and username a view was last bound to.
 */
public class LanretraViewTager {

    /**
     * The child of view with the given id. The first find is kept in the view's tag and returned
     * from there afterwards; null (no such child) is not kept.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewByIdInTag(View view, int id) {
        SparseArray<View> cache = (SparseArray<View>) view.getTag(R.id.view_tager_cache);
        if (cache == null) {
            cache = new SparseArray<View>();
            view.setTag(R.id.view_tager_cache, cache);
        }
        View found = cache.get(id);
        if (found == null) {
            found = view.findViewById(id);
            if (found != null) {
                cache.put(id, found);
            }
        }
        return (T) found;
    }

    /**
     * 0 when the view has no card id yet.
     */
    public static int getCardIdTag(View view) {
        return getInt(view, R.id.tag_card_id);
    }

    public static void setCardIdTag(View view, int cardId) {
        view.setTag(R.id.tag_card_id, cardId);
    }

    /**
     * Read from the R.id.collection_id tag, which adapters also set directly; 0 when there is none.
     */
    public static int getCollectionIdTag(View view) {
        return getInt(view, R.id.collection_id);
    }

    public static void setCollectionIdTag(View view, int collectionId) {
        view.setTag(R.id.collection_id, collectionId);
    }

    public static void setImageUrl(View view, String url) {
        view.setTag(R.id.tag_image_url, url);
    }

    /**
     * Kept in the R.id.username tag, where adapters also put it directly.
     */
    public static void setUsernameTag(View view, String username) {
        view.setTag(R.id.username, username);
    }

    private static int getInt(View view, int key) {
        Integer value = (Integer) view.getTag(key);
        return value == null ? 0 : value;
    }
}
