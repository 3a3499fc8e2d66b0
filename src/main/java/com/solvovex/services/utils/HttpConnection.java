/*
 * Opens a connection to a URL and reads the reply as UTF-8 text: the body through a reader or,
 * after a failing status, the error body. As with any HttpURLConnection, the request goes out when
 * the status or a stream is first asked for.
 */
package com.solvovex.services.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A GET to the access server.
 */
public class HttpConnection {

	private final HttpURLConnection connection;

	public HttpConnection(String url) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take up to ten seconds and each read up to a minute before an exception
		// is thrown.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(60000);
	}

	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	/** The body of an error reply, or its status message when there is none. */
	public String getErrorString() throws IOException {
		InputStream erro = connection.getErrorStream();
		if (erro == null)
			return connection.getResponseMessage();
		return new String(erro.readAllBytes(), StandardCharsets.UTF_8);
	}

	public BufferedReader getResponseReader() throws IOException {
		return new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
	}
}
