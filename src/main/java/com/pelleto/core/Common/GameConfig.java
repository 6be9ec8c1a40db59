/*
 * Holds fixed configuration for the game: a logging flag and tag, an identifier string, a key
 * string returned by a method, and the catalogue of purchasable items. Only static members are
 * declared, so callers read them through the class without an instance. getInapsList assembles the
 * catalogue from literal strings in a fixed order and hands back a fresh list each time it is
 * called.
 */
package com.pelleto.core.Common;

import com.pelleto.core.InAppManager.InApp;

import java.util.ArrayList;
import java.util.List;

/**
 * @category Class
 * @desc
 *       Common class to store game config values
 */
public class GameConfig {
	
	/**
	 * Logger does not read this flag; its own switch starts false and changes only through
	 * Logger.setLogEnabled, so a caller has to pass this value there for it to have effect.
	 */
	public static final boolean LOGGER_ENABLED = true;
	/**
	 * Used by Logger as its default tag for the overloads that take no tag argument.
	 */
	public static final String LoggerTag = "GemCraftAdventure";	

	
	/**
	 * Kept as a compile-time constant string; nothing in this class branches on its value.
	 */
	public static final String VK_APP_ID = "none";
	
	/**
	 * Returns the same literal on every call; being static and final it cannot be overridden or
	 * swapped at runtime without editing this method.
	 */
	public static final String getBase64EncodedPublicKey(){
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}
	
