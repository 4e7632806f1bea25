// Stand-in for the Vungle SDK: its repository of model objects, kept in memory. save stores an object
// (an equal one is replaced), delete removes the objects equal to the one given, loadAll lists those of a class.
// Two objects are equal when equals() says so or, being of one class, they have the same fields (as JSON).
package com.vungle.warren.persistence;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Repository {

    private static final Gson GSON = new Gson();

    private final List<Object> store = new ArrayList<>();

    private static boolean same(Object a, Object b) {
        return a.equals(b) || (a.getClass() == b.getClass() && GSON.toJson(a).equals(GSON.toJson(b)));
    }

    public synchronized void save(Object item) throws DatabaseHelper.DBException {
        if (item == null) throw new DatabaseHelper.DBException("Cannot save null");
        delete(item);
        store.add(item);
    }

    public synchronized void delete(Object item) throws DatabaseHelper.DBException {
        if (item == null) throw new DatabaseHelper.DBException("Cannot delete null");
        store.removeIf(stored -> same(stored, item));
    }

    public synchronized <T> FutureResult<List<T>> loadAll(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object stored : store) {
            if (type.isInstance(stored)) found.add(type.cast(stored));
        }
        return new FutureResult<>(found);
    }
}
