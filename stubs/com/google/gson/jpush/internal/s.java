// Stand-in for JPush's repackaged Gson Excluder (not the real library); hands on to gson 2.11.0's default Excluder.
package com.google.gson.jpush.internal;

import com.google.gson.internal.Excluder;

import java.lang.reflect.Field;

public class s {
    private final Excluder excluder = Excluder.DEFAULT;

    /** excludeClass(clazz, serialize). */
    public boolean a(Class<?> clazz, boolean serialize) {
        return excluder.excludeClass(clazz, serialize);
    }

    /** excludeField(field, serialize). */
    public boolean a(Field field, boolean serialize) {
        return excluder.excludeField(field, serialize);
    }
}
