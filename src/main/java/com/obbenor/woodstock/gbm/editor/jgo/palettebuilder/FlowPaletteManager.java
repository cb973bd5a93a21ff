package com.obbenor.woodstock.gbm.editor.jgo.palettebuilder;

import com.obbenor.woodstock.gbm.editor.jgo.FlowBuilderMain;
import com.obbenor.woodstock.gbm.editor.jgo.FlowBuilderUtils;
import com.obbenor.woodstock.gbm.editor.jgo.Logger;
import com.obbenor.woodstock.gbm.framework.lang.ILanguageFactory;
import com.obbenor.woodstock.gbm.framework.process.GPLNode;
import com.obbenor.woodstock.gbm.framework.service.ServiceFactory;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Palette Manager is the main class for managing palette information and
 * storing GPL node values associated with each palette item.
 *
 * It also manages the hierarchical menu tree read from the palette XML.
 *
 */
public class FlowPaletteManager implements ContentHandler {


    // Element tag names...
    private final static String PALETTE_ELEMENT = "PALETTE";
    
    private final static String DISPLAY_NAME_ELEMENT = "DISPLAY_NAME";
    private final static String ITEM_ELEMENT = "ITEM";
    private final static String ICON_ELEMENT = "ICON";
    private final static String DESC_ELEMENT = "DESCRIPTION";
    private final static String MNEMONIC_ELEMENT = "MNEMONIC";
    private final static String MENU_ELEMENT = "MENU";
    private final static String PARENT_ELEMENT = "PARENT";
    private final static String PALETTE_LIST_ELEMENT = "PALETTE_LIST";
    private final static String ITEM_LIST_ELEMENT = "ITEM_LIST";
    private final static String MENU_LIST_ELEMENT = "MENU_LIST";
    
    
    // Attribute names
    private final static String NAME_ATTRIBUTE = "NAME";
    private final static String VISIBLE_ATTRIBUTE = "VISIBLE";
    private final static String DEFAULT_ATTRIBUTE = "DEFAULT";
    private final static String LANG_ATTRIBUTE = "LANG";
    private final static String ALL_ATTRIBUTE = "ALL";
    private final static String DEV_ATTRIBUTE = "DEV";
    
    
    //Internal names
    public static final String SYSTEM_NODE_KEY_ONFAULTGROUP = "ONFAULT_GROUP";
    public static final String SYSTEM_NODE_KEY_MAINFLOWSTART = "MAINFLOW_START";
    public static final String SYSTEM_NODE_KEY_MAINFLOWEND = "MAINFLOW_END";
    
    // Internal sections for XML file
    private final static int SECTION_PALETTE_LIST = 1;
    private final static int SECTION_ITEM_LIST = 2;
    private final static int SECTION_MENU_LIST = 3;
    
    
    // Locator passed in from parser.
    private Locator mLocator;
    
    
    // Singleton instance
    private static FlowPaletteManager mPaletteManager;
    
    
    // Map that stores information about each item in the palette.
    private CapKeyHashMap mItemInfoMap;
    
    
    // Map that stores information about palettes for each item.
    private CapKeyHashMap mPaletteInfoMap;
    
    
    // Map that stores information about each menu in the palette bar.
    private CapKeyHashMap mMenuInfoMap;
    
    
    // Holds currently processed characters in the XML parsing.
    private StringBuffer mCurCharacters;
    
    
    // Current element processing state.
    private int mListSection = 0;
    
    
    // The following represent current entries that are in the process for 
    // creating. 
    private PaletteItemInfo mCurItemInfo;
    private PaletteInfo mCurPaletteInfo;
    private PaletteMenuInfo mCurMenuInfo;
    
    
    /**
     * Simple base sorting class to base future sorting on
     */
    private class Sorter implements Comparator {
    	
    	private Collator mCollate;
    	
    	
    	public Sorter(Locale locale) {
    		mCollate = Collator.getInstance(locale);
    	}
    	
    	
    	public ArrayList sortList(ArrayList list) {
    		Collections.sort(list, this);
    		return list;
    	}
    	

