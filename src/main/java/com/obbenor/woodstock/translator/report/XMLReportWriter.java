package com.obbenor.woodstock.translator.report;

import com.obbenor.woodstock.translator.util.LangService;
import com.obbenor.woodstock.translator.util.SmartReal;
import com.obbenor.woodstock.translator.util.XMLWriter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Writes TranslationReport objects as indented XML encoded in UTF-8. writeTranslationReport and
 * the list form close the stream when done. Only the incremental single-report form can be called
 * more than once; it is finished by close().
 */
public final class XMLReportWriter {

	BufferedWriter bw;
	DecimalFormat converter = null;

	boolean xmlHeaderWritten=false;
	boolean xmlRootElementWritten=false;

	boolean isForSPE=false;
	ArrayList<TranslationReport> translationReports=null;

	private int indent;

	private static final String TRANSLATIONREPORT = "TranslationReport";
	private static final String HEADER = "Header";
	private static final String PRESESSION = "Pre-session";
	private static final String INPUT = "Input";
	private static final String OUTPUT = "Output";
	private static final String POSTSESSION = "Post-session";
	private static final String TRAILER = "Trailer";
	private static final String INFO = "Info";
	private static final String INFO_ENTRY = "InfoEntry";
	private static final String WARNING = "Warning";
	private static final String ERROR = "Error";
	private static final String CODE = "Code";
	private static final String NAME = "Name";
	private static final String VALUE = "Value";

	/**
	 * Static, yet every constructor reassigns it from the line.separator property, so all
	 * instances share one value.
	 */
	private static String EOL;

	private static final String TRANSLATIONREPORTS = "TranslationReports";

	/**
	 * Creates an XMLReportWriter that will write to the given output stream.
	 * @param output         the output stream the writer should use to produce its output reports
	 */
	public XMLReportWriter(OutputStream output) {
		// Up to nine fraction digits, with no trailing zeros or grouping: 2.50 becomes "2.5" and
		// 3.0 becomes "3".
		converter = new DecimalFormat("0.#########");
		EOL = System.getProperty("line.separator");

		// Reports are accumulated so that several input files can each get a separate report.
		try{
			translationReports = new ArrayList<TranslationReport>();
			// Every Java platform must support UTF-8, so the catch is not expected to run. The XML
			// declarations written below name the same encoding.
			bw = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
		}catch(UnsupportedEncodingException uee){}
	}

	public void setSPEFormat(boolean format)
	{
		isForSPE=format;
	}


	public void writeTranslationReport(TranslationReport report) throws IOException {
		writeTranslationReport(report, -1);
	}

	/**
	 * Writes out the entries in the given report, as a top-level element called "TranslationReport".
	 * Child elements are added for each section of the report -- Header, Pre-session, Input, Output, Post-session, Trailer.
	 * Severity-specific children are added for each entry, using Info, Warning, Error.<br><br>
	 * 
	 * Nested elements are created for additional info for each severity-specific entry. 
	 * Info children use their internal constant values for the Name elements, and Code elements have the internal
	 * code for the entry. 
	 * 
	 * @param report  contains the information to be output
	 * @param indent  the indent level for this output; -1 writes the XML declaration and starts at level 0.
	 * 
	 * @throws IOException 
	 * 
	 */
	public void writeTranslationReport(TranslationReport report, int indent) throws IOException {
		// A non-negative indent lets this report sit inside output the caller already wrote; -1
		// starts a new document at level 0.
		this.indent = indent;
		if (this.indent == -1) {
			bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			this.indent = 0;
		}

		writeElementStart(TRANSLATIONREPORT);
		writeReportSections(report);		
		writeElementEnd(TRANSLATIONREPORT, false);

		// Closing the writer also closes the caller's stream, so this object can produce only one
		// document.
		bw.flush();
		bw.close();
	}

	/**
	 * A null or empty list writes only the XML declaration. One report becomes the document root;
	 * two or more are wrapped in TranslationReports.
	 */
	public void writeTranslationReports(ArrayList<TranslationReport> reports) throws IOException
	{
		TranslationReport report = null;
		int nRepts=0;
		if(reports!=null)
			nRepts=reports.size();

		bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");

		//create a <TranslationReports> element  only if there is more than 1 report

		if(nRepts>1)
			writeElementStart(TRANSLATIONREPORTS);

		for (int j =0;j<nRepts;j++)
		{
			//generate a <TranslationReport> element 
			writeElementStart(TRANSLATIONREPORT);
			report = reports.get(j);
			writeReportSections(report);
			writeElementEnd(TRANSLATIONREPORT, false);
		}

		//close the root report element when more than one < TranslationReport > element was created 
		if(nRepts>1)
			writeElementEnd(TRANSLATIONREPORTS, false);
		bw.flush();
		bw.close();
	}

