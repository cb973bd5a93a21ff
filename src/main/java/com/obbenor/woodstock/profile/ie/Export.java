package com.obbenor.woodstock.profile.ie;

import com.obbenor.security.acl.UsernamePasswordCredential;
import com.obbenor.woodstock.interfaces.b2b.IB2BExportProxy;
import com.obbenor.woodstock.interfaces.ui.ILangBean;
import com.obbenor.woodstock.profile.ie.resource.ResourceExporter;
import com.obbenor.woodstock.security.UserToken;
import com.obbenor.woodstock.ui.UserAutho;
import com.obbenor.woodstock.util.FlatUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.ReflectionProperties;
import com.obbenor.woodstock.util.frame.ie.IExport;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A class that encapsulates exporting woodstock items (of various types) to a
 * file. Controllers, such as the Export applet and the servlet version and the
 * main method, will interrogate this class to find out what kinds of items may
 * be exported, which items exist for each type, and to set the items to be
 * exported.
 * 
 */

@SuppressWarnings("unchecked")
public class Export implements IExport {
	private static boolean generic = true;

	private final int FAIL_STATUS = 1;
	private final int SUCCESS_STATUS = 0;

	static {
		String s = System.getProperty("engine");
		generic = true;
		if (s != null) {
			if (s.equals("embedded")) {
				generic = false;
			}
		}
	}

	public static final int OUTPUT_FORMAT_TYPE_XML = 0;
	public static final int OUTPUT_FORMAT_TYPE_WAR = 1;
	public static final int OUTPUT_FORMAT_TYPE_INSTALL_BUNDLE = 2;

	public static final String ENCRYPTION_PASSPHRASE_TEST_STRING = "woodstock";

	private int exportFormat = OUTPUT_FORMAT_TYPE_XML;
	private String passPhrase;
	private UserToken userToken;
	private boolean doPrivateKeyCertExport = false;
	private boolean doAllVersions = false;
	private String resourceTag = null;

	private int reportFlag = 0;

	private IEReport report = new IEReport("Export");

	/**
	 * Key structure => MAP(KEY=RESOURCE_NAME, VALUE=ARRAYLIST)
	 * RESOURCE_TYPE -> ArrayList containing all the IDs of the objects to be exported
	 * for that resource type.
	 */
	private HashMap resourceObjectListMap = new HashMap();

	/**
	 * Key structure => MAP(KEY=RESOURCE_NAME, VALUE=Boolean)
	 */
	private HashMap exportAllVersionsMap = new HashMap();

	/**
	 * Key structure => MAP(KEY=RESOURCE_NAME, VALUE=Boolean)
	 * RESOURCE_TYPE -> true, export dependent records.  false, do not export dependent records.
	 */
	private HashMap exportDependentRecs = new HashMap();

	private Properties props;
	private boolean skipFlag = false;
	private boolean verboseWarnings = false;

	UserAutho autho = null;

	public static String HASH_KEY_SEPARATOR = "|";
	public static final String EXP_FILES_DIR = "exports";

	public Export(Properties p, UserAutho a) {
		props = p;
		autho = a;
		if (userToken == null) {
			userToken = UserToken.validateCredential(new UsernamePasswordCredential("admin", null));
		}
	}

	public Export() {
		this(Manager.getProperties("tp_import_export"), null);
	}

	public boolean isPassphraseNeeded() {
		boolean returnValue = false;
		ArrayList alResourceTypes = null;

		if (props != null) {
			alResourceTypes = new ArrayList();

			Enumeration e = props.propertyNames();
			while (e.hasMoreElements()) {
				String s = (String) e.nextElement();
				if (s.startsWith("resource.passphrase.needed.")) {
					String value = props.getProperty(s);
					alResourceTypes.add(value);
				}
			}
		}
		//at this point all the possible resource types that need passphrase are in the list

		if (alResourceTypes != null) {
			Set set = resourceObjectListMap.keySet();

			for (int ctr = 0; ctr < alResourceTypes.size() && !returnValue; ctr++) {
				String str = (String) alResourceTypes.get(ctr);
				for (Iterator itr = set.iterator(); itr.hasNext();) {
					if (str.equalsIgnoreCase((String) itr.next())) {
						returnValue = true;
						break;
					}
				}
			} //end for_ctr
			alResourceTypes.clear();
		} //end if

		return returnValue;
	}

