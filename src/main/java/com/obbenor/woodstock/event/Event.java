package com.obbenor.woodstock.event;

import com.obbenor.woodstock.event.schema.EventSchema;
import com.obbenor.woodstock.event.schema.EventSchemaRepository;
import com.obbenor.woodstock.install.utils.OSSetup;
import com.obbenor.woodstock.install.utils.IInstallG;
import com.obbenor.woodstock.test.performance.PerformanceLogger;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.Sun14ReflectionProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.io.DOMReader;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>
 * Represents a single unit of management information. Each
 * event needs to adhere to an EventSchema. The name of the
 * Schema is the first three period delimited values in the
 * Event Id (scope.subsystem.name).
 * </p>
 * <p>
 * The ID of an event is scope.subsystem.name.numericTag.
 * </p>
 */

public class Event implements Serializable {

	private static final String LOG_PREFIX = "[Event] ";
	private static final String PERF_GET_ATTRIBUTE = "Event.getAttribute()";
	private static final String PERF_CREATE_EVENT = "Event.Constructor";
	private static final String PERF_GET_ALL_ATTRIBUTES = "Event.getAllAttributes()";
	private static Logger logger = LogService.getLogger("event");
	private static boolean validateEvents = false;

	private static final String PROPERTY_FILE_NAME = "eventSchema";
	private static final boolean DEFAULT_VALIDATE_EVENTS = true;
	private static final String PROPERTY_VALIDATE_EVENTS = "event.schema.globalvalidationenabled";
	static {
		validateEvents = DEFAULT_VALIDATE_EVENTS;
		Properties props = Manager.getProperties(PROPERTY_FILE_NAME);

		// Fall back to loading the properties file from the classpath.
		if (props == null) {
			InputStream stream = null;
			try {
				stream = Event.class.getClassLoader().getResourceAsStream(PROPERTY_FILE_NAME + ".properties");
					if (stream != null) {
						props = new Properties();
						try {
							props.load(stream);
						} catch (Exception ex) {
							logger.logException(LOG_PREFIX + "Exception loading " + PROPERTY_FILE_NAME + ".properties", ex);
						}
					} else {
						logger.log(LOG_PREFIX + "Unable to get " + PROPERTY_FILE_NAME + ".properties as a resource stream when shell="
							+ System.getProperty("vendor"));
					}
			}
			finally {
				if (stream != null) {
					try {
						stream.close();
					}
					catch (Exception ex) {
						logger.logException(LOG_PREFIX + "Error closing prop file", ex);
					}
				}
			}
		}
		if (props != null) {
			String propertyValue = props.getProperty(PROPERTY_VALIDATE_EVENTS);
			if (propertyValue != null) {
				validateEvents = Boolean.valueOf(propertyValue).booleanValue();
			}
			else {
				logger.log(LOG_PREFIX + PROPERTY_VALIDATE_EVENTS + " property not found, using default value.");
			}
		}
		if (logger.debug) {
			logger.logDebug(LOG_PREFIX + PROPERTY_VALIDATE_EVENTS + "=" + validateEvents);
		}
	}

	private final ExceptionLevel exceptionLevel;
	private Map attributes    = new HashMap();
	private String id         = null;
	private String scope      = null;
	private String subsystem  = null;
	private String name       = null;
	private long numericTag = 0l;
	private String schemaKey  = null;
	private long timestamp    = 0l;
	public static final int SCOPE_TYPE      = 1;
	public static final int SUBSYS_TYPE     = 2;
	public static final int NAME_TYPE       = 3;
	public static final int NUMERIC_TYPE    = 4;

	/**
	 * Constructor. Not recommended to be used. Use one of the public createEvent() methods instead.
	 */
	protected Event(String eventId, String scope, String subsystem, String name, long numericTag, String schemaKey, ExceptionLevel exceptionLevel, Map eventAttributes) {
		String perfMessage = null;
		try {
			if (PerformanceLogger.isEnabled) {
				perfMessage = PERF_CREATE_EVENT + "_ID_" + scope + "." + subsystem + "." + name;
				PerformanceLogger.startLogging(perfMessage);
			}
			this.id = eventId;
			this.scope = scope;
			this.subsystem = subsystem;
			this.name = name;
			this.numericTag = numericTag;
			this.schemaKey = schemaKey;
			this.exceptionLevel = exceptionLevel;
			this.attributes = eventAttributes;
			this.timestamp  = System.currentTimeMillis();
		} finally {
			if (PerformanceLogger.isEnabled) {
				PerformanceLogger.stopLogging(perfMessage);
			}
		}
	}