		/**
		 * Collator compares by the locale's rules and casts both arguments to String, so sorted
		 * lists must hold strings.
		 */
		public int compare(Object objA, Object objB) {
			return mCollate.compare(objA, objB);
		}
    }
    
    
    /**
     * Menu sorter class that contains logic on how to perform sort based on the 
     * Menu information map internal to the class.
     */
    private class MenuSorter extends Sorter {
    	public MenuSorter(Locale locale) {
    		super(locale);
    	}
    	
    	
    	private String getMenuDisplayName(Object obj) {
    		if (obj instanceof String) {
    			String menuKey = (String)obj;
    			if (mMenuInfoMap.containsKey(menuKey)) {
    				PaletteMenuInfo pmInfo = (PaletteMenuInfo)mMenuInfoMap.get(menuKey);
    				return pmInfo.getDisplayName();
    			}
    		}
    		
    		return null;
    	}
    	
    	
    	public int compare(Object objA, Object objB) {
    		String dNameA = getMenuDisplayName(objA);
    		String dNameB = getMenuDisplayName(objB);
    		
    		return super.compare(dNameA, dNameB);
    	}
    }
    
    
    /**
     * Item class knows how to sort a series of items that are passed in a 
     * an array list of item names.  The lookup of the info is defined by the
     * palette manager class.
     */
    private class ItemSorter extends Sorter {
    	public ItemSorter(Locale locale) {
    		super(locale);
    	}
    	
    	
    	private PaletteItemInfo getItemInfo(Object obj) {
            if (obj instanceof String) {
            	String itemKey = (String) obj;
            	if (mItemInfoMap.containsKey(itemKey)) {
            		return (PaletteItemInfo)mItemInfoMap.get(itemKey);
            	}
            }

            return null;
        }
    	
    	
		/**
		 * Items with an alternate sort key come first, ordered by that key; the rest follow by
		 * display name. For example, the system items keyed "0", "1" and "2" lead a palette in
		 * that order. Where only one key has item info, the key without it sorts first.
		 */
		public int compare(Object objA, Object objB) {
			PaletteItemInfo iInfoA = getItemInfo(objA);
			PaletteItemInfo iInfoB = getItemInfo(objB);
			
			if (iInfoB == null) {
				return (iInfoA == null) ? 0 : 1;
			}
			if (iInfoA == null) {
				return -1;
			}

			String altKeyA = iInfoA.getAltSortKey();
			String altKeyB = iInfoB.getAltSortKey();
			
			if ((altKeyA != null) && (altKeyB != null)) {
				return super.compare(altKeyA, altKeyB);
			}
			
			if (altKeyA != null) {
				return -1;
			}
			
			if (altKeyB != null) {
				return 1;
			}
			
			return super.compare(iInfoA.getDisplayName(), iInfoB.getDisplayName());
		}
    }
    
    
    /**
     * Special subclass of HashMap that always capitalizes keys
     */
    private class CapKeyHashMap extends HashMap {
    	public Object get(Object object) {
    		if (object instanceof String) {
    			String strObj = (String)object;
    			return super.get(strObj.toUpperCase());
    		}
    		
    		return super.get(object);
    	}
    	
    	
    	public Object put(Object key, Object value) {
    		if (key instanceof String) {
    			String strKey = (String)key;
    			return super.put(strKey.toUpperCase(), value);
    		}
    		
    		return super.put(key, value);
    	}
    	
    	
    	public boolean containsKey(Object key) {
    		if (key instanceof String) {
    			String strKey = (String)key;
    			return super.containsKey(strKey.toUpperCase());
    		}
    		
    		return super.containsKey(key);
    	}
    };
    

