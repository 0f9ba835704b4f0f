// Stand-in for JPush's repackaged Gson reflective bound field (not the real library): the field and its adapter.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.k;

import java.lang.reflect.Field;

final class r extends t {
    final Field a;
    final al b;
    final boolean c;

    r(q factory, String name, boolean serialized, boolean deserialized, k context, Field field,
            com.google.gson.jpush.a.a_2 fieldType, boolean primitive) {
        super(name, serialized, deserialized);
        this.a = field;
        this.b = q.access$2600(factory, context, field, fieldType);
        this.c = primitive;
    }
}
