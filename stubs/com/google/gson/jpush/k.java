// Stand-in for JPush's repackaged Gson's Gson class (not the real library): asks its factories in turn.
package com.google.gson.jpush;

import java.util.ArrayList;
import java.util.List;

public class k {
    final List<am> e = new ArrayList<am>();

    /** getAdapter(type): the first adapter a factory offers. */
    public <T> al<T> a(com.google.gson.jpush.a.a_2<T> type) {
        for (am factory : e) {
            al<T> adapter = factory.a(this, type);
            if (adapter != null) {
                return adapter;
            }
        }
        throw new IllegalArgumentException("no type adapter for " + type.b());
    }
}
