/*
 * Defines a fixed set of named report skin settings as an EMF enumerator: each public literal
 * pairs an int code with a string name, such as "pageWidth" or "summaryValue.fontColor". All
 * literals are gathered into one private array in declaration order, and the read-only VALUES list
 * wraps that array, so both share the same order. get(String) scans the array and matches names
 * exactly, while get(int) switches on the numeric code. Every int code declared here is 0, so the
 * names are what tell the literals apart: lookup by number returns the 'None' literal for 0 and
 * null for anything else.
 */
package com.obbenor.woodstock.bi.plugin.reportskin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * The final class and private constructor limit instances to the static literals declared in this
 * class. AbstractEnumerator stores the code and name passed to its constructor.
 */
public final class skinvars extends AbstractEnumerator {
	
    /**
     * These are the int codes handed to the constructor, and each one is 0, including NONE. As a
     * result, getValue() returns 0 for every literal, and a switch over these codes can hold only
     * one case label, since duplicate constant labels do not compile.
     */
    public static final int NONE = 0;
    public static final int FOREGROUND_COLOR = 0;
    public static final int BACKGROUND_COLOR = 0;
    public static final int LINE_COLOR = 0;	
    public static final int NORMAL_FONT = 0;
    public static final int BOLD_FONT = 0;
    public static final int ERROR_FONT = 0;
    public static final int PAGE_WIDTH = 0;
    public static final int PAGE_HEIGHT = 0;
    public static final int PAGE_LEFT_MARGIN = 0;
    public static final int PAGE_RIGHT_MARGIN = 0;
    public static final int PAGE_TOP_MARGIN = 0;
    public static final int PAGE_BOTTOM_MARGIN = 0;
    public static final int PAGE_DATE_PATTERN = 0;
    public static final int PAGE_GENERATE_FIELDS = 0;
    public static final int PAGE_ORIENTATION = 0;
	
	/**
	 * The detail literals get names with a "detailItem." or "detailValue." prefix, and the dot is
	 * part of the name string. get(String) must therefore be given the full dotted text, such as
	 * "detailItem.labelFont"; plain "labelFont" finds nothing and returns null.
	 */
	public static final int DETAIL_ITEM_LABEL_BACK_COLOR = 0;
	public static final int DETAIL_ITEM_LABEL_FONT = 0;
	public static final int DETAIL_ITEM_LABEL_FONT_SIZE = 0;
	public static final int DETAIL_ITEM_LABEL_FONT_COLOR = 0;
	public static final int DETAIL_VALUE_BACK_COLOR = 0;
	public static final int DETAIL_VALUE_FONT = 0;
	public static final int DETAIL_VALUE_FONT_SIZE = 0;
	public static final int DETAIL_VALUE_FONT_COLOR = 0;

	
	/**
	 * In this group the font color literal is declared, and listed in VALUES_ARRAY, before font
	 * size, for both item and value. That is the reverse of the detail and footer groups, so code
	 * that walks VALUES by position sees this ordering.
	 */
	public static final int GROUP_HEADER_ITEM_BACK_COLOR = 0;
	public static final int GROUP_HEADER_ITEM_FONT = 0;
	public static final int GROUP_HEADER_ITEM_FONT_COLOR = 0;
	public static final int GROUP_HEADER_ITEM_FONT_SIZE = 0;
	public static final int GROUP_HEADER_VALUE_BACK_COLOR = 0;
	public static final int GROUP_HEADER_VALUE_FONT = 0;
	public static final int GROUP_HEADER_VALUE_FONT_COLOR = 0;
	public static final int GROUP_HEADER_VALUE_FONT_SIZE = 0;	

	/**
	 * Footer names use the prefixes "groupFooterItem." and "groupFooterValue.". Unlike the detail
	 * item names, the item names have no "label" part, so the font setting is
	 * "groupFooterItem.font" rather than "groupFooterItem.labelFont".
	 */
	public static final int GROUP_FOOTER_ITEM_BACK_COLOR = 0;
	public static final int GROUP_FOOTER_ITEM_FONT = 0;
	public static final int GROUP_FOOTER_ITEM_FONT_SIZE = 0;
	public static final int GROUP_FOOTER_ITEM_FONT_COLOR = 0;
	public static final int GROUP_FOOTER_VALUE_BACK_COLOR = 0;
	public static final int GROUP_FOOTER_VALUE_FONT = 0;
	public static final int GROUP_FOOTER_VALUE_FONT_SIZE = 0;
	public static final int GROUP_FOOTER_VALUE_FONT_COLOR = 0;

