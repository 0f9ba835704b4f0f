// Stand-in for JPush's repackaged Gson ReflectiveTypeAdapterFactory.Adapter (not the real library): holds the
// object constructor and the bound fields.
package com.google.gson.jpush.internal.a;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.jpush.al;

import java.util.Map;

final class s<T> extends al<T> {
    final ObjectConstructor<T> a;
    final Map<String, t> b;

    s(ObjectConstructor<T> constructor, Map<String, t> boundFields, byte unused) {
        this.a = constructor;
        this.b = boundFields;
    }
}