	public ArrayList getAvailableResourceTypes() {
		return getAvailableResourceTypes(true);
	}

	public ArrayList getAvailableResourceTypes(boolean availabilityType) {
		//when the flag is false, resource types that are extensions are left out
		ArrayList alResourceTypes = null;

		if (props != null) {
			alResourceTypes = new ArrayList();

			Enumeration e = props.propertyNames();
			while (e.hasMoreElements()) {
				String s = (String) e.nextElement();
				if (s.startsWith("resource.type.")) {
					String value = props.getProperty(s);
					if (availabilityType || (!availabilityType && !Import.isExtension(props, value))) {
						alResourceTypes.add(value);
					}
				}
			}
		}

		return alResourceTypes;
	}

	public ArrayList getAvailableResourceSubTypes(String resourceType) {
		return getAvailableResourceSubTypes(resourceType, true);
	}

	public ArrayList getAvailableResourceSubTypes(String resourceType, boolean availabilityType) {
		//when the flag is false, resource sub types that are extensions are left out
		ArrayList alResourceSubTypes = null;

		if (props != null) {
			alResourceSubTypes = new ArrayList();

			Enumeration e = props.propertyNames();
			while (e.hasMoreElements()) {
				String s = (String) e.nextElement();
				if (s.startsWith("resource.subtype." + resourceType + ".")) {
					String value = props.getProperty(s);
					if (availabilityType || (!availabilityType && !Import.isExtension(props, value))) {
						alResourceSubTypes.add(value);
					}
				}
			}
		}

		return alResourceSubTypes;
	}

	public ArrayList getAvailableResourcesByType(String resourceType, String filter) {
		ArrayList alResources = null;

		if (props != null) {
			Class cls = null;

			String sClassName = props.getProperty("resource.export." + resourceType);
			if (sClassName == null) {
				throw new NullPointerException("Property resource.export." + resourceType + " is not set.");
			}
			StringBuffer escapedFilter = null;
			try {
				cls = Class.forName(sClassName);

				if (cls != null) {
					ResourceExporter resourceObj = (ResourceExporter) cls.newInstance();
					resourceObj.setUserAutho(autho);

					if (resourceObj != null) {
						if (filter != null && filter.indexOf("_") != -1) {
							escapedFilter = new StringBuffer();
							escapedFilter.append(FlatUtil.replaceString(filter, "_", "\\_"));
						}
						if (escapedFilter != null && escapedFilter.length() > 0) {
							alResources = resourceObj.getAvailableResourceNames(escapedFilter.toString());
						} else {
							alResources = resourceObj.getAvailableResourceNames(filter);
						}
					}
				}
			} catch (Exception ex) {
				LogService.logException("Export: Error creating resource handler class instance", ex);
			}
		}

		return alResources;
	}

	public void setExportFormat(int format) {
		exportFormat = format;
	}

	public void setResourceTag(String resourceTag) {
		this.resourceTag = resourceTag;
	}

	/**
	 * Set a boolean value whether to export dependent records or not.
	 * @param resourceType
	 * @param b
	 */
	public void setExportDependentRecs(String resourceType, boolean b) {
		exportDependentRecs.put(resourceType, Boolean.valueOf(b));
	}

	/**
	 * @return a hashmap with the boolean values for export dependent records to true or false
	 */
	public HashMap getExportDependentRecs() {
		return exportDependentRecs;
	}

	/**
	 * Set the set of selected IDs for the resource
	 * @param resourceType
	 * @param values - list of selected resources for this type
	 */
	public void setSelectedListForResource(String resourceType, ArrayList values) {
		resourceObjectListMap.put(resourceType, values);
	}

	/**
	 * Get the list of selected resources for the input resource type
	 * @param resourceType
	 * @return
	 */
	public ArrayList getSelectedListForResource(String resourceType) {
		ArrayList tmp = null;
		if (resourceObjectListMap.get(resourceType) instanceof ArrayList) {
			tmp = (ArrayList) resourceObjectListMap.get(resourceType);
		}
		return tmp;
	}

	/**
	 * Set the flag to export all versions
	 * @param _doAllVersions
	 */
	public void setExportAllVersions(boolean _doAllVersions) {
		doAllVersions = _doAllVersions;
	}

	/**
	 * Set the flag to export all versions for a specific resource type
	 *
	 * @param resourceType
	 * @param exportAllVersions
	 */
	public void setExportAllVersions(String resourceType, boolean exportAllVersions) {
		exportAllVersionsMap.put(resourceType, Boolean.valueOf(exportAllVersions));
	}

