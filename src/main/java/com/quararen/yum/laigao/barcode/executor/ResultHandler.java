package com.quararen.yum.laigao.barcode.executor;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Wraps a parsed barcode result and exposes its display text and type.
 */
public class ResultHandler {
	
	private ParsedResult result;
	
	/**
	 * The result must be non-null; both getters dereference it.
	 */
	public ResultHandler(ParsedResult result) {
		this.result = result;
	}
	
	public CharSequence getDisplayContents() {
		// Strips carriage returns so CRLF line breaks show as a single newline.
		return result.getDisplayResult().replace("\r", "");
	}
	
	public final ParsedResultType getType() {
		return result.getType();
	}
}
