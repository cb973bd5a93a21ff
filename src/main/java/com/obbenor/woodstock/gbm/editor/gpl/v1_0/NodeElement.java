package com.obbenor.woodstock.gbm.editor.gpl.v1_0;

import com.obbenor.woodstock.gbm.common.ui.jgo.node.FlowDrawNode;
import com.obbenor.woodstock.gbm.framework.process.GPLElement;
import com.obbenor.woodstock.gbm.framework.process.IGPLElement;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Node wrapper class used to edit the GPL.
 */
public class NodeElement {
    private static final String INSTANCENAME_END = "End";
    private static final String NODECLASS_START = "3";
    private static final String NODECLASS_END   = "4";
    private static final String NODECLASS_LANG  = "6";
    
    public  boolean isErrorStartNode = false;
    public  boolean isErrorEndNode   = false;
    public  boolean isProcessNode    = false;
    public  boolean isStartNode      = false;
    public  boolean isEndNode        = false;
    public  boolean handled          = false;
    
    private IGPLElement mGPLElement = null;
    private IGPLElement mActivityIDChild;
    private IGPLElement mNodeClassChild;
    private ArrayList mEdgeChildList = new ArrayList();    // array of IGPLElements
    private ArrayList mLinkIDs       = new ArrayList();    // array of Strings
    
    public NodeElement(IGPLElement element) {
	init(element);
    }
    
    private void init(IGPLElement element) {
	mGPLElement = element;
	Iterator itr = element.getChildIterator();
	while (itr.hasNext()) {
	    IGPLElement gplElement = (IGPLElement)itr.next();
	    String localName = gplElement.getLocalName();
	    String rawName   = gplElement.getRawName();
	    
	    // Each child is matched by local or raw name, so the tag is recognized in either form.
	    if (localName.equals("ACTIVITYID") || rawName.equals("ACTIVITYID")) {
		mActivityIDChild = gplElement;
	    } else if (localName.equals("ACTIVITY") || rawName.equals("ACTIVITY")) {
		// test the characters for the error flow start/end activities
		if (gplElement.hasCharacters()) {
		    String activityType = gplElement.getCharacters();
		    isErrorStartNode = activityType.equals("OnFault_Start_Activity");
		    isErrorEndNode   = activityType.equals("OnFault_End_Activity");
		}
	    } else if (localName.equals("ACTIVITYDATA") || rawName.equals("ACTIVITYDATA")) {
		// is it a process node?
		String activityType = gplElement.getAttribute(0);
		// ACTIVITYDATA must carry at least one attribute. isProcessNode is only set here, so the
		// NODECLASS rewrite below sees it only when ACTIVITYDATA comes before NODECLASS among the
		// children.
		isProcessNode = activityType.equals("Process_Activity");
	    } else if (localName.equals("NODECLASS") || rawName.equals("NODECLASS")) {
		mNodeClassChild = gplElement;
		if (gplElement.hasCharacters()) {
		    String nodeClass = gplElement.getCharacters();
		    // The flags come from the class as read. A process node therefore keeps isStartNode
		    // false even after its NODECLASS is rewritten to the start class below.
		    isStartNode = nodeClass.equals(NODECLASS_START);
		    isEndNode   = nodeClass.equals(NODECLASS_END);
		   
		    // if it is a process node, then set the nodeclass to start
		    if (isProcessNode) 
			gplElement.setCharacters(NODECLASS_START);
		}
	    } else if (localName.equals("GPLEDGE") || rawName.equals("GPLEDGE")) {
		// store the next reference
		mEdgeChildList.add(gplElement);
		
		// track the link IDs
		String linkID = getLinkID(gplElement);
		// Edges without an edge ID still go into the edge list but add no link ID here, so the two
		// lists can differ in length.
		if (linkID.length() > 0) 
		    mLinkIDs.add(linkID);
	    }
	}
    }
    
    /**
     * Returns the ID.
     */
    public String getID() {
	if (mActivityIDChild != null)
	    return mActivityIDChild.getCharacters();
	else
	    return "";
    }
    
    /**
     * Sets the ID.  Note, this doesn't track anything.
     */
     public void setID(String id) {
	 // The wrapped node must have an ACTIVITYID child, otherwise this throws NullPointerException;
	 // getID instead returns an empty string.
	 mActivityIDChild.setCharacters(id);
     }
    
    
    /**
     * This method gets the linkID characters out of the GPLEdge element.
     */
    private String getLinkID(IGPLElement gplEdge) {
	// This returns the text of the first GPLEDGEID child that has characters. An edge without one
	// yields an empty string.
	Iterator itr = gplEdge.getChildIterator();
	while (itr.hasNext()) {
	    IGPLElement gplElement = (IGPLElement)itr.next();
	    String localName = gplElement.getLocalName();
	    String rawName   = gplElement.getRawName();
	    if (localName.equals("GPLEDGEID")  || rawName.equals("GPLEDGEID")) {
		if (gplElement.hasCharacters())
		    return gplElement.getCharacters();
	    }
	}
	return "";
    }

