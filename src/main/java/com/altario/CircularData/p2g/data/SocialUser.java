package com.altario.CircularData.p2g.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account a social sign-on plugin reports after its login: the provider ("Facebook"), its
 * access token, the provider's user id and the profile names and email. Passed between the
 * single sign-on fragments in their arguments.
 */
public class SocialUser implements Parcelable {

	private String provider;
	private String accessToken;
	private String userId;
	private String email;
	private String firstName;
	private String lastName;

	public SocialUser() {
	}

	protected SocialUser(Parcel in) {
		provider = in.readString();
		accessToken = in.readString();
		userId = in.readString();
		email = in.readString();
		firstName = in.readString();
		lastName = in.readString();
	}

	public static final Creator<SocialUser> CREATOR = new Creator<SocialUser>() {
		@Override
		public SocialUser createFromParcel(Parcel in) {
			return new SocialUser(in);
		}

		@Override
		public SocialUser[] newArray(int size) {
			return new SocialUser[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(provider);
		dest.writeString(accessToken);
		dest.writeString(userId);
		dest.writeString(email);
		dest.writeString(firstName);
		dest.writeString(lastName);
	}

	public String getProvider() {
		return provider;
	}

	/**
	 * Plugins are found by their provider id, which is the provider name.
	 */
	public String getProviderId() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * The token sent as ExternalAuthenticationToken is the provider's access token.
	 */
	public String getToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getFacebookId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * First and last name, either of which may be missing.
	 */
	public String getName() {
		StringBuilder name = new StringBuilder();
		if (firstName != null && firstName.length() > 0) {
			name.append(firstName);
		}
		if (lastName != null && lastName.length() > 0) {
			if (name.length() > 0) {
				name.append(' ');
			}
			name.append(lastName);
		}
		return name.toString();
	}

	public String getDisplayName() {
		return getName();
	}
}
