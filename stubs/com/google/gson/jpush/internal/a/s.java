// Stand-in for JPush's repackaged Gson ReflectiveTypeAdapterFactory.Adapter (not the real library).
package com.google.gson.jpush.internal.a;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.jpush.al;

import java.util.Map;

final class s<T> extends al<T> {
    s(ObjectConstructor<T> constructor, Map<String, t> boundFields, byte unused) {
    }
}
