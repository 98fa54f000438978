/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes an RPC request
 * as SOAP 1.1 and reads the value that the reply returns.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the RPC request as one string and reads the reply with a DOM parser. Unlike ksoap2, whose
 * getResponse gives a SoapPrimitive or SoapObject and which throws a SoapFault on a fault, this
 * stub keeps only the text of the reply's first value element in bodyIn as a String and throws a
 * plain IOException on a fault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    boolean base64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The text of the first element inside the reply's body element. */
    public Object getResponse() {
        return bodyIn;
    }

    @Override
    public byte[] write() throws IOException {
        SoapObject rpc = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:c=\"").append(ENC)
                .append("\" xmlns:d=\"").append(XSD).append("\" xmlns:i=\"").append(XSI).append("\">");
        sb.append("<v:Body><n0:").append(rpc.name).append(" xmlns:n0=\"").append(escape(rpc.namespace))
                .append("\" v:encodingStyle=\"").append(ENC).append("\">");
        for (Map.Entry<String, Object> p : rpc.properties.entrySet()) {
            Object v = p.getValue();
            sb.append('<').append(p.getKey());
            if (v instanceof byte[]) {
                if (!base64) {
                    throw new IOException("no marshal for byte[] (register MarshalBase64)");
                }
                sb.append(" i:type=\"d:base64Binary\">")
                        .append(Base64.getEncoder().encodeToString((byte[]) v));
            } else {
                sb.append(" i:type=\"d:string\">").append(escape(String.valueOf(v)));
            }
            sb.append("</").append(p.getKey()).append('>');
        }
        sb.append("</n0:").append(rpc.name).append("></v:Body></v:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void parse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            doc = f.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("bad SOAP reply: " + e.getMessage());
        }
        Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
        Element reply = body == null ? null : firstElement(body);
        if (reply == null) {
            throw new IOException("SOAP reply without a body");
        }
        if ("Fault".equals(reply.getLocalName())) {
            throw new IOException("SOAP fault: " + reply.getTextContent().trim());
        }
        Element value = firstElement(reply);
        bodyIn = value == null ? reply.getTextContent() : value.getTextContent();
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
