/*
 * Fixed set of scale choices, each with a lowercase code, plus a lookup from a code back to its
 * constant.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.i18n.annotations.TranslationKey;

import java.util.HashMap;
import java.util.Map;

public enum Scale {

	@TranslationKey("<Unchanged>")
	UNCHANGED("unchanged"), @TranslationKey("Unit")
	UNIT("unit"), @TranslationKey("Product")
	PRODUCT("product");

	private String code;

	private Scale(String code) {
		this.code = code;
	}

	/**
	 * Filled in the static block from values(), with one entry per constant.
	 */
	private static Map<String, Scale> map = new HashMap<String, Scale>();

	static {
		for (Scale complement : Scale.values()) {
			map.put(complement.code, complement);
		}
	}

	/**
	 * Exact, case-sensitive match: "unit" gives UNIT, while "Unit" or null gives null.
	 */
	public static Scale fromCode(String code) {
		return map.get(code);
	}

	public String getCode() {
		return code;
	}
}
