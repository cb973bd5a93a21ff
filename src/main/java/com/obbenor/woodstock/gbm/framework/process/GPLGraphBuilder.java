package com.obbenor.woodstock.gbm.framework.process;

import com.obbenor.woodstock.gbm.framework.domain.IActivity;
import com.obbenor.woodstock.gbm.framework.domain.IActivityEdgeState;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Turns the GPLElement tree from GPLContentHandler into GPLNode and GPLLayout objects. Only the
 * root's direct children are examined, and children with other names are skipped.
 */
public class GPLGraphBuilder
{
    private ArrayList mGPLNodes = new ArrayList();// holds gpl node objects
    private ArrayList mGPLLayouts = new ArrayList(); // holds gpl layout objects

    public GPLGraphBuilder()
    {
    }

    // return the layouts database
    public ArrayList getLayouts()
    {
            return mGPLLayouts;
    }

    // return the nodes of the graph built by this class
    public ArrayList getGPLNodes()
    {
        // setup second tier linkages
        GPLEdgeFactory myFactory = GPLEdgeFactory.getInstance();
        // Linking happens here rather than in buildGraph, so it sees the full node list. It runs
        // again on every call.
        myFactory.linkNodes(mGPLNodes);
        return mGPLNodes;
    }

    public void buildGraph(IGPLElement root)
    {
        // loop thru this element's children:
        for(Iterator itr = root.getChildIterator(); itr.hasNext();)
        {
            // Every child must be a GPLElement, or this cast throws ClassCastException.
            IGPLElement element = (GPLElement)itr.next();
            String localName = element.getLocalName();
            String rawName = element.getRawName();

            if( localName.equals(GPLContentHandler.GPLNODE) || rawName.equals(GPLContentHandler.GPLNODE))
            {
                GPLNode node = createGPLNode(element);

                mGPLNodes.add(node);
            }else
            if ( localName.equals(GPLContentHandler.GPLLAYOUT) || rawName.equals(GPLContentHandler.GPLLAYOUT) )
            {
                GPLLayout layout = createGPLLayout(element);

               // build an array of gpl layouts based on their id
               // but ensure that we can hold "sparse" arrays as well
               int id = Integer.parseInt(layout.getId());
               // Slots below a larger id are filled with null so that the layout lands at its id.
               // An id whose slot holds null takes that slot; an id whose slot is already taken is
               // inserted at that index and shifts later layouts right. A missing or non-numeric
               // id throws NumberFormatException.
               while(mGPLLayouts.size() < id)
                       mGPLLayouts.add(null);
               if(id < mGPLLayouts.size() && mGPLLayouts.get(id) == null)
                       mGPLLayouts.set(id, layout);
               else if(id < mGPLLayouts.size())
                       // if we need to place the element in a certain spot in the array,
                       // use add(index, element) that will insert it at that index
                       // and "slide over" the other elements.
                       mGPLLayouts.add(id, layout);
               else
                       // if not, use add(element) -- adds the element to the end
                       // of the array (similar to classic add)
                       mGPLLayouts.add(layout);

            }
        }

    }
    // create a node and return it
    private GPLNode createGPLNode(IGPLElement parent)
    {
        // create the representation of the node and
        // and populate its location within db's

        GPLNode node = new GPLNode();
        ArrayList edgeList = new ArrayList();

        // loop thru this element's children:
        for(Iterator itr =  parent.getChildIterator(); itr.hasNext();)
        {
            IGPLElement element = (IGPLElement)itr.next();
            String localName = element.getLocalName();
            String rawName = element.getRawName();

            // store each node as a temp object
            // store the object reference in its db
            // create a link based on its uid

            // assign data to the primitive node
            if( (localName.equals(GPLContentHandler.SERVICEOPERATION) || rawName.equals(GPLContentHandler.SERVICEOPERATION)))
            {
                // Fields are set only from elements that have text. An empty element leaves the
                // node's current value in place.
                if(element.hasCharacters()){
                    node.setServiceOperation(element.getCharacters());
                }
            }
            if( (localName.equals(GPLContentHandler.SERVICEMESSAGE) || rawName.equals(GPLContentHandler.SERVICEMESSAGE)))
            {
                if(element.hasCharacters()){
                    node.setServiceMessage(element.getCharacters());
                }
            }

            if( (localName.equals( GPLContentHandler.ACTIVITYNAME ) || rawName.equals( GPLContentHandler.ACTIVITYNAME ) ) )
            {
                if(element.hasCharacters()){
                    node.setActivityName(element.getCharacters());
                }
            }
            if( (localName.equals(GPLContentHandler.ANNOTATION ) || rawName.equals( GPLContentHandler.ANNOTATION ) ) )
            {
                if(element.hasCharacters()){
                    node.setAnnotationText(element.getCharacters());
                }
            }
            else if( (localName.equals(GPLContentHandler.ACTIVITYID ) || rawName.equals( GPLContentHandler.ACTIVITYID ) ) )
            {
                if(element.hasCharacters()){
                    node.setActivityId(element.getCharacters());
                }
            }
            else if( (localName.equals(GPLContentHandler.ACTIVITY ) || rawName.equals( GPLContentHandler.ACTIVITY ) ) )
            {
                if(element.hasCharacters()){
                    node.setActivityType(element.getCharacters());
                }
            }
            else if( (localName.equals(GPLContentHandler.INSTANCENAME) || rawName.equals( GPLContentHandler.INSTANCENAME) ) )
            {
                if(element.hasCharacters()){
                    node.setInstanceName(element.getCharacters());
                }
            }
            else if( (localName.equals(GPLContentHandler.NODECLASS) || rawName.equals( GPLContentHandler.NODECLASS ) ) )
            {
                if(element.hasCharacters()){
                    // NODECLASS text must be an integer, or NumberFormatException ends the build.
                    // The content handler trims the text, so surrounding whitespace is accepted.
                    node.setNodeType(Integer.parseInt(element.getCharacters()));
                }
            }
            else if( (localName.equals(GPLContentHandler.ACTIVITYDATA) || rawName.equals( GPLContentHandler.ACTIVITYDATA) ) )
            {
                    // The content handler attached this object when the ACTIVITYDATA block closed.
                    // A null object or one of another type leaves the node's activity unset.
                    if(element.getLangObject() instanceof com.obbenor.woodstock.gbm.framework.domain.IActivity)                        
                        node.setActivity((IActivity)element.getLangObject());
            }
            // assign data to the edges; we create temp edge and assign it
            // to this node, then return the node holding child edges
            else if( (localName.equals(GPLContentHandler.GPLEDGE ) || rawName.equals( GPLContentHandler.GPLEDGE ) ) )
            {
                GPLEdge edge = createGPLEdge(element);
                // The source id is read at this point. An ACTIVITYID that comes after this GPLEDGE
                // in the node is not seen by the edge.
                edge.setSourceNodeId(node.getActivityId());
                edge.setSource(node);
                edgeList.add(edge);
            }
        }
        // The list is attached after all children are read, so an edge may appear anywhere within
        // the node.
        node.setEdgeList(edgeList);

        return node;
    }
    // create an edge that is part of a node
    private GPLEdge createGPLEdge(IGPLElement parent) {
        GPLEdge edge = new GPLEdge();
        // all further elements that do not have this <parent> nodes are
        // part of the edges node
        for(Iterator itr = parent.getChildIterator(); itr.hasNext();)
        {
            IGPLElement element = (IGPLElement)itr.next();
            String localName = element.getLocalName();
            String rawName = element.getRawName();

            // move this data into its proper temp object or pool
            // assign each to the temp node created above.

            if( (localName.equals(GPLContentHandler.GPLEDGEID) || rawName.equals( GPLContentHandler.GPLEDGEID) ) )
            {
                if(element.hasCharacters()){
                    // The GPLEDGEID text becomes the edge's destination node id.
                    edge.setDestNodeId(element.getCharacters());
                }
            }
            else if( (localName.equals(GPLContentHandler.GPLEDGENAME) || rawName.equals( GPLContentHandler.GPLEDGENAME ) ) )
            {
                if(element.hasCharacters()){
                    edge.setEdgeName(element.getCharacters());
                }
            }
            else if(((localName.equals(GPLContentHandler.GPLEDGESTATE)) || (rawName.equals(GPLContentHandler.GPLEDGESTATE))))
            {
                if(element.getLangObject() instanceof IActivityEdgeState)
                    edge.setEdgeState((IActivityEdgeState)element.getLangObject());

            }
        }

        return edge;
    }

