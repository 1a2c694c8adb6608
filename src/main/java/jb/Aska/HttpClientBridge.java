/*
 * Performs one blocking HTTP request at a time for native callers and exposes its status, header
 * text and body stream for reading afterwards. Every field is static, so all instances share one
 * connection and its results. Constructing an instance resets the proxy, content type and custom
 * headers, and installs a fresh accept-all cookie manager. Callers set options, call RequestHttp,
 * read the status and headers, pull the body with ReadResoponse, then Close.
 */
package jb.Aska;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpClientBridge
{
	static private String m_proxyServer;
	static private int m_proxyServerPort;
	static private int m_proxyServerStatus;
	/**
	 * Volatile so that AbortRequest on another thread sees the connection stored by the thread
	 * running the request.
	 */
	static private volatile HttpURLConnection m_urlConn;
	static private int m_statusCode;
	static private StringBuilder m_headerString;
	static private InputStream m_inputStream;
	static private String m_userAgent;
	static private String m_contentType;
	static private HashMap<String, String> m_properties;
	
	/**
	 * Closes the previous stream and connection and forgets their status and headers, so a request
	 * that fails before any response reports 0 and null headers.
	 */
	private void _clear() {
		Close();
		m_statusCode = 0;
		m_headerString = null;
		m_inputStream = null;
		m_urlConn = null;
	}

	public HttpClientBridge() {
		m_proxyServer = "";
		m_urlConn = null;
		m_contentType = null;
		m_properties = new HashMap<String, String>();
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	/**
	 * Returns the count of bytes read into buf, or -1 at end of stream, on a read error, or when
	 * no body stream exists.
	 */
	public int ReadResoponse(byte[] buf) {
		if(m_inputStream == null) {
			return -1;
		}
		
		try {
			return m_inputStream.read(buf);
		} catch (Exception e) {
			Log.d("Aska", "ReadResoponse", e);
		}
		
		return -1;
	}

	/**
	 * Disconnects the request in progress, or the last one; does nothing before the first request.
	 */
	public Boolean AbortRequest() {

		// Copied to a local so that a concurrent clear cannot null the field between the check and
		// the disconnect.
		HttpURLConnection urlConn = m_urlConn;
		if(urlConn != null) {
			urlConn.disconnect();
		}

		return true;
	}

	public void Close() {

		if(m_inputStream != null) {
			try {
				m_inputStream.close();
			} catch (Exception e) {
				Log.d("Aska", "Close", e);
			}
		}
		m_inputStream = null;

		// The connection field is left set; only _clear drops it.
		if(m_urlConn != null) {
			m_urlConn.disconnect();
		}
	}

	public int GetStatusCode() {
		return m_statusCode;
	}

	public String GetHeader() {
		if(m_headerString == null) {
			return null;
		}
		return m_headerString.toString();
	}

	public void SetAuthHeader(String authorization) {
		AddProperty("Authorization", authorization);
	}

	public void AddProperty(String property, String value)
	{
		if(m_properties == null) {
			Log.d("Aska", "Unexpected call");
			return;
		}
		// Headers persist for every later request, and setting a name again replaces its value.
		m_properties.put(property, value);
	}

	public void SetUserAgent(String userAgent)
	{
		m_userAgent = userAgent;
	}

	public void SetProxy(String server, int port)
	{
		Log.d("Aska", "Proxy:" + server + ":" + String.valueOf(port));
		m_proxyServer = server;
		m_proxyServerPort = port;
	}

	public void SetContentType(String type) {
		m_contentType = type;
	}

	public int RequestHttp(String url, int flags, byte[] body, int method) {
		_clear();

		return RequestHttpNew(url, body, method);
	}

	// method: 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE
	public int RequestHttpNew(String urlString, byte[] body, int method) {
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(urlString);
			// A proxy set with SetProxy carries every request until it is cleared with an empty host.
			httpConn = (HttpURLConnection) (m_proxyServer.isEmpty() ? url.openConnection()
					: url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(m_proxyServer, m_proxyServerPort))));
			// Stored at once, so AbortRequest reaches a request in progress and Close releases one
			// that failed.
			m_urlConn = httpConn;
			if (m_userAgent != null) {
				httpConn.setRequestProperty("User-Agent", m_userAgent);
			}
			// Sets ten-second limits on connecting and on each read; a timeout surfaces as an
			// IOException, and the method returns the status stored so far.
			httpConn.setReadTimeout(10000);
			httpConn.setConnectTimeout(10000);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);

			// Asks for an uncompressed body, so ReadResoponse yields the raw bytes.
			httpConn.setRequestProperty("Accept-Encoding", "identity");

			for (String property : m_properties.keySet()) {
				String value = m_properties.get(property);
				Log.d("Aska-customheader-key", property);
				httpConn.setRequestProperty(property, value);
			}

			CookieManager cookieManager = (CookieManager)CookieHandler.getDefault();
			if (cookieManager != null) {
				CookieStore cookieStore = cookieManager.getCookieStore();
				URI uri = url.toURI();
				if (cookieStore.getCookies() != null) {
					// All of the host's cookies go in one header, "a=1; b=2".
					StringBuilder cookies = new StringBuilder();
					for (HttpCookie cookie : cookieStore.get(new URI(uri.getScheme() + "://" + uri.getAuthority()))) {
						cookies.append(cookies.length() == 0 ? "" : "; ").append(cookie.toString());
					}
					if (cookies.length() > 0) {
						httpConn.setRequestProperty("Cookie", cookies.toString());
					}
				}
			} else {
				Log.d("Aska", "no cookie handler");
			}

			// Any other method value keeps HttpURLConnection's default of GET.
			switch (method) {
				case 0:
					httpConn.setRequestMethod("GET");
					break;
				case 1:
					httpConn.setRequestMethod("POST");
					break;
				case 2:
					httpConn.setRequestMethod("PUT");
					break;
				case 3:
					httpConn.setRequestMethod("DELETE");
					break;
			}

			if (method == 1 || method == 2) {
				if (m_contentType != null) {
					httpConn.setRequestProperty("Content-Type", m_contentType);
				} else {
					httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				}
				// The content type applies to one POST or PUT, after which the form-encoded
				// default is used again.
				m_contentType = null;
				
				httpConn.setDoOutput(true);
				if (body != null) {
					Log.d("Aska", "content length: " + String.valueOf(body.length));
					
					// Fixed-length mode sends a Content-Length of body.length and streams the body
					// instead of buffering it.
					httpConn.setFixedLengthStreamingMode(body.length);
					httpConn.connect();
					
					OutputStream os = httpConn.getOutputStream();
					os.write(body);
					os.flush();
				} else {
					httpConn.connect();
				}
			} else {
				httpConn.connect();
			}
			
			m_statusCode = httpConn.getResponseCode();
			Log.d("Aska", Integer.toString(m_statusCode));

			m_headerString = new StringBuilder();
			// Each header becomes one line with its values joined by spaces and a trailing space,
			// e.g. two cookies give "Set-Cookie: a=1 b=2 " followed by CRLF.
			for (Map.Entry<String, List<String>> entry : httpConn.getHeaderFields().entrySet()) {
				List<String> list = entry.getValue();
				StringBuilder builder = new StringBuilder();
				for (String s : list) {
					builder.append(s + " ");
				}
				m_headerString.append(entry.getKey() + ": " + builder.toString() + "\r\n");
			}
			
			Log.d("Aska", m_headerString.toString());

			// The body is read later through ReadResoponse; the connection stays open until Close.
			m_inputStream = new BufferedInputStream(httpConn.getInputStream());
		} catch(URISyntaxException e) {
			Log.d("Aska", "uri syntax error", e);
			return 0;
		} catch (ProtocolException e) {
			Log.d("Aska", "protocol error", e);
			return 0;
		} catch(FileNotFoundException e) {
			// Error responses (4xx) land here; expose the error body instead.
			m_inputStream = new BufferedInputStream(httpConn.getErrorStream());
		} catch (IOException e) {
			Log.d("Aska", "io error", e);
		}

		return m_statusCode;
	}
}
