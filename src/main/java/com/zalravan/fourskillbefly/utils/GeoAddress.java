/*
 * Holds a coordinate and address parts, and joins the parts in reverse order with spaces.
 */
package com.zalravan.fourskillbefly.utils;

public class GeoAddress {
	public double lat, lng;
	public String[] addr;
	
	public String getFormattedString() {
		if (addr != null && addr.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < addr.length; ++i) {
				// Each part is prepended, so {"A","B","C"} gives "C B A".
				sb.insert(0, addr[i]);
				if (i < addr.length - 1) sb.insert(0, " ");
			}
			return sb.toString();
		}
		return "";
	}
}