    // create a layout object that is a representation of a single layout view
    // a single layout is a set of a primitive nodes and their edge
    // along with their position within the editor window
    protected GPLLayout createGPLLayout(IGPLElement parent)
    {
        // create gpllayout
        // create layoutview and nodeviews
        // and populate its location within db's
        GPLLayout layout = new GPLLayout();

        // get attributes from parent elem "gpllayout"
        layout.setName(parent.getAttribute(0));
        // Layout attributes are read by position in the order name, id, syncId, groupId, so their
        // order in the file matters.
        layout.setId(parent.getAttribute(1));
        layout.setSyncId(parent.getAttribute(2));
        layout.setGroupId(parent.getAttribute(3));

        // walk into all of parent's children
        for(Iterator itr =  parent.getChildIterator(); itr.hasNext();)
        {
                // create layoutview objects from children elems
                // gplnodeview

                IGPLElement element = (IGPLElement)itr.next();
                String localName = element.getLocalName();
                String rawName = element.getRawName();


                if( (localName.equals(GPLContentHandler.GPLGROUPLAYOUTVIEW ) || rawName.equals( GPLContentHandler.GPLGROUPLAYOUTVIEW)))
                {
                        // All three view kinds read six attributes by position in the order id, x,
                        // y, height, width, type.
                        GPLGroupLayoutView glView = new GPLGroupLayoutView();

                        // get attributes from the current child node
                        glView.setId(element.getAttribute(0));
                        glView.setXCoord(element.getAttribute(1));
                        glView.setYCoord(element.getAttribute(2));
                        glView.setHeight(element.getAttribute(3));
                        glView.setWidth(element.getAttribute(4));
                        glView.setType(element.getAttribute(5));

                        layout.addGPLGroupLayoutView(glView);

                }
                else if( (localName.equals(GPLContentHandler.GPLLAYOUTVIEW ) || rawName.equals( GPLContentHandler.GPLLAYOUTVIEW ) ) )
                {
                    GPLLayoutView layoutView = new GPLLayoutView();

                    // get attributes from the current child node
                    layoutView.setId(element.getAttribute(0));
                    layoutView.setXCoord(element.getAttribute(1));
                    layoutView.setYCoord(element.getAttribute(2));
                    layoutView.setHeight(element.getAttribute(3));
                    layoutView.setWidth(element.getAttribute(4));
                    layoutView.setType(element.getAttribute(5));

                    layout.addGPLLayoutView(layoutView);

                }
                else if( (localName.equals(GPLContentHandler.GPLNODEVIEW ) || rawName.equals( GPLContentHandler.GPLNODEVIEW) ) )
                {
                    GPLNodeView nodeView = new GPLNodeView();

                    // get attributes from the current child node
                    nodeView.setId(element.getAttribute(0));
                    nodeView.setXCoord(element.getAttribute(1));
                    nodeView.setYCoord(element.getAttribute(2));
                    nodeView.setHeight(element.getAttribute(3));
                    nodeView.setWidth(element.getAttribute(4));
                    nodeView.setType(element.getAttribute(5));

                    layout.addGPLNodeView(nodeView);
                }
                else if( (localName.equals(GPLContentHandler.ANNOTATION) || rawName.equals( GPLContentHandler.ANNOTATION ) ) && element.hasCharacters())
                {
                    //set annotationtext for layout
                    layout.setAnnotationText(element.getCharacters());
                }
        }

        return layout;
    }
}
