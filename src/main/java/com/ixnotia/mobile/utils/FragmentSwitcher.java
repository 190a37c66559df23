/*
 * A static pass-through that shows a fragment of the given class in a container: every argument
 * goes unchanged to FragmentUtil.showFragmentByClass, and the fragment it returns is handed back.
 */
package com.ixnotia.mobile.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 在容器中显示指定类的 Fragment（已有同 tag 的则复用），见 FragmentUtil.showFragmentByClass。
 */
public class FragmentSwitcher {

    public static Fragment switchFragment(Context context, FragmentManager fragmentManager, int containerId,
                                          Class<? extends Fragment> fragmentClass, Bundle args, String tag) {
        return FragmentUtil.showFragmentByClass(context, fragmentManager, containerId, fragmentClass, args, tag);
    }
}
