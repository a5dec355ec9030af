package com.ixlerel.dev352399.app751528;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pager of the photo galleries' detail screens: one PhotoViewerFragment page per photo.
 */
public class PhotoViewPager extends ViewPager {
    /** The view of the page in use; the screens clear it when another page is selected. */
    public View activeView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
