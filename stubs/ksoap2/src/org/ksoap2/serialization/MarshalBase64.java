/*
 * Stand-in for ksoap2's org.ksoap2.serialization.MarshalBase64: byte arrays travel as
 * xsd:base64Binary.
 */
package org.ksoap2.serialization;

/** Once registered, the envelope writes byte[] properties as Base64 text typed base64Binary. */
public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
