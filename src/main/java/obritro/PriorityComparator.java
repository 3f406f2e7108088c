/*
 * Orders classes by their PriorityAnnotation priority, lower first; a null class or one without
 * the annotation compares equal to anything.
 */
package obritro;

import java.util.Comparator;

public class PriorityComparator implements Comparator<Class> {
    @SuppressWarnings("unchecked")
    @Override
    public int compare(Class o1, Class o2) {
        if (o1 == null || o2 == null) {
            return 0;
        }

        PriorityAnnotation annotation1 = (PriorityAnnotation) o1.getAnnotation(PriorityAnnotation.class);
        PriorityAnnotation annotation2 = (PriorityAnnotation) o2.getAnnotation(PriorityAnnotation.class);
        if (annotation1 == null || annotation2 == null) {
            return 0;
        }

        // Example: priorities 1 and 5 return -1, so the priority-1 class sorts first in an
        // ascending sort.
        if (annotation1.priority() > annotation2.priority()) {
            return 1;
        } else if (annotation1.priority() < annotation2.priority()) {
            return -1;
        }

        return 0;

    }
}
