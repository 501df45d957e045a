// Stand-in for a device's spinner (AbsSpinner), which reports a selection only once it changed.
package com.ralravo.outerhelper.testsupport;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowAbsSpinner calls onItemSelected on every setSelection(int); a device reports a
 * selection only once it changed, after layout. A listener that sets the selection itself (the data
 * manager's project list) would recurse without end under the stock shadow.
 */
@Implements(AbsSpinner.class)
public class ShadowAbsSpinnerLikeDevice extends ShadowAbsSpinner {
    @RealObject AbsSpinner real;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(AbsSpinnerReflector.class, real).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