	/**
	 * Creates an Event from a Map of attributes, optionally validating it against its schema.
	 * @param validate Whether to validate the attributes against the Event's schema.
	 * @param scope A unique application identifier. If the subsystem by itself is
	 *              not unique across various products then a scope should be
	 *              set to prevent ID conflicts. Examples: SCI, Octopus, IBM.
	 * @param subsystem A refinement to the scope. First of two phrases in the event
	 *                  id. Examples: IPM, WK, PickNRoll, CFC, US.
	 * @param name A good descriptive name for what the actual event is. Second of two
	 *             phrases in the event id. Examples: FileRead, SendDocument,
	 *             EncodeError.
	 * @param numericTag Uniquely identifies a specific occurrence of an event onthe one
	 *             machine that it was instantiated.  How this is used depends on the context
	 *             within which the event is created. This should always increase.
	 * @param exceptionLevel Common Levels for all Events which define the worst thing that will
	 *                         happen when this event occurs.
	 * @param eventAttributes Map of Attributes. Something, like a string, which describes a business rule or request.
	 * @throws InvalidEventException
	 */
	public static Event createEvent(boolean validate, String scope, String subsystem, String name, long numericTag, ExceptionLevel exceptionLevel, Map eventAttributes) throws InvalidEventException {
		Map map = new HashMap();
		EventSchema es          = null;
		String eventId          = null;
		String schemaKey        = null;

		eventId = createID(scope, subsystem, name, numericTag);
		schemaKey = createSchemaKey(scope, subsystem, name);

		if (eventAttributes != null) {
			Set keySet = eventAttributes.keySet();
			Iterator iterator = keySet.iterator();
			Object key = null;

			while (iterator.hasNext()) {
				key = iterator.next();
				map.put(key, eventAttributes.get(key));
			}
		}

		if (validate == true) {
			if ( (es = EventSchemaRepository.getSchema(schemaKey)) != null) {
				/* If the Event will be thrown then we will need to validate it to put it into
				 * whatever form the EventSchema has defined it in. */
				es.isValid((HashMap)map,exceptionLevel);
			} else {
				throw new InvalidEventException("Unable to find schema (key = " + schemaKey + ")");
			}
		}
		return new Event(eventId, scope, subsystem, name, numericTag, schemaKey, exceptionLevel, map);

	}

	private static XStream getXStream() {
		XStream ret;
		if (OSSetup.DetermineOS().equals("OS400")) {
			if( IInstallG.DEBUG ){
				System.out.println( "[Event] - getXStream() - OS400 detected.  Using XStream(new Sun14ReflectionProvider()) ");
			}
			ret = new XStream(new Sun14ReflectionProvider());
		} else {
			ret = new XStream();
		}

		ret.alias("SCIEvent", Event.class);
		ret.alias("exceptionLevel", ExceptionLevel.class);
		ret.allowTypes(new Class[] { Event.class, ExceptionLevel.class });
		return ret;
	}

	/**
	 * @see #getAllAttributes
	 * @see #getAttribute
	 */
	public static Event createEvent(String scope, String subsystem, String name, long numericTag,
			ExceptionLevel exceptionLevel, Map eventAttributes) throws InvalidEventException {
		return createEvent(validateEvents, scope, subsystem, name, numericTag, exceptionLevel, eventAttributes);
	}

	/**
	 * Given an xml representation of an Event object, this method reconstructs the object
	 */
	public static Event createEvent(String xmlDoc) {
		XStream xstream = getXStream();
		return (Event)xstream.fromXML(xmlDoc);
	}

	/**
	 * Given an xml dom representation of an Event object, this method reconstructs the object
	 */
	public static Event createEvent(Document xmlDoc) {
		XStream xstream = getXStream();
		DOMReader reader = new DOMReader();
		return (Event)xstream.fromXML(new StringReader(reader.read(xmlDoc).asXML()));
	}

	/**
	 * <p>
	 * Creates an Event without any Event attributes. The ID of the
	 * event is a concatenation of all four parts ie:
	 * <code>scope.subsystem.name.numericTag</code>
	 * The event is validated against its Event Schema if global validation
	 * is enabled.
	 * </p>
	 * @param scope A unique application identifier. If the subsystem by itself is
	 *              not unique across various products then a scope should be
	 *              set to prevent ID conflicts. Examples: SCI, Octopus, IBM.
	 * @param subsystem A refinement to the scope.  First of two phrases in the event
	 *                  id.  Examples: IPM, WK, PickNRoll, CFC, US.
	 * @param name A good descriptive name for what the actual event is.  Second of two
	 *             phrases in the event id.  Examples: FileRead, SendDocument,
	 *             EncodeError.
	 * @param numericTag Uniquely identifies a specific occurrence of an event onthe one
	 *             machine that it was instantiated.  How this is used depends on the context
	 *             within which the event is created. This should always increase.
	 * @param exceptionLevel Common Levels for all Events which define the worst thing that will
	 *                         happen when this event occurs.
	 * @throws InvalidEventException
	 */
	public static Event createEvent(String scope, String subsystem, String name, long numericTag, ExceptionLevel exceptionLevel) throws InvalidEventException {
		return createEvent(validateEvents, scope, subsystem, name, numericTag, exceptionLevel, null);
	}

