package com.fennolor.lib.utility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class CtUtilityView {

	/* Drops the listeners and drawables that a view tree holds, so that a finished activity can be freed. */
	public static void unbindReferences(View view) {
		if (view == null)
			return;
		view.setBackground(null);
		if (!(view instanceof AdapterView))
			view.setOnClickListener(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindReferences(group.getChildAt(i));
		}
	}
}
