package com.ixnotia.mobile.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * A TabHost as on a device: Robolectric's own TabHost shadow keeps the tab indicators in the
 * TabHost itself and leaves the TabWidget empty, so code that reads getTabWidget().getChildAt(i)
 * (ui.MainActivity, store.fragment.StoreInfoFragment) finds no tab. With this shadow (and
 * {@link Spec}) in a test's @Config(shadows), TabHost and TabSpec run their real code.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
