package com.altario.CircularData.p2g.data;

/**
 * What a session sign-in sends to authenticate an existing token: the user name and password,
 * and optionally the URL template, the secret and the store group to use instead of the
 * configured ones. Built with SessionConfigBuilder.
 */
public class SessionConfig {

	private final String username;
	private final String password;
	private final String secret;
	private final String storeGroup;
	private final String urlTemplate;

	private SessionConfig(SessionConfigBuilder builder) {
		this.username = builder.username;
		this.password = builder.password;
		this.secret = builder.secret;
		this.storeGroup = builder.storeGroup;
		this.urlTemplate = builder.urlTemplate;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getSecret() {
		return secret;
	}

	public String getStoreGroup() {
		return storeGroup;
	}

	public String getUrlTemplate() {
		return urlTemplate;
	}

	public static class SessionConfigBuilder {

		private final String username;
		private final String password;
		private String secret;
		private String storeGroup;
		private String urlTemplate;

		public SessionConfigBuilder(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public SessionConfig build() {
			return new SessionConfig(this);
		}
	}
}
