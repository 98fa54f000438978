/*
 * Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: SOAP 1.1 over HTTP POST.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;

/**
 * Posts the envelope's bytes and hands the whole reply body to envelope.parse. Statuses of 400 and
 * above are read from the error stream, so a fault sent with status 500 still reaches parse. No
 * timeout is set.
 */
public class HttpTransportSE extends Transport {
    /** Whether the request body is streamed in chunks instead of sent with its length. */
    protected boolean chunked;

    public HttpTransportSE(String url) {
        super(url);
    }

    @Override
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = envelope.write();
        if (debug) {
            requestDump = new String(request, StandardCharsets.UTF_8);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("SOAPAction", soapAction);
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            if (chunked) {
                conn.setChunkedStreamingMode(8192);
            } else {
                conn.setFixedLengthStreamingMode(request.length);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request);
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            byte[] reply = in.readAllBytes();
            in.close();
            if (debug) {
                responseDump = new String(reply, StandardCharsets.UTF_8);
            }
            envelope.parse(new ByteArrayInputStream(reply));
        } finally {
            conn.disconnect();
        }
    }
}
