package com.obbenor.woodstock.services.ie;

import com.obbenor.woodstock.profile.ie.Export;
import com.obbenor.woodstock.profile.ie.IEException;
import com.obbenor.woodstock.util.adapter.SecurityContext;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.query.BaseCommand;
import com.obbenor.woodstock.util.query.CommandCollection;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A command class to load export job configuration defined in an XML file and
 * execute the job.
 */
public class ExportConfiguration extends BaseCommand {

	private Resources res_type;

	private Passphrase passphrase;
	
	private Tags tags;
	
	private String outputFormatString;

	private String exportType;
	
	private String skipFlag;
	
	private Export expObj;

	//key = resource type, value is the array of resource names
	private Hashtable exportData;

	private static final boolean debug = LogService.out
			.logOn(LogService.LOG_DEBUG);

	private ArrayList errors;

	private static final String LINE_SEP = System.getProperty("line.separator");

	private byte[] exported_xml;

	private StringBuffer status_report;

	private ArrayList allVersionsList;

	/**
	 * Result of this export's process; each instance keeps its own flag.
	 */
	private boolean processFlag = false;
	
	private boolean passPhraseFlag = false;

	/**
	 * This method checks if errors have been encountered.
	 * @return True if errors have occurred false otherwise.
	 */
	public boolean hasErrors() {
		if (errors.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method allows clients of this class to reset the errors to error free mode.
	 */
	public void clearErrors() {
		errors.clear();
	}

	/**
	 * This method returns a more detailed report of any errors.
	 * @return The error report.
	 */
	public String getErrorsAsDetailedString() {

		// Output is a header with the current time, one line per error, then "End of report" with
		// no line separator after it.
		StringBuffer buff = new StringBuffer("Status report on ");
		buff.append(new Timestamp(System.currentTimeMillis())
				.toString());
		buff.append(" for Export Service: ");
		buff.append(LINE_SEP);

		int size = errors.size();
		for (int ctr = 0; ctr < size; ctr++) {
			buff.append(errors.get(ctr).toString());
			buff.append(LINE_SEP);
		}
		buff.append("End of report");

		return buff.toString();
	}

	/**
	 * This method allows an external entity to set the result
	 * of an export process.
	 * @param inFlag The success result. True if there is a resource else false.
	 */
	public void setProcessFlag(boolean inFlag) {
		this.processFlag = inFlag;
	}

	/**
	 * This method returns the result of an export process.
	 * @return result True if there is a resource to export.
	 */
	public boolean getProcessFlag() {
		return this.processFlag;
	}

	/**
	 * @return The status report of the export.
	 */
	public String getStatusReport() {
		// The report builds up across calls and nothing in this class clears it.
		return status_report.toString();
	}

	/**
	 * This method returns the exported xml result as a string.
	 * @return The exported xml string or null if <code>finishExport</code> has not been called yet.
	 */
	public String getExportedXML() {
		// Decoded with the platform default charset.
		if (exported_xml != null) {
			return new String(exported_xml);
		} else {
			return null;
		}
	}

	/**
	 * Generates the export for the selected resources and writes the status report.
	 * @param wfc The workflow context.
	 * @throws WorkFlowException General workflow exception.
	 * @throws IEException General import/export exception.
	 * @throws FileNotFoundException If the file cannot be found.
	 * @throws IOException General IO exception.
	 * @throws SQLException General SQL exception.
	 */
	public void finishExport(WorkFlowContext wfc) throws WorkFlowException,
			IEException, FileNotFoundException, IOException, SQLException {

		//iterate on export data
		Object data = null;
		boolean data_selected = false;
		// Only ArrayList values count as a selection; any other value is skipped.
		Iterator resIter = exportData.keySet().iterator();
		String resourceType = null;

		while (resIter.hasNext()) {
			resourceType = resIter.next().toString();
			data = exportData.get(resourceType);

			if (data != null) {
				if (data instanceof ArrayList) {
					expObj.setSelectedListForResource(resourceType,
							(ArrayList) data);
					data_selected = true;
				}
			}
		}
		
		// find resources based on tag name
		boolean data_selected_tags = tags.selectResourcesBasedOnTagName(expObj);
		
		// The passphrase is checked only when something was selected, because && stops early. If
		// nothing is selected or the check fails, nothing is exported and no status is written.
		if ((data_selected || data_selected_tags) && checkPassphrase() == true) {

			// isStandardExport reads exportType, which only execute assigns, so execute must run
			// before this.
			if (isStandardExport() == true) {
				// export active versions only
				expObj.setExportAllVersions(false);
			} else {
				// allow user some control over this
				int size = allVersionsList.size();
				for (int ctr = 0; ctr < size; ctr++) {
					expObj.setExportAllVersions(allVersionsList.get(ctr)
							.toString(), true);
				}

				// If no resource type asked for all versions, only active versions are exported.
				if (size == 0) {
					expObj.setExportAllVersions(false);
				}
			}

			// With no workflow context, the XML is kept for getExportedXML. Otherwise it goes into
			// the document body and exported_xml stays null.
			if (wfc == null) {
				exported_xml = expObj.generateXML();
				status_report.append(expObj.getCommandLineReport());
			} else {
				wfc.getDocument().setBody(expObj.generateXML());
				// passPhraseFlag is set when no passphrase was needed. Both flags are reset here
				// so the next export starts without them.
				if (this.passPhraseFlag == true) {
					if (getProcessFlag() == true) {
						status_report.append("Passphrase is not needed to export these resources."
								+ '\n');
						this.processFlag = false;
					} else {
						status_report
								.append("No matching resources were found." + '\n');
					}
					this.passPhraseFlag = false;
				}
				status_report.append(expObj.getCommandLineReport());
				wfc.setWFStatusRpt("Status_Report", status_report.toString());
			}
		}
	}

	/**
	 * @return The Export object.
	 */
	public Export getExport() {
		return expObj;
	}

	/**
	 * Method added for UI designed to exchange information using string lists.
	 * @param resourceType The type of the resource as given in the static variables of export object.
	 * @param pattern The pattern to apply to the list. For example *US* for US.
	 * @return The list of resources for this resource type and pattern.
	 */
	public ArrayList getAvailableResources(String resourceType, String pattern) {
		if (resourceType == null) {
			return null;
		}
		
		return expObj.getAvailableResourcesByType(resourceType, pattern);
	}

	/**
	 * Method added for UI designed to exchange information using string lists.
	 * @param resourceType Resource type to export.
	 * @param selectedResources Selected resources.
	 * @param allVersionFlag Export all versions of selected resources.
	 * @return The previous selection for this resource type, or null.
	 */
	public Object setSelectedResources(String resourceType,
			ArrayList selectedResources, boolean allVersionFlag) {
		// A null type or list is ignored, and the caller gets null back.
		if (resourceType == null || selectedResources == null) {
			return null;
		}

		if (allVersionFlag) {
			allVersionsList.add(resourceType);
		}
		// This replaces any earlier selection for the type. allVersionsList only grows, so a later
		// call without the flag keeps an earlier all-versions request.
		return exportData.put(resourceType, selectedResources);
	}

	public Resources getResourceTypes() {
		return res_type;
	}

	public ExportConfiguration() {
		this("ExportConfiguration");
	}

	/**
	 * Children are created and registered before the other fields; null is passed as the old
	 * child.
	 */
	private ExportConfiguration(String tag) {
		super(tag, null);
		initialize(null);
		expObj = new Export();
		exportData = new Hashtable();
		errors = new ArrayList();
		allVersionsList = new ArrayList();
		status_report = new StringBuffer(1000);
	}

	private void initialize(BaseCommand oldChild) {
		res_type = new Resources(this);
		passphrase = new Passphrase(this);
		tags = new Tags(this);
		registerChild(oldChild, res_type);
		registerChild(oldChild, passphrase);
		registerChild(oldChild, tags);
	}

	public void endElement(BaseCommand child) {
	}

	/**
	 * Checks whether a passphrase is needed for the export and, if so, loads it
	 * from the configured security context and identity.
	 * @return True if passphrase is either not needed or it is needed and had
	 *         been successfully retrieved.
	 */
	private boolean checkPassphrase() {
		// This sets passPhraseFlag, which finishExport uses to pick its report message.
		if (expObj.isPassphraseNeeded() == false) {
			this.passPhraseFlag = true;
			return true;
		}
		boolean returnValue = true;
		SecurityContext sc = new SecurityContext();

		String context = passphrase.getSecurityContext();
		if (context != null) {
			String identity = passphrase.getSecurityIdentity();
			if (identity != null) {
				try {
					// Only SQLException is caught here and turned into error entries.
					sc.load(context, identity);
					expObj.setPassphrase(sc.revealPassword());
				} catch (SQLException e) {
					errors
							.add("Export service: Passphrase is needed to export these resources.");
					errors
							.add("Export service: Set passphrase using SecurityContext program for security context = "
									+ context + " and ID = " + identity);
					returnValue = false;
				}
			} else {
				errors
						.add("Export service: Passphrase is needed to export these resources.");
				errors
						.add("Export service: Mandatory parameter security identity missing in the xml file for security context = "
								+ context);
				returnValue = false;
			}
		} else {
			errors
					.add("Export service: Passphrase is needed to export these resources.");
			errors
					.add("Export service: Mandatory parameter security context missing in the xml file ");
			returnValue = false;
		}

		// The report line is written only when a passphrase was needed and was loaded.
		if (returnValue) {
			status_report.append("Passphrase is needed to export these resources. It is available and will be used during export."
					+ '\n');
		}
		return returnValue;
	}

	/**
	 * This method sets all the user input parameters to the Export object
	 * @param cfg The configuration.
	 * @return No return value for now.
	 * @throws Exception General exception.
	 */
	public Object execute(BaseCommand cfg) throws Exception {
		
		// export type
		exportType = super.getFirstString("ExportType");
		
		// execute the child commands
		CommandCollection myChildren = super.getMyChildren();
		int size = myChildren.getChildrenCount();
		if (size > 0) {
			Vector tmpVector = myChildren.getChildren();
			// Children run first so that passphrase and tags hold their configured values before
			// they are read.
			for ( int ctr=0; ctr<size; ctr++) {
				if(tmpVector.elementAt(ctr) instanceof BaseCommand) {
					((BaseCommand)tmpVector.elementAt(ctr)).execute(cfg);
				}
			}
		}

		// output format type
		outputFormatString = super.getFirstString("OutputFormatType");
		// The match is case-insensitive; any other value leaves the Export object's format
		// unchanged.
		if ((outputFormatString != null)
				&& (outputFormatString.equalsIgnoreCase("Install Bundle")) ==  true) {
			expObj.setExportFormat(2);
		}
		
		// skip user group from mailbox metadata
		skipFlag = super.getFirstString("SkipUsrGrpFromMBXMETA");
		// Only "true", in any case, turns on the skip; other values leave it as it was.
		if( skipFlag != null && "true".equalsIgnoreCase(skipFlag) ) {
			expObj.setSkipFlag(true);
		}

		// errors
		if (errors.size() == 0) {
			// PrivateKey-Certificate is unique path - do not incorporate resourceObj hierarchy for this.
			expObj.doPrivateKeyCertExport(passphrase.getExportCertificate());
		}

		return null;
	}

	/**
	 * This method marks this export as one of the standard exports using xml.
	 */
	public boolean isStandardExport() {
		// Returns false if execute has not yet set exportType.
		if ("Standard".equalsIgnoreCase(exportType) == true) {
			return true;
		} else {
			return false;
		}
	}

}
