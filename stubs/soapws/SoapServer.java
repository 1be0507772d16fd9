// Replacement for the maker's SOAP web service (not reachable from here): a small SOAP 1.1 server on
// loopback only, keeping its users and premium records in memory. It answers
//   createUpdateUserApp(userId, userTypeId, userName, gender, fullName, firstName, middleName,
//       lastName, email, birthDate, appId, sParam, sVer)  -> stores the user, answers its userId
//   createPremiumUserExtraApp(userId, userTypeId, extraData, appId, sParam, sVer)
//       -> a year without ads from now (or from the end of the current one): its end in ms
//   verifyPremiumUserApp(userId, userTypeId, appId, sParam, sVer) -> the end in ms of the user's year
//       without ads, or "" when it has none that lasts
//   getRoutinesUserApp(userId, appId, sParam, sVer) -> the routines kept for the user: none is ever
//       sent to this service, so ""
// The request body element is the method, its children the parameters; the answer is
// <methodResponse><methodResult>value</methodResult></methodResponse> in a SOAP 1.1 envelope.
// The app's urlWS resource points at it (http://127.0.0.1:8089/ws); whatever runs the app or a test
// that needs it calls SoapServer.start(8089) first, or runs main.
package soapws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapServer implements HttpHandler {

    private static SoapServer running;

    private final HttpServer server;
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, Long> premiumUntil = new HashMap<>();

    private SoapServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the service on 127.0.0.1:port, with no users; a running one is kept as it is. */
    public static synchronized void start(int port) throws IOException {
        if (running == null) running = new SoapServer(port);
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) throw new IllegalArgumentException("POST a SOAP envelope");
            Element call = firstElement(bodyOf(read(exchange.getRequestBody())));
            if (call == null) throw new IllegalArgumentException("The SOAP body holds no call");
            Map<String, String> params = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
            }
            String method = call.getLocalName();
            String value = answer(method, params);
            reply = "<" + method + "Response xmlns=\"" + escape(call.getNamespaceURI() == null ? "" : call.getNamespaceURI()) + "\"><"
                    + method + "Result>" + escape(value) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + reply + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized String answer(String method, Map<String, String> p) {
        String userId = p.containsKey("userId") ? p.get("userId").trim() : "";
        if (userId.isEmpty()) throw new IllegalArgumentException("userId is required");
        switch (method) {
            case "createUpdateUserApp":
                users.put(userId, p);
                return userId;
            case "createPremiumUserExtraApp": {
                Calendar end = Calendar.getInstance();
                Long current = premiumUntil.get(userId);
                if (current != null && current > end.getTimeInMillis()) end.setTimeInMillis(current);
                end.add(Calendar.YEAR, 1);
                premiumUntil.put(userId, end.getTimeInMillis());
                return String.valueOf(end.getTimeInMillis());
            }
            case "verifyPremiumUserApp": {
                Long end = premiumUntil.get(userId);
                return end != null && end > System.currentTimeMillis() ? String.valueOf(end) : "";
            }
            case "getRoutinesUserApp":
                return "";
            default:
                throw new IllegalArgumentException("No such method: " + method);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static Element bodyOf(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        Node body = doc.getElementsByTagNameNS("*", "Body").item(0);
        if (body == null) throw new IllegalArgumentException("No SOAP body");
        return (Element) body;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