	public Map getAllAttributes () {
		String perfMessage = null;
		try {
			if (PerformanceLogger.isEnabled) {
					perfMessage = PERF_GET_ALL_ATTRIBUTES + "_ID_" + id;
					PerformanceLogger.startLogging(perfMessage);
			}

			if(attributes == null) {
				if(logger.debug) {
					logger.logDebug(LOG_PREFIX + "getAllAttributes() Map is null for Event ID: " + id);
				}
				return null;
			}

			Map map = new HashMap();
			Set set = attributes.keySet();
			Iterator iterator = set.iterator();
			Object key = null;

			while (iterator.hasNext()) {
				key = iterator.next();
				map.put(key, attributes.get(key));
			}
			return map;
		} finally {
			if (PerformanceLogger.isEnabled) {
				perfMessage = PERF_GET_ALL_ATTRIBUTES +  "_ID_" + id;
				PerformanceLogger.stopLogging(perfMessage);
			}
		}
	}

	/**
	 * Retrieve and Attribute Value
	 * @param name The name of the Attribute to get
	 */
	public Object getAttribute(String name) {
		String perfMessage = null;
		try {
			if (PerformanceLogger.isEnabled) {
				perfMessage = PERF_GET_ATTRIBUTE + "_ID_" + id;
				PerformanceLogger.startLogging(perfMessage);
			}
			if (name != null) {
				return attributes.get(name);
			} else {
				if (logger.debug) {
					logger.logDebug(  LOG_PREFIX + "null passed to getAtribute\n" +
                        "\tEvent: "     + id + "\n" +
                        "\tTimeStamp: " + timestamp);
				}
				return null;
			}
		} finally {
			if (PerformanceLogger.isEnabled) {
				PerformanceLogger.stopLogging(perfMessage);
			}
		}
	}

	/**
	 * Has the attribute been set yet.
	 * @param name The name of the attribute
	 */
	public boolean isAttributeSet(String name) {
		if(name != null) {
			return attributes.containsKey(name);
		} else {
			if (logger.debug) {
				logger.logDebug(  LOG_PREFIX + "null passed to isAttributeSet\n" +
                    "\tEvent: "          + id + "\n" +
                    "\tTimeStamp: "      + timestamp + "\n" +
                    "\nAttribute Name: " + name);
            }
			return false;
		}
	}

	/**
	 * Retrieve the string identifier of the Event.
	 */
	public String getId() {
		return id;
	}
	/**
	 * Retrieve the scope of this event.
	 *
	 * @return Scope of event.
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * Retrieve the subsystem of this event.
	 *
	 * @return Subsystem of event.
	 */
	public String getSubsystem() {
		return subsystem;
	}

	/**
	 * Retrieve the name of this event.
	 *
	 * @return Name of event.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Retrieve the numeric tag of this event.
	 *
	 * @return Numeric tag of event.
	 */
	public long getNumericTag() {
		return numericTag;
	}

	/**
	 * Retrieve the EventSchema Key of this event.
	 *
	 * @return EventSchema Key of event.
	 */
	public String getSchemaKey() {
		return schemaKey;
	}

	/**
	 * Retrieve the time stamp whenthe Event was instantiated.
	 * Timestamp is based on current system time.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns the ID of the Event based on the components. Each component
	 * is validated. Not recommended to be used.
	 * @see #createEvent
	 */
	public static String createID(String scope, String subsystem, String name, long numericTag) throws InvalidEventException {
		validateParm(numericTag, "numericTag");
		return createSchemaKey(scope, subsystem, name) + "." + numericTag;
	}

