package com.lanretra.application.json;

/**
 * A collection as the server sends it. followed is the current user's follow state.
 */
public class CollectionJson {
    public int id;
    public String title;
    public String curator;
    public String cover_page_url;
    public boolean followed;
    public boolean is_processing;

    /**
     * True while the server is still building the collection's cover, so no cover image exists yet.
     */
    public boolean isProcessing() {
        return is_processing;
    }
}
