/*
 * Hands out one of six built-in default icons, either as a Drawable or as a resource id, picked at
 * random while avoiding an immediate repeat. Both lists are filled lazily on first use and kept in
 * static fields for the life of the process. nextIcon and nextIconRes share the single lastIndex,
 * so a call to one changes which index the other skips next.
 */
package com.veltevio.cloudmachine.defaulticon;

import android.graphics.drawable.Drawable;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.util.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 默认图标，随机选取，尽量不与上一次相同
 */
public class DefaultIcons {

    private static List<Drawable> icons;
    private static List<Integer> iconRes;
    /**
     * Index of the icon returned last. Because it starts at 0, the very first pick can never be
     * index 0, since a draw of 0 is moved to 1.
     */
    private static int lastIndex = 0;
    private static final Random random = new Random();

    public static Drawable nextIcon() {
        // load icons
        loadIcons();
        // random
        int index = random.nextInt(icons.size());
        // A draw equal to the previous index moves one slot forward and wraps past the end: with
        // six icons and lastIndex 5, a draw of 5 becomes 6 and then 0. The slot after lastIndex is
        // therefore twice as likely as the others.
        if( index == lastIndex ) {
            index++;
            if( index >= icons.size() ) {
                index = 0;
            }
        }
        lastIndex = index;
        return icons.get(lastIndex);
    }

    public static int nextIconRes() {
        // load icons
        loadIconRes();
        // random
        int index = random.nextInt(iconRes.size());
        // Same skip-and-wrap rule as nextIcon, applied to the resource-id list and the shared
        // lastIndex.
        if( index == lastIndex ) {
            index++;
            if( index >= iconRes.size() ) {
                index = 0;
            }
        }
        lastIndex = index;
        return iconRes.get(lastIndex);
    }

    private static void loadIcons() {
        if( icons == null ) {
            icons = new ArrayList<>();
        }
        // Fills the list only while it is empty, so after the first call the six Drawables are
        // reused rather than loaded again from resources.
        if( icons.size() <= 0 ) {
            icons.add(AppContext.getContext().getResources().getDrawable(R.drawable.common_icon_default_1));
            icons.add(AppContext.getContext().getResources().getDrawable(R.drawable.common_icon_default_2));
            icons.add(AppContext.getContext().getResources().getDrawable(R.drawable.common_icon_default_3));
            icons.add(AppContext.getContext().getResources().getDrawable(R.drawable.common_icon_default_4));
            icons.add(AppContext.getContext().getResources().getDrawable(R.drawable.common_icon_default_5));
            icons.add(AppContext.getContext().getResources().getDrawable(R.drawable.common_icon_default_6));
        }
    }

    private static void loadIconRes() {
        if( iconRes == null ) {
            iconRes = new ArrayList<>();
        }
        if( iconRes.size() <= 0 ) {
            iconRes.add(R.drawable.common_icon_default_1);
            iconRes.add(R.drawable.common_icon_default_2);
            iconRes.add(R.drawable.common_icon_default_3);
            iconRes.add(R.drawable.common_icon_default_4);
            iconRes.add(R.drawable.common_icon_default_5);
            iconRes.add(R.drawable.common_icon_default_6);
        }
    }
}
