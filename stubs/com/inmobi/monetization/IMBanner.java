package com.inmobi.monetization;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for InMobi's banner view, which no registry serves: an empty view that shows no ad. */
public class IMBanner extends FrameLayout {

	public IMBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadBanner() {
	}
}
