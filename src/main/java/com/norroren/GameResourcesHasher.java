/*
 * Reports whether any asset name starts with "data"; a null array or element yields false.
 */
package com.norroren;

public class GameResourcesHasher {
	public static Boolean isRawDataIncludedInProject(String[] assetList) {
		try {
			for (String asset : assetList) {
				if (asset.startsWith("data")) {
					return true;
				}
			}
		}
		catch (Exception e) {
			return false;
		}
		
		return false;
	}
}
