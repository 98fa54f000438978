/*
 * Calls the server's userlogin method through SoapCommunication against the test backend and
 * checks the decoded reply text. The password is encoded to GB2312 bytes and then Base64, as
 * loginParas builds it. Both overloads are covered, with and without a timeout in milliseconds,
 * for a right and a wrong password and for a server nobody listens on, which must surface as an
 * IOException with a user-facing message.
 */
package com.quabevia.ict.xsgj.lnwqt.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quabevia.ict.xsgj.lnwqt.BackendTestCase;
import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;

import java.io.IOException;
import java.util.Hashtable;

import org.junit.Test;

public class SoapCommunicationTest extends BackendTestCase {

	private static Hashtable<String, String> loginParas(String password) throws Exception {
		Hashtable<String, String> paras = new Hashtable<String, String>();
		paras.put("session_username", "lisi");
		// GB2312 bytes of the password, Base64-encoded over the whole array from offset 0.
		byte[] pwd = password.getBytes("gb2312");
		paras.put("password", JavaBase64.encode(pwd, 0, pwd.length));
		return paras;
	}

	@Test
	public void callsTheMethodAndDecodesTheGb2312Reply() throws Exception {
		SoapCommunication soap = new SoapCommunication();
		String reply = soap.soapCommunication("ServerServlet", "userlogin", loginParas("123456"));
		// The reply is passed as the assertion message, so a failure shows the full decoded text.
		assertTrue(reply, reply.contains("\"resultCode\":\"00\""));
		assertTrue(reply, reply.contains("登录成功"));

		// The four-argument overload sets a 5000 ms timeout.
		reply = soap.soapCommunication("ServerServlet", "userlogin", loginParas("bad"), 5000);
		assertTrue(reply, reply.contains("用户名或密码错误"));
	}

	@Test
	public void unreachableServerEndsInIOException() throws Exception {
		// Port 1 on the loopback address normally has no listener, so the connection is refused.
		System.setProperty("lnwqt.server", "http://127.0.0.1:1/");
		SoapCommunication soap = new SoapCommunication();
		try {
			soap.soapCommunication("ServerServlet", "userlogin", loginParas("123456"));
			fail();
		} catch (IOException e) {
			assertEquals("网络通信异常，请检查您的网络设置。", e.getMessage());
		}
		try {
			soap.soapCommunication("ServerServlet", "userlogin", loginParas("123456"), 2000);
			fail();
		} catch (IOException e) {
			assertEquals("网络通信异常，请检查您的网络设置。", e.getMessage());
		}
	}
}
