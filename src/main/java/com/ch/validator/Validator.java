package com.ch.validator;

import java.util.regex.Pattern;

/**
 * Rules shared by the report validators
 */
public class Validator {

	private static final Pattern SUBSCRIPTION_KEY = Pattern.compile("[A-Za-z0-9-]+");

	/**
	 * @return true for a key made of letters, digits and hyphens only
	 */
	public static boolean isValidSubscriptionKey(String subscriptionKey) {
		return subscriptionKey != null && SUBSCRIPTION_KEY.matcher(subscriptionKey).matches();
	}
}
