// Stand-in for JPush's repackaged Gson reflective bound field (not the real library): only its name is kept.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.k;

import java.lang.reflect.Field;

final class r extends t {
    r(q factory, String name, boolean serialized, boolean deserialized, k context, Field field,
            com.google.gson.jpush.a.a_2 fieldType, boolean primitive) {
        super(name, serialized, deserialized);
    }
}
