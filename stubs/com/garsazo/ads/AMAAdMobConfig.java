// Stand-in for the maker's ad library configuration: only keeps the values it is given.
package com.garsazo.ads;

public class AMAAdMobConfig {
	private static int loadInterval;
	private static int[] customGMGBannerIds;
	private static String[] customGMGLinks;
	private static String[] adMobPlacementsIds;
	private static String chartBoostAppID;
	private static String chartBoostAppSignatureID;
	private static String inneractiveAppID;
	private static String leadBoltSectionID;
	private static String revMobAppID;
	private static String revMobPlacementID;
	private static String appFloodAppID;
	private static String appFloodAppSecret;

	public static void setLoadInterval(int interval) {
		loadInterval = interval;
	}

	/** Drawables of the maker's own "more games" banners. */
	public static void setCustomGMGBannerIds(int[] ids) {
		customGMGBannerIds = ids;
	}

	public static int[] getCustomGMGBannerIds() {
		return customGMGBannerIds;
	}

	/** Links of the "more games" banners, in the order of their drawables. */
	public static void setCustomGMGLinks(String[] links) {
		customGMGLinks = links;
	}

	public static String[] getCustomGMGLinks() {
		return customGMGLinks;
	}

	public static void setAdMobPlacemetsIds(String[] ids) {
		adMobPlacementsIds = ids;
	}

	public static void setChartBoostAppID(String id) {
		chartBoostAppID = id;
	}

	public static void setChartBoostAppSignatureID(String id) {
		chartBoostAppSignatureID = id;
	}

	public static void setInneractiveAppID(String id) {
		inneractiveAppID = id;
	}

	public static void setLeadBoltSectionID(String id) {
		leadBoltSectionID = id;
	}

	public static void setRevMobAppID(String id) {
		revMobAppID = id;
	}

	public static void setRevMobPlacementID(String id) {
		revMobPlacementID = id;
	}

	public static void setAppFloodAppID(String id) {
		appFloodAppID = id;
	}

	public static void setAppFloodAppSecret(String secret) {
		appFloodAppSecret = secret;
	}

	public static void reset() {
		loadInterval = 0;
		customGMGBannerIds = null;
		customGMGLinks = null;
		adMobPlacementsIds = null;
		chartBoostAppID = null;
		chartBoostAppSignatureID = null;
		inneractiveAppID = null;
		leadBoltSectionID = null;
		revMobAppID = null;
		revMobPlacementID = null;
		appFloodAppID = null;
		appFloodAppSecret = null;
	}
}
