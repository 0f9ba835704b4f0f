// Stand-in for JPush's repackaged Gson FieldNamingStrategy (not the real library).
package com.google.gson.jpush;

import java.lang.reflect.Field;

public interface j {
    /** translateName(field). */
    String a(Field field);
}