    /**
     * This method returns a new list holding the IDs of all edges.
     */
    public ArrayList populateLinksList() {
	ArrayList links = new ArrayList();

	// track the link IDs
	if (mEdgeChildList != null) {
	    for (int idx=0; idx < mEdgeChildList.size(); idx++) {
		links.add(getLinkID((IGPLElement)mEdgeChildList.get(idx)));
	    }
	}
	return links;
    }

    /**
     * Gets the list of IDs to which it links.
     */
    public ArrayList getLinkIDs() {
	return mLinkIDs;
    }
    

    /**
     * Returns the number of links.
     */
    public int getLinkCount() {
	// This counts edge elements, which can exceed the number of link IDs when some edges had no ID
	// at load time.
	return mEdgeChildList.size();
    }
    

    /**
     * This will delete the edges/links
     */
    public void removeEdges() {
	for (int idx=0; idx < mEdgeChildList.size(); idx++) {
	    IGPLElement edge = (IGPLElement)mEdgeChildList.get(idx);
	    // Edges are detached from the wrapped node first, then both tracking lists are emptied so
	    // they stay in step with it.
	    mGPLElement.removeChild(edge);
	}
	mEdgeChildList.clear();
	mLinkIDs.clear();
    }
    
    /**
     * This will transfer all the links to a different NodeElement
     * Move comes from the fact the reference links are removed after this method.
     */
    public void moveEdges(NodeElement dest) {
	// Each edge is attached to dest before removeEdges detaches it from this node. removeEdges
	// empties mEdgeChildList, so running it first would leave nothing to move.
	for (int idx=0; idx < mEdgeChildList.size(); idx++) {
	    IGPLElement edge = (IGPLElement)mEdgeChildList.get(idx);
	    dest.addEdge(edge);
	}
	// now delete the references
	removeEdges();
    }
    

    /**
     * This method adds the given edge element to this node.
     */
    public void addEdge(IGPLElement edge) {
	// Unlike init, an empty link ID is recorded here too.
	mGPLElement.addChild(edge);
	
	// add to the local edge list
	mEdgeChildList.add(edge);
	
	// add link ID to the table
	mLinkIDs.add(getLinkID(edge));
    }
    

    /**
     * This method creates an edge to the given destination ID and adds it to this node.
     */
    public void addEdge(String destID) {
	// This builds a GPLEDGE whose GPLEDGEID holds destID, with empty name and state children.
	// getLinkID later reads destID back from it.
	IGPLElement edge = new GPLElement("GPLEDGE");
	IGPLElement edgeid = new GPLElement("GPLEDGEID");
	edgeid.setCharacters(destID);
	edge.addChild(edgeid);
	edge.addChild(new GPLElement("GPLEDGENAME"));
	edge.addChild(new GPLElement("GPLEDGESTATE"));
	addEdge(edge);
    }
    

    /**
     * This method deletes the GPLNode.
     */
    public void removeFromParent() {
	mGPLElement.removeFromParent();
    }


    /**
     *  Returns the string to use for the node type:
     *  MFSTART, MFEND, SFSTART, SFEND, OFSTART, OFEND or an empty string.
     *  The distinction comes from the node kind and whether it is the main flow or sequence flow.
     *
     *  @param isMainLayer    if true then use MFSTART and MFEND else look at 'isErrorStartNode' and 'isErrorEndNode'
     */
    public String getTypeString(boolean isMainLayer) {
	// Start is tested before end, so a node flagged as both reports the start type. On the main
	// layer the error flags are ignored and a process node counts as a start. On other layers the
	// process flag is ignored.
	if (isMainLayer) {
	    if (isStartNode || isProcessNode)
		return "MFSTART";
	    else if (isEndNode)
		return "MFEND";
	    
	} else {
	    if (isStartNode)
		return "SFSTART";
	    else if (isEndNode)
		return "SFEND";
	    else if (isErrorStartNode)
		return "OFSTART";
	    else if (isErrorEndNode)
		return "OFEND";
	}
	return "";
    }
    

