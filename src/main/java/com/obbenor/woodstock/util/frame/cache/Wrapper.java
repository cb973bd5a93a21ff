/*
 * A link node with next and prev pointers, plus the key, the cached object and a size that starts
 * at 0.
 */
package com.obbenor.woodstock.util.frame.cache;

class Wrapper {
	public Wrapper next = null;
	public Wrapper prev = null;
	public Object obj = null;
	public Object key = null;
    public long size = 0;

    /**
     * Prints only this node's own fields, never its neighbours.
     */
    public String toString() {
      StringBuffer sb = new StringBuffer("<wrapper>\n");
      sb.append("   <key = \"").append(key).append("\"/>\n");
      sb.append("   <obj = \"").append(obj).append("\"/>\n");
      sb.append("   <size = \"").append(size).append("\"/>\n");
      sb.append("</wrapper>\n");
      return sb.toString();
    }
}
