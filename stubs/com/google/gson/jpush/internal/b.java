// Stand-in for JPush's repackaged Gson $Gson$Types (not the real library); hands on to gson 2.11.0.
package com.google.gson.jpush.internal;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public class b {

    /** resolve(context, rawType, toResolve). */
    public static Type a(Type context, Class<?> rawType, Type toResolve) {
        return $Gson$Types.resolve(context, rawType, toResolve);
    }
}