	/**
	 * The summary codes cover three parts (header, item and value) with four settings each, so
	 * this group yields twelve literals, from "summaryHeader.backColor" through
	 * "summaryValue.fontColor".
	 */
	public static final int SUMMARY_HEADER_BACK_COLOR = 0;
	public static final int SUMMARY_HEADER_FONT = 0;
	public static final int SUMMARY_HEADER_FONT_SIZE = 0;
	public static final int SUMMARY_HEADER_FONT_COLOR = 0;
	public static final int SUMMARY_ITEM_BACK_COLOR = 0;
	public static final int SUMMARY_ITEM_FONT = 0;
	public static final int SUMMARY_ITEM_FONT_SIZE = 0;
	public static final int SUMMARY_ITEM_FONT_COLOR = 0;
	public static final int SUMMARY_VALUE_BACK_COLOR = 0;
	public static final int SUMMARY_VALUE_FONT = 0;
	public static final int SUMMARY_VALUE_FONT_SIZE = 0;
	public static final int SUMMARY_VALUE_FONT_COLOR = 0;		

	
    /**
     * The 'None' literal object.
	 */
    public static final skinvars NONE_LITERAL =  new skinvars(NONE, "None");

    /**
	 * The 'FOREGROUND_COLOR' literal object.
	 */
	public static final skinvars FOREGROUND_COLOR_LITERAL = new skinvars(FOREGROUND_COLOR, "foregroundColor");

    /**
	 * The 'BACKGROUND_COLOR' literal object.
	 */	
	public static final skinvars BACKGROUND_COLOR_LITERAL = new skinvars(BACKGROUND_COLOR, "backgroundColor");

    /**
	 * The 'LINE_COLOR' literal object.
	 */		
	public static final skinvars LINE_COLOR_LITERAL = new skinvars(LINE_COLOR, "lineColor");
	
    /**
	 * The 'NORMAL_FONT' literal object.
	 */	
	public static final skinvars NORMAL_FONT_LITERAL = new skinvars(NORMAL_FONT, "normalFont");	
	
    /**
	 * The 'BOLD_FONT' literal object.
	 */
	public static final skinvars BOLD_FONT_LITERAL = new skinvars(BOLD_FONT, "boldFont");
	
    /**
	 * The 'ERROR_FONT' literal object.
	 */
	 public static final skinvars ERROR_FONT_LITERAL = new skinvars(ERROR_FONT, "errorFont");
	 
    /**
	 * The 'PAGE_WIDTH' literal object.
	 */
	 public static final skinvars PAGE_WIDTH_LITERAL = new skinvars(PAGE_WIDTH, "pageWidth");	 	 

    /**
	 * The 'PAGE_HEIGHT' literal object.
	 */
	 public static final skinvars PAGE_HEIGHT_LITERAL = new skinvars(PAGE_HEIGHT, "pageHeight");
	 
    /**
	 * The 'PAGE_LEFT_MARGIN' literal object.
	 */
	public static final skinvars PAGE_LEFT_MARGIN_LITERAL = new skinvars(PAGE_LEFT_MARGIN, "pageLeftMargin");
	
    /**
	 * The 'PAGE_RIGHT_MARGIN' literal object.
	 */
	public static final skinvars PAGE_RIGHT_MARGIN_LITERAL = new skinvars(PAGE_RIGHT_MARGIN, "pageRightMargin");	

    /**
	 * The 'PAGE_TOP_MARGIN' literal object.
	 */
	public static final skinvars PAGE_TOP_MARGIN_LITERAL = new skinvars(PAGE_TOP_MARGIN, "pageTopMargin");
	
    /**
	 * The 'PAGE_BOTTOM_MARGIN' literal object.
	 */
	public static final skinvars PAGE_BOTTOM_MARGIN_LITERAL = new skinvars(PAGE_BOTTOM_MARGIN, "pageBottomMargin");		

    /**
	 * The 'PAGE_DATE_PATTERN' literal object.
	 */
	public static final skinvars PAGE_DATE_PATTERN_LITERAL = new skinvars(PAGE_DATE_PATTERN, "pageDatePattern");
	
