// Stand-in for JPush's repackaged Gson ReflectiveTypeAdapterFactory.BoundField (not the real library).
package com.google.gson.jpush.internal.a;

abstract class t {
    /** name. */
    final String g;

    t(String name, boolean serialized, boolean deserialized) {
        this.g = name;
    }
}
