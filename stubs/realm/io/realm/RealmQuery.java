/*
 * Stand-in for Realm Java's io.realm.RealmQuery: Realm's Android native library cannot load on the
 * JVM where Robolectric runs the app. Matches the stored objects of one class on field values.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Map<String, Object> conditions = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        conditions.put(fieldName, value);
        return this;
    }

    /**
     * Live, as Realm's results are: each read sees the writes made since.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    public E findFirst() {
        List<E> matches = matches();
        return matches.isEmpty() ? null : matches.get(0);
    }

    List<E> matches() {
        List<E> result = new ArrayList<>();
        for (RealmObject object : realm.objects()) {
            if (clazz.isInstance(object) && matchesConditions(object)) {
                result.add(clazz.cast(object));
            }
        }
        return result;
    }

    private boolean matchesConditions(RealmObject object) {
        try {
            for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                Field field = clazz.getDeclaredField(condition.getKey());
                field.setAccessible(true);
                if (!Objects.equals(field.get(object), condition.getValue())) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
