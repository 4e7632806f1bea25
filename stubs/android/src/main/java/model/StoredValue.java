// Stand-in for the Vungle SDK: named values kept in its repository under one id.
package model;

import java.util.HashMap;
import java.util.Map;

public class StoredValue {
    public final String id;
    public final Map<String, String> values = new HashMap<>();

    public StoredValue(String id) {
        this.id = id;
    }

    public void putValue(String key, String value) {
        values.put(key, value);
    }
}
