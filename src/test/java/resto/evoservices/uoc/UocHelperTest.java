/*
 * Tests UocHelper's registration check, client timeouts and POST outcome. setUp sets the URL,
 * turns replication off, saves a chain node and a department node, and makes them current, so each
 * test starts from a registered non-chain server. With several checks failing, the tests expect
 * the message of the last one, in the order licence, URL, registration; the replication wait, when
 * enabled, also replaces the licence message. A local HTTP server checks the POST.
 */
package resto.evoservices.uoc;

import static org.junit.Assert.*;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.*;
import org.hibernate.Session;
import org.junit.*;

import com.sun.net.httpserver.HttpServer;

import resto.db.hibernate.HibernateSession;
import resto.replication.*;
import resto.utils.Pair;
import uocstub.UocServerStub;

public class UocHelperTest {
    private static final String LICENCE = "Will not register server with developer license in Uoc.";
    private static final String REPLICATION = "Will not register in Uoc because replication with chain is not occurred yet.";
    /**
     * JUnit builds a new test object per method, so each setUp saves new rows and earlier events
     * never refer to these nodes.
     */
    private final ServerNode chain = new ServerNode(true, null);
    private final ServerNode node = new ServerNode(false, "department");

    /**
     * Commits all entities in one transaction on the current session.
     */
    private static void save(Object... entities) {
        Session session = HibernateSession.get();
        session.beginTransaction();
        for (Object entity : entities) {
            session.save(entity);
        }
        session.getTransaction().commit();
    }

    private static String message() {
        // Keeps only the message part of the Pair.
        return UocHelper.registrationEnable().second();
    }

    @Before
    public void setUp() {
        System.setProperty("uoc-server-url", "http://uoc");
        // A flag left set by another test would otherwise add the replication wait.
        System.clearProperty("temporary-enable-replication");
        save(chain, node);
        ServerInstance.setCurrent(new ServerInstance(node, chain));
    }

    @Test
    public void registrationEnableGivesLastFailingCheck() {
        // With URL and department set, only the licence check fails.
        assertEquals(new Pair<>(false, LICENCE), UocHelper.registrationEnable());
        System.clearProperty("uoc-server-url");
        // The URL message replaces the licence one, so the URL check comes later in the order.
        assertEquals("Will not register server in Uoc because uoc-server-url property is not specified.", message());
        ServerNode unregistered = new ServerNode(false, null);
        save(unregistered);
        ServerInstance.setCurrent(new ServerInstance(unregistered, chain));
        // Registration is checked after the URL, so its message wins even with the URL still
        // missing.
        assertEquals("Will not register in Uoc because server is not registered yet.", message());
    }

    @Test
    public void registrationWaitsForSuccessfulReplicationFromChain() {
        System.setProperty("temporary-enable-replication", "true");
        // Flag on and no event from chain to node yet.
        assertEquals(REPLICATION, message());
        save(new ReplicationEvent(chain, node, false));
        // A failed replication event does not end the wait.
        assertEquals(REPLICATION, message());
        save(new ReplicationEvent(chain, node, true));
        assertEquals(LICENCE, message());
        // A chain node as current, with no chain and no department, is expected to fail only the
        // licence check.
        ServerInstance.setCurrent(new ServerInstance(chain, null));
        assertEquals(LICENCE, message());
    }

    @Test
    public void buildHttpClientTakesTimeoutsFromSettings() {
        // These properties stay set for any later test in the same JVM.
        System.setProperty("uoc-timeout-millis", "1234");
        System.setProperty("uoc-so-timeout-millis", "4321");
        HttpParams params = UocHelper.buildHttpClient().getParams();
        assertEquals(1234, HttpConnectionParams.getConnectionTimeout(params));
        assertEquals(4321, HttpConnectionParams.getSoTimeout(params));
    }

    @Test
    public void sendPostIsTrueWhenAcceptedAndFalseWhenRefused() throws Exception {
        // Port 0 lets the system pick a free port, read back on the next line.
        HttpServer server = UocServerStub.start(0);
        String url = "http://localhost:" + server.getAddress().getPort();
        HttpPost post = new HttpPost(url);
        post.setHeader(UocHelper.TRN_CORR_ID_HEADER, "1");
        post.setEntity(new StringEntity("{}"));
        // A POST with the correlation header and a body is expected to be accepted.
        assertTrue(UocHelper.sendPost("1", post, 0));
        // A bare POST with no header and no body is expected to give false.
        assertFalse(UocHelper.sendPost("2", new HttpPost(url), 0));
        server.stop(0);
    }
}