	public void setIdentities(ArrayList ids) {
		resourceObjectListMap.put("SCI_ENTITIES", ids);
	}

	public void setContracts(ArrayList contIds) {
		resourceObjectListMap.put("CONTRACTS", contIds);
	}

	public void setDocEnv(ArrayList docEnvIds) {
		resourceObjectListMap.put("DOCUMENT_ENVELOPES", docEnvIds);
	}

	public void setCodeLists(ArrayList codeListIds) {
		resourceObjectListMap.put("CODE_LISTS", codeListIds);
	}

	public void setPackagingsList(ArrayList packagingList) {
		resourceObjectListMap.put("SCI_PACKAGES", packagingList);
	}

	public void doPrivateKeyCertExport(boolean _doPrivateKeyCertExport) {
		doPrivateKeyCertExport = _doPrivateKeyCertExport;
	}

	public void setPassphrase(String _passPhrase) {
		passPhrase = _passPhrase;
	}

	public void setUserToken(UserToken token) {
		userToken = token;
	}

	public boolean hasPrivateKeyCerts() throws IEException {
		boolean retValue = false;

		if (ReflectionProperties.isPackageEnabled("b2b_foundation")) {
			String b2bExportProxyClassName = ReflectionProperties.getClassName("B2BExportProxy");
			try {
				IB2BExportProxy b2bExportProxy = (IB2BExportProxy) Class.forName(b2bExportProxyClassName).newInstance();
				retValue = b2bExportProxy.hasPrivateKeyCerts(resourceObjectListMap);
			} catch (ClassNotFoundException e) {
				logInstantiationException(b2bExportProxyClassName, e);
			} catch (InstantiationException e) {
				logInstantiationException(b2bExportProxyClassName, e);
			} catch (IllegalAccessException e) {
				logInstantiationException(b2bExportProxyClassName, e);
			}
		}

		return retValue;
	}

	/**
	 * Export the items that have been selected. The exported document is
	 * returned as a byte array.
	 * 
	 * @return the document with the selected items exported.
	 * @exception IEException
	 *                on unexpected errors
	 */