	/**
	 * Reports are held until two are pending. The TranslationReports root is then opened once, all
	 * pending reports are written and the list is cleared. Output therefore comes in pairs, and an
	 * odd last report waits for close(). If only one report is ever given, close() writes it as
	 * the root with no wrapper.
	 */
	public void writeTranslationReports(TranslationReport report) throws IOException
	{
		//add a new report
		translationReports.add(report);

		if(!xmlHeaderWritten)
		{
			bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			xmlHeaderWritten=true;
		}

		//create a <TranslationReports> element  only if there is more than 1 report
		if(translationReports.size()>1)
		{
			if(!xmlRootElementWritten)
			{
				writeElementStart(TRANSLATIONREPORTS);
				xmlRootElementWritten=true;
			}

			//process and clear all saved reports at this call to this method			
			for (int j =0;j<translationReports.size();j++)
			{
				//generate a <TranslationReport> element 
				writeElementStart(TRANSLATIONREPORT);
				report = translationReports.get(j);
				Iterator<ReportEntry> i = report.getEntries();

				//start of XML entry contents write.
				byte currentSection = 0;

				while(i.hasNext())
				{
					ReportEntry entry = i.next();
					byte newSection = entry.getSection();
					// Entries are expected to be grouped by section. A change closes the open
					// section element and opens the new one.
					if(currentSection != newSection)
					{
						// if this isn't the first section,
						// write the previous one before switching to the new one
						if (currentSection != 0)
							writeSectionEnd(currentSection);
						currentSection = newSection;
						writeSectionStart(currentSection);
					}
					writeEntry(entry);
				}

				if (currentSection != 0)
					writeSectionEnd(currentSection);

				//end of XML entry contents write.

				writeElementEnd(TRANSLATIONREPORT, false);
			}
			// Clearing keeps these reports from being written again by a later call or by close().
			translationReports.clear();
		}

		// Flushed but not closed, so later calls can append to the same document.
		bw.flush();
	}


	/**
	 * Writes whatever reports are still pending, then closes the root only if it was opened, which
	 * keeps the document balanced.
	 */
	private void flush() throws IOException {
		if (this.bw != null)
		{
			//process all saved reports			
			if (translationReports.size()>0)
			{
				for (int j =0;j<translationReports.size();j++)
				{									
					//generate a <TranslationReport> element 
					writeElementStart(TRANSLATIONREPORT);
					writeReportSections(translationReports.get(j));
					writeElementEnd(TRANSLATIONREPORT, false);
				}		    
			}

			if (this.xmlRootElementWritten)
				writeElementEnd(TRANSLATIONREPORTS, false);

			bw.flush();
		}

	}

	/**
	 * bw is set to null so that a second close() does nothing.
	 */
	public void close() throws IOException { flush();
	if (this.bw != null) { bw.close(); bw = null; } }


	/**
	 * Section 0 means no section is open yet. Entries with section 0, or with a code
	 * getSectionText does not map, are written without a wrapping element. Returning to an earlier
	 * section opens a second element of that name.
	 */
	private void writeReportSections(TranslationReport report) throws IOException
	{
		Iterator<ReportEntry> i = report.getEntries(); 

		//start of XML entry contents write.
		byte currentSection = 0;

		while(i.hasNext())
		{
			ReportEntry entry = i.next();
			byte newSection = entry.getSection();
			if(currentSection != newSection)
			{
				// if this isn't the first section,
				// write the previous one before switching to the new one
				if (currentSection != 0)
					writeSectionEnd(currentSection);
				currentSection = newSection;
				writeSectionStart(currentSection);
			}
			writeEntry(entry);
		}

		if (currentSection != 0)
			writeSectionEnd(currentSection);
		//end of XML entry contents write.
	}

	/**
	 * SPE layout puts the code and message in attributes and nests InfoEntry items under one Info
	 * element. The default layout writes a Code child plus one Info element, holding Name and
	 * Value, per info item.
	 */
	private void writeEntry(ReportEntry entry) throws IOException {
		String severityElementName = getSeverityElementName(entry.getSeverity());

		if (isForSPE)
		{
			writeElementStart(severityElementName,true);
			writeAttribute("code", entry.getCode()+"");
			writeAttribute("description", entry.getMessage());
			writeElementStartEnd();
			Iterator<EntryInfo> iterator = entry.getInfo();
			// In SPE layout the Info wrapper is written even when the entry has no info items.
			writeElementStart(INFO);
			EntryInfo info = null;

			while (iterator.hasNext())
			{
				info = iterator.next();
				writeElementStart(INFO_ENTRY,true);
				writeAttribute("code",info.getInfoName()+"");
				writeAttribute("description", LangService.getLangString("tx",info.getInfoName()));

				writeElementStartEnd();
				// The end tag is written without an indent, so the value and its end tag stay on
				// one line.
				writePCData(getInfoValue(info.getInfoValue()));					
				writeElementEnd(INFO_ENTRY,true);
			}	
			writeElementEnd(INFO, false);			
			writeElementEnd(severityElementName, false);

		} else {

			//Info, Warning, Error
			writeElementStart(severityElementName);
			writePCDataElement(CODE, Short.toString(entry.getCode()));
			Iterator<EntryInfo> i = entry.getInfo();
			while (i.hasNext())
			{
				EntryInfo info = i.next();
				writeElementStart(INFO);
				writePCDataElement(NAME, Short.toString(info.getInfoName()));
				writePCDataElement(VALUE, getInfoValue(info.getInfoValue()));
				writeElementEnd(INFO, false);
			}
			writeElementEnd(severityElementName, false);
		}
	}