    /**
	 * The 'PAGE_GENERATE_FIELDS' literal object.
	 */
	public static final skinvars PAGE_GENERATE_FIELDS_LITERAL = new skinvars(PAGE_GENERATE_FIELDS, "pageGenerateFields");
	
	
    /**
	 * The 'PAGE_ORIENTATION' literal object.
	 */
	public static final skinvars PAGE_ORIENTATION_LITERAL = new skinvars(PAGE_ORIENTATION, "pageOrientation");	
	


    /**
	 * The 'DETAIL_ITEM_LABEL_BACK_COLOR' literal object.
	 */
	public static final skinvars DETAIL_ITEM_LABEL_BACK_COLOR_LITERAL = new skinvars(DETAIL_ITEM_LABEL_BACK_COLOR, "detailItem.labelBackColor");	

    /**
	 * The 'DETAIL_ITEM_LABEL_FONT' literal object.
	 */
	public static final skinvars DETAIL_ITEM_LABEL_FONT_LITERAL = new skinvars(DETAIL_ITEM_LABEL_FONT, "detailItem.labelFont");
	
	 
    /**
	 * The 'DETAIL_ITEM_LABEL_FONT_SIZE' literal object.
	 */

	public static final skinvars DETAIL_ITEM_LABEL_FONT_SIZE_LITERAL = new skinvars(DETAIL_ITEM_LABEL_FONT_SIZE, "detailItem.labelFontSize");

    /**
	 * The 'DETAIL_ITEM_LABEL_FONT_COLOR' literal object.
	 */
	public static final skinvars DETAIL_ITEM_LABEL_FONT_COLOR_LITERAL = new skinvars(DETAIL_ITEM_LABEL_FONT_COLOR, "detailItem.labelFontColor");	

    /**
	 * The 'DETAIL_VALUE_BACK_COLOR' literal object.
	 */
	public static final skinvars DETAIL_VALUE_BACK_COLOR_LITERAL = new skinvars(DETAIL_VALUE_BACK_COLOR, "detailValue.backColor");	

    /**
	 * The 'DETAIL_VALUE_FONT' literal object.
	 */
	public static final skinvars DETAIL_VALUE_FONT_LITERAL = new skinvars(DETAIL_VALUE_FONT, "detailValue.font");
	
	 
    /**
	 * The 'DETAIL_VALUE_FONT_SIZE' literal object.
	 */

	public static final skinvars DETAIL_VALUE_FONT_SIZE_LITERAL = new skinvars(DETAIL_VALUE_FONT_SIZE, "detailValue.fontSize");

    /**
	 * The 'DETAIL_VALUE_FONT_COLOR' literal object.
	 */
	public static final skinvars DETAIL_VALUE_FONT_COLOR_LITERAL = new skinvars(DETAIL_VALUE_FONT_COLOR, "detailValue.fontColor");	
	


    /**
	 * The 'GROUP_HEADER_ITEM_BACK_COLOR' literal object.
	 */
	public static final skinvars GROUP_HEADER_ITEM_BACK_COLOR_LITERAL = new skinvars(GROUP_HEADER_ITEM_BACK_COLOR, "groupHeaderItem.backColor");	

    /**
	 * The 'GROUP_HEADER_ITEM_FONT' literal object.
	 */
	public static final skinvars GROUP_HEADER_ITEM_FONT_LITERAL = new skinvars(GROUP_HEADER_ITEM_FONT, "groupHeaderItem.font");
	
    /**
	 * The 'GROUP_HEADER_ITEM_FONT_COLOR' literal object.
	 */
	public static final skinvars GROUP_HEADER_ITEM_FONT_COLOR_LITERAL = new skinvars(GROUP_HEADER_ITEM_FONT_COLOR, "groupHeaderItem.fontColor");	
	 
    /**
	 * The 'GROUP_HEADER_ITEM_FONT_SIZE' literal object.
	 */

	public static final skinvars GROUP_HEADER_ITEM_FONT_SIZE_LITERAL = new skinvars(GROUP_HEADER_ITEM_FONT_SIZE, "groupHeaderItem.fontSize");

