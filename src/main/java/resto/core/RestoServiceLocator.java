/*
 * Keeps one lazily created instance per class in a concurrent map, shared by every later caller of
 * get for that class.
 */
package resto.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RestoServiceLocator {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T get(Class<T> type) {
        return type.cast(SERVICES.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A class without a usable no-argument constructor fails here, and computeIfAbsent
                // then stores nothing, so the next call tries again.
                throw new IllegalStateException(e);
            }
        }));
    }
}