	public byte[] generateXML() throws IEException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		generateXML(os);
		return os.toByteArray();
	}

	/**
	 * Export to an OutputStream a document of the items that have been
	 * selected.
	 * 
	 * @param os
	 *            the stream to write the XML (or other data type) to.
	 * @exception IEException
	 *                on unexpected errors
	 */

	public void generateXML(OutputStream os) throws IEException {
		ExportTarget target = null;
		if (exportFormat == OUTPUT_FORMAT_TYPE_XML) {
			target = new ExportXML(os, passPhrase, resourceTag);
		} else if (exportFormat == OUTPUT_FORMAT_TYPE_WAR) {
			target = new ExportJAR(os);
		} else if (exportFormat == OUTPUT_FORMAT_TYPE_INSTALL_BUNDLE) {
			target = new ExportInstallBundle(passPhrase, resourceTag, os);
		} else {
			throw new IEException("Unsupported export format: " + exportFormat);
		}

		if (props != null) {

			int i = 1;
			String resourceType = null;
			ArrayList tmp = null;

			/* Below queueList is the list of requested resource types processed in the current round.
			   If a resource type depends on other requested resource types that have not been processed yet,
			   it is postponed: the dependencies and the resource type itself are placed in 'tmpQueue',
			   which becomes the queue of the next round.

			      Example: Say user is requesting for User and Group, and User depends on Group.  When 'User'
			      is reached while 'Group' is not done yet, both are put in 'tmpQueue' and 'User' is skipped.
			      Once 'Group' has been processed it is removed from 'tmpQueue', and 'User' gets processed
			      in a later round.
			 */
			ArrayList queueList = getExportResourceList();
			ArrayList queueExtList = getExportExtResourceList(queueList);

			int queueExtListSize = queueExtList.size();

			// pre-resource processing
			for (int index = 0; index < queueExtListSize; index++) {
				String res = (String) queueExtList.get(index);
				if (res != null && res.length() > 0) {
					if (!queueList.contains(res)) {
						queueList.add(res);
					}

					Class cls = null;
					try {
						cls = Class.forName(props.getProperty("resource.export." + res));

						ResourceExporter resourceObj = (ResourceExporter) cls.newInstance();

						resourceObj.setIEReport(report);
						resourceObj.setPassphrase(passPhrase);
						resourceObj.setUserToken(userToken);
						resourceObj.setDoCerts(doPrivateKeyCertExport);
						resourceObj.setResourceObjectListMap(resourceObjectListMap);

						String xDepRecs = props.getProperty("resource.ui.expDEPENDENT." + res + ".HAS_DEPENDENT_RECS");

						if (xDepRecs != null && xDepRecs.equals("TRUE")) {
							Boolean b = (Boolean) exportDependentRecs.get(res);
							if (b != null) {
								resourceObj.setExpDepRecs(b.booleanValue());
							}
						}
						resourceObj.preExportResources(resourceObjectListMap);

					} catch (ClassNotFoundException cnfex) {
						cnfex.printStackTrace();
						throw new IEException(cnfex.getMessage());
					} catch (InstantiationException iex) {
						throw new IEException(iex.getMessage());
					} catch (IllegalAccessException iaex) {
						throw new IEException(iaex.getMessage());
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}

			/*
			* Adding to the queue (and to the exported document) appropriate resource
			* types whenever an existing resource type is being included in the export.
			* If so, this resource type needs to be added to the queue as a pseudo
			* resource but also be added to the document.
			* We look for properties like "resource.XXX.extends=yyy" which indicates
			* that resource 'XXX' extends resource 'yyy'
			*/
			addResourceTypeExtensions(queueList);

			// resource export processing

			ArrayList doneList = new ArrayList();
			ArrayList tmpQueue = null;
			Class cls = null;

			String className = null;
			while (queueList.size() > 0) {
				//if the skip flag bit is set then remove it from the queue
				if (queueList.contains("SkipFlag")) {
					queueList.remove("SkipFlag");

					//nothing left to process
					if (queueList.size() == 0) {
						continue;
					}
				}

				tmpQueue = new ArrayList();
				for (Iterator itr = queueList.iterator(); itr.hasNext();) {
					resourceType = (String) itr.next();

					/*
					 * We check now if the resourceType has dependency and whether or not we have
					 * any resource items requested by user that needs to be processed before
					 * this one. If so, postpone it to the next round.
					 */
					if (needProcessDependency(resourceType, doneList, tmpQueue)) {
						//add curr to tmpQueue only once, not multiple times
						if (!tmpQueue.contains(resourceType)) {
							//check if this type was even requested to be exported
							if (resourceObjectListMap.containsKey(resourceType)) {
								tmpQueue.add(resourceType);
							}
						}
						continue;
					} else {
						//only process items requested by user from app
						className = props.getProperty("resource.export." + resourceType);

						cls = null;

						try {
							tmp = null;
							if (resourceObjectListMap.get(resourceType) instanceof ArrayList) {
								tmp = (ArrayList) resourceObjectListMap.get(resourceType);
							}

							if (props.getProperty("resource.export." + resourceType) == null) {
								continue;
							}

							if ((tmp != null && tmp.size() > 0) || Import.isExtension(props, resourceType)) {
								boolean bAllVersionsForResourceType = doAllVersions;

								//let now check if there are any flags set for this resource type which overrides default one
								Boolean bTmp = (Boolean) exportAllVersionsMap.get(resourceType);
								if (bTmp != null) {
									bAllVersionsForResourceType = bTmp.booleanValue();
								}

								cls = Class.forName(className);

								ResourceExporter resourceObj = (ResourceExporter) cls.newInstance();

								resourceObj.setIEReport(report);
								resourceObj.setPassphrase(passPhrase);
								resourceObj.setUserToken(userToken);
								resourceObj.setDoCerts(doPrivateKeyCertExport);
								resourceObj.setResourceObjectListMap(resourceObjectListMap);
								resourceObj.setUserAutho(autho);

								String xDepRecs = props.getProperty("resource.ui.expDEPENDENT." + resourceType + ".HAS_DEPENDENT_RECS");

								if (xDepRecs != null && xDepRecs.equals("TRUE")) {
									Boolean b = (Boolean) exportDependentRecs.get(resourceType);
									if (b != null) {
										resourceObj.setExpDepRecs(b.booleanValue());
									}
								}

								resourceObj.setVerboseWarnings(isVerboseWarnings());

								int retVal;
								if (tmp != null && tmp.get(0) != null && ((String) tmp.get(0)).equalsIgnoreCase("ALL")) {
									retVal = resourceObj.exportResources(target, bAllVersionsForResourceType);
								} else {
									resourceObjectListMap.put("SkipFlag", Boolean.valueOf(isSkipFlag()));
									retVal = resourceObj.exportResources(target, resourceObjectListMap, bAllVersionsForResourceType);
								}

								if (retVal == this.FAIL_STATUS) {
									reportFlag = this.FAIL_STATUS;
								}
							}
						} catch (ClassNotFoundException cnfex) {
							cnfex.printStackTrace();
							throw new IEException(cnfex.getMessage());
						} catch (InstantiationException iex) {
							throw new IEException(iex.getMessage());
						} catch (IllegalAccessException iaex) {
							throw new IEException(iaex.getMessage());
						} catch (Exception ex) {
							ex.printStackTrace();
							reportFlag = this.FAIL_STATUS;
						}

					}

					//add proc item to doneList and remove from tmpQueue
					doneList.add(resourceType);
					tmpQueue.remove(resourceType);
				}
				processNewlyAddedDependentResources(doneList, queueList, tmpQueue);
				queueList = tmpQueue;

			}

		}
		target.close();
	}

	private void addResourceTypeExtensions(ArrayList<String> queueList) {
		ArrayList<String> extensions = new ArrayList<String>();
		Properties extProps = getExtensionProperties();
		Enumeration<Object> extPropEnum = extProps.keys();
		String extEntry = null, extType = null;
		while (extPropEnum.hasMoreElements()) {
			extEntry = (String) extPropEnum.nextElement();
			extType = extEntry.substring("resource.".length(), extEntry.lastIndexOf(".extends"));
			if (queueList.contains(extProps.getProperty(extEntry))) {
				if (!extensions.contains(extType)) {
					extensions.add(extType);
				}
			}
		}
		queueList.addAll(extensions);
	}

	private Properties getExtensionProperties() {
		Properties extProps = new Properties();
		Enumeration<String> tpPropNames = (Enumeration<String>) props.propertyNames();
		String propName = null;
		while (tpPropNames.hasMoreElements()) {
			propName = tpPropNames.nextElement();
			if (propName.startsWith("resource.") && propName.endsWith(".extends")) {
				extProps.put(propName, props.getProperty(propName));
			}
		}
		return extProps;
	}

	private void processNewlyAddedDependentResources(ArrayList doneList, ArrayList queueList, ArrayList tmpQueue) {
		// Any requested resource type that is not already in the done list, the queue or the tmpQueue
		// is added to the tmpQueue so it is processed in the next round.
		Iterator i;
		for (i = resourceObjectListMap.keySet().iterator(); i.hasNext();) {
			String s = i.next().toString();

			if (!doneList.contains(s) && !queueList.contains(s) && !tmpQueue.contains(s)) {
				tmpQueue.add(s);
			}
		}
	}

	public String getHTMLReport(ILangBean lang) {
		return report.toDetailedHTMLString(lang);
	}

	/**
	 * Return an HTML representation of the report.
	 * 
	 * @return the report in HTML format.
	 */

	public String getHTMLReport() {
		return report.toDetailedHTMLString();
	}

	public String getCommandLineReport() {
		return report.getAsDetailedString();
	}

	public boolean isErrorReportAvailable() {
		boolean retVal = false;

		if (reportFlag == SUCCESS_STATUS) {
			retVal = false;
		}
		if (reportFlag == FAIL_STATUS) {
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Entry point for command line exporter. Exits: 0 - Success 1 - Usage
	 * Error, Unable to Export or export completed with errors, see report file
	 * 
	 */
	public static void main(String args[]) {
		Export export = new Export();

		ArrayList alTmp = new ArrayList();
		ArrayList alTrans = new ArrayList();
		ArrayList contractIDList = new ArrayList();
		ArrayList docEnvIDList = new ArrayList();
		ArrayList codeListIDList = new ArrayList();
		String fileName = null;
		String outFileName = null;
		String errFileName = null;
		String passphrase = null;
		boolean noJVMExit = false;

		System.out.print("EXPORT:\r");
		for (int i = 0; i < args.length; i++) {
			String option;
			if (args[i].startsWith("-")) {
				option = args[i].substring(1);
				if (option.equalsIgnoreCase("input")) {
					i++;
					fileName = args[i];
					continue;
				}
				if (option.equalsIgnoreCase("skipUsrGrpFromMBXMETA")) {
					i++;
					if ("true".equalsIgnoreCase(args[i])) {
						export.setSkipFlag(true);
					} else {
						export.setSkipFlag(false);
					}
					continue;
				}
				if (option.equalsIgnoreCase("verboseWarningsFromMBXMETA")) {
					export.setVerboseWarnings(true);
					continue;
				}
				if (option.equalsIgnoreCase("output")) {
					i++;
					outFileName = args[i];
					continue;
				}
				if (option.equalsIgnoreCase("report")) {
					i++;
					errFileName = args[i];
					continue;
				}
				if (option.equalsIgnoreCase("doCerts")) {
					export.doPrivateKeyCertExport(true);
					continue;
				}
				if (option.equalsIgnoreCase("passphrase")) {
					i++;
					passphrase = args[i];
					continue;
				}
				if (option.equalsIgnoreCase("format")) {
					i++;
					export.exportFormat = Integer.parseInt(args[i]);
					continue;
				}
				if (option.equalsIgnoreCase("tag")) {
					i++;
					export.resourceTag = args[i];
					continue;
				}
				if (option.equalsIgnoreCase("allversions")) {
					export.setExportAllVersions(true);
					continue;
				}
				if (option.equalsIgnoreCase("nojvmexit")) {
					noJVMExit = true;
					continue;
				} else {
					System.out.println("Unknown option: " + option);
					usage();
					if (!noJVMExit) {
						System.exit(1);
					}
				}
			} else {
				System.out.println("Unknown argument: " + args[i]);
				usage();
				if (!noJVMExit) {
					System.exit(1);
				}
			}
		}

		if (fileName == null) {
			System.out.println("missing mandatory parameter: -input < file name>");
			if (!noJVMExit) {
				System.exit(1);
			}
		}
		if (outFileName == null) {
			if (export.exportFormat == Export.OUTPUT_FORMAT_TYPE_INSTALL_BUNDLE) {
				outFileName = "InstallBundleExport.jar";
			} else if (export.exportFormat == Export.OUTPUT_FORMAT_TYPE_WAR) {
				outFileName = "Export.war";
			} else {
				outFileName = "Export.xml";
			}
		}
		if (errFileName == null) {
			errFileName = "Export.rpt";
		}

		File f = null;
		FileInputStream fis = null;
		BufferedReader br = null;
		Properties exportProps = null;

		try {
			f = new File(fileName);
			fis = new FileInputStream(f);
			br = new BufferedReader(new InputStreamReader(fis));
			exportProps = new Properties();
			exportProps.load(fis);
		} catch (FileNotFoundException _fnex) {
			System.out.println(_fnex.getMessage());
			if (!noJVMExit) {
				System.exit(1);
			}
			return;
		} catch (IOException _ioex) {
			System.out.println(_ioex.getMessage());
			if (!noJVMExit) {
				System.exit(1);
			}
			return;
		} finally {
			try {
				if (br != null) {
					br.close();
				} else if (fis != null) {
					fis.close();
				}
			} catch (IOException _closeEx) {
				System.out.println(_closeEx.getMessage());
			}
		}

		System.out.print("\t\t reading resource selections file...\r");
		int j = 1;
		int i = 1;
		String resourceType = null;
		String value = null;
		Iterator itr = exportProps.keySet().iterator();
		String propertyKey = null;
		boolean isMbxmeta = false;
		while (itr.hasNext()) {
			propertyKey = (String) itr.next();

			i = propertyKey.indexOf("[");
			resourceType = propertyKey.substring(0, i);

			if ((resourceType != null) && resourceType.equalsIgnoreCase("MBXMETA")) {
				isMbxmeta = true;
			}

			while (true) {
				value = exportProps.getProperty(resourceType + "[" + j + "]");
				if (value == null) {
					break;
				}
				export.addToSelectedListForResource(resourceType, value);
				j++;
			}
			j = 1;
		}

		if (!isMbxmeta && export.isSkipFlag()) {
			System.out.println("Error: Argument '-skipUsrGrpFromMBXMETA' should only be used when resourcetype is MBXMETA in inputfile.");
			System.out.println("Export, Exitting on error: Unexpected argument used.");
			if (!noJVMExit) {
				System.exit(1);
			}
			return;
		}

		System.out.println("EXPORT, SelectedListForResource=" + export.resourceObjectListMap.toString());

		FileOutputStream xmlFile = null;

		try {
			export.setPassphrase(passphrase);
			if (export.resourceObjectListMap != null) {
				Set set = export.resourceObjectListMap.keySet();

				for (Iterator iter = set.iterator(); iter.hasNext();) {

					String str = (String) iter.next();

					ArrayList valuesList = (ArrayList) export.resourceObjectListMap.get(str);
					valuesList.trimToSize();
				}
			}
			System.out.println("EXPORT, Final SelectedListForResource=" + export.resourceObjectListMap.toString());

			System.out.print("\t\t exporting selected resources...                  \r");
			xmlFile = new FileOutputStream(outFileName);
			System.out.println("Beginning generateXML() ...");
			export.generateXML(xmlFile);
			xmlFile.flush();

			System.out.println("\t\t The exported xml file is " + outFileName + "            ");

			if (export.isErrorReportAvailable()) {
				System.out.println("There were errors during the export.  See " + errFileName + " for more details.");
				FileWriter txtFile = new FileWriter(errFileName);
				txtFile.write(export.getCommandLineReport());
				txtFile.flush();
				txtFile.close();

				if (!noJVMExit) {
					System.exit(1);
				}
			} else {
				FileWriter txtFile = new FileWriter(errFileName);
				txtFile.write(export.getCommandLineReport());
				txtFile.flush();
				txtFile.close();
			}
		} catch (IEException _ieex) {
			System.out.println(_ieex.getMessage());
			_ieex.printStackTrace();
			if (!noJVMExit) {
				System.exit(1);
			}
		} catch (IOException _ioex) {
			System.out.println(_ioex.getMessage());

			if (!noJVMExit) {
				System.exit(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (!noJVMExit) {
				System.exit(1);
			}
		} finally {
			if (xmlFile != null) {
				try {
					xmlFile.close();
				} catch (IOException _ioex) {
					System.out.println(_ioex.getMessage());
				}
			}
		}
	}

	/*
	 * The exportProps are -name[1]=candyhead, the key will always end in a
	 * [integer] indicating its collection
	 */

	public void addToSelectedListForResource(String resourceType, String id) {
		ArrayList tmp = null;
		if (resourceObjectListMap.containsKey(resourceType)) {
			if (resourceObjectListMap.get(resourceType) instanceof ArrayList) {
				tmp = (ArrayList) resourceObjectListMap.get(resourceType);
			}
			if (!tmp.contains(id)) {
				tmp.add(id);
			}
		} else {
			tmp = new ArrayList();
			tmp.add(id);
			resourceObjectListMap.put(resourceType, tmp);
		}
	}

	private static void usage() {
		System.out.println("\nUsage: Export -input < file name>");
		System.out
				.println("\t-input < file name> Name of the properties file that contain the names and/or ids of the objects to be exported (mandatory).");
		System.out.println("\t-output < file name> Name of the file that will contain the exported data (use .xml file extension.");
		System.out
				.println("\t-report < file name> Name of the file that will contain a report if there were any error in the prosses (use .err file extension.");
		System.out
				.println("\t-format <output format code> Output format to use for the export (0=XML file (default), 1=WAR file");
		System.out.println("\t-doCerts Flag used to export certificates.");
		System.out.println("\t-passphrase <passphrase> Used to export transport and certificates.");
		System.out.println("\t-allversions Used to export all versions from the system.");
		System.out.println("\t-tag Specify a resource tag.");
		System.out.println("\t-skipUsrGrpFromMBXMETA Only used when resourcetype is MBXMETA in input file to exclude User and Group from export.");
		System.out
				.println("\t-verboseWarningsFromMBXMETA Only used when resourcetype is MBXMETA in input file to include verbose dependency warnings.");
	}

	public ArrayList getResourcesToBeExported() {
		return getExportResourceList();
	}

	public String getResourceType(String resourceName) {

		StringBuffer key = new StringBuffer(resourceName.length() + 100);
		key.append("resource.xmlTag.name.");

		StringTokenizer tokenizer = new StringTokenizer(resourceName, " ");
		//words of the name are joined with '_' in upper case
		String temp;
		boolean firstFlag = true;
		while (tokenizer.hasMoreTokens()) {
			temp = tokenizer.nextToken();
			if (!firstFlag) {
				key.append("_");
			}
			key.append(temp.toUpperCase().trim());
			firstFlag = false;
		}
		return (String) props.get(key.toString());
	}

	public ArrayList getExportResourceList() {
		ArrayList recList = new ArrayList();

		Iterator i = resourceObjectListMap.keySet().iterator();

		while (i.hasNext()) {
			String resourceType = (String) i.next();

			if (props.getProperty("resource.export." + resourceType) != null) {
				recList.add(resourceType);
			}
		}
		return recList;
	}

	private ArrayList getExportExtResourceList(ArrayList al) {
		ArrayList extList = new ArrayList();
		if (props != null) {
			int alSize = al.size();
			Enumeration e = props.propertyNames();
			while (e.hasMoreElements()) {
				String s = (String) e.nextElement();

				for (int index = 0; index < alSize; index++) {
					if (s.startsWith("resource.exportext." + al.get(index))) {
						//pick up the extension resource type for this resource
						String tmpStr = props.getProperty(s);

						if (tmpStr != null && tmpStr.length() > 0) {
							extList.add(tmpStr);
						}

					}
				}
			}
		}
		return extList;
	}

	public boolean needProcessDependency(String resourceType, ArrayList doneList, ArrayList tmpQueue) {
		boolean ret = false;
		ArrayList dependencyList = getDependencyList(resourceType);
		if (dependencyList != null && dependencyList.size() > 0) {
			for (Iterator i = dependencyList.iterator(); i.hasNext();) {
				String depResourceName = (String) i.next();
				if (!doneList.contains(depResourceName)) {
					if (resourceObjectListMap.containsKey(depResourceName)) {
						if (!tmpQueue.contains(depResourceName)) {
							tmpQueue.add(depResourceName);
						}
						ret = true;
						break;
					} else {
						ret = needProcessDependency(depResourceName, doneList, tmpQueue) || ret;
					}
				}
			}
		}
		return ret;
	}

	public ArrayList getDependencyList(String resourceType) {
		ArrayList depList = new ArrayList();
		//<resourceType>.export.dependencies holds a comma separated list of resource types
		String dependencies = (String) props.get(resourceType + ".export.dependencies");
		if (dependencies != null) {
			StringTokenizer st = new StringTokenizer(dependencies, ",");
			while (st.hasMoreTokens()) {
				depList.add(st.nextToken());
			}
		}
		return depList;
	}

	public ArrayList getAllAvailableResourceTypes() {
		ArrayList alResourceTypes = null;

		if (props != null) {
			alResourceTypes = new ArrayList();

			Enumeration e = props.propertyNames();
			while (e.hasMoreElements()) {
				String s = (String) e.nextElement();
				if (s.startsWith("resource.type.")) {
					String value = props.getProperty(s);
					alResourceTypes.add(value);
					ArrayList alResourceSubTypes = getAvailableResourceSubTypes(value);
					if (alResourceSubTypes != null && alResourceSubTypes.size() > 0) {
						alResourceTypes.addAll(alResourceSubTypes);
					}
				}
			}
		}

		return alResourceTypes;
	}

	private void logInstantiationException(String className, Exception e) {
		LogService.logException("Error while instantiating class: " + className, e);
	}

	/**
	 * Method that creates a File object with an unique temporary name that's unique
	 * to the caller within the exportDir's directory. The file will be set to deleteOnExit.
	 * 
	 * @param exportBaseDir
	 * @return File - the File object with the unique temporary name
	 * @throws IOException
	 */
	public static final File createTmpExportFile(String expFilePrefix, String exportBaseDir) throws IOException {
		String baseDir = null;
		File tempExpFile = null;
		File exportDir = null;

		if (exportBaseDir == null) {
			// Default to the system temp dir
			exportBaseDir = System.getProperty("java.io.tmpdir");
		}
		exportDir = new File(exportBaseDir + File.separator + Export.EXP_FILES_DIR);

		// Create the export dir if it does not exist.
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		tempExpFile = File.createTempFile(expFilePrefix, null, exportDir);
		tempExpFile.deleteOnExit();
		return tempExpFile;
	}

	public boolean isSkipFlag() {
		return skipFlag;
	}

	public void setSkipFlag(boolean skipFlag) {
		this.skipFlag = skipFlag;
	}

	private boolean isVerboseWarnings() {
		return verboseWarnings;
	}

	public void setVerboseWarnings(boolean verboseWarnings) {
		this.verboseWarnings = verboseWarnings;
	}

}
