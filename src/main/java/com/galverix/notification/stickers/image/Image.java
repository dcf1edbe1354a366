package com.galverix.notification.stickers.image;

/**
 * An effect style's preview; the uri is the style id (its drawable is the lowercased id).
 */
public class Image {
    private final String uri;

    public Image(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