    /**
	 * The 'GROUP_HEADER_VALUE_BACK_COLOR' literal object.
	 */
	public static final skinvars GROUP_HEADER_VALUE_BACK_COLOR_LITERAL = new skinvars(GROUP_HEADER_VALUE_BACK_COLOR, "groupHeaderValue.backColor");	

    /**
	 * The 'GROUP_HEADER_VALUE_FONT' literal object.
	 */
	public static final skinvars GROUP_HEADER_VALUE_FONT_LITERAL = new skinvars(GROUP_HEADER_VALUE_FONT, "groupHeaderValue.font");

    /**
	 * The 'GROUP_HEADER_VALUE_FONT_COLOR' literal object.
	 */
	public static final skinvars GROUP_HEADER_VALUE_FONT_COLOR_LITERAL = new skinvars(GROUP_HEADER_VALUE_FONT_COLOR, "groupHeaderValue.fontColor");	

    /**
	 * The 'GROUP_HEADER_VALUE_FONT_SIZE' literal object.
	 */	
	public static final skinvars GROUP_HEADER_VALUE_FONT_SIZE_LITERAL = new skinvars(GROUP_HEADER_VALUE_FONT_SIZE, "groupHeaderValue.fontSize");	


 

    /**
	 * The 'GROUP_FOOTER_ITEM_BACK_COLOR' literal object.
	 */
	public static final skinvars GROUP_FOOTER_ITEM_BACK_COLOR_LITERAL = new skinvars(GROUP_FOOTER_ITEM_BACK_COLOR, "groupFooterItem.backColor");	

    /**
	 * The 'GROUP_FOOTER_ITEM_FONT' literal object.
	 */
	public static final skinvars GROUP_FOOTER_ITEM_FONT_LITERAL = new skinvars(GROUP_FOOTER_ITEM_FONT, "groupFooterItem.font");
	
 
    /**
	 * The 'GROUP_FOOTER_ITEM_FONT_SIZE' literal object.
	 */

	public static final skinvars GROUP_FOOTER_ITEM_FONT_SIZE_LITERAL = new skinvars(GROUP_FOOTER_ITEM_FONT_SIZE, "groupFooterItem.fontSize");

    /**
	 * The 'GROUP_FOOTER_ITEM_FONT_COLOR' literal object.
	 */
	public static final skinvars GROUP_FOOTER_ITEM_FONT_COLOR_LITERAL = new skinvars(GROUP_FOOTER_ITEM_FONT_COLOR, "groupFooterItem.fontColor");	
	
 	
    /**
	 * The 'GROUP_FOOTER_VALUE_BACK_COLOR' literal object.
	 */
	public static final skinvars GROUP_FOOTER_VALUE_BACK_COLOR_LITERAL = new skinvars(GROUP_FOOTER_VALUE_BACK_COLOR, "groupFooterValue.backColor");	

    /**
	 * The 'GROUP_FOOTER_VALUE_FONT' literal object.
	 */
	public static final skinvars GROUP_FOOTER_VALUE_FONT_LITERAL = new skinvars(GROUP_FOOTER_VALUE_FONT, "groupFooterValue.font");

    /**
	 * The 'GROUP_FOOTER_VALUE_FONT_SIZE' literal object.
	 */	
	public static final skinvars GROUP_FOOTER_VALUE_FONT_SIZE_LITERAL = new skinvars(GROUP_FOOTER_VALUE_FONT_SIZE, "groupFooterValue.fontSize");

    /**
	 * The 'GROUP_FOOTER_VALUE_FONT_COLOR' literal object.
	 */
	public static final skinvars GROUP_FOOTER_VALUE_FONT_COLOR_LITERAL = new skinvars(GROUP_FOOTER_VALUE_FONT_COLOR, "groupFooterValue.fontColor");	


	
    /**
	 * The 'SUMMARY_HEADER_BACK_COLOR' literal object.
	 */
	public static final skinvars SUMMARY_HEADER_BACK_COLOR_LITERAL = new skinvars(SUMMARY_HEADER_BACK_COLOR, "summaryHeader.backColor");	

    /**
	 * The 'SUMMARY_HEADER_FONT' literal object.
	 */
	public static final skinvars SUMMARY_HEADER_FONT_LITERAL = new skinvars(SUMMARY_HEADER_FONT, "summaryHeader.font");

