// Stand-in for the outside SegmentedRadioGroup library, written from this project's callers only:
// a plain RadioGroup that layouts can inflate.
package com.makeramen.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Unlike the library, child buttons get no segmented styling here.
 */
public class SegmentedRadioGroup extends RadioGroup {
	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
