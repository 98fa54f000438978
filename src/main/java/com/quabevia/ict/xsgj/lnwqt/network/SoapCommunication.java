/*
 * Sends a SOAP 1.1 request built from a key/value table to a web service and returns the reply as
 * text. Both overloads build the same SoapObject and envelope and send it through
 * MyAndroidHttpTransport. They then strip the encoded-word wrapper and whitespace from the
 * response, Base64-decode it and read the bytes as GB2312. The isFile flag is passed to every
 * call, so it must be set before sending. The first overload makes one attempt, while the second
 * retries failed calls until ten attempts are made or the timeout passes, and any failure reaches
 * the caller as an IOException carrying the underlying message.
 */
package com.quabevia.ict.xsgj.lnwqt.network;

import com.quabevia.ict.xsgj.lnwqt.util.JavaBase64;

import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class SoapCommunication {
	/**
	 * Serves both as the SOAP namespace and as the base of the service URL; the method name and
	 * server name are appended to it.
	 */
	private static final String NAMESPACE = "http://203.0.113.10/wsdl/";

	public boolean isFile() {
		return isFile;
	}

	public void setFile(boolean isFile) {
		this.isFile = isFile;
	}

	/**
	 * Forwarded unchanged to MyAndroidHttpTransport.call on every request.
	 */
	private boolean isFile = false; // 是否是文件上传

	/**
	 * 调用WebService方法，并将Base64编码的返回报文解码为字符串
	 * 
	 * @param server
	 * @param method_name
	 * @param paras
	 * @return
	 * @throws IOException
	 */
	public String soapCommunication(String server, String method_name,
			Hashtable paras) throws IOException {
		// 声明SOAPaction地址
		String soap_action = NAMESPACE + method_name;
		try {
			// 声明SoapObject对象，创建WebService方法的请求，参数为方法所在的命名空间地址和要请求的方法名称
			SoapObject rpc = new SoapObject(NAMESPACE, method_name);
			// 添加WebService方法的对应参数
			String key;
			Object value;
			// Each table entry becomes one request parameter. Keys must be Strings, otherwise the
			// cast throws and the outer catch turns that into an IOException.
			for (Iterator it = paras.keySet().iterator(); it.hasNext();) {
				key = (String) it.next();
				value = paras.get(key);
				rpc.addProperty(key, value);
			}
			System.out.println("WerbService组请求报文开始："
					+ Calendar.getInstance().getTimeInMillis());
			// 声明SoapSerializationEnvelope的版本（根据WebService的版本），创建该类对象并传入版本信息
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			// 注册Base64类型
			MarshalBase64 marshal = new MarshalBase64();
			// Registering the Base64 marshaller lets byte[] values in paras be serialized as
			// Base64 fields.
			marshal.register(envelope);
			envelope.setOutputSoapObject(rpc);
			// 创建HTTP传输对象，参数为WebService地址
			String URL = NAMESPACE + server;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL);
			ht.debug = true;
			System.out.println("WerbService组请求报文结束："
					+ Calendar.getInstance().getTimeInMillis());
			System.out.println("WerbService通信开始："
					+ Calendar.getInstance().getTimeInMillis());
			try {
				ht.call(soap_action, envelope, isFile);// 正式发起连接

			} catch (Exception e) {
				System.out.println("Error上传==========" + e);
				e.printStackTrace();
				// The transport error is logged and replaced by MySoapException, whose fixed
				// user-facing message is what the outer catch copies into the IOException.
				throw new MySoapException();
			}
			System.out.println("WerbService通信结束："
					+ Calendar.getInstance().getTimeInMillis());

			System.out.println("解析返回报文开始："
					+ Calendar.getInstance().getTimeInMillis());
			String strCode = envelope.getResponse().toString();

			String strReturn = "";
			// Removes whitespace and line breaks so the Base64 text is contiguous; for example
			// "=?UTF-8?B?QUJD\r\nREVG?=" becomes "QUJDREVG" once the wrapper markers are also
			// dropped.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");

			Matcher m = p.matcher(strCode.replace("=?UTF-8?B?", "").replace(
					"?=", ""));
			byte[] byteCode = JavaBase64.decode(m.replaceAll(""));
			// The decoded bytes are interpreted as GB2312 text.
			strReturn = new String(byteCode, "gb2312");
			System.out.println("解析返回报文结束："
					+ Calendar.getInstance().getTimeInMillis());
			return strReturn;
		} catch (Exception e) {
			// Every failure, including MySoapException, reaches callers as one IOException type;
			// only the message is carried over.
			throw new IOException(e.getMessage());
		}

	}

	// 通信开始，在超时时间内最多请求10次
	public String soapCommunication(String server, String method_name,
			Hashtable paras, int timeout) throws IOException {
		// 声明SOAPaction地址
		String soap_action = NAMESPACE + method_name;
		try {
			// 声明SoapObject对象，创建WebService方法的请求，参数为方法所在的命名空间地址和要请求的方法名称
			SoapObject rpc = new SoapObject(NAMESPACE, method_name);
			// 添加WebService方法的对应参数
			String key;
			Object value;
			for (Iterator it = paras.keySet().iterator(); it.hasNext();) {
				key = (String) it.next();
				value = paras.get(key);
				rpc.addProperty(key, value);
			}
			System.out.println("WerbService组请求报文开始："
					+ Calendar.getInstance().getTimeInMillis());
			// 声明SoapSerializationEnvelope的版本（根据WebService的版本），创建该类对象并传入版本信息
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			// 注册Base64类型
			MarshalBase64 marshal = new MarshalBase64();
			marshal.register(envelope);
			envelope.setOutputSoapObject(rpc);
			// 创建HTTP传输对象，参数为WebService地址
			String URL = NAMESPACE + server;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL);
			ht.debug = true;
			System.out.println("WerbService组请求报文结束："
					+ Calendar.getInstance().getTimeInMillis());
			System.out.println("WerbService通信开始："
					+ Calendar.getInstance().getTimeInMillis());

			long startTime = System.currentTimeMillis();
			int count = 0; // 已请求次数
			// Checked before each attempt, and an attempt in progress is not cut short. Example:
			// with timeout 5000 and each call failing after 2000 ms, attempts start at 0, 2000 and
			// 4000 ms, and the loop stops at 6000 ms.
			while ((System.currentTimeMillis() - startTime) <= timeout
					&& count < 10) {
				// ht.reset() clears transport state left by the previous attempt before the same
				// envelope is sent again.
				try {
					// 重发次数增加
					count++;
					// 重置Transport流，方便下次重新请求
					ht.reset();

					ht.call(soap_action, envelope, isFile);// 正式发起连接

				} catch (Exception e) {
					System.out.println("WebService 请求失败======="
							+ e);
					e.printStackTrace();
					continue; // 重新请求
				}

				System.out.println("WerbService通信结束："
						+ Calendar.getInstance().getTimeInMillis());

				System.out.println("解析返回报文开始："
						+ Calendar.getInstance().getTimeInMillis());
				// Only exceptions from the call itself trigger a retry; a failure while reading or
				// decoding the response leaves through the outer catch instead.
				String strCode = envelope.getResponse().toString();

				String strReturn = "";

				Pattern p = Pattern.compile("\\s*|\t|\r|\n");

				Matcher m = p.matcher(strCode.replace("=?UTF-8?B?", "").replace(
						"?=", ""));

				byte[] byteCode = JavaBase64.decode(m.replaceAll(""));
				strReturn = new String(byteCode, "gb2312");
				System.out.println("解析返回报文结束："
						+ Calendar.getInstance().getTimeInMillis());

				return strReturn;
			}
			System.out.println("WebService 请求超时=======");
			// Reached only when every attempt failed or the time ran out; the outer catch converts
			// this into an IOException with MySoapException's message.
			throw new MySoapException();
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * An inner, non-static class, so it can only be created through a SoapCommunication instance,
	 * as both methods do.
	 */
	public class MySoapException extends Exception {
		MySoapException() {
			super("网络通信异常，请检查您的网络设置。");
		}
	}
}
