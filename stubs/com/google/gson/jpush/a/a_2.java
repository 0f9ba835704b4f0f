// Stand-in for JPush's repackaged Gson TypeToken (not the real library); hands on to gson 2.11.0's TypeToken.
package com.google.gson.jpush.a;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class a_2<T> {
    public final TypeToken<T> c;

    a_2(TypeToken<T> token) {
        this.c = token;
    }

    /** TypeToken.get(type). */
    public static a_2<?> a(Type type) {
        return wrap(TypeToken.get(type));
    }

    private static <T> a_2<T> wrap(TypeToken<T> token) {
        return new a_2<T>(token);
    }

    /** getRawType(). */
    public final Class<? super T> a() {
        return c.getRawType();
    }

    /** getType(). */
    public final Type b() {
        return c.getType();
    }
}
