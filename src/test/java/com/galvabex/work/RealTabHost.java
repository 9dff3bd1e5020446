package com.galvabex.work;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run its own code, as on a device (Robolectric's ShadowTabHost puts tab indicators outside the TabWidget). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /**
     * TabSpec gets an empty shadow as well, so its own code runs together with TabHost's.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
