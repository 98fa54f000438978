/*
 * Stand-in for ksoap2's org.ksoap2.transport.Transport: the base of the SOAP transports.
 */
package org.ksoap2.transport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;

/** Sends an envelope to url; with debug set it keeps the last request and reply. */
public abstract class Transport {
    protected String url;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public Transport(String url) {
        this.url = url;
    }

    /** Forgets the last exchange, ready for a new call. */
    public void reset() {
        requestDump = null;
        responseDump = null;
    }

    public abstract void call(String soapAction, SoapEnvelope envelope) throws IOException;
}
