/*
 * Holds a user id, gateway id and email in static fields, so the whole process shares one copy.
 * The strings start empty and the id starts at zero until a setter runs.
 */
package com.telvetia.znjj;

public class User {
	private static int userId;
	private static String gatewayId = "";
	private static String email = "";

	public static int getUserId() {
		return userId;
	}

	public static void setUserId(int userId) {
		User.userId = userId;
	}

	public static String getGatewayId() {
		return gatewayId;
	}

	public static void setGatewayId(String gatewayId) {
		User.gatewayId = gatewayId;
	}

	public static String getEmail() {
		return email;
	}

	public static void setEmail(String email) {
		User.email = email;
	}
}
