/*
 * Six digit-prefix strings, each ending in 56 or 54, in seven-, five- and three-character forms.
 */
package com.norrifen.util;

public class NorrifenNumbersPatterns {
	public final String ZERO_ZERO_NINE_SIX_SIX_FIVE_SIX		= "0096656";
	public final String ZERO_ZERO_NINE_SIX_SIX_FIVE_FOUR		= "0096654";
	public final String NINE_SIX_SIX_FIVE_SIX		= "96656";
	public final String NINE_SIX_SIX_FIVE_FOUR		= "96654";
	public final String ZERO_FIVE_SIX		= "056";
	public final String ZERO_FIVE_FOUR		= "054";
}
