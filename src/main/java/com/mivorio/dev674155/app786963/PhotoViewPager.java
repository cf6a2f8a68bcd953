/*
 * A ViewPager that can be inflated from a layout through its two-argument constructor, with one
 * package-visible Object field.
 */
package com.mivorio.dev674155.app786963;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The viewer's pager. The viewer clears d whenever a page is selected.
 */
public class PhotoViewPager extends ViewPager {
    Object d;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
