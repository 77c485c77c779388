package com.lanretra.application.json;

/**
 * A card as the server sends it. Its type is 1001 for text, 1002 for image and 1003 for video.
 * The counts other than comments_count come already formatted for display, e.g. "1.2k".
 */
public class CardJson {

    /**
     * A collection as cards and users list it.
     */
    public static class SimpleCollection {
        public int id;
        public String title;
        public String image_url;
        public boolean is_processing;

        /**
         * True while the server is still building the cover, so no cover image exists yet.
         */
        public boolean isProcessing() {
            return is_processing;
        }
    }

    /**
     * An interest as a card lists it.
     */
    public static class SimpleInterest {
        public int id;
        public String title;

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public int id;
    public int type;
    public int user_id;
    public String title;
    public String content;
    public String content_summary;
    public ResourcesJson[] resources = new ResourcesJson[0];
    public int comments_count;
    public String likes_count;
    public String view_count;
    public String clippings_count;
    public boolean liked;
    public boolean clipped;
    public String source_url;
    public String source_title;
    public String source_description;
    /**
     * Not sent by the server: the card list caches here the image URL it built for this card.
     */
    public String feed_image_url;

    public int getType() {
        return type;
    }

    public boolean hasContent() {
        return content_summary != null && content_summary.length() > 0;
    }

    public boolean hasTitle() {
        return title != null && title.length() > 0;
    }
}
