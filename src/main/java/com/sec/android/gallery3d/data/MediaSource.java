/*
 * Base of per-prefix factories that turn paths into media objects. The prefix is fixed at
 * construction. By default a source gives no URI, an unknown media type and no default set, and
 * pause and resume do nothing; subclasses override only what they support.
 */
package com.sec.android.gallery3d.data;

/**
 * Makes the media objects of the paths under one prefix ("local", "face", "hidden", ...).
 * DataManager keeps one per prefix and asks it for each path it has no object for yet.
 */
public abstract class MediaSource {
    /**
     * Fixed for the source's lifetime and returned as is by getPrefix.
     */
    private final String mPrefix;

    protected MediaSource(String prefix) {
        mPrefix = prefix;
    }

    public String getPrefix() {
        return mPrefix;
    }

    /** The object of the path, or null when the source has none for it. */
    public abstract MediaObject createMediaObject(Path path);

    /** The content URI of the object at the path, or null when it has none. */
    public android.net.Uri getContentUri(Path path) {
        return null;
    }

    public int getMediaType(Path path) {
        return MediaObject.MEDIA_TYPE_UNKNOWN;
    }

    /** The set an item of this source is shown in by default, or null. */
    public Path getDefaultSetOf(Path item) {
        return null;
    }

    public void pause() {
    }

    public void resume() {
    }
}
