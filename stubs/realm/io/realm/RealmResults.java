/*
 * Stand-in for Realm Java's io.realm.RealmResults: Realm's Android native library cannot load on
 * the JVM where Robolectric runs the app. A live view of a query's matches.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.matches().get(location);
    }

    @Override
    public int size() {
        return query.matches().size();
    }

    public void deleteFromRealm(int location) {
        realm.delete(get(location));
    }

    public boolean deleteAllFromRealm() {
        List<E> matches = query.matches();
        for (E object : matches) {
            realm.delete(object);
        }
        return !matches.isEmpty();
    }
}
