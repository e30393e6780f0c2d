/*
 * Base fragment whose onBackPressed hook returns false unless overridden, as EmojiFragment does,
 * and whose getMyActivity simply returns getActivity.
 */
package com.quararen.yum.laigao.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    public Activity getMyActivity() {
        return getActivity();
    }

    /** Lets the fragment consume the back key; true when it did. */
    public boolean onBackPressed() {
        return false;
    }
}
