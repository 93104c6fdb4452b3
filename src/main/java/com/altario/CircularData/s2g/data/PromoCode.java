package com.altario.CircularData.s2g.data;

/**
 * The Class PromoCode.
 */
public class PromoCode
{
	/**
	 * Unlike the other data classes here, this one is not Serializable. All fields start null, and
	 * expiration is kept as the given text and never parsed.
	 */
	private String code;
	private String description;
	private String expiration;

	/**
	 * Gets the code.
	 *
	 * @return the code
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * Sets the code.
	 *
	 * @param code the new code
	 */
	public void setCode(String code)
	{
		this.code = code;
	}

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Sets the description.
	 *
	 * @param description the new description
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Gets the expiration.
	 *
	 * @return the expiration
	 */
	public String getExpiration()
	{
		return expiration;
	}

	/**
	 * Sets the expiration.
	 *
	 * @param expiration the new expiration
	 */
	public void setExpiration(String expiration)
	{
		this.expiration = expiration;
	}
}
