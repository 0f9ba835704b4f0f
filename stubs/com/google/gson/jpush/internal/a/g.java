// Stand-in for JPush's repackaged Gson JsonAdapterAnnotationTypeAdapterFactory (not the real library).
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.am;
import com.google.gson.jpush.k;

final class g {

    /** getTypeAdapter: the adapter named by the annotation, or the one its factory makes for the type. */
    static al<?> a(com.google.gson.jpush.internal.f constructors, k gson, com.google.gson.jpush.a.a_2<?> type,
            com.google.gson.jpush.annotations.b annotation) {
        Class<?> value = annotation.a();
        Object made = constructors.a(com.google.gson.jpush.a.a_2.a(value)).construct();
        if (made instanceof al) {
            return (al<?>) made;
        }
        if (made instanceof am) {
            return ((am) made).a(gson, type);
        }
        throw new IllegalArgumentException(value + " is neither a type adapter nor a type adapter factory");
    }
}
