package com.obbenor.woodstock.translator.translationobject;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.util.LEDataInputStream;

import java.io.IOException;

/**
 * A node of a map's data model (file format, group, block or field) as the loader reads it: the
 * object's type code (written before it), its name, its usage limits, and whether it is a choice
 * or part of an any-order set. Syntax kinds read their own fields after the common ones.
 */
public abstract class DataObject {

	/** choice types: 0 not a choice, 3 an optional choice */
	public static final byte NO_CHOICE = 0;
	public static final byte OPTIONAL_CHOICE = 3;

	protected short type;
	protected String name = "";
	protected GroupDataObject parent;
	protected int minUsage;
	protected int maxUsage = 1;
	protected byte choiceType;
	protected byte anyOrderFlag;

	protected DataObject() {
	}

	protected DataObject(short type) {
		this.type = type;
	}

	/**
	 * A string of the map: its byte length (unsigned short) and then its bytes.
	 */
	public static String readString(LEDataInputStream in) throws IOException {
		int len = in.readUnsignedShort();
		return len == 0 ? "" : in.readCString(len);
	}

	/**
	 * Reads one object of the stream: its type code, then the object that the factory makes for it.
	 */
	public static DataObject readObject(LEDataInputStream in, SyntaxFactory factory, GroupDataObject parent)
			throws IOException {
		short type = in.readShort();
		DataObject obj = factory.createObject(type);
		if (obj == null) {
			throw new IOException("unknown object type " + type + " for syntax " + factory.syntaxType());
		}
		obj.type = type;
		obj.parent = parent;
		obj.loadFromStream(in, factory);
		return obj;
	}

	/**
	 * name, min usage and max usage (int), choice type and any-order flag (byte).
	 */
	public void loadFromStream(LEDataInputStream in, SyntaxFactory factory) throws IOException {
		name = readString(in);
		minUsage = in.readInt();
		maxUsage = in.readInt();
		choiceType = in.readByte();
		anyOrderFlag = in.readByte();
	}

	public short getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public GroupDataObject getParent() {
		return parent;
	}

	public int getMinUsage(TranslationEngineImpl engine) {
		return minUsage;
	}

	public int getMaxUsage(TranslationEngineImpl engine) {
		return maxUsage;
	}

	public boolean isChoice() {
		return choiceType != NO_CHOICE;
	}

	public byte getChoiceType() {
		return choiceType;
	}

	public boolean isAnyOrder() {
		return anyOrderFlag != 0;
	}

	public byte getAnyOrderFlag() {
		return anyOrderFlag;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + name;
	}
}
