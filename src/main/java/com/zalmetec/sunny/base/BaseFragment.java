/*
 * Shared Fragment supertype that the list, placeholder and tab screens extend.
 */
package com.zalmetec.sunny.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
