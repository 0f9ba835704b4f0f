/*
 * Placeholder page that inflates a layout with a hint text view and, when the hint field is not
 * empty, shows that hint in place of the layout's own text.
 */
package com.zalmetec.sunny.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetec.edsz.R;

public class HintFragment extends BaseFragment {

    protected String hint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_details, container, false);
        TextView tv_hint = (TextView) rootView.findViewById(R.id.tv_hint);
        if (!TextUtils.isEmpty(hint)) {
            tv_hint.setText(hint);
        }
        return rootView;
    }
}
