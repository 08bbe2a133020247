/*
 * Annotation with one required text value; without @Retention it stays in class files but is not
 * visible through reflection.
 */
package resto.utils.patch;

public @interface PatchComment {
    String value();
}
