package com.obbenor.woodstock.profile.ie;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Where exported resources go. A resource (beginResource .. endResource) is made of named
 * sub-resources, each holding metadata (key and text value), binary data or files; it carries
 * the name and version of the object exported and whether that is its default version. The
 * targets write each resource as an XML element when it ends.
 */
public abstract class ExportTarget {

	/** A resource being built. */
	protected static class Resource {
		String type;
		String name;
		String version;
		String versionType;
		boolean defaultVersion;
		final List<Sub> subs = new ArrayList<Sub>();
	}

	/** A sub-resource being built. */
	protected static class Sub {
		String name;
		final List<String[]> meta = new ArrayList<String[]>();
		byte[] data;
		final List<Object[]> files = new ArrayList<Object[]>();
	}

	private Resource resource;
	private Sub sub;

	public void beginResource(String type) throws IEException {
		if (resource != null) {
			throw new IEException("Resource " + resource.type + " is not ended before " + type + " begins");
		}
		resource = new Resource();
		resource.type = type;
	}

	public void beginSubResource(String name) throws IEException {
		if (resource == null || sub != null) {
			throw new IEException("Sub-resource " + name + " begins outside a resource or inside another sub-resource");
		}
		sub = new Sub();
		sub.name = name;
	}

	public void addMetaData(String key, String value) throws IEException {
		current().meta.add(new String[] { key, value });
	}

	public void setBinaryData(byte[] data) throws IEException {
		current().data = data;
	}

	/**
	 * A file of the resource, to be laid out at path/name where the target has folders.
	 */
	public void addBinaryFile(String name, String path, byte[] data) throws IEException {
		current().files.add(new Object[] { name, path, data });
	}

	public void endSubResource() throws IEException {
		resource.subs.add(current());
		sub = null;
	}

	public void setResourceVersion(String name, String version, String versionType) throws IEException {
		if (resource == null) {
			throw new IEException("Version of " + name + " set outside a resource");
		}
		resource.name = name;
		resource.version = version;
		resource.versionType = versionType;
	}

	public void setResourceAsDefaultVersion() throws IEException {
		if (resource == null) {
			throw new IEException("Default version set outside a resource");
		}
		resource.defaultVersion = true;
	}

	public void endResource() throws IEException {
		if (resource == null || sub != null) {
			throw new IEException("endResource outside a resource or inside a sub-resource");
		}
		Resource r = resource;
		resource = null;
		writeResource(r);
	}

	private Sub current() throws IEException {
		if (sub == null) {
			throw new IEException("No sub-resource begun");
		}
		return sub;
	}

	/** Writes a finished resource. */
	protected abstract void writeResource(Resource r) throws IEException;

	/** Finishes the output; the stream given to the target is flushed, not closed. */
	public abstract void close() throws IEException;

	/** The resource as an XML element; files carry their data when withFileData. */
	protected static String toXML(Resource r, boolean withFileData) {
		StringBuffer sb = new StringBuffer();
		sb.append("  <").append(r.type);
		attr(sb, "name", r.name);
		attr(sb, "version", r.version);
		attr(sb, "versionType", r.versionType);
		if (r.defaultVersion) {
			attr(sb, "defaultVersion", "true");
		}
		sb.append(">\n");
		for (Sub s : r.subs) {
			sb.append("    <").append(s.name).append(">\n");
			for (String[] m : s.meta) {
				sb.append("      <").append(m[0]);
				if (m[1] == null) {
					sb.append(" null=\"true\"/>\n");
				} else {
					sb.append(">").append(escape(m[1])).append("</").append(m[0]).append(">\n");
				}
			}
			if (s.data != null) {
				sb.append("      <DATA encoding=\"base64\">").append(Base64.getEncoder().encodeToString(s.data)).append("</DATA>\n");
			}
			for (Object[] f : s.files) {
				sb.append("      <FILE");
				attr(sb, "name", (String) f[0]);
				attr(sb, "path", (String) f[1]);
				if (withFileData && f[2] != null) {
					sb.append(" encoding=\"base64\">").append(Base64.getEncoder().encodeToString((byte[]) f[2])).append("</FILE>\n");
				} else {
					sb.append("/>\n");
				}
			}
			sb.append("    </").append(s.name).append(">\n");
		}
		sb.append("  </").append(r.type).append(">\n");
		return sb.toString();
	}

	/** The files of the resource: name, path, data. */
	protected static List<Object[]> files(Resource r) {
		List<Object[]> all = new ArrayList<Object[]>();
		for (Sub s : r.subs) {
			all.addAll(s.files);
		}
		return all;
	}

	protected static void attr(StringBuffer sb, String name, String value) {
		if (value != null) {
			sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
		}
	}

	protected static String escape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default:
				if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
					sb.append("&#").append((int) c).append(';');
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