    /**
     * Default hidden constructor
     */
    private FlowPaletteManager() {
    	mItemInfoMap = new CapKeyHashMap();
    	mPaletteInfoMap = new CapKeyHashMap();
    	mMenuInfoMap = new CapKeyHashMap();
    	mCurCharacters = new StringBuffer();
    }
    
    
    /** 
     * Accessor to singleton instances
     * @return singleton manager
     */
    public static FlowPaletteManager getInstance() {
    	// Created on first call; later calls return the same instance.
    	if (mPaletteManager == null) {
    		mPaletteManager = new FlowPaletteManager();
    	}
    	
    	return mPaletteManager;
    }
    
    
    /**
     * Set if any palette bars designated for only development use should be displayed
     * @param bool A boolean indicating if dev palettes should be displayed
     */
    public void setShowDevPalettes(boolean bool) {
    	PaletteInfo.setShowDevPalettes(bool);
    }
    
    
    /**
     * Clear out any existing information
     */
    private void clear() {
    	mItemInfoMap.clear();
    	mPaletteInfoMap.clear();
    	mMenuInfoMap.clear();
    }
    
    
    private static void debug(String msg) {
    }
    
    
    /**
     * Convert a boolean string; anything other than "true" yields false
     */
    private boolean strToBool(String value) {
    	// Boolean.valueOf ignores case, so "TRUE" also yields true; null yields false.
    	return Boolean.valueOf(value).booleanValue();
    }
    
    
    /**
     * Display name defaults to the key, with no alternate sort key and not system-created.
     */
    public void setGPLNode(String keyName, GPLNode node, String defaultPaletteName) throws Exception {
    	setGPLNode(keyName, node, defaultPaletteName, keyName, null, false);
    }
    