	/**
	 * Null becomes an empty string. Double and SmartReal use the nine-digit pattern, so 1.50
	 * prints as "1.5"; anything else uses toString().
	 */
	private String getInfoValue(Object infoValueObject) {
		String value = "";
		if (infoValueObject!=null) {
			if (infoValueObject instanceof Double)
				value = converter.format(((Double) infoValueObject).doubleValue());
			else if (infoValueObject instanceof SmartReal)
			{
				DecimalFormat converter = new DecimalFormat("0.#########");
				value =converter.format(Double.valueOf(((SmartReal)infoValueObject).doubleValue()));
			}

			else
				value = infoValueObject.toString();
		}
		return value;
	}

	/**
	 * Section codes run from 1 to 6. Any other code returns null, and callers then write no
	 * section element.
	 */
	private String getSectionText(byte section) {
		//switch on the supplied ID and get the correct text string
		switch (section) {

		case 1:
			return HEADER;
		case 2:
			return PRESESSION;
		case 3:
			return INPUT;
		case 4:
			return OUTPUT;
		case 5:
			return POSTSESSION;
		case 6:
			return TRAILER;
		default:
			return null;
		}		
	}

	/**
	 * Severity codes run from 1 to 3; any other code returns null.
	 */
	private String getSeverityElementName(byte severity) {
		//switch on the supplied ID and get the correct text string
		switch (severity) {

		case ReportSeverity.INFORMATIONAL:
			return INFO;
		case ReportSeverity.WARNING:
			return WARNING;
		case ReportSeverity.ERROR:
			return ERROR;
		default:
			return null;
		}		
	}

	/**
	 * Four spaces per indent level.
	 */
	private void writeIndent() throws IOException {
		for (int i = 0; i < indent; i++)
			bw.write("    ");
	}

	private void writeSectionStart(byte section) throws IOException {
		String sectionText = getSectionText(section);
		if(sectionText != null)
			writeElementStart(sectionText);
	}

	private void writeSectionEnd(byte section) throws IOException {
		String sectionText = getSectionText(section);
		if(sectionText != null)
			writeElementEnd(sectionText, false);
	}

	private void writeElementStart(String element) throws IOException {
		writeElementStart(element, false);
	}

	// when hasAttributes is set the tag is left open for writeAttribute / writeElementStartEnd
	private void writeElementStart(String element, boolean hasAttributes) throws IOException {
		// The level is raised after this tag's own indent, so children sit one level deeper. Every
		// start must be matched by writeElementEnd, which lowers the level first.
		bw.write(EOL);
		writeIndent();
		indent++;
		bw.write('<');
		bw.write(element);
		if (!hasAttributes)
			bw.write('>');
	}

	private void writeElementStartEnd() throws IOException { bw.write(">"); }

	private void writeAttribute(String name, String value) throws IOException { bw.write(String.format(" %s=\"%s\"", name, XMLWriter.escape(String.valueOf(value)))); }
	
	/**
	 * With noIndent the end tag follows the text directly, as in "<Code>12</Code>". Otherwise it
	 * goes on its own indented line.
	 */
	private void writeElementEnd(String element, boolean noIndent) throws IOException {
		indent--;
		if (!noIndent) {
			bw.write(EOL);
			writeIndent();
		}
		bw.write('<');
		bw.write('/');
		bw.write(element);
		bw.write('>');
	}

	private void writePCDataElement(String elementName, String value) throws IOException {
		writeElementStart(elementName);
		writePCData(value);
		writeElementEnd(elementName, true);
	}

	private void writePCData(String pcdata) throws IOException {
		// XMLWriter.needCDATASection decides whether the text is wrapped in CDATA; otherwise it is
		// written as is.
		if (XMLWriter.needCDATASection(pcdata)) {
			bw.write("<![CDATA[");
			bw.write(pcdata);
			bw.write("]]>");
		} else
			bw.write(pcdata);
	}

}
