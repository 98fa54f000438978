/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is on no registry here): the SOAP 1.1
 * envelope that a transport writes out and reads back.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

/** A SOAP envelope: what goes out (bodyOut) and what came back (bodyIn). */
public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request as a SOAP document. */
    public abstract byte[] write() throws IOException;

    /** Reads a SOAP response into bodyIn; a fault becomes an IOException. */
    public abstract void parse(InputStream in) throws IOException;
}
