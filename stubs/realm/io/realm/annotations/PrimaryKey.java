/*
 * Stand-in for Realm Java's io.realm.annotations.PrimaryKey: Realm's Android native library cannot
 * load on the JVM where Robolectric runs the app. It marks the field that createObject fills.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