    /**
     * An item already read from the XML keeps its display name, icon, description and palette
     * membership; only the node, visibility, alternate sort key and system flag are overwritten,
     * and a null altSortKey clears an earlier one.
     */
    public void setGPLNode(String keyName, GPLNode node, String defaultPaletteName, String defDisplayName, String altSortKey, boolean systemCreated) throws Exception {
    	// An item read from the XML becomes visible here whatever the XML said.
    	if (mItemInfoMap.containsKey(keyName)) {
    		PaletteItemInfo itemInfo = (PaletteItemInfo)mItemInfoMap.get(keyName);
    		itemInfo.setNode(node);
    		itemInfo.setVisible(true);
    		itemInfo.setAltSortKey(altSortKey);
    		itemInfo.setSystemCreated(systemCreated);
    	} else {
    		// No item info yet: create one and add it to the default palette
    		PaletteItemInfo itemInfo = new PaletteItemInfo();
    		itemInfo.setDisplayName(defDisplayName);
    		itemInfo.setIcon(FlowBuilderUtils.getRBString("default_palette_icon"));
    		itemInfo.setDesc(defDisplayName);
    		itemInfo.setKeyName(keyName);
    		itemInfo.setNode(node);
    		itemInfo.setVisible(true);
    		itemInfo.setAltSortKey(altSortKey);
    		itemInfo.setSystemCreated(systemCreated);
    		mItemInfoMap.put(keyName, itemInfo);
    		// A new item joins the default palette only when that palette exists; with a null or
    		// unknown name it is stored but is in no palette, so buildPalette never shows it.
    		if (mPaletteInfoMap.containsKey(defaultPaletteName)) {
    			PaletteInfo pi = (PaletteInfo)mPaletteInfoMap.get(defaultPaletteName);
    			pi.addItem(keyName);
    		}
    	}
    }
    
    
    /**
     * Collect the keys of the top-level menus sorted by display name;
     * the child lists of each menu are sorted as well
     * @return sorted list of top-level menu keys
     */
    public ArrayList getMenuKeyTemplate() {
    	MenuSorter sorter = new MenuSorter(FlowBuilderMain.getResourceBundle().getLocale());
    	ArrayList pNames = new ArrayList();
    	
    	Iterator itr = mMenuInfoMap.values().iterator();
    	while (itr.hasNext() == true) {
    		PaletteMenuInfo pmInfo = (PaletteMenuInfo)itr.next();
    		if (pmInfo.hasChildren() == true) {
    			// Child lists are sorted in place, so this call also reorders the stored menu
    			// info.
    			sorter.sortList(pmInfo.getChildren());
    		}
    		if (pmInfo.getParentKey() == null) {
    			pNames.add(pmInfo.getKeyName());
    		}
    	}
    	
    	sorter.sortList(pNames);
    	return pNames;
    }
    
    
    /**
     * Map items so that they are ready to use in the menu system
     *
     */
    private void processMenuItems() {
    	Iterator itr = mMenuInfoMap.values().iterator();
    	while (itr.hasNext() == true) {
    		PaletteMenuInfo pmInfo = (PaletteMenuInfo)itr.next();
    		String paletteKey = pmInfo.getKeyName();
    		
    		// Visibility and the all-services flag come from the palette with the same key; a menu
    		// with no such palette keeps its own values.
    		if (mPaletteInfoMap.containsKey(paletteKey)) {
    			PaletteInfo paletteInfo = (PaletteInfo)mPaletteInfoMap.get(paletteKey);
    			pmInfo.setVisible(paletteInfo.isVisible());
    			pmInfo.setAllServicesMenu(paletteInfo.isAllServicesPalette());
    		}
    		
    		String parentKey = pmInfo.getParentKey();
    		// A blank or unknown parent attaches the menu nowhere, and getMenuKeyTemplate lists
    		// only menus whose parent key is null, so such a menu is neither top-level nor a
    		// child.
    		if ((parentKey != null) && 
    			(parentKey.trim().length() > 0) &&
    			(mMenuInfoMap.containsKey(parentKey)) ) {
    			((PaletteMenuInfo)mMenuInfoMap.get(parentKey)).addChildKey(pmInfo.getKeyName());
    		}
    	}
    }
    
    
    /**
     * The two exceptions tell an absent key apart from a key mapped to null.
     */
    public PaletteInfo getPaletteInfo(String paletteName) throws MissingPaletteInfoException {
    	if (mPaletteInfoMap.containsKey(paletteName) == true) {
    		PaletteInfo paletteInfo = (PaletteInfo)mPaletteInfoMap.get(paletteName);
    		if (paletteInfo != null) {
    			return paletteInfo;
    		}
    		
    		throw new MissingPaletteInfoException("getPaletteInfo(): No palette info for key " + paletteName);
    	}
    	
    	throw new MissingPaletteInfoException("getPaletteInfo(): Missing palette key " + paletteName);
    }
    
    
    public PaletteMenuInfo getPaletteMenuInfo(String menuName) throws MissingPaletteInfoException {
    	if (mMenuInfoMap.containsKey(menuName) == true) {
    		PaletteMenuInfo menuInfo = (PaletteMenuInfo)mMenuInfoMap.get(menuName);
    		if (menuInfo != null) {
    			return menuInfo;
    		}
    		
    		throw new MissingPaletteInfoException("getPaletteMenuInfo(): No palette menu info for key " + menuName);
    	}
    	
    	throw new MissingPaletteInfoException("getPaletteInfo(): Missing palette menu key " + menuName);
    }
    
    
    /**
     * Count the number of items in a single palette
     * @param paletteName
     * @return count of palette items
     */
    public int getPaletteItemCount(String paletteName) {
    	// Counts every listed item, hidden ones included; an unknown palette yields 0.
    	if (mPaletteInfoMap.containsKey(paletteName)) {
    		PaletteInfo pi = (PaletteInfo)mPaletteInfoMap.get(paletteName);
    		ArrayList itemList = pi.getItemList();
    		if (itemList != null) {
    			return itemList.size();
    		}
    	}
    	
    	
    	return 0;
    }
    
    
    /**
     * Return the item info for display purposes from a key.
     * @param keyName
     * @return the item info
     */
    public PaletteItemInfo getItemInfo(String keyName) throws MissingPaletteInfoException {
    	if (mItemInfoMap.containsKey(keyName)) {
    		PaletteItemInfo itemInfo = (PaletteItemInfo)mItemInfoMap.get(keyName);
    		if (itemInfo != null) {
    			return itemInfo;
    		}
    		
    		throw new MissingPaletteInfoException("getItemInfo(): No item info for key " + keyName);
    	}
    	
    	throw new MissingPaletteInfoException("getItemInfo(): Item key does not exist " + keyName);
    }
    
    
    /**
     * Find the default palette name
     * @return The name of the default palette
     */
    private String getDefaultPaletteKey() {
    	// With several DEFAULT palettes the first one met in HashMap order wins, and that order is
    	// unspecified. Returns null when none is marked.
    	Iterator itr = mPaletteInfoMap.values().iterator();
    	while (itr.hasNext() == true) {
    		PaletteInfo paletteInfo = (PaletteInfo)itr.next();
    		if (paletteInfo.isDefault() == true) {
    			return paletteInfo.getKeyName();
    		}
    	}
    	
    	return null;
    }
    
    
    /**
     * Find the lang palette name
     * @return String name of palette
     */
    private String getLangPaletteKey() {
    	Iterator itr = mPaletteInfoMap.values().iterator();
    	while (itr.hasNext() == true) {
    		PaletteInfo paletteInfo = (PaletteInfo)itr.next();
    		if (paletteInfo.isLang() == true) {
    			return paletteInfo.getKeyName();
    		}
    	}
    	
    	return null;
    }
    
    
    /**
     * Return list of palette items if available
     * @param paletteName Name of palette
     * @return ArrayList of palette items
     */
    public ArrayList getPaletteItems(String paletteName) {
    	if (mPaletteInfoMap.containsKey(paletteName)) {
    		PaletteInfo pi = (PaletteInfo)mPaletteInfoMap.get(paletteName);
    		if (pi != null) {
    			return pi.getItemList();
    		}
    	}
    	
    	return null;
    }
    
    
    private void sortPaletteContents() {
    	ItemSorter sorter = new ItemSorter(FlowBuilderMain.getResourceBundle().getLocale());
    	
    	Iterator pitr = mPaletteInfoMap.values().iterator();
    	while (pitr.hasNext() == true) {
    		PaletteInfo pi = (PaletteInfo)pitr.next();
    		if ((pi != null) && pi.hasItems()) {
    			sorter.sortList(pi.getItemList());
    		}
    	}
    }
    
    
    /**
     * This method sets the GPL nodes of the service and activity items,
     * adds the system start, end and on-fault items and sorts the palettes.
     * @param lang An object implementing the language factory interface.
     * @param service A service factory
     *
     */
    public void setPaletteContents(ILanguageFactory lang, ServiceFactory service) throws Exception {
    	debug("setPaletteContents: Start");
    	
    	// First get service nodes from the service factory...
    	String defaultPaletteKey = getDefaultPaletteKey();
    	ArrayList nodes = ServiceFactory.getServiceNodes();
    	for (int idx = 0; idx < nodes.size(); idx++) {
    		GPLNode servNode = (GPLNode)nodes.get(idx);
    		// The type must be read before the instance name is cleared on the next lines, because
    		// the lookup goes by that instance name; the item is then keyed by service type, not
    		// by instance.
    		String type = ServiceFactory.isService(servNode.getInstanceName()).getType();
    		servNode.setNodeType(5);
    		servNode.setInstanceName("");
    		setGPLNode(type, servNode, defaultPaletteKey);
    	}
    	
    	// Without a language factory only service items are set: activities and system items are
    	// skipped and no palette is sorted.
    	if (lang == null) {
    		return;
    	}
    	
    	// Get all activity set nodes... 
    	Vector activities = lang.getActivityList();
    	String actName;
    	for (int idx = 0; idx < activities.size(); idx++) {
    		actName = (String)activities.elementAt(idx);
    		if (lang.isActivityVisible(actName) == false) {
    			continue;
    		}
    		GPLNode node = getGPLNode();
    		node.setNodeType(6);
    		node.setInstanceName(actName);
    		node.setActivityType(actName);
    		// Throws MissingPaletteInfoException when the activity has no ITEM entry in the XML,
    		// and that ends the remaining setup. The item's display name replaces the activity
    		// name as the instance name.
    		node.setInstanceName(getItemInfo(actName).getDisplayName());
    		setGPLNode(actName, node, defaultPaletteKey);
    	}
    	
    	GPLNode node = new GPLNode();
    	node.setNodeType(3);
    	String langPaletteKey = getLangPaletteKey();
    	// The system items use alternate sort keys "0", "1" and "2" so they sort ahead of every
    	// other item in the language palette.
    	setGPLNode(SYSTEM_NODE_KEY_MAINFLOWSTART, node, langPaletteKey, SYSTEM_NODE_KEY_MAINFLOWSTART, "0", true);
    	

    	node = new GPLNode();
    	node.setNodeType(4);
    	setGPLNode(SYSTEM_NODE_KEY_MAINFLOWEND, node, langPaletteKey, SYSTEM_NODE_KEY_MAINFLOWEND, "1", true);
    	
    	// The on-fault item carries no node.
    	setGPLNode(SYSTEM_NODE_KEY_ONFAULTGROUP, null, langPaletteKey, SYSTEM_NODE_KEY_ONFAULTGROUP, "2", true);
    	// Sorting runs last so that the items added above are placed too.
    	sortPaletteContents();
    	debug("SetPaletteContents: End.");
    }
    
    
    /**
     * Get number of items in the item map
     * @return count of number of items
     */
    public int getItemCount() {
    	return mItemInfoMap.size();
    }
    
    
    /**
     * Get number of palettes in the palette map
     * @return count of number of palettes
     */
    public int getPaletteCount() {
    	return mPaletteInfoMap.size();
    }
    
    
    /**
     * Get number of menus in the menu key name map
     * @return count of number of menus
     */
    public int getMenuCount() {
    	return mMenuInfoMap.size();
    }
    
    
    /**
     * Print out menu, item, and info details
     * @see java.lang.Object#toString()
     */
    public String toString() {
    	StringBuffer strBuff = new StringBuffer();
    	
    	strBuff.append("\nMENU:\n");
    	Iterator itr = mMenuInfoMap.values().iterator();
    	while (itr.hasNext() == true) {
    		PaletteMenuInfo pmi = (PaletteMenuInfo)itr.next();
    		strBuff.append(pmi.toString());
    		strBuff.append("\n");
    	}
    	
    	strBuff.append("\nITEMS:\n");
    	itr = mItemInfoMap.values().iterator();
    	while (itr.hasNext() == true) {
    		PaletteItemInfo pii = (PaletteItemInfo)itr.next();
    		strBuff.append(pii.toString());
    		strBuff.append("\n");
    	}
    	
    	itr = mPaletteInfoMap.values().iterator();
    	strBuff.append("\nPALETTES\n");
    	while (itr.hasNext() == true) {
    		PaletteInfo paletteInfo = (PaletteInfo)itr.next();
    		strBuff.append(paletteInfo.toString());
    		strBuff.append("\n");
    	}
    	
    	return strBuff.toString();
    }
    
    
    /**
     * Send a notification to the passed in palette 
     * with the items for the palette. 
     * 
     * @param paletteName
     * @param palette
     */
    public void buildPalette(String paletteName, IPaletteBuilder palette) {
    	PaletteInfo pi = (PaletteInfo)mPaletteInfoMap.get(paletteName);
    	if (pi == null) {
    		return;
    	}

    	ArrayList itemList = pi.getItemList();
    	if (itemList == null) {
    		return;
    	}
    	
    	// Stops at the first key with no item info; later items in the list are not added. Hidden
    	// items are skipped.
    	for (int idx = 0; idx < itemList.size(); idx++) {
    		String itemName = (String)itemList.get(idx);
    		PaletteItemInfo itemInfo = (PaletteItemInfo)mItemInfoMap.get(itemName);
    		if (itemInfo == null) {
    			return;
    		}
    		
    		if (itemInfo.isVisible() == true) {
    			palette.addNode(itemInfo.getNode(), itemInfo.getKeyName(), itemInfo.isSystemCreated());
    		}
    	}
    }
    

