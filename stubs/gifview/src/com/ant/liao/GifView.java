/* Stand-in for the GifView library (com.ant.liao, not served by any registry): an ImageView showing the given drawable. */
package com.ant.liao;

import android.content.Context;
import android.widget.ImageView;

public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	/** Shows the drawable (first frame only; no animation). */
	public void setGifImage(int drawableId) {
		setImageResource(drawableId);
	}
}
