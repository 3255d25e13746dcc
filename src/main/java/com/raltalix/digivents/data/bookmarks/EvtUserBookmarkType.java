package com.raltalix.digivents.data.bookmarks;

/**
 * What a user's bookmark points at.
 */
public enum EvtUserBookmarkType {
    Repository
}
