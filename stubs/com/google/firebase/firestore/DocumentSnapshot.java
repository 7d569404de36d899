// Stand-in for a Firestore document as read (see FirebaseFirestore); a missing document has no fields.
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> fields;

    DocumentSnapshot(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public Object get(String field) {
        return fields == null ? null : fields.get(field);
    }

    /** A new bean of the class whose setters take the fields of the same names; null for a missing document. */
    public <T> T toObject(Class<T> valueType) {
        if (fields == null) return null;
        try {
            T bean = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                String name = field.getKey();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                // Only setters are filled here; Firestore's mapper also sets public fields.
                for (Method method : valueType.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                        Object value = field.getValue();
                        Class<?> type = method.getParameterTypes()[0];
                        if (value instanceof Number && (type == Integer.class || type == int.class)) {
                            value = ((Number) value).intValue();
                        }
                        method.invoke(bean, value);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of " + valueType, e);
        }
    }
}
