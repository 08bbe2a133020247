// Stand-in for the UOC server, which can't be had here: 200 to a POST with a TrnCorrelationId
// header and a body, else 400 with a TrnExceptionType header. It prints each request.
package uocstub;

import java.io.IOException;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import resto.evoservices.uoc.UocHelper;

public class UocServerStub {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String correlationId = exchange.getRequestHeaders().getFirst(UocHelper.TRN_CORR_ID_HEADER);
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            String error = !"POST".equals(exchange.getRequestMethod()) ? "NotPost"
                    : correlationId == null ? "NoCorrelationId" : body.isEmpty() ? "EmptyBody" : null;
            System.out.println("correlationId: " + correlationId + ", body: " + body + (error == null ? "" : ", refused: " + error));
            byte[] answer = (error == null ? "OK" : "Refused: " + error).getBytes();
            if (error != null) {
                exchange.getResponseHeaders().add(UocHelper.TRN_EXCEPTION_HEADER, error);
            }
            exchange.sendResponseHeaders(error == null ? 200 : 400, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }
}
