package com.obbenor.woodstock.event.listeners.rule;

import com.obbenor.woodstock.event.Event;
import com.obbenor.woodstock.event.EventRunnable;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * A rule action that transforms the XML of its event with a stylesheet and hands the result to
 * the subclass: beginTransform gives the stream the output goes to, endTransform is called
 * with the output properties of the stylesheet once it is written.
 */
public abstract class AbstractTransformEventRunnable implements EventRunnable {

	/** The installation settings (property set si_config). */
	protected Properties siConfig = Manager.getProperties("si_config");

	private String eventXml = null;
	private Event event = null;
	private String defaultTransformName = null;
	private final Map transformParameters = new LinkedHashMap();

	public void setEvent(String event) {
		this.eventXml = event;
		this.event = Event.createEvent(event);
	}

	/**
	 * An attribute of the event as a string; "eventType" without such an attribute is the
	 * event's schema key (scope.subsystem.name). Null when the event has no such value.
	 */
	protected String getEventData(String name) {
		if (event == null) {
			return null;
		}
		if (event.isAttributeSet(name)) {
			Object v = event.getAttribute(name);
			return v == null ? null : v.toString();
		}
		if ("eventType".equals(name)) {
			return event.getSchemaKey();
		}
		return null;
	}

	protected void addTransformParameter(String name, String value) {
		transformParameters.put(name, value == null ? "" : value);
	}

	protected String getDefaultTransformName() {
		return defaultTransformName;
	}

	/**
	 * @param name "classpath:&lt;resource&gt;" or the path of a stylesheet file
	 */
	protected void setDefaultTransformName(String name) {
		defaultTransformName = name;
	}

	public abstract OutputStream beginTransform();

	public abstract void endTransform(Properties resultProps);

	public void run() {
		InputStream xsl = null;
		try {
			OutputStream out = beginTransform();
			String name = getDefaultTransformName();
			if (name.startsWith("classpath:")) {
				xsl = getClass().getClassLoader().getResourceAsStream(name.substring("classpath:".length()));
				if (xsl == null) {
					throw new IllegalStateException("No stylesheet " + name);
				}
			} else {
				xsl = new java.io.FileInputStream(name);
			}
			Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
			for (Iterator i = transformParameters.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				t.setParameter((String) e.getKey(), e.getValue());
			}
			t.transform(new StreamSource(new StringReader(eventXml)), new StreamResult(out));
			out.flush();
			endTransform(t.getOutputProperties());
		} catch (Exception e) {
			LogService.logException("[" + getClass().getName() + "] event action failed", e);
		} finally {
			if (xsl != null) {
				try {
					xsl.close();
				} catch (java.io.IOException e) {
				}
			}
		}
	}
}
