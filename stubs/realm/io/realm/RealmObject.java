/*
 * Stand-in for Realm Java's io.realm.RealmObject: Realm's Android native library cannot load on
 * the JVM where Robolectric runs the app. The base class of the objects that the in-memory Realm
 * stores.
 */
package io.realm;

public abstract class RealmObject {
}