	/**
	 * Builds a new ArrayList on each call, so a caller that adds, removes or reorders entries does
	 * not affect later calls. The result always holds 44 entries and every one passes false as the
	 * last constructor argument.
	 */
	public static final List<InApp> getInapsList(){
		
		List<InApp> inAppsList = new ArrayList<InApp> ();			
		
		// First block of four: the sale items, numbered 1 to 4, with the same identifier in all
		// three string arguments.
		inAppsList.add(new InApp("com.playmous.gembox.inapp1_sale", "com.playmous.gembox.inapp1_sale", "com.playmous.gembox.inapp1_sale", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp2_sale", "com.playmous.gembox.inapp2_sale", "com.playmous.gembox.inapp2_sale", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp3_sale", "com.playmous.gembox.inapp3_sale", "com.playmous.gembox.inapp3_sale", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp4_sale", "com.playmous.gembox.inapp4_sale", "com.playmous.gembox.inapp4_sale", false));
		
		// Second block: the plain items 1 to 4; the first argument of every later block refers
		// back to one of these four identifiers.
		inAppsList.add(new InApp("com.playmous.gembox.inapp1", "com.playmous.gembox.inapp1", "com.playmous.gembox.inapp1_", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp2", "com.playmous.gembox.inapp2", "com.playmous.gembox.inapp2", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp3", "com.playmous.gembox.inapp3", "com.playmous.gembox.inapp3", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp4", "com.playmous.gembox.inapp4", "com.playmous.gembox.inapp4", false));
		
		// From here on, nine blocks suffixed .s1 to .s9 follow the same pattern: the first
		// argument is the plain item identifier, and the second and third carry the suffix, e.g.
		// item 3 of block .s2 is built from inapp3, inapp3.s2, inapp3.s2.
		inAppsList.add(new InApp("com.playmous.gembox.inapp1", "com.playmous.gembox.inapp1.s1", "com.playmous.gembox.inapp1.s1", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp2", "com.playmous.gembox.inapp2.s1", "com.playmous.gembox.inapp2.s1", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp3", "com.playmous.gembox.inapp3.s1", "com.playmous.gembox.inapp3.s1", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp4", "com.playmous.gembox.inapp4.s1", "com.playmous.gembox.inapp4.s1", false));
		
		inAppsList.add(new InApp("com.playmous.gembox.inapp1", "com.playmous.gembox.inapp1.s2", "com.playmous.gembox.inapp1.s2", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp2", "com.playmous.gembox.inapp2.s2", "com.playmous.gembox.inapp2.s2", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp3", "com.playmous.gembox.inapp3.s2", "com.playmous.gembox.inapp3.s2", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp4", "com.playmous.gembox.inapp4.s2", "com.playmous.gembox.inapp4.s2", false));
		
		inAppsList.add(new InApp("com.playmous.gembox.inapp1", "com.playmous.gembox.inapp1.s3", "com.playmous.gembox.inapp1.s3", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp2", "com.playmous.gembox.inapp2.s3", "com.playmous.gembox.inapp2.s3", false));		
		inAppsList.add(new InApp("com.playmous.gembox.inapp3", "com.playmous.gembox.inapp3.s3", "com.playmous.gembox.inapp3.s3", false));	
		inAppsList.add(new InApp("com.playmous.gembox.inapp4", "com.playmous.gembox.inapp4.s3", "com.playmous.gembox.inapp4.s3", false));
		
		inAppsList.add(new InApp("com.playmous.gembox.inapp1", "com.playmous.gembox.inapp1.s4", "com.playmous.gembox.inapp1.s4", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp2", "com.playmous.gembox.inapp2.s4", "com.playmous.gembox.inapp2.s4", false));		
		inAppsList.add(new InApp("com.playmous.gembox.inapp3", "com.playmous.gembox.inapp3.s4", "com.playmous.gembox.inapp3.s4", false));	
		inAppsList.add(new InApp("com.playmous.gembox.inapp4", "com.playmous.gembox.inapp4.s4", "com.playmous.gembox.inapp4.s4", false));
		
		inAppsList.add(new InApp("com.playmous.gembox.inapp1", "com.playmous.gembox.inapp1.s5", "com.playmous.gembox.inapp1.s5", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp2", "com.playmous.gembox.inapp2.s5", "com.playmous.gembox.inapp2.s5", false));		
		inAppsList.add(new InApp("com.playmous.gembox.inapp3", "com.playmous.gembox.inapp3.s5", "com.playmous.gembox.inapp3.s5", false));	
		inAppsList.add(new InApp("com.playmous.gembox.inapp4", "com.playmous.gembox.inapp4.s5", "com.playmous.gembox.inapp4.s5", false));
		
		inAppsList.add(new InApp("com.playmous.gembox.inapp1", "com.playmous.gembox.inapp1.s6", "com.playmous.gembox.inapp1.s6", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp2", "com.playmous.gembox.inapp2.s6", "com.playmous.gembox.inapp2.s6", false));		
		inAppsList.add(new InApp("com.playmous.gembox.inapp3", "com.playmous.gembox.inapp3.s6", "com.playmous.gembox.inapp3.s6", false));	
		inAppsList.add(new InApp("com.playmous.gembox.inapp4", "com.playmous.gembox.inapp4.s6", "com.playmous.gembox.inapp4.s6", false));
		
		inAppsList.add(new InApp("com.playmous.gembox.inapp1", "com.playmous.gembox.inapp1.s7", "com.playmous.gembox.inapp1.s7", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp2", "com.playmous.gembox.inapp2.s7", "com.playmous.gembox.inapp2.s7", false));		
		inAppsList.add(new InApp("com.playmous.gembox.inapp3", "com.playmous.gembox.inapp3.s7", "com.playmous.gembox.inapp3.s7", false));	
		inAppsList.add(new InApp("com.playmous.gembox.inapp4", "com.playmous.gembox.inapp4.s7", "com.playmous.gembox.inapp4.s7", false));
		
		inAppsList.add(new InApp("com.playmous.gembox.inapp1", "com.playmous.gembox.inapp1.s8", "com.playmous.gembox.inapp1.s8", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp2", "com.playmous.gembox.inapp2.s8", "com.playmous.gembox.inapp2.s8", false));		
		inAppsList.add(new InApp("com.playmous.gembox.inapp3", "com.playmous.gembox.inapp3.s8", "com.playmous.gembox.inapp3.s8", false));	
		inAppsList.add(new InApp("com.playmous.gembox.inapp4", "com.playmous.gembox.inapp4.s8", "com.playmous.gembox.inapp4.s8", false));
		
		inAppsList.add(new InApp("com.playmous.gembox.inapp1", "com.playmous.gembox.inapp1.s9", "com.playmous.gembox.inapp1.s9", false));
		inAppsList.add(new InApp("com.playmous.gembox.inapp2", "com.playmous.gembox.inapp2.s9", "com.playmous.gembox.inapp2.s9", false));		
		inAppsList.add(new InApp("com.playmous.gembox.inapp3", "com.playmous.gembox.inapp3.s9", "com.playmous.gembox.inapp3.s9", false));	
		inAppsList.add(new InApp("com.playmous.gembox.inapp4", "com.playmous.gembox.inapp4.s9", "com.playmous.gembox.inapp4.s9", false));
		
		// Order in the list is sale block, plain block, then .s1 through .s9, each block ordered
		// item 1 to 4; code that indexes into the list depends on this order.
		return inAppsList;
	}
}
