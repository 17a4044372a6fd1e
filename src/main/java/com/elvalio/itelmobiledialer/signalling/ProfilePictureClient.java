package com.elvalio.itelmobiledialer.signalling;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The picture server over HTTP: a user's picture is PUT to baseUrl/username with the account's Basic
 * credentials, and anyone's is read back by GET baseUrl/number. Blocking: call off the main thread.
 */
public final class ProfilePictureClient {

	private ProfilePictureClient() {
	}

	/** Uploads the picture file as the user's; true when the server took it. */
	public static boolean upload(final String baseUrl, final String username, final String password, final File picture)
			throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/" + username).openConnection();
		connection.setRequestMethod("PUT");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "image/jpeg");
		connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
				(username + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
		try (InputStream in = new FileInputStream(picture); OutputStream out = connection.getOutputStream()) {
			copy(in, out);
		}
		final int code = connection.getResponseCode();
		connection.disconnect();
		return code / 100 == 2;
	}

	/** The number's picture, or null when the server has none. */
	public static byte[] download(final String baseUrl, final String number) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/" + number).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				copy(in, out);
			}
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	private static void copy(final InputStream in, final OutputStream out) throws IOException {
		final byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
