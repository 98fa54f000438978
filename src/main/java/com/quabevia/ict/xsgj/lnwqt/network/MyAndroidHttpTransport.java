package com.quabevia.ict.xsgj.lnwqt.network;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The SOAP transport of SoapCommunication. The web service's host is the backend's, so the
 * lnwqt.server setting points it elsewhere; the path stays.
 */
public class MyAndroidHttpTransport extends HttpTransportSE {

	public MyAndroidHttpTransport(String url) {
		super(HttpCommunication.getServer() + url.replaceFirst("^[a-z]+://[^/]+/", ""));
	}

	/** Calls the web service; a file upload streams its request in chunks. */
	public void call(String soapAction, SoapEnvelope envelope, boolean isFile)
			throws IOException {
		chunked = isFile;
		call(soapAction, envelope);
	}
}