    /**
	 * The 'SUMMARY_HEADER_FONT_SIZE' literal object.
	 */
	public static final skinvars SUMMARY_HEADER_FONT_SIZE_LITERAL = new skinvars(SUMMARY_HEADER_FONT_SIZE, "summaryHeader.fontSize");

    /**
	 * The 'SUMMARY_HEADER_FONT_COLOR' literal object.
	 */
	public static final skinvars SUMMARY_HEADER_FONT_COLOR_LITERAL = new skinvars(SUMMARY_HEADER_FONT_COLOR, "summaryHeader.fontColor");	
	
    /**
	 * The 'SUMMARY_ITEM_BACK_COLOR' literal object.
	 */
	public static final skinvars SUMMARY_ITEM_BACK_COLOR_LITERAL = new skinvars(SUMMARY_ITEM_BACK_COLOR, "summaryItem.backColor");	

    /**
	 * The 'SUMMARY_ITEM_FONT' literal object.
	 */
	public static final skinvars SUMMARY_ITEM_FONT_LITERAL = new skinvars(SUMMARY_ITEM_FONT, "summaryItem.font");

    /**
	 * The 'SUMMARY_ITEM_FONT_SIZE' literal object.
	 */
	public static final skinvars SUMMARY_ITEM_FONT_SIZE_LITERAL = new skinvars(SUMMARY_ITEM_FONT_SIZE, "summaryItem.fontSize");

    /**
	 * The 'SUMMARY_ITEM_FONT_COLOR' literal object.
	 */
	public static final skinvars SUMMARY_ITEM_FONT_COLOR_LITERAL = new skinvars(SUMMARY_ITEM_FONT_COLOR, "summaryItem.fontColor");	
	
    /**
	 * The 'SUMMARY_VALUE_BACK_COLOR' literal object.
	 */
	public static final skinvars SUMMARY_VALUE_BACK_COLOR_LITERAL = new skinvars(SUMMARY_VALUE_BACK_COLOR, "summaryValue.backColor");	

    /**
	 * The 'SUMMARY_VALUE_FONT' literal object.
	 */
	public static final skinvars SUMMARY_VALUE_FONT_LITERAL = new skinvars(SUMMARY_VALUE_FONT, "summaryValue.font");

    /**
	 * The 'SUMMARY_VALUE_FONT_SIZE' literal object.
	 */
	public static final skinvars SUMMARY_VALUE_FONT_SIZE_LITERAL = new skinvars(SUMMARY_VALUE_FONT_SIZE, "summaryValue.fontSize");

    /**
	 * The 'SUMMARY_VALUE_FONT_COLOR' literal object.
	 */
	public static final skinvars SUMMARY_VALUE_FONT_COLOR_LITERAL = new skinvars(SUMMARY_VALUE_FONT_COLOR, "summaryValue.fontColor");	



