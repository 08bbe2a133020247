/*
 * Sends POST requests to the UOC service over one shared HTTP client and decides whether this
 * server may register there. sendPost runs each request under a single lock, retries non-200
 * answers every five seconds and logs a failure only when its status or exception type changes.
 * registrationEnable runs a series of checks: license, configured URL, department, and a
 * successful replication from the chain node when temporary replication is enabled.
 * buildHttpClient runs during class initialization, so RestoProperties must already be available
 * through RestoServiceLocator when the class is first used.
 */
package resto.evoservices.uoc;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.licensing.ExternalConnectionChecker;
import resto.replication.ReplicationEvent;
import resto.replication.ServerInstance;
import resto.replication.ServerNode;
import resto.security.ssl.httpclient.RestoHttpClientUtil;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;
import resto.utils.patch.PatchComment;

@PatchComment("RMS-56433 Не удается авторизоваться в iikoWeb (патч для версий 8.Х)")
public class UocHelper {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    public static final String TRN_CORR_ID_HEADER = "TrnCorrelationId";
    public static final String TRN_EXCEPTION_HEADER = "TrnExceptionType";

    /**
     * Built once when the class is loaded, so later changes to the timeout properties do not reach
     * this client.
     */
    private static final HttpClient HTTP_CLIENT = buildHttpClient();

    /**
     * Shared by all callers, so only one UOC request and its response handling run at a time; the
     * five-second sleep happens outside it, so a retrying caller does not block others while it
     * waits.
     */
    private static final Object LOCK = new Object();

    /**
     * attempts counts retries after the first try, so attempts = 2 allows up to three requests and
     * about ten seconds of sleeping before false is returned. A 200 answer returns true at once. A
     * negative value sends nothing and returns false. An IOException from execute is not retried
     * and propagates.
     */
    public static boolean sendPost(String correlationId, HttpPost post, int attempts) throws IOException, InterruptedException {
        int counter = 0;
        Pair<String, String> statusMessage = null;
        while (counter <= attempts) {
            if (counter != 0) {
                Thread.sleep(5000L);
            }
            synchronized (LOCK) {
                HttpResponse response = HTTP_CLIENT.execute(post);
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    String httpStatusString = response.getStatusLine().toString();
                    Header exceptionHeader = response.getFirstHeader(TRN_EXCEPTION_HEADER);
                    String exceptionType = exceptionHeader == null ? null : exceptionHeader.getValue();
                    Pair<String, String> currentStatusMessage = Pair.create(httpStatusString, exceptionType);
                    // Pair.create(status line, exception header) is compared with the previous
                    // failure, so a run of identical failures logs its body only once.
                    if (!Objects.equals(statusMessage, currentStatusMessage)) {
                        LOG.debug.format("correlationId: [%s]. UOC response (http %s) " + TRN_EXCEPTION_HEADER + ": %s, body: %s", correlationId, httpStatusString, exceptionType, IOUtils.toString(response.getEntity().getContent(), "UTF-8"));
                        statusMessage = currentStatusMessage;
                    }
                    // Consuming the entity releases the connection so the next execute on the
                    // shared client can reuse it.
                    EntityUtils.consume(response.getEntity());
                    counter++;
                } else {
                    EntityUtils.consume(response.getEntity());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every check runs without stopping early, so success is false if any check fails, but error
     * keeps only the message of the last failing check. On success the pair is (true, null).
     */
    public static Pair<Boolean, String> registrationEnable() {
        boolean success = true;
        String error = null;
        // Если включен режим разработчика, то в Универсальный счёт не регистрируемся
        if (!ExternalConnectionChecker.canWorkWithIikoTransport()) {
            error = "Will not register server with developer license in Uoc.";
            success = false;
        }
        if (RestoServiceLocator.get(RestoProperties.class).getUocRegistrationUrl() == null) {
            error = "Will not register server in Uoc because uoc-server-url property is not specified.";
            success = false;
        }
        // Если в ноде нет ID группы, то и регистрировать её в УС нельзя
        ServerNode serverNode = ServerInstance.getCurrent().getCurrentNode();
        // Chain nodes are exempt from this check; any other node needs an RMS department first.
        if (!serverNode.isChainNode() && serverNode.getRmsDepartment() == null) {
            error = "Will not register in Uoc because server is not registered yet.";
            success = false;
        }
        // Ждем репликации с центральным сервером в том случае, если она временно включена по опции
        if (!canRegisterInUoc()) {
            error = "Will not register in Uoc because replication with chain is not occurred yet.";
            success = false;
        }
        if (error != null) {
            LOG.info(error);
        }
        return new Pair<>(success, error);
    }

    /**
     * Returns true for a chain node or when temporary replication is off. Otherwise the server
     * must be registered, know its chain node and have at least one successful replication event
     * from that node to this one.
     */
    private static boolean canRegisterInUoc() {
        ServerNode currentNode = ServerInstance.getCurrent().getCurrentNode();
        if (currentNode.isChainNode()) {
            return true;
        }
        if (!RestoServiceLocator.get(RestoProperties.class).isTemporaryEnableReplication()) {
            return true;
        }

        if (ServerInstance.getCurrent().isRegistered()) {
            ServerNode chainNode = ServerInstance.getCurrent().getChainNode();
            return chainNode != null && getLastReplicationDate(chainNode, currentNode) != null;
        }
        return false;
    }

    @Nullable
    private static Date getLastReplicationDate(@NotNull final ServerNode sourceNode, @NotNull final ServerNode targetNode) {
        // Latest date among successful replication events from source to target, read in a
        // read-only session; null when no such event exists.
        return HibernateSession.execReadonly(() -> {
            Criteria criteria = HibernateSession.get().createCriteria(ReplicationEvent.class);
            criteria.add(ReplicationEvent.IS_SUCCESS.isEqualTo(true));
            criteria.add(ReplicationEvent.SOURCE_NODE.isEqualTo(sourceNode));
            criteria.add(ReplicationEvent.TARGET_NODE.isEqualTo(targetNode));
            criteria.setProjection(ReplicationEvent.DATE.max());
            return  (Date) HibernateUtil.getSingleResult(criteria, null);
        });
    }

    @NotNull
    public static HttpClient buildHttpClient() {
        RestoProperties restoProperties = RestoServiceLocator.get(RestoProperties.class);

        final HttpParams httpParams = new BasicHttpParams();

        // Connect and socket read timeouts come from properties in milliseconds; content and
        // header charsets are both UTF-8.
        httpParams.setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, restoProperties.getUocTimeoutMillis() );
        httpParams.setParameter( CoreConnectionPNames.SO_TIMEOUT, restoProperties.getUocSoTimeoutMillis() );
        httpParams.setParameter( CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8" );
        httpParams.setParameter( CoreProtocolPNames.HTTP_ELEMENT_CHARSET, "UTF-8" );

        return RestoHttpClientUtil.newDefaultHttpClient( httpParams );
    }
}