	public void setDocumentLocator(Locator locator) {
		mLocator = locator;
	}
	

	/**
	 * Each parse replaces everything held before, since all three maps are emptied first.
	 */
	public void startDocument() throws SAXException {
		clear();
	}
	

	/**
	 * Children are linked only after the whole document is read, so a menu may name a parent that
	 * appears later in the XML.
	 */
	public void endDocument() throws SAXException {
		processMenuItems();
	}
	

	public void processingInstruction(String target, String data) throws SAXException {
	}
	

	public void startPrefixMapping(String prefix, String uri) {
	}
	

	public void endPrefixMapping(String prefix) {
	}
	

	public void startElement(String namespaceURI, String localName, String rawName, Attributes atts) throws SAXException {
		debug("start element: " + localName);
		
		// Text is gathered per element, so the buffer restarts at every start tag; an element that
		// holds child elements sees only the text after its last child began.
		mCurCharacters.setLength(0);
		
		if (localName.equals(PALETTE_LIST_ELEMENT) || rawName.equals(PALETTE_LIST_ELEMENT)) {
			mListSection = SECTION_PALETTE_LIST;
		} else if (localName.equals(ITEM_LIST_ELEMENT) || rawName.equals(ITEM_LIST_ELEMENT)) {
			mListSection = SECTION_ITEM_LIST;
		} else if (localName.equals(MENU_LIST_ELEMENT) || rawName.equals(MENU_LIST_ELEMENT)) {
			mListSection = SECTION_MENU_LIST;
		} else if (localName.equals(PALETTE_ELEMENT) || rawName.equals(PALETTE_ELEMENT)) {
			mCurPaletteInfo = new PaletteInfo();
			for (int idx = 0; idx < atts.getLength(); idx++) {
				// Without namespace processing SAX reports an empty local name, so the qualified
				// name is used instead; element tests likewise accept either localName or rawName.
				String attrib = atts.getLocalName(idx);
				
				if (attrib.equals("")) {
					attrib = atts.getQName(idx);
				}
				
				if (attrib.equals(NAME_ATTRIBUTE)) {
					mCurPaletteInfo.setKeyName(atts.getValue(idx).toUpperCase());
				} else if (attrib.equals(VISIBLE_ATTRIBUTE)) {
					mCurPaletteInfo.setVisible(strToBool(atts.getValue(idx)));
				} else if (attrib.equals(DEFAULT_ATTRIBUTE)) {
					mCurPaletteInfo.setDefault(strToBool(atts.getValue(idx)));
				} else if (attrib.equals(LANG_ATTRIBUTE)) {
					mCurPaletteInfo.setLang(strToBool(atts.getValue(idx)));
				} else if (attrib.equals(DEV_ATTRIBUTE)) {
					mCurPaletteInfo.setDevPalette(strToBool(atts.getValue(idx)));
				} else if (attrib.equals(ALL_ATTRIBUTE)) {
					mCurPaletteInfo.setAllServicesPalette(strToBool(atts.getValue(idx)));
				}
			}
		} else if (localName.equals(ITEM_ELEMENT) || rawName.equals(ITEM_ELEMENT)) {
			String itemName = null;
			for (int idx = 0; idx < atts.getLength(); idx++) {
				String attrib = atts.getLocalName(idx);
				
				if (attrib.equals("")) {
					attrib = atts.getQName(idx);
				}
				
				if (attrib.equals(NAME_ATTRIBUTE)) {
					itemName = atts.getValue(idx).toUpperCase();
				}
			}
			
			if (itemName == null) {
				throw new SAXException("Cannot find NAME attribute of ITEM element.");
			}
			
			// The same ITEM tag means two things: inside ITEM_LIST it defines an item, inside
			// PALETTE_LIST it only lists an item name in the current palette. mListSection is
			// never reset at a list's end tag, so the last list start seen decides.
			if (mListSection == SECTION_ITEM_LIST) {
				mCurItemInfo = new PaletteItemInfo();
				mCurItemInfo.setKeyName(itemName);
			} else if (mListSection == SECTION_PALETTE_LIST) {
				// A failure from addItem is logged and rethrown as a SAXException, which ends the
				// parse.
				try {
					mCurPaletteInfo.addItem(itemName);
				} catch (Exception ex) {
					Logger.getInstance().errorMessage(ex);
					throw new SAXException(ex.getMessage());
				}
			}
		} else if (localName.equals(MENU_ELEMENT) || rawName.equals(MENU_ELEMENT)) {
			String menuKey = null;
			for (int idx = 0; idx < atts.getLength(); idx++) {
				String attrib = atts.getLocalName(idx);
				
				if (attrib.equals("")) {
					attrib = atts.getQName(idx);
				}
				
				if (attrib.equals(NAME_ATTRIBUTE)) {
					menuKey = atts.getValue(idx).toUpperCase();
				}
			}
			
			if (menuKey == null) {
				throw new SAXException("Cannot find NAME attribute of MENU element.");
			}
			
			if (mListSection == SECTION_MENU_LIST) {
				mCurMenuInfo = new PaletteMenuInfo();
				mCurMenuInfo.setKeyName(menuKey);
			} else if (mListSection == SECTION_PALETTE_LIST) {
				mCurPaletteInfo.setMenuKey(menuKey);
			}
		} 
	}
	

