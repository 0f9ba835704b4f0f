// Stand-in for JPush's repackaged Gson @JsonAdapter annotation (not the real library).
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface b {
    /** value(): the adapter or adapter factory class. */
    Class<?> a();
}
