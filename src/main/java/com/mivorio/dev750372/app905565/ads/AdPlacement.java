/*
 * Lists where ads can sit on a screen; content is the only placement.
 */
package com.mivorio.dev750372.app905565.ads;

/**
 * Where on a screen an ad is shown.
 */
public enum AdPlacement {
    CONTENT
}
