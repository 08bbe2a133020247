/*
 * Immutable two-value record whose equality compares both parts, as the tests' assertEquals calls
 * rely on.
 */
package resto.utils;

public record Pair<A, B>(A first, B second) {
    public static <A, B> Pair<A, B> create(A first, B second) {
        return new Pair<>(first, second);
    }
}
