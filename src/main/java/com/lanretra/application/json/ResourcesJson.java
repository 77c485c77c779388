package com.lanretra.application.json;

/**
 * One resource of a card. Its type is 1001 for an image and 1002 for a video; a video's url is
 * its page and thumbnail_url its still image.
 */
public class ResourcesJson {
    public int type;
    public String url;
    public String thumbnail_url;
    public int width;
    public int height;

    public int getType() {
        return type;
    }
}
