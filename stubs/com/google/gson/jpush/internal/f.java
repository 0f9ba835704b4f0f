// Stand-in for JPush's repackaged Gson ConstructorConstructor (not the real library); hands on to gson 2.11.0.
package com.google.gson.jpush.internal;

import com.google.gson.InstanceCreator;
import com.google.gson.ReflectionAccessFilter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Type;
import java.util.Collections;

public class f {
    private final ConstructorConstructor constructors = new ConstructorConstructor(
            Collections.<Type, InstanceCreator<?>>emptyMap(), true,
            Collections.<ReflectionAccessFilter>emptyList());

    /** get(type). */
    public <T> ObjectConstructor<T> a(com.google.gson.jpush.a.a_2<T> type) {
        return constructors.get(type.c);
    }
}
