package com.GalriRo.storagebox;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's ShadowAbsSpinner calls the OnItemSelectedListener inside every setSelection, even
 * for the position already selected; Android calls it only when the selection has changed, after
 * layout. InventoryActivity's listener sets the selection itself, so under that fake it recursed
 * without end. This shadow (named in robolectric.properties) keeps Android's own setSelection.
 */
@Implements(AbsSpinner.class)
public class ShadowAndroidSpinner extends ShadowAbsSpinner {
	@RealObject
	private AbsSpinner spinner;

	@Implementation
	protected void setSelection(int position) {
		Shadow.directlyOn(spinner, AbsSpinner.class, "setSelection", ClassParameter.from(int.class, position));
	}
}
