/*
 * Names an entity property for Hibernate criteria; isEqualTo builds the same equality restriction
 * as eq.
 */
package resto.db.hibernate;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Property;

public class EntityProperty extends Property {
    public EntityProperty(String propertyName) {
        super(propertyName);
    }

    public Criterion isEqualTo(Object value) {
        return eq(value);
    }
}