	/**
	 * Returns the info that describes the event. Its parts, and the value of any
	 * attributes in a readable format
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Event: ("  + id + ") - " + exceptionLevel.toString() +'\n');
		buf.append("\tTimeStamp\t= "+ timestamp +'\n');
		Iterator attributeIterator = attributes.keySet().iterator();
		String attName = null;
		Object  attValue = null;
		while(attributeIterator.hasNext()) {
			attName = (String)attributeIterator.next();
			attValue = null;
			attValue = attributes.get(attName);
			buf.append("\t" + attName + "\t= " + attValue +'\n');
		}
		return buf.toString();
	}

	/**
	 * Returns a basic String representation of the Event, without any payload. This is useful
	 * for situations where only the Event ID is important, such as printing a log of Events.
	 * This is different from the toString() method, which provides the full payload of the Event
	 */
	public String toSimplifiedString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Event: ("  + id + ") - " + exceptionLevel.toString() +'\n');
		return buf.toString();
	}

	/**
	 * Returns an XML representation of this Event
	 *
	 * @return An XML Document represenation of this Event
	 *
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 */
	public Document toXMLDocument() throws SAXException, IOException, ParserConfigurationException, FactoryConfigurationError {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(toXMLString())));
	}

	/**
	 * Returns an XML representation of this Event
	 *
	 * @return An XML string represenation of this Event
	 */
	public String toXMLString() {
		XStream xstream = getXStream();
		return xstream.toXML(this);
	}

	/**
	 * Validate a passed in  string parameter.
	 * @param theParm The parameter to check.
	 * @param parmName The name to be used in any exception that's generated
	 * @throws InvalidEventException If the string is null zero in length
	 * or contains a '.' character.
	 */
	public static void validateParm(String theParm, String parmName) throws InvalidEventException {
		if (theParm==null || theParm.length()==0) {
			throw new InvalidEventException(parmName + " cannot be null or empty.");
		}
		if (theParm.indexOf('.') != -1) {
			throw new InvalidEventException(parmName + " cannot have a '.' in it.");
		}
	}

	/**
	 * Validate a passed in  long parameter.
	 * @param theParm The parameter to check.
	 * @param parmName The name to be used in any exception that's generated
	 * @throws InvalidEventException If the number is below zero
	 */
	public static void validateParm(long theParm, String parmName) throws InvalidEventException {
		if(theParm < 0) {
			throw new InvalidEventException(parmName + " cannot be null, and must be 0 or greater");
		}
	}

	/**
	 * Return the Exception Level of the Event.
	 * This is an enumerated object.
	 * @return the Exception Level of the Event.
	 * @see ExceptionLevel
	 */
	public ExceptionLevel getExceptionLevel() {
		return exceptionLevel;
	}

	/**
	 * Creates the internal portion of the event.id property.
	 * This is a dot separated concatenation of all the components
	 * of a schema key.   This is used as a lookup into the
	 * EventSchema repository.
	 * @param scope The portion of an event id represening the scope
	 * @param subsystem The portion of an event id represening the subsystem
	 * @param name The portion of an event id represening the name
	 * @return The concatenated schema key in scope.subsystem.name format
	 * @throws InvalidEventException If anything about the parms are
	 * invalid.
	 */
	protected static String createSchemaKey(String scope, String subsystem, String name) throws InvalidEventException {
		validateParm(scope, "scope");
		validateParm(subsystem, "subsystem");
		validateParm(name, "name");
		return scope + "." + subsystem + "." + name;
	}

	/**
	 * Log this event.
	 * @param msg Optional String msg which will be put
	 * in front of the string representation
	 * of the event -- If null then nothing
	 * is generated.
	 */
	public void log(String msg) {
		if(logger != null) {
			if(logger.debug) {
				if(msg!=null) {
					logger.logDebug(msg+toString());
				} else {
					logger.logDebug(toString());
				}
			}
		}
	}

	/**
	 * <p>
	 * Return only part of the fully delimited Id.
	 * possible key types are:
	 * <ul>
	 * <li> SCOPE_TYPE      </li>
	 * <li> SUBSYS_TYPE     </li>
	 * <li> NAME_TYPE       </li>
	 * <li> NUMERIC_TYPE    </li>
	 * </ul>
	 * <p>
	 * @param keyType The keyType
	 * @return part of an Id
	 */
	public String queryId(int keyType) {
		if(logger.debug) {
			logger.logDebug(LOG_PREFIX+"matches keyType = " + keyType);
		}
		int begin = 0;
		int end   = 0;
		switch(keyType) {
			case SCOPE_TYPE:
				end = id.indexOf('.');
				break;
			case SUBSYS_TYPE:
				begin = id.indexOf('.') + 1;
				end   = id.indexOf(".", begin);
				break;
			case NAME_TYPE:
				begin = id.indexOf('.') + 1;
				begin = id.indexOf(".", begin) + 1;
				end   = id.lastIndexOf('.');
				break;
			case NUMERIC_TYPE:
				begin = id.lastIndexOf('.') + 1;
				end   = id.length();
				break;
		}
		String sub = id.substring(begin,end);
		if(logger.debug) {
			logger.logDebug(LOG_PREFIX+"queryId substring = " + sub);
		}
		return sub;
	}
}
