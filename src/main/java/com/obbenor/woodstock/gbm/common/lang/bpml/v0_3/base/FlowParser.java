/*
 * Turns a BPML-style process definition held in a string into a tree of Activity objects by
 * running a validating SAX parse with this object as both content handler and error handler.
 * parseFlow resets the per-parse fields, removes the XML declaration, puts the built-in DTD in
 * front and starts the parse. Each element start, element end and text event is then handed to the
 * current FlowState, which receives this parser and uses the setters to move the state pointer,
 * track the current activity and set the root. The static createActivity and createState factories
 * map tag names to activities and states. Errors are collected rather than thrown, so callers
 * check hasExceptions and getExceptions after parseFlow returns.
 */
package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FlowParser extends DefaultHandler {
    /**
     * Start and end markers of the XML declaration that stripEncoding removes before the DTD is
     * put in front of the flow.
     */
    private static final String XML_PI = "<?xml";

    private static final String XML_END_PI = "?>";

    /**
     * Set this to true to enable validation for "Invoke Sub-Process".
     */
    public static boolean doInvokeSubProcessValidation = false;

    /**
     * Sets the same starting values that parseFlow restores at the start of every parse, so a
     * fresh instance and a reused one begin alike.
     */
    public FlowParser() {
	// Initialize the current and root pointers
	rootActivity = currentActivity = null;

	// Use the default state. This is at the top of
	// the state chain and will only be popped when
	// the previous state is null.
	flowState = new OutOfFlowState(null);

	// Create a default vector of parse errors
	parsingExceptions = new Vector();
    }

    // Used to track the current activity we are working with
    public void setCurrentActivity(Activity a) {
	currentActivity = a;
    }

    // Used to set the root element
    public void setRootActivity(Activity a) {
	rootActivity = a;
    }

    // This is used to push and pop states
    public void setFlowState(FlowState s) {
	flowState = s;
    }

    /**
     * Forwards each element start to whichever FlowState is current, passing this parser so the
     * state can push a new state, create activities and update the current and root pointers. The
     * vendor property is read on every element event.
     */
    public void startElement(String uri, String name, String qName, Attributes atts) {
	// There is a quirk with Xerces compared to the IBM parser:
	// qName is the element tag, and 'name' is basically empty.
	// IBM is the opposite, so the tag is picked by VM vendor.
	String vm_vendor = System.getProperty("java.vm.vendor");
	if (vm_vendor.contains("IBM")) {		flowState.startElement(name, atts, this);
	} else {
		// The JAXP factory used in parseFlow is not namespace-aware by default, which is why qName
		// carries the tag on this path.
		flowState.startElement(qName, atts, this);
	}
	
    }

    /**
     * Mirrors startElement: the current state, which holds its predecessor, handles the close tag
     * and can restore that predecessor through setFlowState.
     */
    public void endElement(String uri, String name, String qName) {
	// There is a quirk with Xerces compared to the IBM parser:
	// qName is the element tag, and 'name' is basically empty.
	// IBM is the opposite, so the tag is picked by VM vendor.
	String vm_vendor = System.getProperty("java.vm.vendor");
	if (vm_vendor.contains("IBM")) {
		flowState.endElement(name, this);		
	} else {
		flowState.endElement(qName, this);
	}
    }

    /**
     * Text is forwarded unchanged; SAX may deliver one run of text in several calls, so a state
     * can receive it in pieces.
     */
    public void characters(char ch[], int start, int length) {
	flowState.characters(ch, start, length);
    }

    /**
     * Recording instead of throwing lets the parse continue after recoverable problems such as DTD
     * validation errors, so one document can yield several entries.
     */
    public void error(SAXParseException exception) throws SAXParseException {
	parsingExceptions.add(exception);
	this.foundErrors = true;
    }

    /**
     * Recorded the same way as error. A SAXParseException that then escapes parse is caught in
     * parseFlow without being added a second time.
     */
    public void fatalError(SAXParseException exception) throws SAXParseException {
	parsingExceptions.add(exception);
	this.foundErrors = true;
    }

    /**
     * Builds the activity for an element tag and copies its attributes onto it;
     * Attributes.getValue yields null for an absent attribute, so optional fields stay null. For
     * example <repeat name="r1" ref="loopA"/> gives a RepeatActivity with user name r1 that
     * repeats loopA. A tag not in the list is printed to standard output and null is returned.
     */
    public static Activity createActivity(String name, Attributes atts) {
	if (name.equals(START)) {

	    // This branch is not expected to be reached.

	    System.out.println("FlowParser::createActivity(START): shouldn't be here");
	    ProcessActivity root = new ProcessActivity();
	    root.setName(atts.getValue(NAME));
	    return root;
	} else if (name.equals(SCHEMA)) {
	    return new SchemaActivity();
	} else if (name.equals(MESSAGE)) {
	    MessageActivity message = new MessageActivity();
	    message.setName(atts.getValue(NAME));
	    message.setType(atts.getValue(TYPE));
	    return message;
	} else if (name.equals(ALL)) {
	    AllActivity all = new AllActivity();
	    all.setName(atts.getValue(NAME));
	    return all;
	} else if (name.equals(ONFAULT)) {
	    OnFaultActivity onFault = new OnFaultActivity();
	    onFault.setCode(atts.getValue(CODE));
	    return onFault;
	} else if (name.equals(REPEAT)) {
	    RepeatActivity repeat = new RepeatActivity();
	    repeat.setUserName(atts.getValue(NAME));
	    repeat.setRepeatActivity(atts.getValue(REF));
	    return repeat;
	} else if (name.equals(SPAWN)) {
	    SpawnActivity spawn = new SpawnActivity();
	    spawn.setUserName(atts.getValue(NAME));
	    spawn.setSpawnName(atts.getValue(REF));
	    return spawn;
	} else if (name.equals(JOIN)) {
	    JoinActivity join = new JoinActivity();
	    join.setUserName(atts.getValue(NAME));
	    join.setJoinName(atts.getValue(REF));
	    return join;
	} else if (name.equals(SEQUENCE)) {
	    SequenceActivity seq = new SequenceActivity();
	    seq.setName(atts.getValue(NAME));
	    return seq;
	} else if (name.equals(RULE)) {
	    RuleActivity rule = new RuleActivity();
	    rule.setName(atts.getValue(NAME));
	    return rule;
	} else if (name.equals(OPERATION)) {
	    Operation operation = new Operation();
	    operation.setUserName(atts.getValue(NAME));
	    return operation;
	} else if (name.equals(CONSUME)) {
	    Consume consume = new Consume();
	    consume.setUserName(atts.getValue(NAME));
	    return consume;
	} else if (name.equals(PRODUCE)) {
	    Produce produce = new Produce();
	    produce.setUserName(atts.getValue(NAME));
	    return produce;
	} else if (name.equals(CHOICE)) {
	    ChoiceActivity choice = new ChoiceActivity();
	    choice.setName(atts.getValue(NAME));
	    return choice;
	} else if (name.equals(ASSIGN)) {
	    AssignActivity assign = new AssignActivity();
	    assign.setUserName(atts.getValue(NAME));
	    assign.setTo(atts.getValue(TO));
	    assign.setFrom(atts.getValue(FROM));

	    // The DTD gives append a default of 'false', so the parser supplies a value when the
	    // attribute is left out; only the exact string true turns appending on.
	    String doAppend = atts.getValue(APPEND);
	    if (doAppend.equals("true")) {
		assign.setAppend(true);
	    }
	    else {
		assign.setAppend(false);
	    }

	    return assign;
	} else {
	    System.out.println("FlowParser::createActivity: Unknown tag '" + name + "'");
	    return null;
	}
    }

    /**
     * Chooses the parsing state for a tag and links it to prev, so the chain of states acts as a
     * stack the handlers can unwind. Unknown tags are printed and give null.
     */
    public static FlowState createState(String name, FlowState prev) {
	if (name.equals(START)) {
	    return new InProcessState(prev);
	} else if (name.equals(ALL)) {
	    return new InAllState(prev);
	} else if (name.equals(ASSIGN)) {
	    return new InAssignState(prev);
	} else if (name.equals(CONSUME)) {
	    return new InConsumeState(prev);
	} else if (name.equals(CHOICE)) {
	    return new InChoiceState(prev);
	} else if (name.equals(JOIN)) {
	    return new InJoinState(prev);
	} else if (name.equals(MESSAGE)) {
	    return new InMessageState(prev);
	} else if (name.equals(ONFAULT)) {
	    return new InOnFaultState(prev);
	} else if (name.equals(OPERATION)) {
	    return new InOperationState(prev);
	} else if (name.equals(PRODUCE)) {
	    return new InProduceState(prev);
	} else if (name.equals(REPEAT)) {
	    return new InRepeatState(prev);
	} else if (name.equals(RULE)) {
	    return new InRuleState(prev);
	} else if (name.equals(SCHEMA)) {
	    return new InSchemaState(prev);
	} else if (name.equals(SEQUENCE)) {
	    return new InSequenceState(prev);
	} else if (name.equals(SPAWN)) {
	    return new InSpawnState(prev);
	} else {
	    System.out.println("FlowParser::createState: Unknown tag '" + name + "'");
	    return null;
	}
    }

    /**
     * Removes the first XML declaration, from "<?xml" through the first "?>" after it, because a
     * declaration is only legal at the very start of a document and parseFlow puts the DTD in
     * front. For example "<?xml version='1.0'?><process name='p'/>" becomes "<process name='p'/>".
     * Text with no opening marker, or with an opening marker but no closing one after it, is
     * returned unchanged.
     */
    private String stripEncoding(String xml) {
	if (xml == null) return null; // nothing to do

	// search for the processing instruction
	int startIndex = xml.indexOf(XML_PI);
	int endIndex = 0;

	// found it, so now do clean up
	if (startIndex != -1) {
	    endIndex = xml.indexOf(XML_END_PI, startIndex);

	    if (endIndex != -1) {
		StringBuffer xmlBuf = new StringBuffer(xml);
		xmlBuf = xmlBuf.delete(startIndex, (endIndex + XML_END_PI.length()));
		return xmlBuf.toString();
	    }
	}

	return xml; // didn't find instruction
    }

    /**
     * Parses one flow and returns its root activity, which stays null if no state set a root, for
     * instance when the parse failed early. The instance fields hold this parse's results, so
     * overlapping calls on one instance would mix them.
     */
    public Activity parseFlow(String flowAsXml) throws SAXException, 
	ParserConfigurationException {

	// Clearing here limits the error list and flag to the current call and puts the state chain
	// back to its bottom state.
	foundErrors = false;
	parsingExceptions.clear();
	rootActivity = currentActivity = null;
	flowState = new OutOfFlowState(null);

	XMLReader xmlReader = null;

	// IBM VMs use the Xerces parser directly
	String vm_vendor = System.getProperty("java.vm.vendor");
	// IBM VMs get the Xerces parser built directly; all others go through the JAXP factory.
	if (vm_vendor.contains("IBM")) {
		xmlReader = new SAXParser();
	} else {
		SAXParserFactory factory = 
			SAXParserFactory.newInstance();
		javax.xml.parsers.SAXParser xFactory = factory.newSAXParser();
		xmlReader= xFactory.getXMLReader();
	}
	// With validation on, mismatches against BPML_DTD reach error() instead of stopping the parse.
	xmlReader.setFeature("http://xml.org/sax/features/validation", true);
	// the flow only relies on the built-in DTD, so external entities are not resolved
	xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	// These setFeature calls sit outside the try, so a reader that does not recognise or support a
	// feature throws a SAXException straight out of parseFlow instead of having it recorded.
	xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	xmlReader.setContentHandler(this); // this is our handler
	xmlReader.setErrorHandler(this); // errors are also handled here

	// clean up, in case of an encoding issue
	flowAsXml = stripEncoding(flowAsXml);

	// the flow is validated against the built-in DTD
	StringReader docReader = new StringReader(FlowParser.BPML_DTD + flowAsXml);

	// start the parsing engine
	try {
	    // The reader sees BPML_DTD followed by the flow, so the document type declaration comes
	    // before the root element as XML requires.
	    xmlReader.parse(new InputSource(docReader));
	} catch (SAXParseException spe) {
	    // ignore, handled by the error() method
	} catch (Exception e) {
	    // record any other failure as a parse exception
	    parsingExceptions.add(new SAXParseException(e.getMessage(), null,
				  e));
	    // Any other failure is wrapped with a null locator so it appears in the same list as parse
	    // errors, and the flag is kept in step with the list.
	    foundErrors = true;
	}

	return rootActivity;
    }

    /**
     * True exactly when the list from getExceptions is non-empty, since every add to that list
     * also sets this flag.
     */
    public boolean hasExceptions() {
	return foundErrors;
    }

    /**
     * Enumerates the shared list, which the next parseFlow call clears.
     */
    public Enumeration getExceptions() {
	return parsingExceptions.elements();
    }

    /**
     * Top of the state chain; each state keeps its predecessor, and the OutOfFlowState with no
     * predecessor is the bottom.
     */
    private FlowState flowState; // working as a stack

    private Activity rootActivity; // reset only when a new parse starts

    private Activity currentActivity; // gets reset for nested activities

    private boolean foundErrors = false; // did we encounter any errors

    /**
     * Holds SAXParseException entries only, either from the error handler methods or wrapped in
     * parseFlow.
     */
    private Vector parsingExceptions; // contains any errors in the XML

    /**
     * Element and attribute names matched by createActivity and createState; START names the root
     * element.
     */
    public static final String START = "process";

    public static final String SCHEMA = "schema";

    public static final String SEQUENCE = "sequence";

    public static final String NAME = "name";

    public static final String OPERATION = "operation";

    public static final String CONSUME = "consume";

    public static final String PRODUCE = "produce";

    public static final String PARTICIPANT = "participant";

    public static final String OUTPUT = "output";

    public static final String INPUT = "input";

    public static final String MESSAGE = "message";

    public static final String SIMPLETYPE = "simpleType";

    public static final String ENUMERATION = "enumeration";

    public static final String ELEMENT = "element";

    public static final String ASSIGN = "assign";

    public static final String APPEND = "append";

    public static final String CHOICE = "choice";

    public static final String SELECT = "select";

    public static final String CASE = "case";

    public static final String RULE = "rule";

    public static final String CONDITION = "condition";

    public static final String BASE = "base";

    public static final String VALUE = "value";

    public static final String TYPE = "type";

    public static final String TO = "to";

    public static final String FROM = "from";

    public static final String REF = "ref";

    public static final String ACTIVITY = "activity";

    public static final String NEGATIVE = "negative";

    public static final String ALL = "all";

    public static final String REPEAT = "repeat";

    public static final String SPAWN = "spawn";

    public static final String JOIN = "join";

    public static final String ONFAULT = "onFault";

    public static final String CODE = "code";

    /**
     * Internal DTD subset for a document whose root element is process. parseFlow puts it in front
     * of every flow, so validation does not depend on the flow declaring its own DOCTYPE, while
     * the features set there keep external DTDs and entities from being loaded.
     */
    public static final String BPML_DTD =
	"<!-- This is a DTD for the BPML'ish language we have --><!DOCTYPE process [" +
	"  <!-- Do the Simple and Process type activities first -->" +
	"  <!-- assign element -->" +
	"    <!ELEMENT assign (#PCDATA)>" +
	"    <!ATTLIST assign to CDATA #IMPLIED" +
	"                   from CDATA #IMPLIED" +
	"                   append (true | false) 'false' >" +
	"    <!ATTLIST assign name CDATA #IMPLIED>" +
	"  <!-- repeat element -->" +
	"    <!ELEMENT repeat EMPTY>" +
	"    <!ATTLIST repeat ref CDATA #REQUIRED" +
	"              name CDATA #IMPLIED>" +
	"    <!ATTLIST repeat name CDATA #IMPLIED>" +
	"  <!-- spawn element -->" +
	"    <!ELEMENT spawn EMPTY>" +
	"    <!ATTLIST spawn ref CDATA #REQUIRED" +
	"              name CDATA #IMPLIED>" +
	"    <!ATTLIST spawn name CDATA #IMPLIED>" +
	"  <!-- join element -->" +
	"    <!ELEMENT join EMPTY>" +
	"    <!ATTLIST join ref CDATA #REQUIRED" +
	"              name CDATA #IMPLIED>" +
	"    <!ATTLIST join name CDATA #IMPLIED>" +
	"  <!-- condition element (used for rule) -->" +
	"    <!ELEMENT condition (#PCDATA)>" +
	"  <!-- rule element -->" +
	"    <!ELEMENT rule (condition)+ >" +
	"    <!ATTLIST rule name CDATA #REQUIRED>" +
	"  <!-- participant element (needed for operation,produce & consume) -->" +
	"    <!ELEMENT participant EMPTY>" +
	"    <!ATTLIST participant name CDATA #REQUIRED>" +
	"  <!-- input element (needed for operation, produce & consume) -->" +
	"    <!ELEMENT input (assign)* >" +
	"    <!ATTLIST input message CDATA #REQUIRED>" +
	"  <!-- output element (needed for operation, produce & consume) -->" +
	"    <!ELEMENT output (assign)* >" +
	"    <!ATTLIST output message CDATA #REQUIRED>" +
	"  <!-- operation element -->" +
	"  <!-- Note:  This is just for the Invoke form of operation , -->" +
	"  <!--        since that is all we currently support.         -->" +
	"    <!ELEMENT operation (participant, output, input)>" +
	"    <!ATTLIST operation name CDATA #IMPLIED>" +
	"  <!-- Declare entity so we can more easily refer to any activity -->" +
	"    <!ENTITY % Activity 'assign|repeat|operation|produce|consume|spawn|join|sequence|all|choice|onFault'>" +
	"    <!ENTITY % bool '( true | false )' >" +
	"  <!-- produce element -->" +
	"    <!ELEMENT produce (participant, output)>" +
	"    <!ATTLIST produce name CDATA #IMPLIED>" +
	"  <!-- consume element -->" +
	"    <!ELEMENT consume (participant?, input)>" +
	"    <!ATTLIST consume name CDATA #IMPLIED>" +
	"  <!-- Declare complex activities -->" +
	"  <!-- sequence activity -->" +
	"    <!ELEMENT sequence (assign|repeat|operation|produce|consume|spawn|join|sequence|all|choice|onFault)+ >" +
	"    <!ATTLIST sequence name CDATA #IMPLIED>" +
	"  <!-- all activity -->" +
	"    <!ELEMENT all ((assign|repeat|operation|produce|consume|spawn|join|sequence|all|choice|onFault), (assign|repeat|operation|produce|consume|spawn|join|sequence|all|choice|onFault)+) >" +
	"    <!ATTLIST all name CDATA #IMPLIED>" +
	"  <!-- select element - required for process branching choice -->" +
	"    <!ELEMENT select (case)+ >" +
	"  <!-- case element - required for process branching choice -->" +
	"    <!ELEMENT case EMPTY>" +
	"    <!ATTLIST case activity CDATA #REQUIRED" +
	"              ref CDATA #REQUIRED" +
	"              negative (true | false) 'false' >" +
	"  <!-- choice activity (process branching only) -->" +
	"    <!ELEMENT choice (select, (assign|repeat|operation|produce|consume|spawn|join|sequence|all|choice|onFault)+ ) >" +
	"    <!ATTLIST choice name CDATA #IMPLIED>" +
	"  <!-- onFault element -->" +
	"    <!ELEMENT onFault (assign|repeat|operation|produce|consume|spawn|join|sequence|all|choice)+ >" +
	"    <!ATTLIST onFault code CDATA #IMPLIED>" +
	"  <!-- Lasty, define the process element itself -->" +
	"    <!ELEMENT process (rule*, (operation|produce|consume|sequence|all|choice))>" +
	"    <!ATTLIST process name CDATA #REQUIRED>" +
	"]>";
}
