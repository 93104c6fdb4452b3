package com.altario.CircularData.p2g.data.enums;

/**
 * The languages the app can be switched to: the locale code saved in languageSharedPrefs and the
 * name the language list shows.
 */
public enum LanguageEnum {
	ENGLISH("en", "English"),
	SPANISH("es", "Español");

	private final String code;
	private final String displayName;

	LanguageEnum(String code, String displayName) {
		this.code = code;
		this.displayName = displayName;
	}

	public String getCode() {
		return code;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
