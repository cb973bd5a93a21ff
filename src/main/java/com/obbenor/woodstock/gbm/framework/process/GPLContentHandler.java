/*
 * Builds a tree of GPLElement objects that mirrors the SAX event stream, except inside
 * ACTIVITYDATA and GPLEDGESTATE elements. Inside those, start tags, end tags and text go to a
 * language-specific activity or edge-state object instead. That object comes from a language
 * factory chosen by the GPL element's language name and version. When the element closes, the
 * object is attached to its tree element. After parsing, getRoot and the version getters expose
 * the result; the factory lives in a static field shared by all instances.
 */
package com.obbenor.woodstock.gbm.framework.process;

import com.obbenor.woodstock.gbm.common.lang.LanguageRegistry;
import com.obbenor.woodstock.gbm.editor.jgo.Logger;
import com.obbenor.woodstock.gbm.editor.lang.LangManager;
import com.obbenor.woodstock.gbm.framework.domain.IActivity;
import com.obbenor.woodstock.gbm.framework.domain.IActivityEdgeState;
import com.obbenor.woodstock.gbm.framework.lang.ILanguageFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class GPLContentHandler implements ContentHandler
{
    public static final String GPL               = "GPL";
    public static final String GPLNODE           = "GPLNODE";

    public static final String SERVICEOPERATION = "SERVICEOPERATION";
    public static final String SERVICEMESSAGE   = "SERVICEMESSAGE";
    public static final String ANNOTATION       = "ANNOTATION";
    public static final String ACTIVITYNAME     = "ACTIVITYNAME";
    public static final String ACTIVITYID       = "ACTIVITYID";
    public static final String ACTIVITY         = "ACTIVITY";
    public static final String ACTIVITYDATA     = "ACTIVITYDATA";
    public static final String NODECLASS        = "NODECLASS";
    public static final String INSTANCENAME     = "INSTANCENAME";

    public static final String GPLEDGE          = "GPLEDGE";
    public static final String GPLEDGEID        = "GPLEDGEID";
    public static final String GPLEDGENAME      = "GPLEDGENAME";
    public static final String GPLEDGESTATE     = "GPLEDGESTATE";

    
    public static final String GPLLAYOUT        = "GPLLAYOUT";
    public static final String GPLLAYOUTVIEW    = "GPLLAYOUTVIEW";
    public static final String GPLNODEVIEW      = "GPLNODEVIEW";
    public static final String GPLGROUPLAYOUTVIEW  = "GPLGROUPLAYOUTVIEW";

    private static final String LANGNAME = "language";
    private static final String LANGVERSION = "langversion";
    private static final String GPLVERSION = "gplversion";

    /**
     * When true, every start tag, end tag, text chunk and skipped entity is printed to standard
     * output.
     */
    boolean debug = false;
    
     private Locator locator; 
     
   

    
    //The handler to deal with the state when parsing language
    //specific parts of the gpl document
    private IActivity mCurrentActivity = null;
    private IActivityEdgeState mCurrentEdgeState = null;
    /**
     * Holds text for the innermost tree element and is replaced at each tree element start and
     * end, so a parent keeps only the text after its last child: for <A>x<B>y</B>z</A>, B gets "y"
     * and A gets "z".
     */
    private StringBuffer mCurrentContents = null;
    /**
     * The flags are set while inside an ACTIVITYDATA or a GPLEDGESTATE element; while either is
     * set, events bypass the tree.
     */
    private boolean activityFlag = false;
    private boolean edgeStateFlag = false;

    //The language factory
    private static ILanguageFactory lf;
    /**
     * mCurrentElement is the innermost open tree element and receives new children; mRootElement
     * is the first element ever seen and is kept for the handler's lifetime.
     */
    private IGPLElement mCurrentElement;
    private IGPLElement mRootElement;
    /**
     * Filled from the GPL element's attributes; the language name and version fall back to
     * LangManager's current values when absent.
     */
    private String mLangVersion;
    private String mLangName;
    private String mGPLVersion;

    public IGPLElement getRoot(){
        return mRootElement;
    }

    public String getLangVersion() {
        return mLangVersion;
    }

    public String getLangName() {
        return mLangName;
    }

    public String getGPLVersion() {
        return mGPLVersion;
    }

    //Below are the methods required to handle the XML Parsing aspect:

    /**
     * @see org.xml.sax.ContentHandler#setDocumentLocator
     */
    public void setDocumentLocator(Locator locator){
       this.locator = locator;      
    }
    /**
     * @see org.xml.sax.ContentHandler#startDocument
     */
    public void startDocument() throws SAXException{
    }
    
    /**
     * @see org.xml.sax.ContentHandler#endDocument
     */
    public void endDocument() throws SAXException{
    }

    /**
     * Processing instructions, prefix mappings, document start and end, and ignorable whitespace
     * are all ignored.
     */
    public void processingInstruction(String target, String data) throws SAXException{
    }
    
    /**
     * @see org.xml.sax.ContentHandler#startPrefixMapping
     */
    public void startPrefixMapping(String prefix, String uri){
    }
    
    /**
     * @see org.xml.sax.ContentHandler#endPrefixMapping
     */
     public void  endPrefixMapping (String  prefix){
    }
    
     /**
      * Reads an attribute by position, not by name; when the element has too few attributes it
      * logs an error and returns null instead of throwing.
      */
     private String getAtt(Attributes att, int idx) {
        if (att.getLength() > idx)
            return att.getValue(idx);
        Logger.getInstance().errorMessage("GPLContentHandler.getAtt: Cannot access attribute " + idx);
        return(null);
    }

    /**
     * @see org.xml.sax.ContentHandler#startElement
     */

    public void startElement(String namespaceURI, String localName,
                             String rawName, Attributes atts) throws SAXException{        
        if (debug)
        System.out.println("start element: " + localName);        

    // The activity is checked before the edge state, and only when neither is open does the
    // element join the tree.
    if (activityFlag)
        {
            //hand over to language-specific part to process
            if (mCurrentActivity != null)
                mCurrentActivity.startElement(rawName, atts);
        }
        else if (edgeStateFlag){
            //hand over to language-specific part to process
            mCurrentEdgeState.startElement(rawName, atts);
        }
        else{
            
            
            // A fresh buffer per tree element drops any text the parent had gathered before this
            // child.
            mCurrentContents = new StringBuffer();
            // The element is created and linked before the name checks below, so GPL, ACTIVITYDATA
            // and GPLEDGESTATE elements themselves are in the tree; only their descendants go to
            // language objects.
            GPLElement element = new GPLElement(localName, rawName, atts);
            if(mCurrentElement != null){
                mCurrentElement.addChild(element);
            }
            mCurrentElement = element;
            if(mRootElement == null){
                mRootElement = element;
            }
        
        
        

            //start activity processing, i.e., hand over to language-specific part
            if(localName.equals(GPL) || rawName.equals(GPL)){
                // Attributes match by local or qualified name; any other attribute on GPL is
                // ignored.
                for(int i = 0; i < atts.getLength(); i++){
                    if (atts.getLocalName(i).equals(LANGVERSION) || atts.getQName(i).equals(LANGVERSION))
                    {
                        mLangVersion = atts.getValue(i);
                    }
                    else if (atts.getLocalName(i).equals(LANGNAME) || atts.getQName(i).equals(LANGNAME))
              
                    {
                        mLangName = atts.getValue(i);
                    }
                    else if (atts.getLocalName(i).equals(GPLVERSION) || atts.getQName(i).equals(GPLVERSION))
              
                    {
                        mGPLVersion = atts.getValue(i);
                    }

                    
                }

		// Check to make sure the language and version were specified and if not
		// assign it from the current language
                if (mLangVersion == null)
                {
				// If a name or version is missing from the GPL element, the value LangManager
				// currently holds is used.
				LangManager.getInstance();
				mLangVersion = LangManager.getVersion();
                }

                if (mLangName == null)
                {
				LangManager.getInstance();
				mLangName = LangManager.getLangName();
                }

                //looks for the requested language factory
                LanguageRegistry.getLanguageRegistry();
                // Because lf is static, a GPL element must have been processed, by this or an
                // earlier handler, before any GPLEDGESTATE or ACTIVITYDATA, and the most recent
                // GPL element decides the factory for all instances.
                lf = LanguageRegistry.findLanguage(mLangName, mLangVersion);
                
            }else if(localName.equals(GPLEDGESTATE) || rawName.equals(GPLEDGESTATE)){

                
                //handle edge state processing
                edgeStateFlag = true;
                // The flag is set before the factory call, so every event up to the matching end
                // tag goes to the new edge state.
                mCurrentEdgeState = lf.makeActivityEdgeState();


            }else if(localName.equals(ACTIVITYDATA) || rawName.equals(ACTIVITYDATA)){
                //handle the activity processing; currentPrimitive node is assumed to be
                //a activitydata node, index 0 is the name                
                String currentActivityName = getAtt(atts, 0);
                
                // A missing name or a factory failure is logged and not rethrown; activityFlag is
                // still set afterwards, so the element's contents stay out of the tree either way.
                try{
                    if(currentActivityName == null){
                        throw new Exception("Activity name is null.");
                    }
                    mCurrentActivity = lf.makeActivity(currentActivityName);
                }catch(Exception e){
                    
                    Logger.getInstance().errorMessage("GPLContentHandler.startElement: Cannot create activity " + currentActivityName + ".", e);
                                        
                }
                //for any element under <activitydata>, until the next </activitydata> called
                //hand over to acitivty object to deal with and remember to catch the end activity command
                activityFlag = true;

            }

        }

     
        
    }//end startElement



    /**
     * The end of GPLEDGESTATE or ACTIVITYDATA first attaches the language object and clears its
     * flag. That closing tag therefore never reaches the language object; it falls through to the
     * tree branch, which stores the element's text and pops to the parent.
     */
    public void endElement(String namespaceURI, String localName,
                           String rawName) throws SAXException{
        if (debug)
        System.out.println("end element:" + localName);                

                
        if(localName.equals(GPLEDGESTATE) || rawName.equals(GPLEDGESTATE)){
            //handle the edge state processing                
            mCurrentElement.setLangObject(mCurrentEdgeState);          
            edgeStateFlag = false;

        }else if(localName.equals(ACTIVITYDATA) || rawName.equals(ACTIVITYDATA)){            
            mCurrentElement.setLangObject(mCurrentActivity);
            activityFlag = false;
        }

        //done with activity, hand over to the language object to handle it

        if (activityFlag)
        {
            // The local name is tried before the raw name when passing the closing tag on.
            if (mCurrentActivity != null && localName != ""){
                mCurrentActivity.endElement(localName);
            }
            else if (mCurrentActivity != null && rawName != ""){
                mCurrentActivity.endElement(rawName);
            }
        }
        
        else if(edgeStateFlag){
            if (mCurrentEdgeState != null  && localName != ""){

                mCurrentEdgeState.endElement(localName);               
            }
            else if (mCurrentEdgeState != null  && rawName != ""){

                mCurrentEdgeState.endElement(rawName);
            }

        }
        else{
        
            // The whole text is trimmed here once all chunks are in; whitespace-only text between
            // child tags becomes an empty string.
            if (mCurrentContents != null)
            {
                mCurrentElement.setCharacters(mCurrentContents.toString().trim());
                mCurrentContents = new StringBuffer();
            }
            // Popping past the root lands back on the root rather than null, so mCurrentElement is
            // never null once the root has closed.
            mCurrentElement = mCurrentElement.getParent();
            if(mCurrentElement == null){
                mCurrentElement = mRootElement;
            }

        }
    }

        /**
         * @see org.xml.sax.ContentHandler#characters
         */
        public void characters(char[] ch, int start, int length) throws SAXException{
            if (debug)
                System.out.println("characters: " + new String(ch, start, length).trim());
        
            

            if (activityFlag){
                //hand over to language-specific part to process
                if(mCurrentActivity != null)
                    mCurrentActivity.characters(ch, start, length);
            }
            else if(edgeStateFlag){
                if(mCurrentEdgeState != null)

                    mCurrentEdgeState.characters(ch, start, length);
        
            }
            else{
                
                // Each chunk is appended as is. A parser may split one text run into chunks,
                // so the whole text is trimmed only when the element closes.
                mCurrentContents.append(ch, start, length);

            }
         
        }

        /**
         * @see org.xml.sax.ContentHandler#ignorableWhitespace
         */
        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException{
        }


        /**
         * @see org.xml.sax.ContentHandler#skippedEntity
         */
        public void skippedEntity(String name) throws SAXException{
            
            if (debug)
            System.out.println("Skipped entity"+name);            
            
            
        }
    
    
    
    
    
}
