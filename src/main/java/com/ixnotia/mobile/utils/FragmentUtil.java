/*
 * Shows fragments and dialog fragments under a tag, replacing any fragment already registered with
 * that tag, and removes fragments by tag. Each show method removes the old fragment and adds the
 * new one in a single transaction. It then calls executePendingTransactions, so the change is
 * applied before the method returns. The ByClass variants create the instance from its class with
 * optional arguments and delegate to the instance-based methods.
 */
package com.ixnotia.mobile.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtil{

    public static Fragment showFragment(Context context, FragmentManager fgmManager, int containerId, Fragment toAddFgm, String tag){
        return showFragmentWithBackStack(context,fgmManager,containerId,toAddFgm,tag,false);
    }

    public static Fragment showFragmentByClass(Context context, FragmentManager fgmManager, int containerId, Class<? extends Fragment> fgmClass, Bundle args, String tag){
        return showFragmentByClassWithBackStack(context, fgmManager, containerId, fgmClass, args, tag, false);
    }

    public static Fragment showFragmentWithBackStack(Context context, FragmentManager fgmManager, int containerId, Fragment toAddFgm, String tag, boolean addToBackStack){
        FragmentTransaction ft = fgmManager.beginTransaction();
        // Removing the fragment that already holds this tag means a second call with the same tag
        // replaces the first fragment and does not stack on top of it.
        Fragment hideFgm = fgmManager.findFragmentByTag(tag);
        if(null != hideFgm){
            ft.remove(hideFgm);
        }
        ft.add(containerId, toAddFgm, tag);
        if(addToBackStack){
            ft.addToBackStack(tag);
        }
        // commitAllowingStateLoss lets this run after the activity has saved its state. The cost
        // is that the change may be lost when the activity is restored.
        ft.commitAllowingStateLoss();
        fgmManager.executePendingTransactions();
        return toAddFgm;
    }

    public static Fragment showFragmentByClassWithBackStack(Context context, FragmentManager fgmManager, int containerId, Class<? extends Fragment> fgmClass, Bundle args, String tag, boolean addToBackStack) {
        Fragment toAddFgm;
        if(null != args){
            // Fragment.instantiate needs a public no-argument constructor. When args is given, it
            // becomes the fragment's arguments.
            toAddFgm = Fragment.instantiate(context, fgmClass.getName(), args);
        }else{
            toAddFgm = Fragment.instantiate(context, fgmClass.getName());
        }
        return showFragmentWithBackStack(context, fgmManager, containerId, toAddFgm, tag, addToBackStack);
    }

    public static DialogFragment showDialogFragment(Context context, FragmentManager fgmManager, DialogFragment toAddDialog, String tag){
        FragmentTransaction ft = fgmManager.beginTransaction();
        Fragment hideFgm = fgmManager.findFragmentByTag(tag);
        if(null != hideFgm){
            ft.remove(hideFgm);
        }
        // Dialogs always go on the back stack under their tag. Popping that entry reverses the
        // whole transaction, including the removal of the earlier fragment with the same tag.
        ft.addToBackStack(tag);
        // show adds the dialog under this tag to the transaction and commits it.
        toAddDialog.show(ft, tag);
        fgmManager.executePendingTransactions();

        return toAddDialog;
    }

    public static DialogFragment showDialogFragmentByClass(Context context, FragmentManager fgmManager, Class<? extends DialogFragment> dialogClass, Bundle args, String tag){
        DialogFragment toAddDialog;
        if(null != args){
            toAddDialog = (DialogFragment)(Fragment.instantiate(context, dialogClass.getName(), args));
        }else{
            toAddDialog = (DialogFragment)(Fragment.instantiate(context, dialogClass.getName()));
        }
        return showDialogFragment(context, fgmManager, toAddDialog, tag);
    }

    public static void removeFragment(FragmentManager fgmManager, String tag){
        FragmentTransaction ft = fgmManager.beginTransaction();
        Fragment hideFgm = fgmManager.findFragmentByTag(tag);
        if(null != hideFgm){
            ft.remove(hideFgm);
        }
        // Unlike the show methods, a plain commit throws IllegalStateException if called after the
        // activity has saved its state. When no fragment has the tag, an empty transaction is
        // committed.
        ft.commit();
        fgmManager.executePendingTransactions();
    }
}
