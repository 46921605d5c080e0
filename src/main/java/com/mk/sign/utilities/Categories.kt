/*
 * Maps each category to its key string; the declaration order is also the list index used when
 * picking a category.
 */
package com.mk.sign.utilities

enum class Categories (val key : String?)
{
    /**
     * ALL comes first, at index 0, and has a null key.
     */
    ALL(null),
    ARTISTS(CATEGORY_ARTIST),
    TRACKS(CATEGORY_TRACK),
    CHARTS(CATEGORY_SPOTIFYCHARTS),
    PLAYLISTS(CATEGORY_PLAYLIST),
    SHOWS(CATEGORY_SHOW),
    EPISODES(CATEGORY_EPISODE),
    ALBUMS(CATEGORY_ALBUM),
    MIXTAPES(CATEGORY_MIXTAPE)
}
