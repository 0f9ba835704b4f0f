// Stand-in for JPush's repackaged Gson Primitives (not the real library); hands on to gson 2.11.0.
package com.google.gson.jpush.internal;

import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public class af {

    /** isPrimitive(type). */
    public static boolean a(Type type) {
        return Primitives.isPrimitive(type);
    }
}