	public void endElement(String namespaceURI, String localName, String rawName) throws SAXException {
		debug("end element:" + localName);
		
		if (localName.equals(PALETTE_ELEMENT) || rawName.equals(PALETTE_ELEMENT)) {
			// A later element with the same name replaces the earlier entry.
			mPaletteInfoMap.put(mCurPaletteInfo.getKeyName(), mCurPaletteInfo);
		} else if (localName.equals(ITEM_ELEMENT) || rawName.equals(ITEM_ELEMENT)) {
			if (mListSection == SECTION_ITEM_LIST) {
				mItemInfoMap.put(mCurItemInfo.getKeyName(), mCurItemInfo);
			}
		} else if (localName.equals(MENU_ELEMENT) || rawName.equals(MENU_ELEMENT)) {
			if (mListSection == SECTION_MENU_LIST) {
				mMenuInfoMap.put(mCurMenuInfo.getKeyName(), mCurMenuInfo);
			}
		} else if (localName.equals(DISPLAY_NAME_ELEMENT) || rawName.equals(DISPLAY_NAME_ELEMENT)) {
			// Display names and descriptions apply only inside ITEM_LIST or MENU_LIST; elsewhere
			// they are ignored.
			if (mListSection == SECTION_ITEM_LIST) {
				mCurItemInfo.setDisplayName(mCurCharacters.toString());
			} else if (mListSection == SECTION_MENU_LIST) {
				mCurMenuInfo.setDisplayName(mCurCharacters.toString());
			}
		} else if (localName.equals(ICON_ELEMENT) || rawName.equals(ICON_ELEMENT)) {
			// The icon always goes to the current item, whatever the section.
			mCurItemInfo.setIcon(mCurCharacters.toString());
		} else if (localName.equals(DESC_ELEMENT) || rawName.equals(DESC_ELEMENT)) {
			if (mListSection == SECTION_ITEM_LIST) {
				mCurItemInfo.setDesc(mCurCharacters.toString());
			} else if (mListSection == SECTION_MENU_LIST) {
				mCurMenuInfo.setDesc(mCurCharacters.toString());
			}
		} else if (localName.equals(MNEMONIC_ELEMENT) || rawName.equals(MNEMONIC_ELEMENT)) {
			String mnemonic = mCurCharacters.toString();
			// Only the first character is used; an empty MNEMONIC leaves the menu unchanged.
			if (mnemonic.length() > 0) {
				mCurMenuInfo.setMnemonic(mnemonic.charAt(0));
			}
		} else if (localName.equals(PARENT_ELEMENT) || rawName.equals(PARENT_ELEMENT)) {
			// The parent key is stored as written; case does not matter because the menu map folds
			// keys on lookup.
			mCurMenuInfo.setParentKey(mCurCharacters.toString());
		} else if (localName.equals(MENU_ELEMENT) || rawName.equals(MENU_ELEMENT)) { 
			mCurPaletteInfo.setMenuKey(mCurCharacters.toString());
		}
	}
	

	public void characters(char[] ch, int start, int length) throws SAXException {
		// A parser may deliver one text node in several chunks, so chunks are appended, not
		// assigned.
		mCurCharacters.append(ch, start, length);
	}
	

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}
	

	public void skippedEntity(String name) throws SAXException {
		debug("Skipped entity" + name);
	}
	

    /**
     * Create a new GPL node.
     * @return A new GPLNode instance.
     */
    public GPLNode getGPLNode() {
    	return new GPLNode();
    }
}
