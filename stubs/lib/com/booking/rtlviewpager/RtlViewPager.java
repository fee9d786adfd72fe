// Stand-in for com.booking:rtlviewpager's RtlViewPager (a ViewPager that mirrors its pages in
// right-to-left layouts; not on Maven Central). Here a plain androidx ViewPager.
package com.booking.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {
    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
