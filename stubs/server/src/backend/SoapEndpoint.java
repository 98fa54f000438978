/*
 * Stand-in for the company backend (stubs/server): its SOAP web service, which answers the
 * same calls as the servlets.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A SOAP 1.1 call names a method, dispatched like a functiontype with the call's properties as
 * the form; the return value is Base64 of the GB2312 JSON reply.
 */
final class SoapEndpoint implements HttpHandler {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final BackendServer server;

    SoapEndpoint(BackendServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Element call;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
            call = firstElement(doc.getElementsByTagNameNS(ENV, "Body").item(0));
        } catch (Exception e) {
            call = null;
        }
        if (call == null) {
            fault(ex, "malformed SOAP request");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                form.put(n.getLocalName(), n.getTextContent());
            }
        }
        form.put("functiontype", call.getLocalName());
        Map<String, Object> reply = server.answer(new Request("wsdl", form,
                "http://" + ex.getRequestHeaders().getFirst("Host") + "/"));
        if (reply == null) {
            fault(ex, "unknown method " + call.getLocalName());
            return;
        }
        String value = Base64.getEncoder().encodeToString(Json.write(reply).getBytes(Charset.forName("GB2312")));
        envelope(ex, 200, "<n:" + call.getLocalName() + "Response xmlns:n=\"" + call.getNamespaceURI()
                + "\"><return>" + value + "</return></n:" + call.getLocalName() + "Response>");
    }

    private static void fault(HttpExchange ex, String message) throws IOException {
        envelope(ex, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                + message.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soap:Fault>");
    }

    private static void envelope(HttpExchange ex, int status, String body) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
        BackendServer.send(ex, status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }
}