    /**
	 * An array of all the 'skinvars' enumerators.
	 */
	private static final skinvars[] VALUES_ARRAY =
		new skinvars[] {
			NONE_LITERAL,
			FOREGROUND_COLOR_LITERAL,
			BACKGROUND_COLOR_LITERAL,
			LINE_COLOR_LITERAL,		
			NORMAL_FONT_LITERAL,
			BOLD_FONT_LITERAL,
			ERROR_FONT_LITERAL,
			PAGE_WIDTH_LITERAL,
			PAGE_HEIGHT_LITERAL,
			PAGE_LEFT_MARGIN_LITERAL,
			PAGE_RIGHT_MARGIN_LITERAL,
			PAGE_TOP_MARGIN_LITERAL,
			PAGE_BOTTOM_MARGIN_LITERAL,
			PAGE_DATE_PATTERN_LITERAL,
			PAGE_GENERATE_FIELDS_LITERAL,
			PAGE_ORIENTATION_LITERAL,
			DETAIL_ITEM_LABEL_BACK_COLOR_LITERAL,
			DETAIL_ITEM_LABEL_FONT_LITERAL,
			DETAIL_ITEM_LABEL_FONT_SIZE_LITERAL,
			DETAIL_ITEM_LABEL_FONT_COLOR_LITERAL,
			DETAIL_VALUE_BACK_COLOR_LITERAL,
			DETAIL_VALUE_FONT_LITERAL,					
			DETAIL_VALUE_FONT_SIZE_LITERAL,		
			DETAIL_VALUE_FONT_COLOR_LITERAL,
			GROUP_HEADER_ITEM_BACK_COLOR_LITERAL,
			GROUP_HEADER_ITEM_FONT_LITERAL,
			GROUP_HEADER_ITEM_FONT_COLOR_LITERAL,
			GROUP_HEADER_ITEM_FONT_SIZE_LITERAL,
			GROUP_HEADER_VALUE_BACK_COLOR_LITERAL,
			GROUP_HEADER_VALUE_FONT_LITERAL,	
			GROUP_HEADER_VALUE_FONT_COLOR_LITERAL,
			GROUP_HEADER_VALUE_FONT_SIZE_LITERAL,
			GROUP_FOOTER_ITEM_BACK_COLOR_LITERAL,
			GROUP_FOOTER_ITEM_FONT_LITERAL,	
			GROUP_FOOTER_ITEM_FONT_SIZE_LITERAL,
			GROUP_FOOTER_ITEM_FONT_COLOR_LITERAL,
			GROUP_FOOTER_VALUE_BACK_COLOR_LITERAL,
			GROUP_FOOTER_VALUE_FONT_LITERAL,					
			GROUP_FOOTER_VALUE_FONT_SIZE_LITERAL,	
			GROUP_FOOTER_VALUE_FONT_COLOR_LITERAL,
			SUMMARY_HEADER_BACK_COLOR_LITERAL,
			SUMMARY_HEADER_FONT_LITERAL,
			SUMMARY_HEADER_FONT_SIZE_LITERAL,
			SUMMARY_HEADER_FONT_COLOR_LITERAL,	
			SUMMARY_ITEM_BACK_COLOR_LITERAL,
			SUMMARY_ITEM_FONT_LITERAL,		
			SUMMARY_ITEM_FONT_SIZE_LITERAL,		
			SUMMARY_ITEM_FONT_COLOR_LITERAL,						
			SUMMARY_VALUE_BACK_COLOR_LITERAL,	
			SUMMARY_VALUE_FONT_LITERAL,				
			SUMMARY_VALUE_FONT_SIZE_LITERAL,	
			SUMMARY_VALUE_FONT_COLOR_LITERAL				
		};

    /**
	 * A public read-only list of all the 'skinvars' enumerators.
	 */
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
	 * Returns the 'skinvars' literal with the specified literal value.
	 */
	public static skinvars get(String literal) {
		// Static field initializers run top to bottom, and VALUES_ARRAY is built after all the
		// literal fields, so it holds no null entries when this loop reads it. Moving the array's
		// declaration above the literals would leave nulls in it, and result.toString() below
		// would throw NullPointerException. The scan is linear in declaration order, and no two
		// names shown here repeat, so the first match is the only one.
		for (int index = 0; index < VALUES_ARRAY.length; ++index) {
			skinvars result = VALUES_ARRAY[index];
			// AbstractEnumerator's toString() returns the name given to the constructor, so the
			// comparison is exact and case-sensitive: "pageWidth" finds PAGE_WIDTH_LITERAL, but
			// "PageWidth" and "page_width" do not. A null argument never equals a name, so the
			// loop simply runs to the end without throwing.
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		// Null means no literal has this name. No default literal is substituted, so callers must
		// check for null before using the result.
		return null;
	}	
	
    /**
	 * Returns the 'skinvars' literal with the specified integer value.
	 */
    public static skinvars get(int value) {
		// Only NONE (0) has a case label. Every other code constant is also 0, so get(PAGE_WIDTH)
		// evaluates to get(0) and returns NONE_LITERAL. A call such as get(1), or with any other
		// nonzero number, falls to the default.
		switch (value) {
			case NONE: 		return NONE_LITERAL;
			// An unknown code yields null, the same result get(String) gives for an unknown name.
			default: 		return null;
		}
	}

    /**
	 * Only this class can construct instances.
	 */
    private skinvars(int value, String name) {
		// The superclass keeps both arguments: getValue() returns the code and getName() returns
		// the name, and toString() also returns the name, which is what get(String) compares
		// against. Names are not checked for uniqueness here, so a new literal whose name repeats
		// an existing one would never be found by get(String), because the earlier array entry
		// would match first.
		super(value, name);
	}	

}
