// Stand-in for the maker's ad library configuration: keeps only the "more games" banners, the one value read back.
package com.garsazo.ads;

public class AMAAdMobConfig {
	private static int[] customGMGBannerIds;

	public static void setLoadInterval(int interval) {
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
	}

	public static void setAdMobPlacemetsIds(String[] ids) {
	}

	public static void setChartBoostAppID(String id) {
	}

	public static void setChartBoostAppSignatureID(String id) {
	}

	public static void setInneractiveAppID(String id) {
	}

	public static void setLeadBoltSectionID(String id) {
	}

	public static void setRevMobAppID(String id) {
	}

	public static void setRevMobPlacementID(String id) {
	}

	public static void setAppFloodAppID(String id) {
	}

	public static void setAppFloodAppSecret(String secret) {
	}
}
