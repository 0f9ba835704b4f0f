package com.zalmetec.sunny.base;

import android.support.v4.b.j;

public class BaseFragment extends j {

}
