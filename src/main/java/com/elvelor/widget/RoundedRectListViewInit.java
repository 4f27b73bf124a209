/*
 * Keeps a corner radius constant and a clip path field for list views.
 */
package com.elvelor.widget;

import android.graphics.Path;
import android.widget.ListView;

public class RoundedRectListViewInit {

    private static final float RADIUS = 16f;
    private Path mClip;

    private void init(ListView listview) {
    }
}
