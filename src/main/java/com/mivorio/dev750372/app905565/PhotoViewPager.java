/*
 * A plain ViewPager with one extra package-visible field; the two constructors serve creation in
 * code and inflation from XML.
 */
package com.mivorio.dev750372.app905565;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewer's pager.
 */
public class PhotoViewPager extends ViewPager {

    /** The item being acted on in the current page; cleared when another page is selected. */
    Object activeItem;

    public PhotoViewPager(final Context context) {
        super(context);
    }

    public PhotoViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
