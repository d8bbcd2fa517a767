// Stand-in for the platform's ORM data object: named fields of one entity.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityNumber;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }

    @Override
    public String toString() {
        return entityNumber + values;
    }
}
