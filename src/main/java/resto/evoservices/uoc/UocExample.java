/*
 * Seeds a chain node and a department node with one successful replication from chain to node,
 * then makes them the current server pair. It then prints the registration check and the outcome
 * of posting args[1], with a fresh correlation id, to the configured UOC URL.
 */
package resto.evoservices.uoc;

import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.hibernate.Session;

import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.HibernateSession;
import resto.replication.*;

public class UocExample {
    /**
     * Needs two arguments, the department name, which may be empty, and the request body.
     */
    public static void main(String[] args) throws Exception {
        ServerNode chainNode = new ServerNode(true, null);
        // An empty first argument becomes a null department, which ServerInstance.isRegistered
        // reports as not registered.
        ServerNode node = new ServerNode(false, args[0].isEmpty() ? null : args[0]);
        Session session = HibernateSession.get();
        session.beginTransaction();
        session.save(chainNode);
        session.save(node);
        session.save(new ReplicationEvent(chainNode, node, true));
        session.getTransaction().commit();
        // Set before the checks below, which the tests show reading the current pair.
        ServerInstance.setCurrent(new ServerInstance(node, chainNode));
        System.out.println("registrationEnable: " + UocHelper.registrationEnable());

        String correlationId = UUID.randomUUID().toString();
        // The URL comes from the uoc-server-url system property, so that property must be given to
        // the JVM.
        HttpPost post = new HttpPost(RestoServiceLocator.get(RestoProperties.class).getUocRegistrationUrl());
        post.setHeader(UocHelper.TRN_CORR_ID_HEADER, correlationId);
        post.setEntity(new StringEntity(args[1], "UTF-8"));
        System.out.println("sendPost: " + UocHelper.sendPost(correlationId, post, 1));
    }
}
