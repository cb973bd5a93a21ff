/*
 * Wraps one code list (a CodeListObject) for the admin wizard and handles adding, editing,
 * copying, versioning, saving and deleting it. The constructors load the list named by name,
 * sender ID and receiver ID, or fall back to an empty CodeListObject when loading fails. For
 * deletion, initForDeletion must run first: it loads the list, builds the lock pattern and records
 * which versions delete() removes. The lang bean set there is also used by listCodeVersions.
 * save() sets status flag 4, and restore() clears it and unlocks.
 */
package com.obbenor.woodstock.adminui;

import com.obbenor.woodstock.profile.CodeListObject;
import com.obbenor.woodstock.profile.CodeListXRefObject;
import com.obbenor.woodstock.profile.ProfileException;
import com.obbenor.woodstock.profile.ProfileFinderException;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.DeleteResourceIF;
import com.obbenor.woodstock.ui.EntityAutho;
import com.obbenor.woodstock.ui.ResDeleteInfo;
import com.obbenor.woodstock.ui.WizardObject;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.util.EntityUtil;
import com.obbenor.woodstock.util.frame.delete.DeleteException;

import static com.obbenor.woodstock.ui.BaseUIGlobals.envName;
import static com.obbenor.woodstock.ui.BaseUIGlobals.out;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class CodeListEditor extends WizardObject implements DeleteResourceIF {
   private CodeListObject codeObj;
   
   public static final int ACTIVE_STATUS = 1;
   public static final int INACTIVE_STATUS = 2;
   
   private int activity;
   public static final int ADD = 1;
   public static final int EDIT = 2;
   public static final int STATUS = 3;
   public static final int COPY = 4;
   public static final int ADDVERSION = 5;

   /**
    * Non-positive values, including this initial -2, make save() mark the latest version as
    * default instead.
    */
   private int defversion = -2;
   private String origLocation = null;
   
   private String retDelete = null;
   /**
    * Display labels for the versions chosen for deletion, in the same order as dVersionsNum; both
    * stay null for a single-version or all-version delete.
    */
   private ArrayList dVersions = null;
   private ArrayList dVersionsNum = null;
   private LangBean lang;

   public int senderEntNum = 150;
   public int senderEntPos = 0;
   public int receiverEntNum = 150;
   public int receiverEntPos = 0;

   public static final int pos = 0;
   public static final int num = 15;
   /**
    * Page size and offset for the code item list; addCode grows codeNum by one but never past num
    * (15).
    */
   public int codeNum = num;
   public int codePos = pos;
   public String sortBy;
   public boolean asc = true;

   Vector allVList = null;
   
   /**
    * A null or non-numeric version parses to -1 and loads the most recent version, while "3" loads
    * version 3. Any failure while loading leaves an empty CodeListObject instead of throwing.
    */
   public CodeListEditor(int activity, String name, String sid, String rid, String version) {
      this.objectType = 30;  
      this.activity = activity;
      
      int vers = -1;

      try {
         if(version != null)
            vers = Integer.parseInt(version);
      } catch (Exception exp1) { vers = -1; }
      
      try {
         if(vers == -1 )  //most up to date version. all versions except add/copy.
            codeObj = new CodeListObject(name, sid, rid);
         else
            codeObj = new CodeListObject(name, vers, sid, rid);
      } catch (Exception exp2) {
         codeObj = new CodeListObject();
      }
   }
   
   /**
    * Always loads the most recent version; the activity then decides whether its items are cleared
    * or fully loaded.
    */
   public CodeListEditor(int activity, String name, String sid, String rid) {
      this.objectType = 30;  
      this.activity = activity;

      codeNum = num;
      codePos = pos;
      try {
         codeObj = new CodeListObject(name, sid, rid);
         if(activity == ADDVERSION)
            codeObj.removeAllItems();   //remove all items for add version tab
         else if(activity == COPY)
            codeObj.getSenderReceiverKeys(); //load entire codelist     
      } catch (Exception exp2) {
         codeObj = new CodeListObject();
      }
   }
   
   public CodeListEditor() {
      this.objectType = 30;  
      codeNum = num;
      codePos = pos;
      asc = true;
   }
   
   public CodeListEditor(int activity) {
      this.objectType = 30;  
      codeNum = num;
      codePos = pos;
      asc = true;
      
      this.activity = activity;
      codeObj = new CodeListObject();
   }
   
   /**
    * A null obj is replaced by an empty CodeListObject, so codeObj is never null after this
    * constructor.
    */
   public CodeListEditor(CodeListObject obj, int activity) {
      codeNum = num;
      codePos = pos;
      asc = true;
      if(obj == null) codeObj = new CodeListObject();
      else codeObj = obj;
      this.activity = activity;
   }
   
   /**
    * Returns false when the session locale bean, the list or any selected version can't be loaded;
    * all exceptions are logged and turned into false. A non-numeric entry in the version list
    * fails the whole init this way.
    */
   public boolean initForDeletion(ResDeleteInfo initInfo) {
      dVersions = null;      
      dVersionsNum = null;
      lang = (LangBean)initInfo.session.getAttribute("langbean");
      
      boolean initted = true;
      
      if (out.debug) {
         out.logDebug("Preparing for delete : Initializing");
         out.logDebug("initInfo.getId() : " + initInfo.getId());
         out.logDebug("initInfo.getSpecType() : " + initInfo.getSpecType());
         out.logDebug("nitInfo.getThisVersion() : " + initInfo.getThisVersion());
         out.logDebug("thisSnd_Id: " + initInfo.getSId());
         out.logDebug("thisRcv_Id : " + initInfo.getRId());
      }
      
      String sid = initInfo.getSId();
      String rid = initInfo.getRId();
      
      // The lock pattern is wrapped in % signs and joins environment, object type, list ID,
      // receiver ID and sender ID in that order, e.g. "%env-30-LIST1-R1-S1%".
      this.lockID = "%" + envName + "-" + this.objectType + "-" + initInfo.getId() + "-" + rid +  "-" + sid + "%";
      
      try {
         // A single requested version leaves dVersionsNum null, and delete() treats a null
         // dVersionsNum as a request to delete all versions.
         if (initInfo.getThisVersion() != null) { //Version wise Deletion
            codeObj = new CodeListObject(initInfo.getId(), Integer.parseInt(initInfo.getThisVersion()), sid, rid);
        } 
        else {
             codeObj = new CodeListObject(initInfo.getId(), sid, rid); // Most up to date
             dVersionsNum = initInfo.getVersionList();
             String name = null;
             if (dVersionsNum != null && dVersionsNum.size() > 0) {
                if (out.debug) out.logDebug ("Preparing versions to delete: " + dVersionsNum.size() );
                   
                dVersions = new ArrayList(dVersionsNum.size());
                CodeListObject vCode = null;
                for (int k=0; k < dVersionsNum.size(); k++) { 
                   vCode = new CodeListObject(initInfo.getId(), Integer.parseInt((String)dVersionsNum.get(k)), sid, rid);  
                   //get username's full title
                   name = EntityAutho.getFullName(vCode.getUserName());
                   if (name == null || name.trim().length() == 0) name = lang.getValue("Label.System");
                    
                   // Each label reads as "<Version label> 4 - <full name> - <date> - <comment>",
                   // with the system label standing in when the user has no full name.
                   dVersions.add(k, lang.getValue("Label.Version") + " " + vCode.getVersion() + " - " + name + " - " + getVersionDetail(vCode));
                }
             }
        }
        origLocation = initInfo.getFromLoc();
        if (codeObj == null || !codeObj.isLoaded()) initted = false;
      } catch (Exception exp) { 
         out.logException("initForDeletion", exp);
         initted = false;
      }
                 
      return initted;
   }
   
   public CodeListObject getCodeObject() {
      return this.codeObj;
   }
   
   public String getName() {
      if( codeObj != null ) {
        return codeObj.getListName();
      } else {
        return "";
      }
   }
   
   public void setName( String s ) {
      if( codeObj != null ) {
        codeObj.setListName(s);
      }
   }
   
   public void setDefaultVersion(int ver) {
      defversion = ver;
   }
   
   public int getDefaultVersion() {
      return defversion;
   }   
   
   /**
    * Returns "" when there is no list or sender ID, null when the entity lookup throws
    * ProfileFinderException, and "" after logging any other ProfileException.
    */
   public String getSenderEntityName() {
      try {
          if( codeObj == null ) {
              return "";
          } else {
              String id = codeObj.getSenderID();
              if( id == null || id.length() <= 0 ) {
                  return "";
              }
              return EntityUtil.findByObjectID(id);
          }          
      } catch ( ProfileFinderException e ) {
          out.logError("CodeListEditor - Exception caught while retrieving Sender ID " );
          return null;
      } catch (ProfileException e) {
          out.logException("CodeListEditor - Exception caught while retrieving Sender ID " , e);
      }
      return "";
  }
  
    /**
     * A null name clears the sender ID. If the name lookup throws, setSenderID is never reached,
     * so the previous ID stays and the error is only logged in debug mode.
     */
    public void setSenderEntityName( String name ) {
        try {
            if ( codeObj != null ) {
                if ( name != null ) {
                    codeObj.setSenderID( EntityUtil.findObjectIDByEntityName( name ) );
                } else {
                    codeObj.setSenderID(null);
                }
            }    
        } catch( Exception e ) {
            if( out.debug ) {
                BaseUIGlobals.logDebug("CodeListEditor - Exception caught while saving Sender ID ");
            }            
        }
    }
      
  /**
   * Same result rules as getSenderEntityName, applied to the receiver ID.
   */
  public String getReceiverEntityName() {
      
      try {
          if( codeObj == null ) {
              return "";
          } else {
              String id = codeObj.getReceiverID();
              if( id == null || id.length() <= 0) {
                  return "";
              }
              return EntityUtil.findByObjectID(id);
          }
      } catch ( ProfileFinderException e ) {
          out.logError("CodeListEditor - Exception caught while retrieving Receiver ID " );
          return null;
      } catch (ProfileException e) {
          out.logException("CodeListEditor - Exception caught while retrieving Receiver ID " , e);
      }
      return "";
  }

  /**
   * A null name clears the receiver ID; a failed lookup keeps the previous ID.
   */
  public void setReceiverEntityName( String name ) {
      
      try {
          if ( codeObj != null ) {
              if ( name != null ) {
                  codeObj.setReceiverID( EntityUtil.findObjectIDByEntityName( name ) );
              } else {
                  codeObj.setReceiverID(null);
              }
          }
    } catch( Exception e ) {
        if( out.debug ) {
            BaseUIGlobals.logDebug("CodeListEditor - Exception caught while saving Receiver ID ");
        }            
    }
  }           
  
  public boolean codeListExists() {
     return codeObj.checkCodeListExists(codeObj.getListName(), codeObj.getReceiverID(), codeObj.getSenderID());
  }
  
  /**
   * Duplicates are found by the concatenated sender+receiver key, so ("A","BC") and ("AB","C")
   * produce the same key "ABC". A duplicate returns false and adds nothing.
   */
  public boolean addCode(String si, String ri, String desc, String[] txtFields) {
      if ( codeObj.getSenderReceiverKeys().containsKey(si + ri)) return false;
      if (codeNum < num) codeNum = codeNum + 1;
      codeObj.addItem(si, ri, desc, txtFields);
      return true;
  }
  
  /**
   * Replaces the old pair by removing the item stored under the old keys and adding xRefObj under
   * the new ones. The method returns false if any argument is null, or if both the sender key and
   * the receiver key change to keys that already exist.
   */
  public boolean updateCode (String oldsi, String oldri, String si, String ri, CodeListXRefObject xRefObj) {
      if (oldsi == null || si == null || oldri == null || ri == null || xRefObj == null) return false;
      if ( (!oldsi.equals(si) && codeObj.getSenderItems().containsKey(si)) &&  (!oldri.equals(ri) && codeObj.getReceiverItems().containsKey(ri)) ) return false;
      
      CodeListXRefObject oldObj = null;
      oldObj = codeObj.getXRefObject(oldsi, oldri);
      codeObj.removeItem(oldObj);
      codeObj.addItem(si, ri, xRefObj);
      return true;
  }
  
  /**
   * Clears the status flag set by save() and releases this editor's lock.
   */
  public final void restore() {
     this.setStatusOff(4);
     this.unlock();
  }
  
  public final void restoreForDelete() {
     if (out.debug) out.logDebug("[CodeListEditor] restoreForDelete! ");
     restore();
  }
  
  /**
   * The lock key is name-receiver-sender with object type 30.
   */
  public boolean lockForDelete(String envName, String userName) {
     return this.lock(envName, userName, codeObj.getListName() +"-"+ codeObj.getReceiverID() +  "-" + codeObj.getSenderID(), 30);
  }
  
  public int activity() { return activity; }

  /**
   * On success it returns true. On failure it logs the error, unlocks if unlockIt is set and
   * rethrows, so it never returns false. The default version is set only after codeObj.save()
   * succeeds.
   */
  public boolean save(boolean unlockIt) throws Exception{
    this.setStatusOn(4);
    boolean saved = false;
    try {
       codeObj.save();
       if (defversion > 0) codeObj.setAsDefaultVersion(defversion);
       else codeObj.setAsDefaultVersion(codeObj.getLatestVersion());
       saved = true;
    } catch (Exception sqle) { 
       out.logException("SAVE FAILED: ", sqle);
       if (out.debug) out.logDebug("[CodeEditor] UnLOCK: " + this.lockID);
       if (unlockIt) this.unlock();
       throw sqle;
    }
    
    if (unlockIt) this.unlock();   
    if (out.debug) out.logDebug("[CodeEditor] UnLOCK: " + this.lockID);
    return saved;
  }

  public boolean isVersioned() { return true; }
  public boolean loadDependants() { return true; }
  public boolean loadDependantsForList()     { return false; }
  public boolean loadDependantsForVersions() { return false; }  
  
  public Object getDependantObjList() { return null; }
  
  public String getOrigLocation() { return origLocation; }
  
  public String getReturnDelete() { return retDelete; }
  public void setReturnDelete(String retDelete) { this.retDelete = retDelete; }
  
  public ArrayList getDVersions() { return dVersions; }
  
  /*
   * Builds the creation date (short date/time format) and, if present, the comment of a version.
   */
  public String getVersionDetail(CodeListObject vObject) {
     Timestamp tm = vObject.getCreateDate();
     StringBuffer versionDetail = new StringBuffer();
     versionDetail.append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(tm));
     if (vObject.getComment() != null) versionDetail.append(" - ").append(vObject.getComment());
     
     return versionDetail.toString();
  }
  
  public int getAllVersionCount() { return (allVList != null) ? allVList.size() : 0; }
  /**
   * Returns a map from "<Version label> N - <full name>" to the version detail for every version
   * except the one loaded in codeObj. It returns null when no versions exist or on any error.
   * allVList keeps the full list, current version included, for getAllVersionCount. lang must
   * already be set, and in this class only initForDeletion sets it.
   */
  public HashMap listCodeVersions(HttpSession session) {
     allVList = null;  
     HashMap vCodes = null;
     String name = null;
     try {
        allVList = CodeListObject.listVersions(codeObj.getListName(),codeObj.getSenderID(),codeObj.getReceiverID());
        if (allVList != null && allVList.size() > 0) {
           vCodes = new HashMap(allVList.size());
           CodeListObject vObject = null;
           for (int i=0; i < allVList.size() ; i++) {
              vObject = (CodeListObject) allVList.get(i);
              if (vObject.getVersion() != codeObj.getVersion()) {
                 //get user account's full title.
                 name = EntityAutho.getFullName(vObject.getUserName());
                 if (name == null || name.trim().length() == 0) name = lang.getValue("Label.System");
                 
                 vCodes.put(lang.getValue("Label.Version") + " " + vObject.getVersion() + " - " + name,  getVersionDetail(vObject));
              }
           }
        }
     } catch (Exception exp) { 
        out.logException("[CodeListEditor listCodeVersions]", exp);
        return null;
     }
     
     return vCodes;
  }
  
  /**
   * Returns 0 on success and 1 when a DeleteException is caught; other exceptions, such as a
   * non-numeric version string, reach the caller. Entries in dVersionsNum must be numeric strings,
   * e.g. ["2","5"] deletes versions 2 and 5.
   */
  public int delete(String userName) {
     int status =0;
     try {
        if (dVersionsNum != null) {
           if (out.debug) out.logDebug ("[CodeListEditor] deleting selected version list");
           int [] vList = new int[dVersionsNum.size()];
           for (int i=0; i < dVersionsNum.size(); i++) {
              vList[i] = Integer.parseInt((String)dVersionsNum.get(i));
              if (out.debug) out.logDebug ("[CodeListEditor] deleting version : "  + vList[i]);
           }
           codeObj.deleteVersions(vList, userName);
        }
        else {
           if (out.debug) out.logDebug ("[CodeListEditor] deleteting all versions");
           codeObj.deleteAllVersions(userName);
        }
     } catch (DeleteException sqe) { 
        out.logException("[CodeListEditor delete]", sqe); 
        status = 1;
     }
     return status;
  }
}