    /**
     * This method will convert end nodes based on whether the layer is the mainflow or not.
     */
    public boolean convertEnd(boolean isMainLayer) {
	// This returns true only for end nodes and leaves isEndNode set, so convertEndToSeqEnd can
	// still run afterwards.
	if (isEndNode) {
	    // on the main layer the activity data attribute is cleared
	    Iterator itr = mGPLElement.getChildIterator();
	    while (itr.hasNext()) {
		IGPLElement childElement = (IGPLElement)itr.next();
		String localName = childElement.getLocalName();
		String rawName   = childElement.getRawName();
		if (localName.equals("ACTIVITYDATA") || rawName.equals("ACTIVITYDATA")) {
		    // The ACTIVITYDATA attribute is cleared only on the main layer, while ACTIVITY and
		    // INSTANCENAME are reset on any layer.
		    if (isMainLayer)
			childElement.setAttribute(0, "");
		} else if (localName.equals("ACTIVITY") || rawName.equals("ACTIVITY")) {
		    childElement.setCharacters("");
		} else if (localName.equals("INSTANCENAME") || rawName.equals("INSTANCENAME")) {
		    childElement.setCharacters(INSTANCENAME_END);
		}
	    }
	    return true;
	} else
	    return false;
    }
    
    
    /**
     * This method converts the children of the start node to sequence start elements
     */
    public boolean convertStartToSeqStart() {
	if (isStartNode) {
	    Iterator itr = mGPLElement.getChildIterator();
	    while (itr.hasNext()) {
		IGPLElement element = (IGPLElement)itr.next();
		String localName = element.getLocalName();
		String rawName   = element.getRawName();
		if (localName.equals("ACTIVITY") || rawName.equals("ACTIVITY")) {
		    element.setCharacters("Sequence_Start_Activity");
		} else if (localName.equals("INSTANCENAME") || rawName.equals("INSTANCENAME")) {
		    element.setCharacters("Sequence Start");
		} else if (localName.equals("NODECLASS") || rawName.equals("NODECLASS")) {
		    element.setCharacters(NODECLASS_LANG);
		}
	    }
	    // Clearing the flag makes a repeat call return false and stops getTypeString from
	    // reporting this node as a start.
	    isStartNode = false;
	    return true;
	    
	} else
	    return false;
    }
    
    
    /**
     * This method converts the children of the end node to sequence end elements
     */
    public boolean convertEndToSeqEnd() {
	if (isEndNode) {
	    Iterator itr = mGPLElement.getChildIterator();
	    while (itr.hasNext()) {
		IGPLElement element = (IGPLElement)itr.next();
		String localName = element.getLocalName();
		String rawName   = element.getRawName();
		if (localName.equals("ACTIVITY") || rawName.equals("ACTIVITY")) {
		    element.setCharacters("Sequence_End_Activity");
		} else if (localName.equals("INSTANCENAME") || rawName.equals("INSTANCENAME")) {
		    element.setCharacters("Sequence End");
		} else if (localName.equals("NODECLASS") || rawName.equals("NODECLASS")) {
		    element.setCharacters(NODECLASS_LANG);
		}
	    }
	    // Clearing the flag makes a repeat call return false and stops getTypeString and
	    // convertEnd from treating this node as an end.
	    isEndNode = false;
	    return true;
	    
	} else
	    return false;
    }
    
    
    /**
     * Creates a new end node element.
     */
    public static IGPLElement createEndGPLElement() {
        IGPLElement gplNode = new GPLElement("GPLNODE");
	
        // add the required child elements and attributes
        gplNode.addChild(new GPLElement("SERVICEOPERATION"));
        gplNode.addChild(new GPLElement("SERVICEMESSAGE"));
        
        // create the activity data
        ArrayList attribs = new ArrayList();
        // One empty attribute is added so that init's getAttribute(0) on ACTIVITYDATA has a value
        // to read.
        attribs.add("");
        gplNode.addChild(new GPLElement("ACTIVITYDATA",attribs));
        
        // create the activity name elements
        attribs.clear();
        gplNode.addChild(new GPLElement("ACTIVITYNAME"));
        
        // id is next
        String ID = FlowDrawNode.makeID();
        GPLElement activityID = new GPLElement("ACTIVITYID");
        activityID.setCharacters(ID);
        gplNode.addChild(activityID);
        
        // activity, left empty
        gplNode.addChild(new GPLElement("ACTIVITY"));
        
        // instance name
        IGPLElement instanceName = new GPLElement("INSTANCENAME");
	instanceName.setCharacters(INSTANCENAME_END);
        gplNode.addChild(instanceName);
        
        // nodeclass
        GPLElement nodeClass = new GPLElement("NODECLASS");
	// With NODECLASS_END set, wrapping the new node in a NodeElement sets isEndNode.
	nodeClass.setCharacters(NODECLASS_END);
        gplNode.addChild(nodeClass);
        
        return gplNode;
    }
}
