/*
 * Builds one session factory mapping ServerNode and ReplicationEvent and hands out its current
 * session. execReadonly wraps an action in a transaction that never commits.
 */
package resto.db.hibernate;

import java.util.function.Supplier;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

import resto.replication.*;

public class HibernateSession {
    private static final SessionFactory FACTORY = new Configuration()
            .addAnnotatedClass(ServerNode.class)
            .addAnnotatedClass(ReplicationEvent.class)
            .buildSessionFactory();

    public static Session get() {
        return FACTORY.getCurrentSession();
    }

    public static <T> T execReadonly(Supplier<T> action) {
        Transaction transaction = get().beginTransaction();
        get().setDefaultReadOnly(true);
        try {
            return action.get();
        } finally {
            // Rolling back in finally drops any change the action made, whether it returned or
            // threw.
            transaction.rollback();
        }
    }
}
