// Stand-in for Firestore's array transforms (see FirebaseFirestore), applied by DocumentReference.update.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FieldValue {
    private final List<Object> elements;
    private final boolean union;

    private FieldValue(Object[] elements, boolean union) {
        this.elements = Arrays.asList(elements);
        this.union = union;
    }

    /** Adds each element that the array does not hold yet. */
    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(elements, true);
    }

    /** Removes every instance of each element from the array. */
    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(elements, false);
    }

    Object applyTo(Object current) {
        List<Object> array = current instanceof List ? new ArrayList<>((List<?>) current) : new ArrayList<>();
        for (Object element : elements) {
            if (!union) array.removeAll(Arrays.asList(element));
            else if (!array.contains(element)) array.add(element);
        }
        return array;
    }
}
