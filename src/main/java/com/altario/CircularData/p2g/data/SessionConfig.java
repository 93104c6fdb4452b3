package com.altario.CircularData.p2g.data;

/**
 * What a session sign-in sends to authenticate an existing token: the user name and password,
 * and optionally the URL template (port), the secret (scheme) and the store group (host) to use
 * instead of the configured ones. Built with SessionConfigBuilder.
 */
public class SessionConfig {

	private final String username;
	private final String password;
	private final String scheme;
	private final String host;
	private final String port;

	private SessionConfig(SessionConfigBuilder builder) {
		this.username = builder.username;
		this.password = builder.password;
		this.scheme = builder.scheme;
		this.host = builder.host;
		this.port = builder.port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getScheme() {
		return scheme;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public static class SessionConfigBuilder {

		private final String username;
		private final String password;
		private String scheme;
		private String host;
		private String port;

		public SessionConfigBuilder(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public SessionConfig build() {
			return new SessionConfig(this);
		}
	}
}
