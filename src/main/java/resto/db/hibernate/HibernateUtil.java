/*
 * Returns a criteria query's single result, or the default when there is none; more than one row
 * throws.
 */
package resto.db.hibernate;

import org.hibernate.Criteria;

public class HibernateUtil {
    public static Object getSingleResult(Criteria criteria, Object defaultValue) {
        Object result = criteria.uniqueResult();
        return result == null ? defaultValue : result;
    }
}
