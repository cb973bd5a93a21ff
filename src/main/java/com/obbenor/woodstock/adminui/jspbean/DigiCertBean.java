/*
 * Renders the HTML inputs, confirm summaries and browser-side checks for each page of a
 * certificate wizard. Its data comes from the DigiCertEditor that init() takes from the wizard, so
 * init must run before any page is built. Each public entry point (getInputs, getValidator,
 * getHeader, getActionButtons, getCommitDisplay) switches on the current page type and hands off
 * to private builders that append table rows to a shared StringBuffer. The builders read one of
 * several certificate sources from the editor: a list with a parallel selection vector, a single
 * certificate, a PKCS12 importer or a stored private key. Some builders also write defaults back
 * into the editor, such as self-signed fields and certificate group mappings.
 */
package com.obbenor.woodstock.adminui.jspbean;

import com.obbenor.security.control.Controller;
import com.obbenor.security.control.SCISignature;
import com.obbenor.security.kcapi.CACertificateInfo;
import com.obbenor.security.kcapi.CertGroup;
import com.obbenor.security.kcapi.CertificateHeldException;
import com.obbenor.security.kcapi.CertificateInfoBase;
import com.obbenor.security.kcapi.CertificateRevokedException;
import com.obbenor.security.kcapi.IssuerNotFoundException;
import com.obbenor.security.kcapi.PrivateKeyImporter;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.kcapi.TrustedCertificateInfo;
import com.obbenor.security.nist.SCISecurityMode;
import com.obbenor.woodstock.adminui.utils.BaseUtils;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.DigiCertEditor;
import com.obbenor.woodstock.ui.Wizard;
import com.obbenor.woodstock.ui.WizardStep;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.ui.jspbean.WizardBean;
import com.obbenor.woodstock.ui.jspbean.WizardBeanBase;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.NameValuePairs;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.Manager;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.interfaces.DHKey;
import javax.crypto.spec.DHParameterSpec;

/***************************************************
*
*   DigiCertBean
*
***************************************************/
public class DigiCertBean extends WizardBeanBase implements WizardBean
{
    /**
     * Set by init from the wizard's edit object and null until then. Every page builder reads
     * certificate data from it, and several store defaults back into it, so its state carries from
     * one page build to the next.
     */
    DigiCertEditor editor;
	/**
	 * Latest date the duration check accepts. The static block below sets its year, month and day
	 * and clears its time fields, and getMaxDays counts whole days up to it.
	 */
	private static final Calendar maxDBDate = Calendar.getInstance();
    /**
     * Candidate signature algorithms for the self-signed detail page, in display order. Each one
     * is offered only if a signature instance can be created for it under the current security
     * mode.
     */
    private static final Vector<String> sigAlgList = new Vector<String>();
    
	static
	{
		// maxDBDate starts from the clock at class load, so the year, month and day set here, with
		// the time fields cleared below, pin it to 31 December 9999 whatever the load time was.
		maxDBDate.set(Calendar.YEAR, 9999);
		maxDBDate.set(Calendar.MONTH, Calendar.DECEMBER);
		maxDBDate.set(Calendar.DATE, 31);
		
		// The copy built in getMaxDays has its time fields cleared the same way, so the after()
		// comparison there compares dates rather than times of day.
		maxDBDate.clear(Calendar.HOUR_OF_DAY);
		maxDBDate.clear(Calendar.MINUTE);
		maxDBDate.clear(Calendar.SECOND);
		maxDBDate.clear(Calendar.MILLISECOND);
		
		sigAlgList.add("SHA1withRSA");
		sigAlgList.add("SHA256withRSA");
	}
	
	/**
	 * Counts the days from currentDate's day to maxDBDate. It starts from a fixed large count,
	 * adds that many days to a time-cleared clone, and steps back one day at a time until the date
	 * is no longer after the ceiling. Example: if the first sum lands three days past 31 December
	 * 9999, the loop runs three times and returns the start count minus 3. The argument is cloned,
	 * so the caller's Calendar is not changed.
	 */
	private static int getMaxDays(Calendar currentDate) {
		
		Calendar cdate = (Calendar)currentDate.clone();
		cdate.clear(Calendar.HOUR_OF_DAY);
		cdate.clear(Calendar.MINUTE);
		cdate.clear(Calendar.SECOND);
		cdate.clear(Calendar.MILLISECOND);
		
		// Starting count. The loop below only ever lowers it, so this value is an upper bound on
		// the result.
		int result = 2919228;
		
		cdate.add(Calendar.DATE, result);
		// Each pass moves the date back one day and lowers the count by one, which keeps result
		// equal to the number of days added to cdate.
		while (cdate.after(maxDBDate)) {
			cdate.add(Calendar.DATE, -1);
			result--;
		}
		
		return result;
	}
    
    /**
     * Country choices, each a message key paired with a two-letter code, in the order added and
     * starting with a blank pair. getCountries returns this object itself for English or when
     * there is no language bean.
     */
    public static NameValuePairs countries;
    static
    {
        countries = new NameValuePairs();
        // The blank pair heads the list so the picker has an empty choice. It also takes part in
        // the translated sort in getCountries like any other entry.
        countries.addElement( "", "");
        countries.addElement( "Country.AFGHANISTAN", "AF");
        countries.addElement( "Country.ALBANIA", "AL");
        countries.addElement( "Country.ALGERIA", "DZ");
        countries.addElement( "Country.AMERICAN_SAMOA", "AS");
        countries.addElement( "Country.ANDORRA", "AD");
        countries.addElement( "Country.ANGOLA", "AO");
        countries.addElement( "Country.ANGUILLA", "AI");
        countries.addElement( "Country.ANTARCTICA", "AQ");
        countries.addElement( "Country.ANTIGUA_AND_BARBUDA", "AG");
        countries.addElement( "Country.ARGENTINA", "AR");
        countries.addElement( "Country.ARMENIA", "AM");
        countries.addElement( "Country.ARUBA", "AW");
        countries.addElement( "Country.AUSTRALIA", "AU");
        countries.addElement( "Country.AUSTRIA", "AT");
        countries.addElement( "Country.AZERBAIJAN", "AZ");
		countries.addElement( "Country.BAHAMAS", "BS");
		countries.addElement( "Country.BAHRAIN", "BH");
		countries.addElement( "Country.BANGLADESH", "BD");
		countries.addElement( "Country.BARBADOS", "BB");
		countries.addElement( "Country.BELGIUM", "BE");
        countries.addElement( "Country.BELIZE", "BZ");
        countries.addElement( "Country.BENIN", "BJ");
        countries.addElement( "Country.BERMUDA", "BM");
        countries.addElement( "Country.BHUTAN", "BT");
        countries.addElement( "Country.BOLIVIA", "BO");
        countries.addElement( "Country.BOSNIA_HERCEGOVINA", "BA");
        countries.addElement( "Country.BOTSWANA", "BW");
        countries.addElement( "Country.BOUVET_ISLAND", "BV");
        countries.addElement( "Country.BRAZIL", "BR");
        countries.addElement( "Country.BRITISH_INDIAN_OCEAN_TERRITORY", "IO");
        countries.addElement( "Country.BRUNEI_DARUSSALAM", "BN");
        countries.addElement( "Country.BULGARIA", "BG");
        countries.addElement( "Country.BURKINA_FASO", "BF");
        countries.addElement( "Country.BURUNDI", "BI");
		countries.addElement( "Country.BELARUS", "BY");
        countries.addElement( "Country.CAMBODIA", "KH");
        countries.addElement( "Country.CAMEROON", "CM");
        countries.addElement( "Country.CANADA", "CA");
        countries.addElement( "Country.CAPE_VERDE", "CV");
        countries.addElement( "Country.CAYMAN_ISLANDS", "KY");
        countries.addElement( "Country.CENTRAL_AFRICAN_REPUBLIC", "CF");
        countries.addElement( "Country.CHAD", "TD");
        countries.addElement( "Country.CHILE", "CL");
        countries.addElement( "Country.CHINA", "CN");
        countries.addElement( "Country.CHRISTMAS_ISLAND", "CX");
        countries.addElement( "Country.COCOS_KEELING_ISLANDS", "CC");
        countries.addElement( "Country.COLOMBIA", "CO");
        countries.addElement( "Country.COMOROS", "KM");
        countries.addElement( "Country.CONGO", "CG");
        countries.addElement( "Country.COOK_ISLANDS", "CK");
        countries.addElement( "Country.COSTA_RICA", "CR");
        countries.addElement( "Country.COTE_DIVOIRE", "CI");
        countries.addElement( "Country.CROATIA", "HR");
        countries.addElement( "Country.CUBA", "CU");
        countries.addElement( "Country.CYPRUS", "CY");
        countries.addElement( "Country.CZECH_REPUBLIC", "CZ");
        countries.addElement( "Country.CZECHOSLOVAKIA", "CS");
        countries.addElement( "Country.DENMARK", "DK");
        countries.addElement( "Country.DJIBOUTI", "DJ");
        countries.addElement( "Country.DOMINICA", "DM");
        countries.addElement( "Country.DOMINICAN_REPUBLIC", "DO");
        countries.addElement( "Country.EAST_TIMOR", "TP");
        countries.addElement( "Country.ECUADOR", "EC");
        countries.addElement( "Country.EGYPT", "EG");
        countries.addElement( "Country.EL_SALVADOR", "SV");
        countries.addElement( "Country.EQUATORIAL_GUINEA", "GQ");
        countries.addElement( "Country.ESTONIA", "EE");
        countries.addElement( "Country.ETHIOPIA", "ET");
        countries.addElement( "Country.FALKLAND_ISLANDS_MALVINAS", "FK");
        countries.addElement( "Country.FAROE_ISLANDS", "FO");
        countries.addElement( "Country.FIJI", "FJ");
        countries.addElement( "Country.FINLAND", "FI");
        countries.addElement( "Country.FRANCE", "FR");
        countries.addElement( "Country.FRENCH_GUIANA", "GF");
        countries.addElement( "Country.FRENCH_POLYNESIA", "PF");
        countries.addElement( "Country.FRENCH_SOUTHERN_TERRITORIES", "TF");
        countries.addElement( "Country.GABON", "GA");
        countries.addElement( "Country.GAMBIA", "GM");
        countries.addElement( "Country.GEORGIA", "GE");
        countries.addElement( "Country.GERMANY", "DE");
        countries.addElement( "Country.GHANA", "GH");
        countries.addElement( "Country.GIBRALTAR", "GI");
        countries.addElement( "Country.GREECE", "GR");
        countries.addElement( "Country.GREENLAND", "GL");
        countries.addElement( "Country.GRENADA", "GD");
        countries.addElement( "Country.GUADELOUPE", "GP");
        countries.addElement( "Country.GUAM", "GU");
        countries.addElement( "Country.GUATEMALA", "GT");
        countries.addElement( "Country.GUINEA", "GN");
        countries.addElement( "Country.GUINEA-BISSAU", "GW");
        countries.addElement( "Country.GUYANA", "GY");
        countries.addElement( "Country.HAITI", "HT");
        countries.addElement( "Country.HEARD_AND_MC_DONALD_ISLANDS", "HM");
        countries.addElement( "Country.HONDURAS", "HN");
        countries.addElement( "Country.HONG_KONG", "HK");
        countries.addElement( "Country.HUNGARY", "HU");
        countries.addElement( "Country.ICELAND", "IS");
        countries.addElement( "Country.INDIA", "IN");
        countries.addElement( "Country.INDONESIA", "ID");
        countries.addElement( "Country.IRAN_ISLAMIC_REPUBLIC_OF", "IR");
        countries.addElement( "Country.IRAQ", "IQ");
        countries.addElement( "Country.IRELAND", "IE");
        countries.addElement( "Country.ISRAEL", "IL");
        countries.addElement( "Country.ITALY", "IT");
        countries.addElement( "Country.JAMAICA", "JM");
        countries.addElement( "Country.JAPAN", "JP");
        countries.addElement( "Country.JORDAN", "JO");
        countries.addElement( "Country.KAZAKHSTAN", "KZ");
        countries.addElement( "Country.KENYA", "KE");
        countries.addElement( "Country.KIRIBATI", "KI");
        countries.addElement( "Country.KOREA_DEMOCRATIC_PEOPLE'S_REPUBLIC_OF", "KP");
        countries.addElement( "Country.KOREA_REPUBLIC_OF", "KR");
        countries.addElement( "Country.KUWAIT", "KW");
        countries.addElement( "Country.KYRGYZSTAN", "KG");
        countries.addElement( "Country.LAO_PEOPLE'S_DEMOCRATIC_REPUBLIC", "LA");
        countries.addElement( "Country.LATVIA", "LV");
        countries.addElement( "Country.LEBANON", "LB");
        countries.addElement( "Country.LESOTHO", "LS");
        countries.addElement( "Country.LIBERIA", "LR");
        countries.addElement( "Country.LIBYAN_ARAB_JAMAHIRIYA", "LY");
        countries.addElement( "Country.LIECHTENSTEIN", "LI");
        countries.addElement( "Country.LITHUANIA", "LT");
        countries.addElement( "Country.LUXEMBOURG", "LU");
        countries.addElement( "Country.MACAU", "MO");
        countries.addElement( "Country.MADAGASCAR", "MG");
        countries.addElement( "Country.MALAWI", "MW");
        countries.addElement( "Country.MALAYSIA", "MY");
        countries.addElement( "Country.MALDIVES", "MV");
        countries.addElement( "Country.MALI", "ML");
        countries.addElement( "Country.MALTA", "MT");
        countries.addElement( "Country.MARSHALL_ISLANDS", "MH");
        countries.addElement( "Country.MARTINIQUE", "MQ");
        countries.addElement( "Country.MAURITANIA", "MR");
        countries.addElement( "Country.MAURITIUS", "MU");
        countries.addElement( "Country.MEXICO", "MX");
        countries.addElement( "Country.MICRONESIA", "FM");
        countries.addElement( "Country.MOLDOVA_REPUBLIC_OF", "MD");
        countries.addElement( "Country.MONACO", "MC");
        countries.addElement( "Country.MONGOLIA", "MN");
        countries.addElement( "Country.MONTSERRAT", "MS");
        countries.addElement( "Country.MOROCCO", "MA");
        countries.addElement( "Country.MOZAMBIQUE", "MZ");
        countries.addElement( "Country.MYANMAR", "MM");
        countries.addElement( "Country.NAMIBIA", "NA");
        countries.addElement( "Country.NAURU", "NR");
        countries.addElement( "Country.NEPAL", "NP");
        countries.addElement( "Country.NETHERLANDS", "NL");
        countries.addElement( "Country.NETHERLANDS_ANTILLES", "AN");
        countries.addElement( "Country.NEUTRAL_ZONE", "NT");
        countries.addElement( "Country.NEW_CALEDONIA", "NC");
        countries.addElement( "Country.NEW_ZEALAND", "NZ");
        countries.addElement( "Country.NICARAGUA", "NI");
        countries.addElement( "Country.NIGER", "NE");
        countries.addElement( "Country.NIGERIA", "NG");
        countries.addElement( "Country.NIUE", "NU");
        countries.addElement( "Country.NORFOLK_ISLAND", "NF");
        countries.addElement( "Country.NORTHERN_MARIANA_ISLANDS", "MP");
        countries.addElement( "Country.NORWAY", "NO");
        countries.addElement( "Country.OMAN", "OM");
        countries.addElement( "Country.PAKISTAN", "PK");
        countries.addElement( "Country.PALAU", "PW");
        countries.addElement( "Country.PANAMA", "PA");
        countries.addElement( "Country.PAPUA_NEW_GUINEA", "PG");
        countries.addElement( "Country.PARAGUAY", "PY");
        countries.addElement( "Country.PERU", "PE");
        countries.addElement( "Country.PHILIPPINES", "PH");
        countries.addElement( "Country.PITCAIRN", "PN");
        countries.addElement( "Country.POLAND", "PL");
        countries.addElement( "Country.PORTUGAL", "PT");
        countries.addElement( "Country.PUERTO_RICO", "PR");
        countries.addElement( "Country.QATAR", "QA");
        countries.addElement( "Country.REUNION", "RE");
        countries.addElement( "Country.ROMANIA", "RO");
        countries.addElement( "Country.RUSSIAN_FEDERATION", "RU");
        countries.addElement( "Country.RWANDA", "RW");
        countries.addElement( "Country.ST_HELENA", "SH");
        countries.addElement( "Country.SAINT_KITTS_AND_NEVIS", "KN");
        countries.addElement( "Country.SAINT_LUCIA", "LC");
        countries.addElement( "Country.ST_PIERRE_AND_MIQUELON", "PM");
        countries.addElement( "Country.SAINT_VINCENT_AND_THE_GRENADINES", "VC");
        countries.addElement( "Country.SAMOA", "WS");
        countries.addElement( "Country.SAN_MARINO", "SM");
        countries.addElement( "Country.SAO_TOME_AND_PRINCIPE", "ST");
        countries.addElement( "Country.SAUDI_ARABIA", "SA");
        countries.addElement( "Country.SENEGAL", "SN");
        countries.addElement( "Country.SEYCHELLES", "SC");
        countries.addElement( "Country.SIERRA_LEONE", "SL");
        countries.addElement( "Country.SINGAPORE", "SG");
        countries.addElement( "Country.SLOVAKIA", "SK");
        countries.addElement( "Country.SLOVENIA", "SI");
        countries.addElement( "Country.SOLOMON_ISLANDS", "SB");
        countries.addElement( "Country.SOMALIA", "SO");
        countries.addElement( "Country.SOUTH_AFRICA", "ZA");
        countries.addElement( "Country.SPAINE", "SP");
        countries.addElement( "Country.SRI_LANKA", "LK");
        countries.addElement( "Country.SUDAN", "SD");
        countries.addElement( "Country.SURINAME", "SR");
        countries.addElement( "Country.SVALBARD_AND_JAN_MAYEN_ISLANDS", "SJ");
        countries.addElement( "Country.SWAZILAND", "SZ");
        countries.addElement( "Country.SWEDEN", "SE");
        countries.addElement( "Country.SWITZERLAND", "CH");
        countries.addElement( "Country.SYRIAN_ARAB_REPUBLIC", "SY");
        countries.addElement( "Country.TAIWAN_PROVINCE_OF_CHINA", "TW");
        countries.addElement( "Country.TAJIKISTAN", "TJ");
        countries.addElement( "Country.TANZANIA_UNITED_REPUBLIC_OF", "TZ");
        countries.addElement( "Country.THAILAND", "TH");
        countries.addElement( "Country.TOGO", "TG");
        countries.addElement( "Country.TOKELAU", "TK");
        countries.addElement( "Country.TONGA", "TO");
        countries.addElement( "Country.TRINIDAD_AND_TOBAGO", "TT");
        countries.addElement( "Country.TUNISIA", "TN");
        countries.addElement( "Country.TURKEY", "TR");
        countries.addElement( "Country.TURKMENISTAN", "TM");
        countries.addElement( "Country.TURKS_AND_CAICOS_ISLANDS", "TC");
        countries.addElement( "Country.TUVALU", "TV");
        countries.addElement( "Country.UGANDA", "UG");
        countries.addElement( "Country.UKRAINE", "UA");
        countries.addElement( "Country.UNITED_ARAB_EMIRATES", "AE");
        countries.addElement( "Country.UNITED_KINGDOM", "GB");
        countries.addElement( "Country.UNITED_STATES", "US");
        countries.addElement( "Country.UNITED_STATES_MINOR_OUTLYING_ISLANDS", "UM");
        countries.addElement( "Country.URUGUAY", "UY");
        countries.addElement( "Country.UZBEKISTAN", "UZ");
        countries.addElement( "Country.VANUATU", "VU");
        countries.addElement( "Country.VATICAN_CITY_STATE_HOLY_SEE", "VA");
        countries.addElement( "Country.VENEZUELA", "VE");
        countries.addElement( "Country.VIET_NAM", "VN");
        countries.addElement( "Country.VIRGIN_ISLANDS_BRITISH", "VG");
        countries.addElement( "Country.VIRGIN_ISLANDS_U.S.", "VI");
        countries.addElement( "Country.WALLIS_AND_FUTUNA_ISLANDS", "WF");
        countries.addElement( "Country.WESTERN_SAHARA", "EH");
        countries.addElement( "Country.YEMEN_REPUBLIC_OF", "YE");
        countries.addElement( "Country.YUGOSLAVIA", "YU");
        countries.addElement( "Country.ZAIRE", "ZR");
        countries.addElement( "Country.ZAMBIA", "ZM");
        countries.addElement( "Country.ZIMBABWE", "ZW");
    }

    /**
     * Returns the country list in display order for the bean's language. For a null bean or the
     * code "en", the shared static list itself is returned in its fixed order, not a copy, so
     * callers must not change it. For any other language, each key is translated and the pairs are
     * rebuilt sorted by translated name. Entries whose translations are equal collapse into one,
     * and the pair added later wins because the map put replaces the earlier value.
     */
    public static NameValuePairs getCountries(LangBean langbean) {
        if (langbean == null) {
            return countries;
        }
        String localeCode = langbean.getLang().getCode();
        if (localeCode != null && "en".equals(localeCode)) {
            return countries;
        }
        NameValuePairs list = new NameValuePairs();
        // Keyed by translated name, so sorting the keys yields the pairs in the reader's
        // alphabetical order and each translated name appears once.
        Hashtable nameMap = new Hashtable();
        for (int i = 0; i < countries.size(); i ++) {
        	NameValue nv = countries.elementAt(i);
        	String tranlatedName = langbean.getValue(nv.name);
        	nameMap.put(tranlatedName, nv);
        }
        Vector tNames = new Vector(nameMap.keySet());
        // Collections.sort uses natural String order, which compares character codes rather than
        // locale collation rules.
        Collections.sort(tNames);
        for (int k = 0; k < tNames.size(); k ++) {
        	list.addElement( (NameValue) nameMap.get( (String) tNames.elementAt(k) ) );
        }
        return list;
    }
    
/*******************************************/
    // define verification status mapping
/*******************************************/
    public String getMappedVerificationStatus(int count)
    {
        // Turns the editor's status text for row count into HTML. Known failure states are matched
        // ignoring case, and each maps to one localized message. Any other text, including an
        // unexpected one, counts as passing and yields several lines: dates valid, an optional
        // self-signed line, and verified.
        String ssTemp = editor.getVerificationStatus(count);

        if (ssTemp.compareToIgnoreCase("Unknown") == 0)
		{
            return langbean.getHTMLValue("wizard.CertCList.statusUnknown");
		}
        else if (ssTemp.compareToIgnoreCase("Held") == 0)
        {
            return langbean.getHTMLValue("wizard.CertCList.statusHeld");
        }
        else if (ssTemp.compareToIgnoreCase("Revoked") == 0)
        {
            return langbean.getHTMLValue("wizard.CertCList.statusRevoked");
        }
        else if (ssTemp.compareToIgnoreCase("AuthChainIncomplete") == 0)
        {
            return langbean.getHTMLValue("wizard.CertCList.statusAuthChainIncomplete");
        }
        else if (ssTemp.compareToIgnoreCase("NotYetValid") == 0)
        {
           return langbean.getHTMLValue("wizard.CertCList.statusNotYetValid");
        }
        else if (ssTemp.compareToIgnoreCase("Expired") == 0)
        {
            return langbean.getHTMLValue("wizard.CertCList.statusExpired");
        }
        else if (ssTemp.compareToIgnoreCase("InvalidSignature") == 0)
        {
            return langbean.getHTMLValue("wizard.CertCList.statusInvalidSig");
        }
        else if (ssTemp.compareToIgnoreCase("Exception") == 0)
        {
            return langbean.getHTMLValue("wizard.CertCList.statusException");
        }

        // Reached only for statuses not listed above. Each line appended from here on ends in
        // <br>, and every line after the first starts with a space.
        StringBuffer ssOutput = new StringBuffer();

        ssOutput.append(langbean.getHTMLValue("wizard.CertCList.statusDatesValid")).append("<br>");

        // The self-signed line comes from the first source present, checked in the order PKCS12
        // importer, certificate list entry at count, stored private key, single certificate. Only
        // the importer uses its own self-signed test; the others compare issuer and subject names
        // ignoring case.
        if (editor.pkcs12cert() != null)
        {
            if (editor.pkcs12cert().isSelfSigned())
            {
                ssOutput.append(" ");
                ssOutput.append(langbean.getHTMLValue("wizard.CertCList.statusSelfSigned")).append("<br>");
            }
        }
        else if (editor.getCertList() != null)
        {
            LinkedList aList = editor.getCertList();
            // count is used directly as a list index here, so it must be a valid position in the
            // editor's certificate list.
            CertificateInfoBase b = (CertificateInfoBase)aList.get(count);
            if (b.getIssuerRDN().compareToIgnoreCase(b.getSubjectRDN()) == 0)
            {
                ssOutput.append(" ");
                ssOutput.append(langbean.getHTMLValue("wizard.CertCList.statusSelfSigned")).append("<br>");
            }
        }
        else if (editor.privatekeyinfo() != null)
        {
            PrivateKeyInfo pk = editor.privatekeyinfo();
            if (pk.getCertIssuerRDN().compareToIgnoreCase(pk.getCertSubjectRDN()) == 0)
            {
                ssOutput.append(" ");
                ssOutput.append(langbean.getHTMLValue("wizard.CertCList.statusSelfSigned")).append("<br>");
            }
        }
        else if (editor.cert() != null)
        {
            CertificateInfoBase b = editor.cert();
            if (b.getIssuerRDN().compareToIgnoreCase(b.getSubjectRDN()) == 0)
            {
                    ssOutput.append(" ");
                    ssOutput.append(langbean.getHTMLValue("wizard.CertCList.statusSelfSigned")).append("<br>");
            }
        }

        ssOutput.append(" ");
        ssOutput.append(langbean.getHTMLValue("wizard.CertCList.statusVerified")).append("<br>");

       return ssOutput.toString();
    }


/*******************************************/
    // overridden base methods:
/*******************************************/

    public String getHeader()
    {
        // Chooses the page title. On the finish page it lists the chosen names. On other pages it
        // puts the stored private key's name, or else the editor's name, before the page's display
        // name, and falls back to the base header when neither exists.
        String name = null;
        String nameSystem = null;

        LinkedList list = editor.getCertList();
        PrivateKeyInfo cert = null;
        cert = editor.privatekeyinfo();


        if (page.pageType.equals("FINISH"))
        {
            // The selection vector is read in step with the list, so vector entry i decides
            // whether list entry i is named. Example: flags "1","0","1" over names A, B and C give
            // "A, C". Without a list, the editor's own name is used.
            if (list != null) {
                Iterator iter = list.iterator();
		int i = 0;
		Vector selectedCerts = editor.selectedCerts();
                while (iter.hasNext()) {
                    CertificateInfoBase c = (CertificateInfoBase)iter.next();
		    if (((String)selectedCerts.elementAt(i)).equals("1"))
                        if (name != null)
                            name = new StringBuffer(name)
		                      .append(", ").append(c.getName()).toString();
                        else
                        name = c.getName();
		    i++;
                }
            }
            else
                name = editor.getName();
        
            // On the finish page an empty or missing name gives an empty header, not the base
            // header.
            if (name != null && name.length() > 0) {
                return name;
            }
            else
                return "";
        }


        name = editor.getName();
               
        // On other pages a stored private key takes priority over the editor's name. Its name is
        // followed by ": " and the translated page display name.
        if (cert != null) {
            nameSystem = cert.getName();
            return    nameSystem + ": " + langbean.getValue(page.displayname);

        }

        else 
            if (name != null && name.length() > 0) {
                return name + ": " + langbean.getValue(page.displayname);
        }

        else
                return super.getHeader();
    }
    

    /**
     * Must run before any builder. It stores the wizard's edit object as the editor, so that
     * object must be a DigiCertEditor or the cast throws.
     */
    public void init(Wizard wiz, WizardStep page, String pageno, LangBean langbean)
    {
        super.init(wiz, page, pageno, langbean);
        editor = (DigiCertEditor)wiz.editObj();
    }

    /**
     * Dispatches on the page type to one builder that appends to a shared buffer; the result is
     * the page's input HTML, or an empty string for other page types.
     */
    public String getInputs()
    {
        StringBuffer s = new StringBuffer();
        s.append("");
        // The first two checks are separate ifs, tested on their own before the else-if chain
        // below. The page types they match appear nowhere in the chain, so each page gets exactly
        // one builder.
        if  (page.pageType.equals("SYSTCERTOPTION")) buildSysCertOption(s);
        if (page.pageType.equals("VALIDATE")) buildValidate(s);
		if (page.pageType.equals("CHECKIN")) {
			buildDERCheckin(s);
		} else if (page.pageType.equals("CHOOSECERTS")) {
			buildCertList(s);
		} else if (page.pageType.equals("CONFIRM")) {
			// On the confirm page objectType picks the layout: 23 gets the self-signed summary, 24
			// or 25 the PKCS12 summary, and any other value the general certificate summary.
			if (editor.objectType() == 23)
				buildSSConfirm(s);
			else if (editor.objectType() == 24)
				buildPKCSConfirm(s);
			else if (editor.objectType() == 25)
				buildPKCSConfirm(s);
			else
				buildConfirm(s);
		} else if (page.pageType.equals("SSCERTNAME")) {
			buildSelfSignCertName(s);
		} else if (page.pageType.equals("SSCERTINFO")) {
			buildSelfSignCertInfo(s);
		} else if (page.pageType.equals("PKCS12DATA")) {
			buildPkcsInput(s);
		} else if (page.pageType.equals("KEYDATA")) {
			buildKeyInput(s);
		}

        return s.toString();
    }

    /**
     * Emits the body of a client-side check for the current page. Each check alerts and returns
     * false on the first failing field; page types not handled here get an empty string and so no
     * checks.
     */
    public String getValidator()
    {
        StringBuffer s = new StringBuffer();
        if (page.pageType.equals("CHECKIN"))
        {
            s.append("var ext;\n");
            // The file is required when the source radio is absent or set to "yes" (import from
            // file). Choosing the other source skips this check.
            s.append("if (((form.importFromFile == null) || (form.importFromFile.value == \"yes\"))" + 
                     " && (form.DERFile.value == null || form.DERFile.value.length == 0)) {\n");
            s.append("    alert(\"");
            s.append(langbean.getValue("wizard.CertCInputs.invalidCert"));
            s.append("\");\n");
            s.append("    return false;\n");
            s.append("}\n");
        }
        else if (page.pageType.equals("CHOOSECERTS"))
        {
            LinkedList certList = editor.getCertList();
            // With no certificate list there is one row, index 0. This matches the single usecert0
            // field that buildCertList writes in that case.
            int size = 1;
            if (certList != null)
                size = certList.size();
            // Walks the indexes from size-1 down to 0. Each row's name is checked only when its
            // usecert field is '1', so rows the user left unchosen are not validated.
            while (size > 0)
            {
                size--;
		s.append(" var item = \"form.\"+\"");
		s.append("usecert");   
		s.append("\"+");           
		s.append(size);
		s.append(";\n");
                s.append("if(eval(item).value == '1'){\n");
                addValidCharsTest(s, "name"+size, langbean.getValue("wizard.CertCList.name"), "1");
                s.append("}\n");
                // For objectType 22 each row also validates its group picker. The picker is named
                // certGroupSelect plus the row index, the same name buildCertGroup gives it.
                if (editor.objectType() == 22)
					multiPickerValidator(s, "certGroupSelect" + size);
            }
        }
        else if  (page.pageType.equals("SSCERTNAME"))
	{
		// The name allows letters, digits, spaces and dots; the organization allows the same
		// without dots, as the character class names passed here state. Both are required.
		evaluateCharacters(s, "name", null,
                    langbean.getValue("wizard.SSCertName.name"), null,
                    langbean.getValue("Msg.SScertNameAlphaNumOnly"),
                    true, 1, "ALPHANUMERIC_SPACE_DOT", false);
	   evaluateCharacters(s, "organization", null,
                    langbean.getValue("wizard.SSCertName.organization"), null,
                    langbean.getValue("Msg.SScertOrgAlphaNumOnly"),
                    true, 1, "ALPHANUMERIC_SPACE", false);

        }
        else if  (page.pageType.equals("SSCERTINFO"))
		{
            // Serial and duration are checked as integers. Duration is then also tested against
            // the day ceiling that addMaxDurationTest computes.
            addIntTest(s, "serialno",
                        langbean.getValue("wizard.SSCertInfo.serialno"), "1");
            addIntTest(s, "duration",
                        langbean.getValue("wizard.SSCertInfo.duration"), "1", false, "1");
			addMaxDurationTest(s, "duration",
							langbean.getValue("wizard.SSCertInfo.duration"));
            // The IP and DNS lists are checked by page functions that the emitted script names.
            // "0" is passed to them as their second argument.
            addIPListValidation(s, "ipAddresses",
                        langbean.getValue("wizard.SSCertInfo.invalidIPAddresses"), "0");
            addDNSNameListValidation(s, "dnsNames",
            		langbean.getValue("wizard.SSCertInfo.invalidDNSNames"), "0");

        }
        else if (page.pageType.equals("PKCS12DATA"))
        {
            // The name uses the valid-characters test, and both passwords must be filled before
            // the file checks below run.
            addValidCharsTest(s, "name",
                        langbean.getValue("wizard.PKCS12Data.name"), "1");
            addFilledTest(s, "privatepwd",
                        langbean.getValue("wizard.PKCS12Data.privatepwd"), "1");
            addFilledTest(s, "keystorepwd",
                        langbean.getValue("wizard.PKCS12Data.keystorepwd"), "1");

            // The file is required first. Its name must then end in .pfx, compared on the last
            // four characters after lowercasing: cert.PFX passes, cert.p12 fails.
            s.append("var ext;\n");
            s.append("if (form.DERFile.value == null || form.DERFile.value.length == 0) {\n");
            s.append("alert(\"");
            s.append(langbean.getValue("wizard.CertCInputs.invalidCert"));
            s.append("\");\n");
            s.append("return false;\n");
            s.append("}\n");
            // A name shorter than four characters yields a shorter tail, which can never equal the
            // extension and so fails.
            s.append("ext = form.DERFile.value.substring(form.DERFile.value.length-4);\n");
            s.append("if (ext.toLowerCase() != \".pfx\") {\n");
            s.append("alert(\"");
            s.append(langbean.getValue("wizard.PKCS12Data.invalidFilename"));
            s.append("\");\n");
            s.append("return false;\n");
            s.append("}\n");
        }
        else if (page.pageType.equals("KEYDATA"))
        {
            addValidCharsTest(s, "name",
                        langbean.getValue("wizard.PKCS12Data.name"), "1");
            addFilledTest(s, "privatepwd",
                        langbean.getValue("wizard.KeyData.privatepwd"), "1");
            // Same shape as the PKCS12 check, except only the private key password is required and
            // the file must end in .txt.
            s.append("var ext;\n");
            s.append("if (form.DERFile.value == null || form.DERFile.value.length == 0) {\n");
            s.append("alert(\"");
            s.append(langbean.getValue("wizard.CertCInputs.invalidCert"));
            s.append("\");\n");
            s.append("return false;\n");
            s.append("}\n");
            s.append("ext = form.DERFile.value.substring(form.DERFile.value.length-4);\n");
            s.append("if (ext.toLowerCase() != \".txt\") {\n");
            s.append("alert(\"");
            s.append(langbean.getValue("wizard.KeyData.invalidFilename"));
            s.append("\");\n");
            s.append("return false;\n");
            s.append("}\n");
        }
        return s.toString();
    }
	
	/**
	 * Emits a test that rejects a duration greater than the days left until maxDBDate, counted
	 * when the page is built rather than when the form is submitted. The alert message is
	 * formatted with the field label as {0} and the day count as {1}. On failure, focus returns to
	 * the field.
	 */
	private void addMaxDurationTest(StringBuffer buf, String variable, String message)
	{
		// The limit is embedded as a literal in the script, so a page left open across midnight
		// keeps the value counted when it was built.
		buf.append("\nvar MAX_DURATION = " + getMaxDays(Calendar.getInstance()) + ";\n");
		buf.append("if (form." + variable + ".value > MAX_DURATION)\n");
		String alertMsg = langbean.getValue("wizard.SSCertInfo.maxDuration");
		buf.append("{\nalert(\"").append(MessageFormat.format(alertMsg, message, 
				Integer.valueOf(getMaxDays(Calendar.getInstance())))).append("\");");
		buf.append("\nform." + variable + ".focus();");
		buf.append("\nreturn false;\n}\n");
	}
	
	private void addIPAddressesTest(StringBuffer buf, String variable, String message)
	{
		
	}
/*******************************************/
// individual page builders:
/*******************************************/

    private void buildSysCertOption(StringBuffer buf)
    {
            // Lets the user choose how to update a system certificate, and turns navigation links
            // off for this page. Four image radios share the group systemCertOption, with "CNM"
            // preselected. Each radio's index must stay unique within 0 to 3, because the script
            // is told there are four.
            wiz.linksActive = false;
            String val = "CNM";
            buf.append("<table>\n<tr>\n");
            buf.append("</tr>\n");

            buf.append("<tr>");
            buf.append("<td >");
            // The index argument sets each radio's position in the script's group, which is
            // separate from the order of the rows shown here.
            buildImgRadio(buf, 3, "systemCertOption", langbean.getValue("Label.OnlyCertNameUpdate"), "CNM", val, null);
            buf.append("</td>");
            buf.append("</tr>");

            buf.append("<tr>");
            buf.append("<td >");
            buildImgRadio(buf, 0, "systemCertOption", langbean.getValue("Label.SelfSignedCertUpdate"), "SSC", val, null);
            buf.append("</td>");
            buf.append("</tr>");

            buf.append("<tr>");
            buf.append("<td >");
            buildImgRadio(buf, 1, "systemCertOption", langbean.getValue("Label.KeyCertUpdate"), "KEY", val, null);
            buf.append("</td>");
            buf.append("</tr>");

            buf.append("<tr>");
            buf.append("<td >");
            buildImgRadio(buf, 2, "systemCertOption", langbean.getValue("Label.PKCS12CertUpdate"), "PKCS", val, null);
            buf.append("</td>");
            buf.append("</tr>");

            // Written after all four radios so the script can find every image in the group; it
            // preselects the value in val.
            imageRadioJavascript(buf, "systemCertOption", val, 4);

            buf.append("</table>\n");
            
	}
	
    /**
     * Builds the upload page. For objectType 22 it adds a source choice and a keystore password
     * field. Any other type gets only the file field.
     */
    private void buildDERCheckin(StringBuffer buf)
    {
        buf.append("<table>\n<tr>\n");
	 // Inside this branch val is "yes", so the radio that represents importing from a file starts
	 // selected.
	 if (editor.objectType() == 22 ) {
        	String val = "yes";
          // Outside edit mode, a radio chooses between the JVM keystore ("no") and a file ("yes").
          // getValidator reads the same importFromFile field to decide whether a file is required.
          if(!("EDIT".equalsIgnoreCase(editor.actionType))) {
            buf.append("</tr>\n");
            buf.append("<td >");
            buildImgRadio(buf, 1, "importFromFile", langbean.getValue("wizard.PKCS12Data.ImportFromJVM"), "no", val, null);
            buf.append("</td>");
            buf.append("</tr>");
            buf.append("<tr>");
            buf.append("<td >");
            buildImgRadio(buf, 0, "importFromFile", langbean.getValue("wizard.PKCS12Data.ImportFromFile"), "yes", val, null);
            buf.append("</td>");
            buf.append("</tr>");
        	}
	else {
            	// In edit mode, links are turned off and the radio instead offers renaming only
            	// ("yes") versus importing a new file ("no"). A hidden editCertificate field with
            	// "yes" is written alongside it.
            	wiz.linksActive = false;
            	buf.append("</tr>\n");
		buf.append("<td >");
            	buildImgRadio(buf, 0, "editCertificate", langbean.getValue("wizard.PKCS12Data.onlycertname"), "yes", val, null);
		// The hidden input shares its name with the radio group, so the form carries an
		// editCertificate value even before any click.
		buf.append("<input name='editCertificate' id='editCertificate' value='yes' type='hidden'>\n");
		buf.append("</td>");
            	buf.append("</tr>");
            	buf.append("<tr>");
            	buf.append("<td >");
            	buildImgRadio(buf, 1, "editCertificate", langbean.getValue("wizard.PKCS12Data.importcertfile"), "no", val, null);
            	buf.append("</td>");
            	buf.append("</tr>");
	}
        buf.append("<tr>");
        buf.append("<td valign='bottom' class='WizardTradingProfilesText'>");
        buf.append("  ");
        buf.append("</td>\n");
        buf.append("<td valign='bottom' class='WizardTradingProfilesText'>");
        buf.append(langbean.getValue("wizard.BPDCInputs.Filename"));
        buf.append(":");
        buf.append("</td>\n");
        buf.append("<td valign='bottom' class='WizardInputData'>");
        // The field name DERFile is the one the client checks in getValidator read. Every upload
        // builder uses the same name.
        buf.append("<input type='file' name='DERFile' size=40>");
        buf.append("</td>\n</tr>\n");
        buf.append("<tr><td colspan=2>&nbsp;</td></tr>\n");

        buf.append("<tr>");
        buf.append("<td>");
        // The keystore password box is prefilled from the ui property JVMcacertsFilePass. A
        // built-in default is used when the property, or the whole ui property set, is missing.
        String ssDefPass = "changeit";
        Properties uiProps = Manager.getProperties("ui");
        if (uiProps != null) {
            ssDefPass = uiProps.getProperty("JVMcacertsFilePass", "changeit");
        }
        // buildReqSpecificPasswordInputBox gives the label cell the id keystorepwd_id. The script
        // that follows is told the importFromFile group has two radios.
        buildReqSpecificPasswordInputBox(buf, langbean.getValue("wizard.PKCS12Data.keystorepwd_1"), "keystorepwd", ssDefPass, "12", "32", false);
        imageRadioJavascript(buf, "importFromFile", val, 2);
        buf.append("</td>");
    	buf.append("</tr><tr>\n");
	}
	else {
        // For other object types, only the file row is written inside the table opened at the top.
        buf.append("<td valign='bottom' class='WizardTradingProfilesText'>");
        buf.append(langbean.getValue("wizard.BPDCInputs.Filename"));
        buf.append(":");
        buf.append("</td>\n");
        buf.append("<td valign='bottom' class='WizardInputData'>");
        buf.append("<input type='file' name='DERFile' size=40>");
        buf.append("</td>\n</tr>\n");
        buf.append("<tr><td colspan=2>&nbsp;</td></tr>\n");

	}
        buf.append("</table>\n");

     }

    private void buildKeyInput(StringBuffer buf)
    {

        // Prefills the name from the stored private key for editor.objIdCert, else from the PKCS12
        // importer, else leaves it empty. The private key password comes from the editor.
        PrivateKeyInfo privateKeyInfo = PrivateKeyInfo.getInstance(editor.objIdCert);
        PrivateKeyImporter pkcs12 = editor.pkcs12cert();

        String name = null;
        if (privateKeyInfo != null)
            name = privateKeyInfo.getName();
        else if (pkcs12 != null)
            name = pkcs12.getName();

        buf.append("<table>\n");
        buf.append("<tr>\n");

        buildReqInputBox(buf, langbean.getValue("wizard.PKCS12Data.name"), "name", name, "40", "64");

        buf.append("</tr>\n<tr>");

        // The limits "12" and "254" are the size and maxsize arguments, the same pair used for the
        // PKCS12 password fields.
        buildReqPasswordInputBox(buf, langbean.getValue("wizard.KeyData.privatepwd"), "privatepwd", editor.getPrivateKeyPass(), "12", "254", false);

        buf.append("</tr>\n");


     // add DERinput box


        buf.append("<tr><td valign='bottom' class='WizardTradingProfilesText'>");
        buf.append(langbean.getValue("wizard.KeyData.filename"));
        buf.append(":");
        buf.append("</td>\n");
        buf.append("<td valign='bottom' class='WizardTradingProfilesData'>");
        // The editor's checked-in file name is written as the value attribute of the file input.
        buf.append("<input type='file' name='DERFile'  value=\"");
        buf.append(editor.getCheckinFile());
        buf.append("\" size=40>");
        buf.append("</td>\n</tr>\n");
        buf.append("</table>\n");
    }


    /**
     * Shows the verify-on-use checkboxes for a PKCS12 import, preset from the importer's
     * comma-separated setting. selVect gets one entry per checkbox, in index order: the option
     * name when it is on, "false" when it is off. That vector and the checkbox count seed the
     * script at the end.
     */
    private void buildValidate(StringBuffer s)
    {
        PrivateKeyImporter pkcs12 = editor.pkcs12cert();
        s.append("<table>\n");


        String val = null;
		if (pkcs12 != null) {
            // Without an importer val stays null, and every box starts off.
            val = pkcs12.getVerifyOnUse();
		}

        Vector selVect = new Vector(3);

        boolean validity = false;
        boolean chain = false;
        boolean crlCache = false;
        if (val != null) {
            // At most 40 tokens are examined. Names match ignoring case, and unknown tokens are
            // ignored. Example: "Validity,crlcache" turns on the first and third boxes and leaves
            // authchain off.
            StringTokenizer tokenizer = new StringTokenizer(val,",");
            int i = 40;
            while (tokenizer.hasMoreTokens() && i-- > 0) {
                String tmp = tokenizer.nextToken();
                if (tmp.equalsIgnoreCase("validity"))
                    validity = true;
                if (tmp.equalsIgnoreCase("authchain"))
                    chain = true;
                if (tmp.equalsIgnoreCase("crlcache"))
                    crlCache = true;
	    }
        }

        // Starts at three boxes and drops to two when the CRL box is left out below.
        int iNumCheckBoxes = 3;

        spacerLine3(s);
        s.append("<tr><td colspan=2><table cellpadding=\"3\" cellspacing=\"0\" ");
        s.append("valign=\"top\">\n");
        s.append("<tr><td class=\"WizardInputText\" nowrap align='left'>");
        s.append(langbean.getValue("wizard.CertCList.validatewhenused"));
        s.append(":");
        s.append("</td>");

        s.append("<td class=\"");
        s.append("WizardInputRadio");
        s.append("\" valign=\"top\">&nbsp;");

        // Each box gets its fixed index (0 validity, 1 authchain, 2 crlcache), and that index must
        // match the entry's position in selVect.
        if (validity) {
            buildImgCheckbox(s, 0, "verifyonuse", null, "validity", "false", "validity", "WizardInputRadio");
            selVect.addElement("validity");
        }
        else {
            buildImgCheckbox(s, 0, "verifyonuse", null, "validity", "false", "false", "WizardInputRadio");
            selVect.addElement("false");
        }


        s.append("</td><td class=\"");
        s.append("WizardInputRadio");
        s.append("\" nowrap >");
        s.append(langbean.getValue("wizard.CertCList.valValidity"));
        s.append("</td>");



        s.append("<td class=\"");
        s.append("WizardInputRadio");
        s.append("\" valign=\"top\">&nbsp;");

        if (chain) {
            buildImgCheckbox(s, 1, "verifyonuse", null, "authchain", "false", "authchain", "WizardInputRadio");
            selVect.addElement("authchain");
        }
        else {
            buildImgCheckbox(s, 1, "verifyonuse", null, "authchain", "false", "false", "WizardInputRadio");
            selVect.addElement("false");
        }
        s.append("</td><td class=\"");
        s.append("WizardInputRadio");
        s.append("\"  nowrap>");
        s.append(langbean.getValue("wizard.CertCList.valChain"));

        // A self-signed import gets no CRL box, so the script is told of two checkboxes only.
        if ((pkcs12 != null) && (pkcs12.isSelfSigned())) {
           iNumCheckBoxes = 2;
        }
        else {


		    s.append("<td class=\"");
		    s.append("WizardInputRadio");
		    s.append("\" valign=\"top\">&nbsp;");

		    if (crlCache) {
		        buildImgCheckbox(s, 2, "verifyonuse", null, "crlcache", "false", "crlcache", "WizardInputRadio");
		        selVect.addElement("crlcache");
		    }
		    else {
		       buildImgCheckbox(s, 2, "verifyonuse", null, "crlcache", "false", "false", "WizardInputRadio");
		       selVect.addElement("false");
		    }
		    s.append("</td><td class=\"");
		    s.append("WizardInputRadio");
		    s.append("\" nowrap >");
		    s.append(langbean.getValue("wizard.CertCList.valCRL"));
        }

        s.append("</td></tr></table>\n");

        s.append("</table>\n");
        // The count passed here must equal the number of boxes written, or the script would
        // address a missing image or miss one.
        imageCheckboxJavascript(s, "verifyonuse", selVect, iNumCheckBoxes, "images.TradingProfiles.onbutton");
    }


    /**
     * Like buildKeyInput, but also prefills the private key and keystore passwords from the
     * importer when there is one. The casts assume the importer returns them as strings.
     */
    private void buildPkcsInput(StringBuffer buf)
    {

        PrivateKeyInfo privateKeyInfo = PrivateKeyInfo.getInstance(editor.objIdCert);
        PrivateKeyImporter pkcs12 = editor.pkcs12cert();

        String name = null;
        if (privateKeyInfo != null)
            name = privateKeyInfo.getName();
        else if (pkcs12 != null)
            name = pkcs12.getName();

        String privateKeyPwd = null;
        String ketStorePwd = null;

        if (pkcs12 != null) {
            privateKeyPwd = (String)pkcs12.privateKeyPassword();
            ketStorePwd = (String)pkcs12.keyStorePassword();
        }

        buf.append("<table>\n");
        buf.append("<tr>\n");

        buildReqInputBox(buf, langbean.getValue("wizard.PKCS12Data.name"), "name", name, "40", "64");

        buf.append("</tr>\n<tr>");

        buildReqPasswordInputBox(buf, langbean.getValue("wizard.PKCS12Data.privatepwd"), "privatepwd", privateKeyPwd, "12", "254", false);

        buf.append("</tr>\n<tr>");

        buildReqPasswordInputBox(buf, langbean.getValue("wizard.PKCS12Data.keystorepwd"), "keystorepwd", ketStorePwd, "12", "254", false);

        buf.append("</tr>\n");


     // add DERinput box


        buf.append("<tr><td valign='bottom' class='WizardTradingProfilesText'>");
        buf.append(langbean.getValue("wizard.PKCS12Data.filename"));
        buf.append(":");
        buf.append("</td>\n");
        buf.append("<td valign='bottom' class='WizardTradingProfilesData'>");
        // Unlike buildKeyInput, this file field is not prefilled with the checked-in file name.
        buf.append("<input type='file' name='DERFile' size=40>");
        buf.append("</td>\n</tr>\n");

        buf.append("&nbsp;</td></tr\n");
        buf.append("<tr>");
        buf.append("</td></tr>");

        buf.append("</table>\n");



    }

/**
 * Returns a script with two functions. They set every row's hidden keyname field to 1 or 0 and
 * swap its image to the keyname "down" or "up" picture. iCount bounds the index: with 7 it visits
 * 0 through 6.
 */
public String getSelectAllJS(String keyname, int iCount) {

        new StringBuffer();
        StringBuffer llStringBuffer = new StringBuffer();
        llStringBuffer.append("<SCRIPT LANGUAGE='JavaScript1.1'>\n");
        llStringBuffer.append("<!--\n");
		llStringBuffer.append("function clickselectAll(form) {\n");
		llStringBuffer.append(" var item;\n");
		llStringBuffer.append(" var numDisplayed =");
		llStringBuffer.append(iCount + ";\n");

		llStringBuffer.append(" for (i = 0; i < numDisplayed; i++) {\n");
		// Images are looked up as keyname + "Checkbox" + index, the same naming that
		// defineExportScript uses for its own checkbox.
		llStringBuffer.append("   var imageObj = document.images['"  + keyname + "Checkbox'+ i];\n");

		// Rows whose image is absent are skipped, so a gap in the numbering neither stops the loop
		// nor raises a script error.
		llStringBuffer.append("   if ( imageObj != null ) {\n");
		llStringBuffer.append("     item = \"form.\"+\"");
		llStringBuffer.append(keyname);
		llStringBuffer.append("\"+i;\n");
		llStringBuffer.append("     eval(item).value = 1;\n");
		llStringBuffer.append("     document.images['");
		llStringBuffer.append(keyname);
		llStringBuffer.append("Checkbox'+i].src = ");
		llStringBuffer.append(keyname);
		llStringBuffer.append("down.src;\n");
		llStringBuffer.append("   }\n  }\n}\n");
		
		llStringBuffer.append("function clickUnselectAll(form) {\n");
		llStringBuffer.append(" var item;\n");
		llStringBuffer.append(" var numDisplayed =");
		llStringBuffer.append(iCount + ";\n");

		llStringBuffer.append(" for (i = 0; i < numDisplayed; i++) {\n");
		llStringBuffer.append("   var imageObj = document.images['"  + keyname + "Checkbox'+ i];\n");

		llStringBuffer.append("   if ( imageObj != null ) {\n");
		llStringBuffer.append("     item = \"form.\"+\"");
		llStringBuffer.append(keyname);
		llStringBuffer.append("\"+i;\n");
		llStringBuffer.append("     eval(item).value = 0;\n");
		llStringBuffer.append("     document.images['");
		llStringBuffer.append(keyname);
		llStringBuffer.append("Checkbox'+i].src = ");
		llStringBuffer.append(keyname);
		llStringBuffer.append("up.src;\n");
		llStringBuffer.append("   }\n  }\n}\n");
		
        llStringBuffer.append("//-->\n");
        llStringBuffer.append("</SCRIPT>\n");
        return llStringBuffer.toString();
}

  /***************************************************************************
	 *  This method builds the html for a "Select All" row.
	 ***************************************************************************/
public String makeSelectAll(int numItems)
{
    // Builds two cells: a label and a button that calls clickselectAll on the form named wizform.
    // That function comes from getSelectAllJS, so that script must be on the same page. If an
    // exception occurs, a non-breaking space is appended after whatever was already built.
    StringBuffer selectAllURL = new StringBuffer();
    try
    {
        selectAllURL.append("<td class='BPMonitorDetailDesc' height='25'  align='left' valign='bottom'>");
        selectAllURL.append(langbean.getValue("wizard.certlist.SelectAll"));
        selectAllURL.append("&nbsp;");
        selectAllURL.append("</td><td  valign='bottom' align='left'>\n");

        // The button only runs script and submits nothing. The status-bar text is the localized
        // select-all label.
        selectAllURL.append("<input style=\"cursor: pointer;\" type=\"button\" onclick=\"")
	            .append("javascript:clickselectAll(document.wizform)")
                .append("\" onmouseover=\"this.style.cursor='pointer'; window.status='")
                .append(langbean.getValue("Action.SelectAll"))
                .append("'; return true;\" onmouseout=\"window.status=''; return true;\" onmousedown=\"return true;\" value=\"&nbsp;")
                .append(langbean.getHTMLValue("button.go"))
                .append("&nbsp;\">");
        selectAllURL.append("</td>\n");
   }
   catch(Exception ex)
   {
        selectAllURL.append("&nbsp;");
   }
   return selectAllURL.toString();
}
  /***************************************************************************
	 *  This method builds the html for a "Select None" row.
	 ***************************************************************************/
public String makeDeselectAll(int numItems)
{
    // Mirror of makeSelectAll whose button calls clickUnselectAll and is labelled with the
    // select-none text. The same exception fallback applies.
    StringBuffer selectAllURL = new StringBuffer();
    try
    {
        selectAllURL.append("<td class='BPMonitorDetailDesc' height='25'  align='left' valign='bottom'>");
        selectAllURL.append(langbean.getValue("wizard.certlist.SelectNone"));
        selectAllURL.append("&nbsp;");
        selectAllURL.append("</td><td  valign='bottom' align='left'>\n");

        selectAllURL.append("<input style=\"cursor: pointer;\" type=\"button\" onclick=\"")
	            .append("javascript:clickUnselectAll(document.wizform)")
                .append("\" onmouseover=\"this.style.cursor='pointer'; window.status='")
                .append(langbean.getValue("Action.SelectAll"))
                .append("'; return true;\" onmouseout=\"window.status=''; return true;\" onmousedown=\"return true;\" value=\"&nbsp;")
                .append(langbean.getHTMLValue("button.go"))
                .append("&nbsp;\">");
        selectAllURL.append("</td>\n");
   }
   catch(Exception ex)
   {
        selectAllURL.append("&nbsp;");
   }
   return selectAllURL.toString();
}

    /**
     * Builds the certificate selection page. A stored private key is handed to
     * buildSystemCertList. Otherwise the page shows one naming block for a single certificate, or
     * one block per list entry with selection checkboxes. The usecertN fields, hidden or
     * checkbox-backed, tell the server which rows to keep.
     */
    private void buildCertList(StringBuffer s)
    {

        // In edit mode navigation links are turned on, so the Save button built by
        // getActionButtons becomes active.
        if ("EDIT".equalsIgnoreCase(editor.actionType)) {
            wiz.linksActive = true;
	}
        if (editor.privatekeyinfo() != null)
            buildSystemCertList(s);
        else {
            CertificateInfoBase cert = null;
            LinkedList certList = editor.getCertList();
	    Vector selectedCerts = editor.selectedCerts();
	    int i = 0;
            String className = "whiteStripe";
            s.append("<table cellpadding=0 cellspacing=0 border=0>\n");
            // No list means a single certificate, which is always marked for use through a hidden
            // usecert0 of 1.
            if (certList == null) {
                cert = editor.cert();
                buildNamingData(s, cert, 0);
                s.append("</table>");
                s.append("<input type='hidden' name='usecert0' value='1'>\n");
            }
            else {

               // A one-entry list gets no checkbox. usecert0 is 1 if the certificate passes the
               // NIST check and 0 otherwise, and a red note is shown above the block in the second
               // case.
               if (certList.size() == 1) {
                    Iterator it = certList.iterator();
                    cert = (CertificateInfoBase)it.next();

                    boolean isNISTCompliant = cert.isNISTCompliant();
                    if (!isNISTCompliant) {
                    	s.append("&nbsp&nbsp<font color=\"red\">"+langbean.getValue("error.notNISTCompliant", "Not NIST SP800-131a compliant")+"</font><br/>");
                    }
                    buildNamingData(s, cert, 0);
                    s.append("</table>");
                    // if cert is not NIST compliant, do not save and display message to user with the reason
                    if (isNISTCompliant) {
	                    s.append("<input type='hidden' name='usecert0' value='1'>\n");
                    } 
                    else {
                    	s.append("<input type='hidden' name='usecert0' value='0'>\n");
                    }
               }
               else {
			    int size = 0;
                            size = certList.size();
			    // Select-all and select-none controls appear only for more than five entries. With
			    // five or fewer, the user toggles each box.
			    if (size > 5) {
		           		 s.append("<tr>");
		          		s.append("<td align='left' class='whiteStripe'><table cellpadding=\"3\" cellspacing=\"0\" valign=\"top\"><tr>");
				     	s.append(makeSelectAll( certList.size()));
				       	s.append(makeDeselectAll( certList.size()));
				       	s.append(getSelectAllJS("usecert", certList.size()));

				        s.append("</tr>\n");
					s.append ("</table>\n");
					s.append("</td>\n");
				        s.append("</tr>\n");
                            }
                            Iterator it = null;
                            // display is reused for every row: it is cleared, filled with the
                            // row's naming table, and then either wrapped in a checkbox or shown
                            // under the red note.
                            StringBuffer display = new StringBuffer();
                            it = certList.iterator();
			    String selectedString = null;
                            while (it.hasNext()) {
				
                                cert = (CertificateInfoBase)it.next();
                                s.append("<tr>");
                                s.append("<td align='left' class='");
                                s.append(className);
                                s.append("'>");
                                display.setLength(0);
                        	display.append("<table>");
				// Every row's naming block is built whether or not it passes, so field names stay
				// numbered by list position.
				boolean isNISTCompliant = cert.isNISTCompliant(); 
				buildNamingData(display,cert, i);
		
                        	display.append("</table>\n");
				if (isNISTCompliant) {
				    // A passing row's checkbox starts from the stored vector entry at the same
				    // index, so the vector must hold at least as many entries as the list.
				    selectedString = (String)selectedCerts.elementAt(i);
                                    buildImgCheckbox(s, i, "usecert", display.toString(), "1", "0", selectedString, "WizardInputRadio");
				} else {
					// setElementAt replaces the entry at position i with "0", so later entries keep
					// their indexes. The checkbox script below is sized from the vector, not from
					// the list.
					selectedCerts.setElementAt("0", i);
					// A failing row gets no checkbox, only the red note and its details, so the
					// user cannot select it.
					s.append("<table cellpadding=\"3\" cellspacing=\"0\" ");
            					s.append("valign=\"top\">\n");
            				s.append("<tr><td nowrap class=\"");
            				s.append("WizardInputRadio");
            				s.append("\" valign=\"top\">");
					s.append("&nbsp&nbsp<font color=\"red\">"+langbean.getValue("error.notNISTCompliant", "Not NIST SP800-131a compliant")+"</font><br/>");
					s.append(display);
					s.append("</td></tr></table>\n");
				}
                                s.append("</td>");
                                s.append("</tr>\n");
                                addHSpace(s, "2", null, "2");
				i++;
                            }
                                addHSpace(s, "2", null, "10");
    			    s.append("</table>");
		    	    imageCheckboxJavascript(s, "usecert", selectedCerts, selectedCerts.size());

                     
                    }
                }
            }
    }

    /**
     * Shows the single stored private key's naming block. Unlike list rows, it is always used,
     * through a hidden usecert0 of 1.
     */
    private void buildSystemCertList(StringBuffer s)
    {
        PrivateKeyInfo cert = null;
        String className = "whiteStripe";
        s.append("<table cellpadding=0 cellspacing=0 border=0>\n");
        cert = editor.privatekeyinfo();
        buildNamingData(s, cert);
        s.append("</table>");
        s.append("<input type='hidden' name='usecert0' value='1'>\n");
    }

    /**
     * Builds the name page of the self-signed flow and turns navigation links on.
     */
    private void buildSelfSignCertName(StringBuffer buf)
    {
        wiz.linksActive = true;
        // When a private key is stored for editor.objIdCert, its issuer details overwrite the
        // editor's name, organization, country and email each time this page is built. Values
        // edited earlier on this page are replaced on every rebuild.
        PrivateKeyInfo privateKeyInfo = PrivateKeyInfo.getInstance(editor.objIdCert);
        if( (editor != null) && (privateKeyInfo != null))
        {
            editor.setSelfSignName(privateKeyInfo.getName());
            // The long attribute name is tried before its short form, for organization and for
            // country. If neither is present, the editor keeps its earlier value.
            if( privateKeyInfo.getCertIssuerRDNDetails().containsKey("Organization") )
                        editor.setSelfSignOrganization((String)privateKeyInfo.getCertIssuerRDNDetails().get("Organization"));
            else
                if ( privateKeyInfo.getCertIssuerRDNDetails().containsKey("O") )
                    editor.setSelfSignOrganization((String)privateKeyInfo.getCertIssuerRDNDetails().get("O"));

            if(privateKeyInfo.getCertIssuerRDNDetails().containsKey("Country"))
                editor.setSelfSignCountry( (String)privateKeyInfo.getCertIssuerRDNDetails().get("Country"));
            else
                if ( privateKeyInfo.getCertIssuerRDNDetails().containsKey("C") )
                    editor.setSelfSignCountry((String)privateKeyInfo.getCertIssuerRDNDetails().get("C"));

            // Email has no short-name fallback and is set even when absent, which can store null
            // in the editor.
            editor.setSelfSignEmail( (String)privateKeyInfo.getCertIssuerRDNDetails().get("EmailAddress"));
        }
        buf.append("<table><tr>");
        // buf, title, name, value size maxlen
        buildReqInputBox(buf, langbean.getValue("wizard.SSCertName.name"), "name", editor.getSelfSignName(), "50", "64");
        buf.append("</tr>\n");
        buf.append("<tr>");
        buildReqInputBox(buf, langbean.getValue("wizard.SSCertName.organization"), "organization", editor.getSelfSignOrganization(), "50", "64");
		buf.append("</tr>\n");
        buf.append("<tr><td class='WizardInputText'>\n");
        buf.append(langbean.getValue("wizard.SSCertName.country"));
        buf.append("</td><td valign='top'>\n");
        // The country picker preselects "US" when the editor holds no country, and uses the list
        // as ordered by getCountries for this language.
        buildSelectList(buf, "country", getCountries(langbean), editor.getSelfSignCountry()==null?"US": editor.getSelfSignCountry(), true, 0, 0);
        buf.append("</td></tr>\n");
		buf.append("<tr>");
        buildInputBox(buf, langbean.getValue("wizard.SSCertName.email"), "email", editor.getSelfSignEmail(), "50", "200");
        buf.append("</tr>\n");
        buf.append("</table>\n");
    }

	/**
	 * Builds the detail page of the self-signed flow. When a private key is stored, it first loads
	 * defaults into the editor from that key's certificate: algorithm, alternative names, serial,
	 * duration, key length and verify-on-use setting. It then renders inputs whose key length and
	 * algorithm choices depend on the security mode.
	 */
	private void buildSelfSignCertInfo(StringBuffer s)
	{
		List<String> ipAddressList = null;
		List<String> dnsNameList = null;
		
		PrivateKeyInfo privatecert = PrivateKeyInfo.getInstance(editor.objIdCert);
		try {
			if (privatecert != null) {
			    // drop the cached system certificate entry for this object
                Controller.removeSystemCertCacheEntry(editor.objIdCert);
		        // Any failure while reading the certificate is logged and the page still renders.
		        // The name lists then stay null, and the editor's IP and DNS values are left as
		        // they were.
		        X509Certificate cf = (X509Certificate)privatecert.getCertificate();
		        if (cf != null) {
					// Only SHA1withRSA (ignoring case) is kept. Any other algorithm, whatever it
					// is, is shown as SHA256withRSA.
					if ("SHA1withRSA".equalsIgnoreCase(cf.getSigAlgName())){
						editor.setSelfSignAlgo("SHA1withRSA");
					} else {
						editor.setSelfSignAlgo("SHA256withRSA");
					}
					// Each alternative name is a list holding a type code and a value. Type 7
					// entries go to the IP list, type 2 entries to the DNS list, and entries of
					// any other type are dropped.
					Collection<List<?>> altNames = cf.getSubjectAlternativeNames();
			        if( altNames != null ) {
			        	ipAddressList = new ArrayList<String>();
			        	dnsNameList = new ArrayList<String>();
			        	Iterator<List<?>> itAltNames = altNames.iterator();
			        	List extensionEntry = null;
			        	Integer nameType = null;
			        	String name = null;
			        	while(itAltNames.hasNext()) {
			        		extensionEntry = (List)itAltNames.next();
			        		nameType = (Integer)extensionEntry.get(0);
			        		name = (String)extensionEntry.get(1);
			        		// A null type code is skipped rather than compared.
			        		if(nameType != null) {
			        			if (nameType.toString().equalsIgnoreCase("7")) {
		        					ipAddressList.add(name);
			        			}
		        				else if (nameType.toString().equalsIgnoreCase("2")) {
		        					dnsNameList.add(name);
			        			}
			        		}
			        	}
			        }
		        }
		    }
		} 
		catch (Exception e) {
            BaseUIGlobals.out.logException("[DigiCertBean] (nonfatal) Exception getting raw certificate for thumbprint", e);
		}
		
        // Runs even if reading the certificate failed, so serial, duration, key length and
        // verify-on-use still come from the stored key.
        if (editor != null && privatecert != null) {
        	// A missing serial leaves the editor's serial unchanged instead of clearing it.
        	if (privatecert.getCertIssuerSerial() != null) {
				editor.setSelfSignSerial(privatecert.getCertIssuerSerial().toString());
        	}
        	editor.setSelfSignDays(privatecert.getDuration());
        	// The joined string fills the text box, and the same string is split again into parsed
        	// values for the editor. Example: entries a and b become "a,b" and then a two-element
        	// array.
        	if (ipAddressList != null) {
        		editor.setIPAddressesStr(BaseUtils.join(ipAddressList, ","));
        		editor.setIPAddresses(getIPs(BaseUtils.join(ipAddressList, ",")));
        	}
        	if (dnsNameList != null) {
        		editor.setDNSNamesStr(BaseUtils.join(dnsNameList, ","));
        		editor.setDNSNames(getDNSs(BaseUtils.join(dnsNameList, ",")));
        	}
            // The key length is stored as text so the select list below can preselect it by value.
            editor.setSelfSignKeyLen(Integer.toString(privatecert.getPublicKeyLen()));
			editor.setSelfSignVerifyonUse(privatecert.getVerifyOnUse());
        }

        s.append("<table><tr>");
        // buf, title, name, value size maxlen
        buildReqInputBox(s, langbean.getValue("wizard.SSCertInfo.serialno"), "serialno", editor.getSelfSignSerial(), "10", "128");
        s.append("</tr>\n");
        s.append("<tr>");

		buildReqInputBox(s, langbean.getValue("wizard.SSCertInfo.duration"), "duration", editor.getSelfSignDays(), "10", "9");
        s.append("</tr>\n");
        // add ipaddress, dns collection
		s.append("<tr>");
		buildInputBox(s, langbean.getValue("wizard.SSCertInfo.ipAddresses"), "ipAddresses", editor.getIPAddressesStr(), "30", "256");
		s.append("</tr>\n");
		s.append("<tr>");
		buildInputBox(s, langbean.getValue("wizard.SSCertInfo.dnsNames"), "dnsNames", editor.getDNSNamesStr(), "30", "256");
		s.append("</tr>\n");
        s.append("<tr><td class='WizardInputText'>\n");
        s.append(langbean.getValue("wizard.SSCertInfo.length"));
        s.append(":");
        s.append("</td><td valign='top'>\n");
        // Key length choices depend on the security mode: 512 only when the mode is off, 1024
        // unless the mode is strict, and 2048 always. Example: in a mode that is neither off nor
        // strict, the list is 1024 and 2048.
        NameValuePairs nv = new NameValuePairs();
		if (SCISecurityMode.SECURITY_MODE == SCISecurityMode.MODE_OFF) {
			nv.addElement("512", "512");		
		}
        if (SCISecurityMode.SECURITY_MODE != SCISecurityMode.MODE_STRICT) {	
			nv.addElement("1024", "1024");
		}
		nv.addElement("2048", "2048");
        buildSelectList(s, "keylen", nv, editor.getSelfSignKeyLen(), true, 0, 1);
        s.append("</td></tr>\n");

		s.append("<tr><td class='WizardInputText'>\n");
        s.append(langbean.getValue("wizard.SSCertInfo.algo"));
        s.append(":");
        s.append("</td><td valign='top'>\n");
        NameValuePairs rsa = new NameValuePairs();
		boolean algAlreadyIn = false;
		
		// Outside strict mode, each listed algorithm is offered only if SCISignature.getInstance
		// accepts it; a rejected one is logged and left out. SHA256withRSA is added afterwards
		// unless it was already accepted, so it is always offered, and in strict mode it is the
		// only choice.
		if (SCISecurityMode.SECURITY_MODE != SCISecurityMode.MODE_STRICT) {
			for (String sigAlg: sigAlgList) {
			    try {
					Signature sigCheck = SCISignature.getInstance(sigAlg);
					// The instance is only a probe. It is discarded at once; only whether it could
					// be created matters.
					sigCheck = null;
					if (sigAlg.equalsIgnoreCase("SHA256withRSA")) {
						algAlreadyIn = true;
					}
					rsa.addElement(sigAlg, sigAlg);
			    }
				catch (Exception ex) {
					String msg = sigAlg + " is non-FIPS compliant signature algorithm, not display it in UI";
					BaseUIGlobals.out.logInfo(msg);
				}
			}
		}
		
		// Keeps SHA256withRSA selectable even when every probe failed, so the preselected default
		// always exists in the list.
		if (!algAlreadyIn) {
			rsa.addElement("SHA256withRSA", "SHA256withRSA");
		}
        buildSelectList(s, "algo", rsa, editor.getSelfSignAlgo(), true, 0, 1);
        s.append("</td></tr>\n");
		
		// Only two verify-on-use boxes appear on this page. A crlcache token in the stored setting
		// is parsed but has no box, so the script below is told of two.
		String val = editor.getSelfSignVerifyonUse();

        Vector selVect = new Vector(3);

        boolean validity = false;
        boolean chain = false;
        boolean crlCache = false;
        if (val != null) {
            StringTokenizer tokenizer = new StringTokenizer(val,",");
            int i = 40;
            while (tokenizer.hasMoreTokens() && i-- > 0) {
                String tmp = tokenizer.nextToken();
                if (tmp.equalsIgnoreCase("validity"))
                    validity = true;
                if (tmp.equalsIgnoreCase("authchain"))
                    chain = true;
                if (tmp.equalsIgnoreCase("crlcache"))
                    crlCache = true;
	    }
        }

        spacerLine3(s);
        s.append("<tr><td colspan=2><table cellpadding=\"3\" cellspacing=\"0\" ");
        s.append("valign=\"top\">\n");
        s.append("<tr><td class=\"WizardInputText\" nowrap align='left'>");
        s.append(langbean.getValue("wizard.CertCList.validatewhenused"));
        s.append(":");
        s.append("</td>");

        s.append("<td class=\"");
        s.append("WizardInputRadio");
        s.append("\" valign=\"top\">&nbsp;");

        if (validity) {
            buildImgCheckbox(s, 0, "verifyonuse", null, "validity", "false", "validity", "WizardInputRadio");
            selVect.addElement("validity");
        }
        else {
            buildImgCheckbox(s, 0, "verifyonuse", null, "validity", "false", "false", "WizardInputRadio");
            selVect.addElement("false");
        }


        s.append("</td><td class=\"");
        s.append("WizardInputRadio");
        s.append("\" nowrap >");
        s.append(langbean.getValue("wizard.CertCList.valValidity"));
        s.append("</td>");



        s.append("<td class=\"");
        s.append("WizardInputRadio");
        s.append("\" valign=\"top\">&nbsp;");

        if (chain) {
            buildImgCheckbox(s, 1, "verifyonuse", null, "authchain", "false", "authchain", "WizardInputRadio");
            selVect.addElement("authchain");
        }
        else {
            buildImgCheckbox(s, 1, "verifyonuse", null, "authchain", "false", "false", "WizardInputRadio");
            selVect.addElement("false");
        }
        s.append("</td><td class=\"");
        s.append("WizardInputRadio");
        s.append("\"  nowrap>");
        s.append(langbean.getValue("wizard.CertCList.valChain"));
        s.append("</td></tr></table></td></tr>");

		// A separate single checkbox records whether the self-signed certificate is a CA. It is
		// preset from the editor and scripted independently of the verify-on-use group.
		Vector cavect = new Vector(1);
		s.append("<tr><td class=\"WizardInputText\" nowrap align='left'>");
        s.append(langbean.getValue("wizard.CertCList.selfca"));
        s.append(":");
        s.append("</td>");

		 s.append("<td class=\"");
        s.append("WizardInputRadio");
        s.append("\" valign=\"top\">&nbsp;");

		if (editor.getSelfSignCA()) {
			buildImgCheckbox(s, 0, "selfsignca", null, "true", "false", "true", "WizardInputRadio");
			cavect.addElement("true");
		}
		else {
            buildImgCheckbox(s, 0, "selfsignca", null, "true", "false", "false", "WizardInputRadio");
            cavect.addElement("false");
        }
		s.append("</td></tr>\n");
        s.append("</table>\n");
		imageCheckboxJavascript(s, "selfsignca", cavect, 1, "images.TradingProfiles.onbutton");
		// The count of 2 matches the two boxes written above, validity and authchain.
		imageCheckboxJavascript(s, "verifyonuse", selVect, 2, "images.TradingProfiles.onbutton");

    }
	
/**
 * Default name with no uniqueness check: type -1 skips the suffix loop in the two-argument form.
 */
public static String getCertDefaultName(CertificateInfoBase cert) { 
	return getCertDefaultName(cert, -1);
}
	
/**
 * Derives a default name: the certificate's own name if set, else its subject Organization and
 * issuer serial joined with a hyphen, else the serial alone. When type is 0 or more, suffixes are
 * added until the name is unique. Type 13 checks the trusted store; any other type checks the CA
 * store.
 */
public static String getCertDefaultName(CertificateInfoBase cert, int type) {
    String defaultName = "";
    if (cert.getName() == null) {
        defaultName = cert.getSubjectRDNData("Organization");
        if (cert.getIssuerSerial() != null) {
            if (defaultName != null)
                defaultName = new StringBuffer(defaultName)
                                .append("-")
                                .append(cert.getIssuerSerial())
                                .toString();
            else
                defaultName = "" + cert.getIssuerSerial();
        }
    }
    else
        defaultName = cert.getName();
        
    if (type > -1) {
	    boolean unique = false;
	    int j = 0;
		while (!unique) {
			// The suffix builds on the previous attempt: "Acme", then "Acme-1", then "Acme-12",
			// then "Acme-123".
			if (j > 0) {
				if (j == 1)
					defaultName = defaultName+"-"+new Integer(j).toString();
				else 
			    	defaultName = defaultName+new Integer(j).toString();
			}
	        // A failed check ends the search, and the current name is kept.
	        try {
	        	if (type == 13) {
					unique = TrustedCertificateInfo.isNameUnique(defaultName);	        
	        	} else {
					unique = CACertificateInfo.isNameUnique(defaultName);
		        }
	        } catch (Exception ep) {
	        	ep.printStackTrace();
	        	System.out.println("check uniqueness of cert name "+defaultName+" failed");
	        	break;
	        }
			j++;
		}
	}
    return defaultName;

}
	

/**
 * Variant used by the row naming blocks. It reads the Organization value under the long attribute
 * name if the subject text contains it, and under "O" otherwise. Suffixes are added only outside
 * edit mode, where navigation links are also turned on. In edit mode the derived or stored name is
 * returned unchanged.
 */
private String getCertDefaultName(CertificateInfoBase cert, int type, String actionType)
{
	
    String defaultName = "";
    String rdnString = cert.getSubjectRDN()  ;
    if( (cert != null) && (cert.getName() == null) )
    {
        // The test is a plain substring match on the whole subject text, not a lookup of a
        // specific attribute.
        if(rdnString.contains("Organization"))
        {
            defaultName = cert.getSubjectRDNData("Organization");
        }else
        {
            defaultName = cert.getSubjectRDNData("O");
        }

        if (cert.getIssuerSerial() != null) 
        {
            if (defaultName != null)
                defaultName = new StringBuffer(defaultName)
                                .append("-")
                                .append(cert.getIssuerSerial())
                                .toString();
            else
                defaultName = "" + cert.getIssuerSerial();
        }
    }
    else
        defaultName = cert.getName();
     

         // The suffixing and the choice of store match the public form; only the failure handling
         // differs, logging through the UI log.
         if(!("EDIT".equalsIgnoreCase(editor.actionType)) )
	 {
		wiz.linksActive = true;
                if (type > -1) 
		{
		    boolean unique = false;
		    int j = 0;
			while (!unique) 
			{
				if (j > 0) 
				{
					if (j == 1)
						defaultName = defaultName+"-"+new Integer(j).toString();
					else 
				    	defaultName = defaultName+new Integer(j).toString();
				}
		        try 
		        {
		        	if (type == 13) 
		        	{
						unique = TrustedCertificateInfo.isNameUnique(defaultName);	
		        	} 
		        	else 
		        	{
						unique = CACertificateInfo.isNameUnique(defaultName);
			        }
		        } 
		        catch (Exception ep) 
		        {
		        	BaseUIGlobals.out.logException("[DigiCertBean:getCertDefaultName] check uniqueness of cert name "+defaultName+" failed", ep);
		        	break;
		        }
				j++;
			}
		}
	}
	return defaultName;
}

    /**
     * Builds one certificate's block on the selection page: the name box, verify-on-use
     * checkboxes, a summary, thumbprints, an optional validity status and, for objectType 22, the
     * group controls. Every field name carries count, so row blocks on one page do not collide and
     * the server can match them to list positions.
     */
    private void buildNamingData(StringBuffer s, CertificateInfoBase cert, int count)
    {
        s.append("<tr>\n");
        // The editor's action type decides here whether uniqueness suffixes are applied.
        String defaultName = getCertDefaultName(cert, editor.objectType(), editor.actionType);

        buildReqInputBox(s, langbean.getValue("wizard.CertCList.name"), "name" + count, defaultName, "50", "64");
        s.append("</tr>\n");
        s.append("<tr>\n");
        s.append("<td class=\"");
        s.append("WizardInputText");
        s.append("\">");
        s.append(" ");
        s.append("</tr>\n");
        s.append("&nbsp;</td></tr>\n");
        s.append("<tr><td>");
        String val = cert.getVerifyOnUse();

        Vector selVect = new Vector(3);

        boolean validity = false;
        boolean chain = false;
        boolean crlCache = false;
        // Parsed as in buildValidate: up to 40 comma-separated tokens, with names matched ignoring
        // case.
        if (val != null) {
            StringTokenizer tokenizer = new StringTokenizer(val,",");
            int i = 40;
            while (tokenizer.hasMoreTokens() && i-- > 0) {
                String tmp = tokenizer.nextToken();
                if (tmp.equalsIgnoreCase("validity"))
                    validity = true;
                if (tmp.equalsIgnoreCase("authchain"))
                    chain = true;
                if (tmp.equalsIgnoreCase("crlcache"))
                    crlCache = true;
	    }
        }

        spacerLine3(s);
        // Starts at three and drops to two for a self-signed certificate, matching the boxes
        // actually written.
        int iNumCheckboxes = 3;
        s.append("<tr><td colspan=2><table cellpadding=\"3\" cellspacing=\"0\" ");
        s.append("valign=\"top\">\n");
        s.append("<tr><td class=\"WizardInputText\" nowrap align='left'>");
        s.append(langbean.getValue("wizard.CertCList.validatewhenused"));
        s.append(":");
        s.append("</td>");

        s.append("<td class=\"");
        s.append("WizardInputRadio");
        s.append("\" valign=\"top\">&nbsp;");

        if (validity) {
            buildImgCheckbox(s, 0, "verifyonuse" + count, null, "validity", "false", "validity", "WizardInputRadio");
            selVect.addElement("validity");
        }
        else {
            buildImgCheckbox(s, 0, "verifyonuse" + count, null, "validity", "false", "false", "WizardInputRadio");
            selVect.addElement("false");
        }


        s.append("</td><td class=\"");
        s.append("WizardInputRadio");
        s.append("\" nowrap >");
        s.append(langbean.getValue("wizard.CertCList.valValidity"));
        s.append("</td>");



        s.append("<td class=\"");
        s.append("WizardInputRadio");
        s.append("\" valign=\"top\">&nbsp;");

        if (chain) {
            buildImgCheckbox(s, 1, "verifyonuse" + count, null, "authchain", "false", "authchain", "WizardInputRadio");
            selVect.addElement("authchain");
        }
        else {
            buildImgCheckbox(s, 1, "verifyonuse" + count, null, "authchain", "false", "false", "WizardInputRadio");
            selVect.addElement("false");
        }
        s.append("</td><td class=\"");
        s.append("WizardInputRadio");
        s.append("\"  nowrap>");
        s.append(langbean.getValue("wizard.CertCList.valChain"));
        s.append("</td>");

        s.append("<td class=\"");
        s.append("WizardInputRadio");
        s.append("\" valign=\"top\">&nbsp;");

        String subjRdn = cert.getNormalizedSubjectRDN();

        // A certificate whose normalized subject equals its issuer (ignoring case) is treated as
        // self-signed and gets no CRL box. A null subject counts as not self-signed.
        if (subjRdn != null && subjRdn.compareToIgnoreCase(
		cert.getNormalizedIssuerRDN()) == 0)
	   iNumCheckboxes = 2;
	else {
	    if (crlCache) {
		buildImgCheckbox(s, 2, "verifyonuse" + count, null, "crlcache", "false", "crlcache", "WizardInputRadio");
		selVect.addElement("crlcache");
	    }
	    else {
		buildImgCheckbox(s, 2, "verifyonuse" + count, null, "crlcache", "false", "false", "WizardInputRadio");
		selVect.addElement("false");
	    }
	    s.append("</td><td class=\"");
	    s.append("WizardInputRadio");
	    s.append("\" nowrap >");
	    s.append(langbean.getValue("wizard.CertCList.valCRL"));
	}

        s.append("</td></tr></table>\n");

        s.append("</td></tr><tr>\n");
        s.append("<td valign='top' class='WizardInputText' colspan=2>");
        s.append("&nbsp;</td></tr>\n");
        s.append("<tr>\n");
        s.append("<td valign='top' class='WizardInputText'>");
        s.append(langbean.getValue("wizard.CertCList.summary"));
        s.append(":");
        s.append("</td>");
        s.append("<td class='WizardInputRadio' valign='top'>");
        // An issuer name of exactly "RSA" marks an entry held as a bare RSA key. Such an entry
        // gets no summary, and its thumbprint is computed from the stored key's encoding instead
        // of a certificate's.
        if (!cert.getIssuerRDN().equals("RSA")) 
        certData(s, cert);
        s.append("</td></tr><tr>\n");
        s.append("<td valign='top' class='WizardInputText'>");
        s.append(langbean.getValue("wizard.CertCList.Thumbprint"));
        s.append(":");
        s.append("</td>");
        s.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
        Certificate cf = null;
        byte[] bTemp = null;
        RSAPublicKey rsaCert = null;
		try {
			// The raw key is fetched from the database by the entry's raw object id; the other
			// branch uses the parsed certificate.
			if (cert.getIssuerRDN().equals("RSA")) {
				rsaCert = cert.getRawRSACertificateFromDB(cert.getRawCertObjectID());
				bTemp = rsaCert.getEncoded();
			} else {
		        cf = cert.getRawCertificate();
		        bTemp = cf.getEncoded();
			}
		} catch (Exception e) {
            // On failure bTemp stays null, and the thumbprint cell is left empty apart from the
            // trailing space.
            BaseUIGlobals.out.logException("[DigiCertBean] (nonfatal) Exception getting raw certificate for thumbprint", e);
		}
        if (bTemp != null) {
            // getThumbprints returns one entry per digest, separated by commas. Each entry is
            // shown HTML-escaped on its own line.
            String ssThumbprints = DigiCertEditor.getThumbprints(bTemp);
            StringTokenizer st = new StringTokenizer(ssThumbprints, ",");
            while (st.hasMoreTokens()) {
                String ssNextToken = st.nextToken();
				// An entry containing "algorithm not found" shows only the text before its first
				// colon, followed by a localized error, instead of the raw entry.
				if (ssNextToken.indexOf("algorithm not found") >= 0) {
					try {
						StringTokenizer st1 = new StringTokenizer(ssNextToken, ":");
						String ssAlg = st1.nextToken();
						if (ssAlg != null) {
							s.append(BaseUIGlobals.processHTMLDisplayValue(ssAlg));
							s.append(BaseUIGlobals.processHTMLDisplayValue(": "));
							s.append(BaseUIGlobals.processHTMLDisplayValue(langbean.getValue("Label.errorCertNoAlg")));
						}
					}
					catch (Exception e) {
		                if (BaseUIGlobals.out.debug)
                    		BaseUIGlobals.out.logException("[DigiCertList] (nonfatal) Exception initializing string tokenizer", e);
					}
				} else {
					s.append(BaseUIGlobals.processHTMLDisplayValue(ssNextToken));
				}
                if (st.hasMoreTokens())
                    s.append("<br>");
            }
        }
        s.append("&nbsp;</td></tr>\n");
        
        // The validity status row appears only when the editor holds a checked-in file name.
        if (editor.getCheckinFile() != null) {
        	s.append("<tr><td valign='top' class='WizardInputText'>");
			s.append(langbean.getValue("Label.CertValidityStatus"));
			s.append(": </td>");
		    s.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
			s.append(getMappedVerificationStatus(count));
        	s.append("</td></tr>\n");
        }
        
        // The checkbox script is named per row and told 2 or 3 boxes, to match what was written
        // above.
        imageCheckboxJavascript(s, "verifyonuse" + count, selVect, iNumCheckboxes, "images.TradingProfiles.onbutton");
        
        // Group controls are added only for objectType 22, the same condition getValidator uses
        // for the group picker check.
        if (editor.objectType() == 22) {
	        buildCertGroup(s, cert, count);
        }
    }
    

    /**
     * Renders the group controls for one certificate row. The CertGroup is cached in the editor:
     * keyed by the row index as a string when there is a list, or held as the single group
     * otherwise. It is created from the database on first use.
     */
    private void buildCertGroup(StringBuffer s, CertificateInfoBase cert, int count)
    {
    	CertGroup cg = null;
    	// The list case is checked first, so a list and a single certificate together use the
    	// per-row map.
    	if (editor.getCertList() != null) {
    		String key = String.valueOf(count);
    		Map<String, CertGroup> cgMap = editor.getCertGroupMap();
    		if (cgMap != null) {
    			cg = cgMap.get(key);
    		}
    		if (cg == null) {
    			try {
	    			// Creating a CertGroup from the object id reads the database and can throw
	    			// SQLException. The new group is stored in the editor, so later page builds
	    			// and confirmCert reuse the same object.
	    			cg = new CertGroup(cert.getObjectID());
	    			editor.addCertGroupMapping(key, cg);
    			} catch (SQLException sqle) {
                    BaseUIGlobals.out.logException("[DigiCertBean] Caught exception load certificate group for " + cert.getObjectID(), sqle);
    			}
    		}
    	} else if (editor.cert() != null) {
    		// The single-certificate case keeps one group in the editor instead of a map entry.
    		cg = editor.getCertGroup();
    		if (cg == null) {
    			try {
	    			cg = new CertGroup(cert.getObjectID());
	    			editor.setCertGroup(cg);
    			} catch (SQLException sqle) {
                    BaseUIGlobals.out.logException("[DigiCertBean] Caught exception load certificate group for " + cert.getObjectID(), sqle);
    			}
    		}
    	} else {
    		BaseUIGlobals.out.logWarn("[DigiCertBean] Unexpected, both cert and certList are null.");
    	}
    	      
        // Without a group, whether from a failed load or from having neither source, the whole
        // section is left out.
        if (cg == null) {
            return;
        }
        List<String> uniqueGroups = null;
		try {
			// All existing group names. If they cannot be loaded, the pickers are built from an
			// empty list.
			uniqueGroups = CertGroup.getUniqueGroups();
		} catch (SQLException e) {
            BaseUIGlobals.out.logException("[DigiCertBean] Unable to load unique groups.", e);
            uniqueGroups = new ArrayList<String>();
		}
        String nameDefault = null;
        // Newly chosen groups take precedence over the stored membership. If the first new group
        // is not an existing group, it is treated as a name typed earlier and returned to the text
        // box rather than the selected list.
        List<String> editGroup = cg.getNewGroupList();
        if (editGroup != null && editGroup.size() > 0) {
        	if (!uniqueGroups.contains(editGroup.get(0))) {
        		nameDefault = editGroup.get(0);
           	}
        } else {
        	editGroup = cg.getGroupList();
        }
        // selected holds the row's groups minus that typed name; the available list built below
        // holds existing groups not already chosen. Both are HTML-escaped. Example: existing [a,
        // b, c] and new [x, a] give text box x, selected [a], available [b, c].
        NameValuePairs selected = new NameValuePairs();
        for (String group : editGroup) {
        	if (!group.equals(nameDefault)) {
        		selected.addElement(BaseUIGlobals.processHTMLDisplayValue(group), BaseUIGlobals.processHTMLDisplayValue(group));
        	}
        }
        if (BaseUIGlobals.out.debug) {
            BaseUIGlobals.out.logDebug("[DigiCertBean] editGroup:" + editGroup + ", selected:" + selected.toString());
        }
        s.append("<tr>\n");
        s.append("<td class=\"WizardInputText\" colspan=2>&nbsp;</td>");
    	s.append("</tr>\n");
        s.append("<tr>\n");
        
        LinkedList certList = editor.getCertList();
        // Only the first row of a multi-entry list gets apply-to-all behaviour. Typing in its name
        // box unchecks checkglobal, and that box starts empty instead of holding the typed name.
        if (certList != null && certList.size() > 1 && count == 0) {
	        buildInputBoxWithSript(s,
	        		"", langbean.getValue("wizard.certgroup.create"), "certGroupName" + count, "", "20", "255", false, null, "onChange=\"document.wizform.checkglobal.checked=false;\" ");
        } else {
	        buildInputBox(s,
	        		langbean.getValue("wizard.certgroup.create"), "certGroupName" + count, nameDefault, "20", "255");
        }
        
        s.append("</tr>\n");
            
        // Available groups exclude anything in the row's group list, including the typed name if
        // it happened to exist.
        NameValuePairs nvPairs = new NameValuePairs();
        for (String group : uniqueGroups) {
        	if (!editGroup.contains(group)) {
        		nvPairs.addElement(BaseUIGlobals.processHTMLDisplayValue(group), BaseUIGlobals.processHTMLDisplayValue(group));
        	}
        }
        s.append("<tr>\n");
        s.append("<td valign='top' class=\"WizardInputText\">");
        s.append(langbean.getValue("wizard.certgroup.select:"));
        s.append("</td>\n");
        s.append("<td class=\"WizardInputText\">\n");
		// The first row's picker is built with the leading true flag, and the apply-to-all
		// checkbox is added after it. Other rows get the plain picker.
		if (certList != null && certList.size() > 1 && count == 0) {
               buildMultiPicker(true,
	                s,
	                nvPairs,
	                selected,
	                uniqueGroups.size(),
	                null,
	                null,
	                null,
	                null,
	                null,
	                "Label.AvailableGroups",
	                "Label.SelectedGroups",
	                "certGroup" + count,
	                "certGroupSelect" + count);
        	s.append("</td></tr>\n");
        	buildApplyCg(s, certList.size());
		} else {
	     	buildMultiPicker(s,
	                nvPairs,
	                selected,
	                uniqueGroups.size(),
	                null,
	                null,
	                null,
	                null,
	                null,
	                "Label.AvailableGroups",
	                "Label.SelectedGroups",
	                "certGroup" + count,
	                "certGroupSelect" + count);
        	s.append("</td></tr>\n");
		}
        // The picker script is appended once per row that renders groups.
        buildMultiPickerJScript(s);
    
    }
/**
 * Adds an apply-to-all checkbox and its script. When the box is checked, applyCgOptions copies row
 * 0's group name to rows 1 through size-1 and makes each row's picker match row 0. Example: size 3
 * updates rows 1 and 2 and leaves row 0 as the source.
 */
private void buildApplyCg(StringBuffer s, int size) {
	s.append("<tr><td class=\"WizardInputText\" colspan=\"2\">\n");
	s.append(langbean.getValue("wizard.certgroup.applyCg"));
	s.append("&nbsp;<input name=\"checkglobal\" type=\"checkbox\" onclick=\"applyCgOptions(");
	s.append(size);
	s.append(")\"></td></tr>\n");
	s.append("<script language=\"JavaScript1.2\">");
	s.append("<!--\n");
		s.append("function applyCgOptions(size) {\n");
		s.append("  var fm = document.wizform;\n");
		s.append("  if (fm.checkglobal != 'undefined' && fm.checkglobal.checked == true) {\n");
		// Starts at 1 because row 0 is the source. Unchecking the box changes nothing back.
		s.append("    for (var i = 1; i < size; i ++) {\n");
		s.append("      var src = document.wizform.certGroupName0;\n");
		s.append("      var target = eval(\"document.wizform.certGroupName\" + i);\n");
        s.append("      target.value = src.value;\n");
        s.append("      var cg = document.wizform.certGroup0;\n");
        s.append("      var cgSelect = document.wizform.certGroupSelect0;\n");
        s.append("      var targetCg = eval(\"document.wizform.certGroup\" + i);\n");
        s.append("      var targetCgSelect = eval(\"document.wizform.certGroupSelect\" + i);\n");
        // The direction is decided by comparing option counts: if row 0 has more selected options
        // than the target row, options move toward the target's selected list.
        s.append("      setSelectOptions(cgSelect.options.length > targetCgSelect.options.length, i, cg, cgSelect, targetCg, targetCgSelect);\n");
	 	s.append("    }\n");
		s.append("  }\n");
		s.append("}\n");
        // Marks the target options that also appear on the matching side of row 0, then presses
        // the picker's arrow to move them. Moving left to right, the target's available options
        // that row 0 has selected are marked; otherwise the target's selected options that row 0
        // has available are marked.
        s.append("function setSelectOptions(leftToRight, i, cg, cgSelect, targetCg, targetCgSelect) {\n");
        s.append("  var t = (leftToRight) ? targetCg : targetCgSelect;\n");
        s.append("  var s = (leftToRight) ? cgSelect : cg;\n");
        // When row 0's list on the side being drawn from is empty, the double arrow moves every
        // option instead of only the marked ones.
        s.append("  var doubleArrow = (leftToRight) ? cg.options.length == 0 : cgSelect.options.length == 0;\n");
        s.append("  for (z = 0; z < t.options.length; z ++) {\n");
        s.append("    for (j =0; j < s.options.length; j ++) {\n");
        s.append("      if (t.options[z].value.length > 0 && t.options[z].value == s.options[j].value) {\n");
        s.append("        t.options[z].selected = true;\n");
        s.append("        //alert('t.options[' + z + '].vale=' + s.options[j].value);\n");
        s.append("        break;\n");
        s.append("      } else {\n");
        s.append("\t  t.options[z].selected = false;\n");
        s.append("        //alert('no match, z,j:' + z + ',' + j);\n");
        s.append("      }\n");
        s.append("    }\n");
        s.append("  }\n");
        // Dblarrowclick and arrowclick are page functions taking source and target list names
        // built from the row index.
        s.append("  if (doubleArrow) {\n");
        s.append("    if (leftToRight) Dblarrowclick(\"wizform.certGroup\" + i, \"wizform.certGroupSelect\" + i);\n");
        s.append("      else Dblarrowclick(\"wizform.certGroupSelect\" + i, \"wizform.certGroup\" + i);\n");
        s.append("  } else {\n");
        s.append("    if (leftToRight) arrowclick(\"wizform.certGroup\" + i, \"wizform.certGroupSelect\" + i);\n");
        s.append("      else arrowclick(\"wizform.certGroupSelect\" + i, \"wizform.certGroup\" + i);\n");
        s.append("  }\n");
        s.append("}\n");
	s.append("-->\n");
	s.append("</script>\n");
}  

    /**
     * Builds the naming block for a stored private key. It holds a default name, verify-on-use
     * boxes named without a row index, and a summary from appendSystemCertData. The default is the
     * stored name, or "Certificate" followed by a hyphen and the issuer serial.
     */
    private void buildNamingData(StringBuffer s, PrivateKeyInfo cert)
    {
        String defaultName = "";
        s.append("<tr>\n");
        if (cert.getName() == null) {
            defaultName = "Certificate";
            if (cert.getCertIssuerSerial() != null) {
                if (defaultName != null)
                    defaultName = new StringBuffer(defaultName)
                                    .append("-")
                                    .append(cert.getCertIssuerSerial())
                                    .toString();
                else
                    defaultName = "" + cert.getCertIssuerSerial();
            }
        }
        else
            defaultName = cert.getName();
        // Digits are appended until the check reports a unique name, using the trusted store for
        // objectType 13 and the CA store otherwise. Example: "Certificate-5", then
        // "Certificate-51", then "Certificate-512". The loop ends only when a check returns true.
        boolean unique = false;
	    int j = 0;
		while (!unique) {
			if (j > 0)
		    	defaultName = defaultName+new Integer(j).toString();
	        try {
	        	if (editor.objectType() == 13) {
					unique = TrustedCertificateInfo.isNameUnique(defaultName);	        
	        	} else {
					unique = CACertificateInfo.isNameUnique(defaultName);
		        }
	        } catch (Exception ep) {
	        	ep.printStackTrace();
	        	System.out.println("check uniqueness of cert name "+defaultName+" failed");
	        }
			j++;
		}
        // The field is always name0, matching the hidden usecert0 that buildSystemCertList writes.
        buildReqInputBox(s, langbean.getValue("wizard.CertCList.name"), "name0", defaultName, "50", "64");
        s.append("</tr>\n");

        // verify certificate on use options
        String val = cert.getVerifyOnUse();

        Vector selVect = new Vector(3);

        boolean validity = false;
        boolean chain = false;
        boolean crlCache = false;
        // Parsed as in buildValidate: up to 40 tokens, with names matched ignoring case.
        if (val != null) {
            StringTokenizer tokenizer = new StringTokenizer(val,",");
            int i = 40;
            while (tokenizer.hasMoreTokens() && i-- > 0) {
                String tmp = tokenizer.nextToken();
                if (tmp.equalsIgnoreCase("validity"))
                    validity = true;
                if (tmp.equalsIgnoreCase("authchain"))
                    chain = true;
                if (tmp.equalsIgnoreCase("crlcache"))
                    crlCache = true;
	    }
        }

        spacerLine3(s);
        int iNumCheckboxes = 3;
        s.append("<tr><td colspan=2><table cellpadding=\"3\" cellspacing=\"0\" ");
        s.append("valign=\"top\">\n");
        s.append("<tr><td class=\"WizardInputText\" nowrap align='left'>");
        s.append(langbean.getValue("wizard.CertCList.validatewhenused"));
        s.append(":");
        s.append("</td>");

        s.append("<td class=\"");
        s.append("WizardInputRadio");
        s.append("\" valign=\"top\">&nbsp;");

        if (validity) {
            buildImgCheckbox(s, 0, "verifyonuse", null, "validity", "false", "validity", "WizardInputRadio");
            selVect.addElement("validity");
        }
        else {
            buildImgCheckbox(s, 0, "verifyonuse", null, "validity", "false", "false", "WizardInputRadio");
            selVect.addElement("false");
        }


        s.append("</td><td class=\"");
        s.append("WizardInputRadio");
        s.append("\" nowrap >");
        s.append(langbean.getValue("wizard.CertCList.valValidity"));
        s.append("</td>");



        s.append("<td class=\"");
        s.append("WizardInputRadio");
        s.append("\" valign=\"top\">&nbsp;");

        if (chain) {
            buildImgCheckbox(s, 1, "verifyonuse", null, "authchain", "false", "authchain", "WizardInputRadio");
            selVect.addElement("authchain");
        }
        else {
            buildImgCheckbox(s, 1, "verifyonuse", null, "authchain", "false", "false", "WizardInputRadio");
            selVect.addElement("false");
        }
        s.append("</td><td class=\"");
        s.append("WizardInputRadio");
        s.append("\"  nowrap>");
        s.append(langbean.getValue("wizard.CertCList.valChain"));

        // A key whose normalized subject equals its issuer gets two boxes; otherwise the CRL box
        // is added as index 2.
        if(cert.getNormalizedSubjectRDN().compareToIgnoreCase(
	   cert.getNormalizedIssuerRDN()) == 0)
	   iNumCheckboxes = 2;
	else {


	    s.append("</td>");

	    s.append("<td class=\"");
	    s.append("WizardInputRadio");
	    s.append("\" valign=\"top\">&nbsp;");

	    if (crlCache) {
		buildImgCheckbox(s, 2, "verifyonuse", null, "crlcache", "false", "crlcache", "WizardInputRadio");
		selVect.addElement("crlcache");
	    }
	    else {
		buildImgCheckbox(s, 2, "verifyonuse", null, "crlcache", "false", "false", "WizardInputRadio");
		selVect.addElement("false");
	    }
	    s.append("</td><td class=\"");
	    s.append("WizardInputRadio");
	    s.append("\" nowrap >");
	    s.append(langbean.getValue("wizard.CertCList.valCRL"));
	}

        s.append("</td></tr></table>\n");


        s.append("<tr>\n");
        s.append("<td valign='top' class='WizardInputText' colspan=2>");
        s.append("&nbsp;</td></tr\n");
        s.append("<tr>\n");
        s.append("<td valign='top' class='WizardInputText'>");
        s.append(langbean.getValue("wizard.CertCList.summary"));
        s.append(":");
        s.append("</td>");
        s.append("<td class='WizardInputRadio' valign='top'>");
        // false selects the plain form layout for the thumbprint row, rather than the striped
        // confirm layout.
        appendSystemCertData(s, cert, false);
        s.append("</td></tr>");
        // Told 2 or 3 boxes to match what was written, under the unindexed name verifyonuse.
        imageCheckboxJavascript(s, "verifyonuse", selVect, iNumCheckboxes, "images.TradingProfiles.onbutton");


    }

    /**
     * Writes a stored private key's certificate summary: serial, validity dates, public key
     * algorithm and length, signing algorithm, key usage, issuer and subject parts, then
     * thumbprints. buildingConfirmPage switches the thumbprint row between the striped confirm
     * layout and the plain form layout.
     */
    private void appendSystemCertData(StringBuffer buf, PrivateKeyInfo privatecert, boolean buildingConfirmPage)
    {
        String className = "whiteStripe";
        buf.append("<table cellpadding=0 cellspacing=0 border=0 width=400 valign='top'>\n");
        buf.append("<tr>");
        buf.append("</td>\n");
        buf.append("<table valign='top' cellspacing=0>");
        // Rows appear only for data that is present. The serial is written unescaped, while the
        // algorithm and other fields are escaped.
        if (privatecert.getCertIssuerSerial() != null) {
           buf.append("<tr><td valign='top' class='WizardInputRadio'>");
           buf.append(langbean.getValue("wizard.CertCList.serialno"));
           buf.append(": </td>");
           buf.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
           buf.append(privatecert.getCertIssuerSerial());
           buf.append("</td></tr>\n");
        }
        // The dates row is skipped when the date text is empty.
        if (privatecert.getValidDateString().length() > 0) {
            buf.append("<tr><td valign='top' class='WizardInputRadio'>");
            buf.append(langbean.getValue("wizard.CertCList.dates"));
            buf.append(": </td>");
            buf.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
            buf.append(privatecert.getValidDateString());
            buf.append("</td></tr>\n");
        }

		// Algorithm and key length are shown together, and only when the algorithm is known.
		String ssPubKeyAlg = privatecert.getPublicKeyAlg();
		if (ssPubKeyAlg != null) {
            buf.append("<tr><td valign='top' class='WizardInputRadio'>");
            buf.append(langbean.getValue("wizard.CertCList.PublicKeyAlg"));
            buf.append(": </td>");
            buf.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
            buf.append(BaseUIGlobals.processHTMLDisplayValue(ssPubKeyAlg.toString()));
            buf.append("</td></tr>\n");

            buf.append("<tr><td valign='top' class='WizardInputRadio'>");
            buf.append(langbean.getValue("wizard.CertCList.PublicKeyLen"));
            buf.append(": </td>");
            buf.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
            buf.append(BaseUIGlobals.processHTMLDisplayValue(Integer.toString(privatecert.getPublicKeyLen())));
            buf.append("</td></tr>\n");
		}

        Certificate cf = null;
        byte[] bTemp = null;
        // Each listed certificate failure is logged and leaves cf null. The signing algorithm row
        // is then skipped and the thumbprint cell stays empty.
        try {
			cf = privatecert.getCertificate();
			if (cf != null)
            	bTemp = cf.getEncoded();
        }
        catch (CertificateExpiredException e) {
            BaseUIGlobals.out.logException("[DigiCertBean] Conversion out of crt key failed", e);
        } catch (CertificateNotYetValidException e) {
            BaseUIGlobals.out.logException("[DigiCertBean] Conversion out of crt key failed", e);
        } catch (CertificateHeldException e) {
            BaseUIGlobals.out.logException("[DigiCertBean] Conversion out of crt key failed", e);
        } catch (CertificateRevokedException e) {
            BaseUIGlobals.out.logException("[DigiCertBean] Conversion out of crt key failed", e);
        } catch (IssuerNotFoundException e) {
            BaseUIGlobals.out.logException("[DigiCertBean] Conversion out of crt key failed", e);
        } catch (CertificateException e) {
            BaseUIGlobals.out.logException("[DigiCertBean] Conversion out of crt key failed", e);
        }
		
		// The certificate is cast to X509Certificate to read the signing algorithm name.
		if (cf != null) {
			String signingAlgorithm = ((X509Certificate)cf).getSigAlgName();

			if (signingAlgorithm != null) {
				buf.append("<tr><td valign='top' class='WizardInputRadio'>");
				buf.append(langbean.getValue("wizard.CertCList.CertSigningAlorithm"));
				buf.append(": </td>");
			    buf.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
				buf.append(BaseUIGlobals.processHTMLDisplayValue(signingAlgorithm));
	            buf.append("</td></tr>\n");
			}
		}

        buf.append("<tr><td valign='top' class='WizardInputRadio'>");
        buf.append(langbean.getValue("wizard.CertCList.usage"));
        buf.append(": </td>");
        buf.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
        // startPos marks where the usage text begins, so a comma goes only between names. Example:
        // bits 1,0,1 give the digital signature and key encipherment labels. A null array shows
        // the all-usages label, and an array with no set bits leaves the cell empty.
        int startPos = buf.length();
        byte[] usage = privatecert.getKeyUsageBits();
        if (usage == null) {
            buf.append(langbean.getValue("wizard.CertCList.usageAll"));
        }
        else {
            for (int j = 0; j < usage.length; j++) {
                String tmp = null;
                // Positions 0 through 8 map to the usage names in order. Positions past 8 have no
                // case and are ignored.
                switch (j) {
                    case 0:
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.digitalSignature";
                        break;
                    case 1:
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.nonRepudiation";
                        break;
                    case 2:
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyEncipherment";
                        break;
                    case 3:
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.dataEncipherment";
                        break;
                    case 4:
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyAgreement";
                        break;
                    case 5:
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyCertSign";
                        break;
                    case 6:
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyCRLSign";
                        break;
                    case 7:
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyEncipherOnly";
                        break;
                    case 8:
                        if (usage[j] != 0)
                            tmp = "wizard.CertCList.keyDecipherOnly";
                        break;
                }
                if (tmp != null) {
                    if (buf.length() > startPos)
                        buf.append(", ");
                    buf.append(langbean.getValue(tmp));
                }
            }
        }
		buf.append("</td></tr>\n");


		// Each issuer or subject part gets its own row with a bullet, and only the first row
		// carries the heading. The label key Label.Certificate.<name> is used when the language
		// bean returns something other than the key itself; otherwise the raw part name is shown.
		NameValuePairs nvp = privatecert.getParsedIssuerData();
		if (nvp != null && nvp.size() > 0) {
	        buf.append("<tr><td valign='top' class='WizardInputRadio'>");
	        buf.append(langbean.getValue("wizard.CertCList.issuer"));
	        buf.append(": </td>");
			for (int i = 0; i < nvp.size(); i++) {
				if (i > 0) {
					buf.append("<tr><td valign='top' class='WizardInputRadio'>");
					buf.append("&nbsp;</td>\n");
				}
	            buf.append("<TD class='bullet'>&#149;</TD>");
				buf.append("<td valign='top' class='WizardInputRadio'>");
				NameValue nv = nvp.elementAt(i);
				// Comparing the lookup result with the key is how an untranslated part name is
				// detected.
				String displayLabel = "Label.Certificate." + nv.name;
                	if (displayLabel.equals(langbean.getValue(displayLabel)))
		               	buf.append(nv.name);
		            else
		                	buf.append(langbean.getValue(displayLabel));
				buf.append(": ");
                buf.append(BaseUIGlobals.processHTMLDisplayValue(nv.value==null?"":nv.value.toString()));
				buf.append("</td></tr>");
			}
		}
        nvp = privatecert.getParsedSubjectData();
        if (nvp != null && nvp.size() > 0) {
            buf.append("<tr><td valign='top' class='WizardInputRadio'>");
            buf.append(langbean.getValue("wizard.CertCList.subject"));
            buf.append(": </td>");
			for (int i = 0; i < nvp.size(); i++) {
				if (i > 0) {
					buf.append("<tr><td valign='top' class='WizardInputRadio'>");
					buf.append("&nbsp;</td>\n");
				}
	            buf.append(" <TD class='bullet'>&#149;</TD>");
				buf.append("<td valign='top' class='WizardInputRadio'>");
				NameValue nv = nvp.elementAt(i);
				String displayLabel = "Label.Certificate." + nv.name;
                	if (displayLabel.equals(langbean.getValue(displayLabel)))
		               	buf.append(nv.name);
		            else
		                	buf.append(langbean.getValue(displayLabel));
				buf.append(": ");
            	buf.append(BaseUIGlobals.processHTMLDisplayValue(nv.value==null?"":nv.value.toString()));
				buf.append("</td></tr>");
			}
		}

        buf.append("</table>\n");
		// The confirm layout opens a striped cell for the thumbprints; the form layout opens a
		// plain two-column cell.
		if (buildingConfirmPage) {
			spacerLine(buf);
        	addHSpace(buf, "4", "ltspacer", "1");
        	spacerLine(buf);
  	        buf.append("<tr>");
    		startStripeCell(buf, className, "width='30%'");
        	buf.append(langbean.getValue("wizard.CertCList.Thumbprint"));
	        buf.append(":</td>\n");
    	    addVSpace(buf, "ltspacer", "1", null);
			addVSpace(buf, className, "5", null);
	        startStripeCell(buf, className, "width='70%'");
		}
		else {
            buf.append("<tr><td valign='top' class='WizardInputText'>");
            buf.append(langbean.getValue("wizard.CertCList.Thumbprint"));
            buf.append(":</td>");
        	buf.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
		}
        // Thumbprints are rendered as in buildNamingData, one escaped entry per line, with the
        // missing-algorithm entries replaced by a localized note.
        if (bTemp != null) {
            String ssThumbprints = DigiCertEditor.getThumbprints(bTemp);
            StringTokenizer st = new StringTokenizer(ssThumbprints, ",");
            while (st.hasMoreTokens()) {
                String ssNextToken = st.nextToken();
				if (ssNextToken.indexOf("algorithm not found") >= 0) {
					try {
						StringTokenizer st1 = new StringTokenizer(ssNextToken, ":");
						String ssAlg = st1.nextToken();
						if (ssAlg != null) {
							buf.append(BaseUIGlobals.processHTMLDisplayValue(ssAlg));
							buf.append(BaseUIGlobals.processHTMLDisplayValue(": "));
							buf.append(BaseUIGlobals.processHTMLDisplayValue(langbean.getValue("Label.errorCertNoAlg")));
						}
					}
					catch (Exception e) {
		                if (BaseUIGlobals.out.debug)
                    		BaseUIGlobals.out.logException("[DigiCertList] (nonfatal) Exception initializing string tokenizer", e);
					}
				} else {
					buf.append(BaseUIGlobals.processHTMLDisplayValue(ssNextToken));
				}
                if (st.hasMoreTokens())
                    buf.append("<br>");
            }
        }
        buf.append("&nbsp;</td></tr>\n");
    }


// individual page builders:
    private void buildSSConfirm(StringBuffer buf)
    {
        // Summarizes the self-signed request from the editor's stored values, one striped
        // label-value row each with spacer lines between. Free-text values are HTML-escaped.
        buf.append("<table cellpadding=0 cellspacing=0 border=0 width=520>\n");
        String className = "whiteStripe";
        addHSpace(buf, "4", null, "7");

        buf.append("<tr>");
        startStripeCell(buf, "WizardInputText", "colspan=4");
        buf.append(langbean.getValue("wizard.SSCertConfirm.label"));
        buf.append("</td>\n");
        buf.append("</tr>\n");
        addHSpace(buf, "4");

        addHSpace(buf, "4", null, "1");

        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.SSCertName.name"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        buf.append(BaseUIGlobals.processHTMLDisplayValue(editor.getSelfSignName()));
        buf.append("</td>");
        buf.append("</tr>\n");
        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);


        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.SSCertName.organization"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        buf.append(BaseUIGlobals.processHTMLDisplayValue(editor.getSelfSignOrganization()));
        buf.append("</td>");
        buf.append("</tr>\n");
        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);

        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.SSCertName.country"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        // The stored code is mapped back to its country key in this language's list and then
        // translated. An unknown or missing code shows the not-specified label.
        String s = getCountries(langbean).getName(editor.getSelfSignCountry());
        if (s != null)
        	buf.append(langbean.getValue(s));
        else
        	buf.append(langbean.getValue("Label.notspecified"));
        buf.append("</td>");
        buf.append("</tr>\n");
        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);

        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.SSCertName.email"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        // An empty or missing email also shows the not-specified label.
        s = editor.getSelfSignEmail();
        if ((s == null) || (s.length() == 0))
        	buf.append(langbean.getValue("Label.notspecified"));
        else
			buf.append(BaseUIGlobals.processHTMLDisplayValue(s));
        buf.append("</td>");
        buf.append("</tr>\n");
        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);

        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.SSCertInfo.serialno"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        buf.append(BaseUIGlobals.processHTMLDisplayValue(editor.getSelfSignSerial()));
        buf.append("</td>");
        buf.append("</tr>\n");
        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);

        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.SSCertInfo.duration"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        buf.append(BaseUIGlobals.processHTMLDisplayValue(editor.getSelfSignDays()));
        buf.append("</td>");
        buf.append("</tr>\n");
        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);
        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.SSCertInfo.ipAddresses"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        buf.append(BaseUIGlobals.processHTMLDisplayValue(editor.getIPAddressesStr()));
        buf.append("</td>");
        buf.append("</tr>\n");
        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);
        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.SSCertInfo.dnsNames"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        buf.append(BaseUIGlobals.processHTMLDisplayValue(editor.getDNSNamesStr()));
        buf.append("</td>");
        buf.append("</tr>\n");
        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);
        
		buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.SSCertInfo.length"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        buf.append(BaseUIGlobals.processHTMLDisplayValue(editor.getSelfSignKeyLen()));
        buf.append("</td>");
        buf.append("</tr>\n");
        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);
        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.SSCertInfo.algo"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        buf.append(BaseUIGlobals.processHTMLDisplayValue(editor.getSelfSignAlgo()));
        buf.append("</td>");
        buf.append("</tr>\n");

        spacerLine(buf);

        addHSpace(buf, "4", "ltspacer", "1");

        spacerLine(buf);

        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.PKCS12Data.validatewhenused"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");



        // Up to 40 tokens set three flags. The exact value "none" prints the none label. Set flags
        // print in the fixed order validity, chain, CRL, joined by commas. Example:
        // "crlcache,validity" prints the validity label, a comma, then the CRL label. A null
        // setting prints the none label.
        String val = editor.getSelfSignVerifyonUse();

        boolean validity = false;
        boolean chain = false;
        boolean crlCache = false;
        boolean comma = false;

        if (val != null) {
            StringTokenizer tokenizer = new StringTokenizer(val,",");
            int i = 40;
            while (tokenizer.hasMoreTokens() && i-- > 0) {
                String tmp = tokenizer.nextToken();
                if (tmp.equalsIgnoreCase("validity"))
                    validity = true;
                if (tmp.equalsIgnoreCase("authchain"))
                    chain = true;
                if (tmp.equalsIgnoreCase("crlcache"))
                    crlCache = true;
		    }

            // "none" is compared case-sensitively against the whole value, while the tokens above
            // are matched ignoring case.
            if (val.equals("none")) {
                buf.append(langbean.getValue("wizard.CertCList.valNone"));
            }

            if (validity) {
                buf.append(langbean.getValue("wizard.CertCList.valValidity"));
                comma = true;
            }
            if (chain) {
                if (comma) {
                    buf.append(",");
                }
                buf.append(langbean.getValue("wizard.CertCList.valChain"));
                comma = true;
            }
            if (crlCache) {
                if (comma) {
                    buf.append(",");
                }
                buf.append(langbean.getValue("wizard.CertCList.valCRL"));
            }
        }
        else {
            buf.append(langbean.getValue("wizard.CertCList.valNone"));
        }

        buf.append("</td>");
        buf.append("</tr>\n");

		spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);

		 buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
		buf.append(langbean.getValue("wizard.CertCList.selfca"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
		// The CA flag is shown through the message key label.true or label.false, built from the
		// boolean.
		buf.append(langbean.getValue("label." + editor.getSelfSignCA()));
        buf.append("</td>");
        buf.append("</tr>\n");


        addHSpace(buf, "4");
        addHSpace(buf, "4", null, "20");

        buf.append("</table>\n");
    }

    /**
     * Summarizes a PKCS12 import. The name is always shown. When a file was checked in, the file
     * name, verify-on-use setting and validity status are shown as well. Verify-on-use follows the
     * same rules as buildSSConfirm.
     */
    private void buildPKCSConfirm(StringBuffer buf)
    {
        PrivateKeyImporter cert = editor.pkcs12cert();

        buf.append("<table cellpadding=0 cellspacing=0 border=0 width=520>\n");
        String className = "whiteStripe";
        addHSpace(buf, "4", null, "7");

        buf.append("<tr>");
        startStripeCell(buf, "WizardInputText", "colspan=4");
        buf.append(langbean.getValue("wizard.CertCConfirm.label"));
        buf.append("</td>\n");
        buf.append("</tr>\n");
        addHSpace(buf, "4");

        addHSpace(buf, "4", null, "1");

        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.PKCS12Data.name"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        buf.append(BaseUIGlobals.processHTMLDisplayValue(cert.getName()));
        buf.append("</td>");
        buf.append("</tr>\n");

        // Without a checked-in file, only the name row is shown.
        if (editor.getCheckinFile() != null) {
            spacerLine(buf);
            addHSpace(buf, "4", "ltspacer", "1");
            spacerLine(buf);
            buf.append("<tr>");
            startStripeCell(buf, className, "width='30%'");
            buf.append(langbean.getValue("wizard.CertCInputs.filename"));
            buf.append("</td>\n");
            addVSpace(buf, "ltspacer", "1", null);
            addVSpace(buf, className, "5", null);
            startStripeCell(buf, className, "width='70%'");
            buf.append(BaseUIGlobals.processHTMLDisplayValue(editor.getCheckinFile()));
            buf.append("</td>");
            buf.append("</tr>\n");

            spacerLine(buf);

            addHSpace(buf, "4", "ltspacer", "1");

            spacerLine(buf);

            buf.append("<tr>");
            startStripeCell(buf, className, "width='30%'");
            buf.append(langbean.getValue("wizard.PKCS12Data.validatewhenused"));
            buf.append("</td>\n");
            addVSpace(buf, "ltspacer", "1", null);
            addVSpace(buf, className, "5", null);
            startStripeCell(buf, className, "width='70%'");



            // The importer's verify-on-use setting is read here, not the editor's self-signed one.
            String val = cert.getVerifyOnUse();

            boolean validity = false;
            boolean chain = false;
            boolean crlCache = false;
            boolean comma = false;

            if (val != null) {
                StringTokenizer tokenizer = new StringTokenizer(val,",");
                int i = 40;
                while (tokenizer.hasMoreTokens() && i-- > 0) {
                String tmp = tokenizer.nextToken();
                if (tmp.equalsIgnoreCase("validity"))
                    validity = true;
                if (tmp.equalsIgnoreCase("authchain"))
                    chain = true;
                if (tmp.equalsIgnoreCase("crlcache"))
                    crlCache = true;
		    }

            if (val.equals("none")) {
                buf.append(langbean.getValue("wizard.CertCList.valNone"));
            }

            if (validity) {
                buf.append(langbean.getValue("wizard.CertCList.valValidity"));
                comma = true;
            }
            if (chain) {
                if (comma) {
                    buf.append(",");
                }
                buf.append(langbean.getValue("wizard.CertCList.valChain"));
                comma = true;
            }
            if (crlCache) {
                if (comma) {
                    buf.append(",");
                }
                buf.append(langbean.getValue("wizard.CertCList.valCRL"));
            }
            }
            else {
                buf.append(langbean.getValue("wizard.CertCList.valNone"));
            }

            buf.append("</td>");
            buf.append("</tr>\n");
            spacerLine(buf);
            addHSpace(buf, "4", "ltspacer", "1");
            spacerLine(buf);
            startStripeCell(buf, className, "width='30%'");
            buf.append(langbean.getValue("Label.CertValidityStatus"));
            buf.append("</td>\n");
            addVSpace(buf, "ltspacer", "1", null);
            addVSpace(buf, className, "5", null);
            startStripeCell(buf, className, "width='70%'");
            // Status is read for index 0, because an import summarized here is a single entry.
            buf.append(getMappedVerificationStatus(0));
            buf.append("</td>");
            buf.append("</tr>\n");
         }
         addHSpace(buf, "4");
        addHSpace(buf, "4", null, "20");

        buf.append("</table>\n");
    }

    /**
     * Summarizes the chosen certificates before saving. A removal wizard with a stored private key
     * first shows a delete warning, followed by the checked-in file name if there is one. Then the
     * stored key is summarized, or each list entry whose selection flag is "1", or the single
     * certificate.
     */
    private void buildConfirm(StringBuffer buf)
    {
        LinkedList certs = editor.getCertList();
	Vector selectedCerts = editor.selectedCerts();

        buf.append("<table cellpadding=0 cellspacing=0 border=0 width=520>\n");
        String className = "whiteStripe";
        addHSpace(buf, "4", null, "7");

        // add delete certificate warning message
        PrivateKeyInfo pki = editor.privatekeyinfo();
        // The warning appears only for the RemoveDigiCert wizard, and only when a stored private
        // key is being removed.
        if(pki!=null && wiz.wizType.equals("RemoveDigiCert")){
            buf.append("<tr><td colspan='4' class='whiteStripe' align='left' >");
            buf.append(langbean.getValue("images.alertbutton"));
            buf.append("&nbsp;");
            buf.append(langbean.getValue("Label.DeleteWarning"));
            buf.append("</td>");
            buf.append("</tr>\n");
            buf.append("<tr><td>&nbsp;</td></tr>");
        }

        buf.append("<tr>");
        startStripeCell(buf, "WizardInputText", "colspan=4");
        buf.append(langbean.getValue("wizard.CertCConfirm.label"));
        buf.append("</td>\n");
        buf.append("</tr>\n");
        addHSpace(buf, "4");

        addHSpace(buf, "4", null, "1");
        // The file row precedes all certificate rows when a file was checked in.
        if (editor.getCheckinFile() != null) {
            buf.append("<tr>");
            startStripeCell(buf, className, "width='30%'");
            buf.append(langbean.getValue("wizard.CertCInputs.filename"));
            buf.append("</td>\n");
            addVSpace(buf, "ltspacer", "1", null);
            addVSpace(buf, className, "5", null);
            startStripeCell(buf, className, "width='70%'");
            buf.append(BaseUIGlobals.processHTMLDisplayValue(editor.getCheckinFile()));
            buf.append("</td>");
            buf.append("</tr>\n");
            spacerLine(buf);
            addHSpace(buf, "4", "ltspacer", "1");
            spacerLine(buf);
         }

        // A stored private key takes priority over both the list and the single certificate.
        if (editor.privatekeyinfo() != null) {
            confirmSystemCert(buf, editor.privatekeyinfo(), className);
        }
        else {
          if (certs != null) {
            Iterator iter = certs.iterator();
                int i = 0;
                int count = 0;
                while (iter.hasNext()) {
                    CertificateInfoBase c = (CertificateInfoBase) iter.next();
                    // i follows the list position while count tracks how many were shown.
                    // confirmCert gets the list position so it can find that row's group, and
                    // spacer lines go only between shown entries.
                    if (((String)selectedCerts.elementAt(i)).equals("1"))
                    {                    
                    		if (count > 0) {
		                spacerLine(buf);
          		      	addHSpace(buf, "4", "ltspacer", "1");
		                spacerLine(buf);
            		}
                    confirmCert(buf, c, className, i);
                       count++;
                       }
                  i++;
                }
                // Shown only when every flag is something other than "1".
                if (count == 0) {
		           	buf.append("<tr>");
		            startStripeCell(buf, className, " colspan=4");
		            buf.append(langbean.getValue("wizard.CertCConfirm.noneSelected"));
		            buf.append("</td></tr>\n");
                }
            }
            else {
                // Without a list, the single certificate is summarized as row 0.
                CertificateInfoBase c = editor.cert();
                confirmCert(buf, c, className, 0);
            }
        }
        addHSpace(buf, "4");
        addHSpace(buf, "4", null, "20");

        buf.append("</table>\n");
    }


    /**
     * Writes one certificate's confirm rows: name, verify-on-use summary, details, thumbprints
     * and, for objectType 22, its groups.
     */
    private void confirmCert(StringBuffer buf, CertificateInfoBase cert, String className, int count)
    {
        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.CertCList.name"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        buf.append(BaseUIGlobals.processHTMLDisplayValue(cert.getName()));
        buf.append("</td>");
        buf.append("</tr>\n");

        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.CertCList.VerifyWhenUsed"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");


        // Parsed and printed as in buildSSConfirm.
        String val = cert.getVerifyOnUse();

        boolean validity = false;
        boolean chain = false;
        boolean crlCache = false;
        boolean comma = false;

        if (val != null) {
            StringTokenizer tokenizer = new StringTokenizer(val,",");
            int i = 40;
            while (tokenizer.hasMoreTokens() && i-- > 0) {
                String tmp = tokenizer.nextToken();
                if (tmp.equalsIgnoreCase("validity"))
                    validity = true;
                if (tmp.equalsIgnoreCase("authchain"))
                    chain = true;
                if (tmp.equalsIgnoreCase("crlcache"))
                    crlCache = true;
		    }

            if (val.equals("none")) {
                buf.append(langbean.getValue("wizard.CertCList.valNone"));
            }

            if (validity) {
                    buf.append(langbean.getValue("wizard.CertCList.valValidity"));
                    comma = true;
            }
            if (chain) {
                if (comma) {
                    buf.append(",");
                }
                buf.append(langbean.getValue("wizard.CertCList.valChain"));
                comma = true;
            }
            if (crlCache) {
                if (comma) {
                    buf.append(",");
                }
                buf.append(langbean.getValue("wizard.CertCList.valCRL"));
            }
        }
        else {
            buf.append(langbean.getValue("wizard.CertCList.valNone"));
            // A missing verify-on-use value is written back to the certificate as "none", so
            // building this page changes the certificate object and not only the display.
            cert.setVerifyOnUse("none");
        }

        buf.append("</td>");
        buf.append("</tr>\n");

        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);



        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.CertCConfirm.certInfo"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        // Entries held as a bare RSA key get no details, as in buildNamingData.
        if (!cert.getIssuerRDN().equals("RSA"))
        certData(buf, cert);
        buf.append("</td>");
        buf.append("</tr>\n");

        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);

        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.CertCList.Thumbprint"));
        buf.append(":</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        Certificate cf = null;
        byte[] bTemp = null;
        RSAPublicKey rsaCert = null;
		try {
			// The thumbprint source follows the same rule as in buildNamingData: the stored RSA
			// key for an "RSA" issuer, the certificate otherwise.
			if (cert.getIssuerRDN().equals("RSA")) {
				rsaCert = cert.getRawRSACertificateFromDB(cert.getRawCertObjectID());
				bTemp = rsaCert.getEncoded();
			} else {
		        cf =  cert.getRawCertificate();
		        bTemp = cf.getEncoded();
			}
		} catch (Exception e) {
            BaseUIGlobals.out.logException("[DigiCertBean] (nonfatal) Exception getting raw certificate for thumbprint", e);
		}
        if (bTemp != null) {
            String ssThumbprints = DigiCertEditor.getThumbprints(bTemp);
            StringTokenizer st = new StringTokenizer(ssThumbprints, ",");
            while (st.hasMoreTokens()) {
                String ssNextToken = st.nextToken();
				if (ssNextToken.indexOf("algorithm not found") >= 0) {
					try {
						StringTokenizer st1 = new StringTokenizer(ssNextToken, ":");
						String ssAlg = st1.nextToken();
						if (ssAlg != null) {
							buf.append(BaseUIGlobals.processHTMLDisplayValue(ssAlg));
							buf.append(BaseUIGlobals.processHTMLDisplayValue(": "));
							buf.append(BaseUIGlobals.processHTMLDisplayValue(langbean.getValue("Label.errorCertNoAlg")));
						}
					}
					catch (Exception e) {
		                if (BaseUIGlobals.out.debug)
                    		BaseUIGlobals.out.logException("[DigiCertList] (nonfatal) Exception initializing string tokenizer", e);
					}
				} else {
					buf.append(BaseUIGlobals.processHTMLDisplayValue(ssNextToken));
				}
                if (st.hasMoreTokens())
                    buf.append("<br>");
            }
        }
        buf.append("</td>");
        buf.append("</tr>\n");
        
	// Group rows follow the same objectType 22 rule as buildNamingData.
	if (editor.objectType() == 22) 
	{
	 CertGroup cg = null;
            String groupStr = null;
            // The single-certificate case is checked first here, which is the reverse of the order
            // in buildCertGroup. Otherwise the group is taken from the per-row map keyed by count.
            if (editor.cert() != null) 
	    {
    		cg = editor.getCertGroup();
    	   } 
	    else if (editor.getCertList() != null) 
 	   {
    		Map<String, CertGroup> cgMap = editor.getCertGroupMap();
    		if (cgMap != null) 
	     	{
    			cg = cgMap.get(String.valueOf(count));
    		}
          }
         
                // Only newly chosen groups are listed, in List.toString form such as "[a, b]". An
                // empty or missing list shows the none label.
                if (cg != null) {
                    List list = cg.getNewGroupList();
                    if (list != null && !list.isEmpty()) {
                        groupStr = list.toString();
                        }
                    }
         spacerLine(buf);

        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);
    
          buf.append("<tr>");
    	  startStripeCell(buf, className, "width='30%'");
            buf.append(langbean.getValue("wizard.certgroup.certgroup"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");

        // An empty string also counts as no groups.
        if (groupStr != null && !"".equalsIgnoreCase(groupStr)) {
            buf.append(BaseUIGlobals.processHTMLDisplayValue(groupStr));
        }
        else {
            buf.append(langbean.getValue("wizard.CertCList.valNone"));
        }
        buf.append("</td>");
        buf.append("</tr>\n");
	}
        
    }

    /**
     * Confirm rows for a stored private key: the name, a verify-on-use summary, and the striped
     * certificate summary.
     */
    private void confirmSystemCert(StringBuffer buf, PrivateKeyInfo cert, String className)
    {
        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.CertCList.name"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        buf.append(BaseUIGlobals.processHTMLDisplayValue(cert.getName()));
        buf.append("</td>");
        buf.append("</tr>\n");

        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.CertCList.validatewhenused"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");



        // Printed as in confirmCert, except that a missing value is not written back as "none".
        String val = cert.getVerifyOnUse();

        boolean validity = false;
        boolean chain = false;
        boolean crlCache = false;
        boolean comma = false;

        if (val != null) {
            StringTokenizer tokenizer = new StringTokenizer(val,",");
            int i = 40;
            while (tokenizer.hasMoreTokens() && i-- > 0) {
                String tmp = tokenizer.nextToken();
                if (tmp.equalsIgnoreCase("validity"))
                    validity = true;
                if (tmp.equalsIgnoreCase("authchain"))
                    chain = true;
                if (tmp.equalsIgnoreCase("crlcache"))
                    crlCache = true;
		    }

            if (val.equals("none")) {
                buf.append(langbean.getValue("wizard.CertCList.valNone"));
            }

            if (validity) {
                    buf.append(langbean.getValue("wizard.CertCList.valValidity"));
                    comma = true;
            }
            if (chain) {
                if (comma) {
                    buf.append(",");
                }
                buf.append(langbean.getValue("wizard.CertCList.valChain"));
                comma = true;
            }
            if (crlCache) {
                if (comma) {
                    buf.append(",");
                }
                buf.append(langbean.getValue("wizard.CertCList.valCRL"));
            }
        }
        else {
            buf.append(langbean.getValue("wizard.CertCList.valNone"));
        }

        buf.append("</td>");
        buf.append("</tr>\n");

        spacerLine(buf);
        addHSpace(buf, "4", "ltspacer", "1");
        spacerLine(buf);



        buf.append("<tr>");
        startStripeCell(buf, className, "width='30%'");
        buf.append(langbean.getValue("wizard.CertCConfirm.certInfo"));
        buf.append("</td>\n");
        addVSpace(buf, "ltspacer", "1", null);
        addVSpace(buf, className, "5", null);
        startStripeCell(buf, className, "width='70%'");
        // true selects the striped confirm layout for the thumbprint row.
        appendSystemCertData(buf, cert, true);
        buf.append("</td>");
        buf.append("</tr>\n");

     }

    /**
     * Writes a certificate's summary table: serial and dates, then public key algorithm, key
     * length and signing algorithm from the raw certificate, then key usage, issuer and subject.
     */
    private void certData(StringBuffer s, CertificateInfoBase cert)
    {
        s.append("<table valign='top' cellspacing=0>");
        if (cert.getIssuerSerial() != null) {
           s.append("<tr><td valign='top' class='WizardInputRadio'>");
           s.append(langbean.getValue("wizard.CertCList.serialno"));
           s.append(": </td>");
           s.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
           s.append(cert.getIssuerSerial());
           s.append("</td></tr>\n");
        }
        // Unlike appendSystemCertData, the date text is HTML-escaped here.
        if (cert.getValidDateString().length() > 0) {
            s.append("<tr><td valign='top' class='WizardInputRadio'>");
            s.append(langbean.getValue("wizard.CertCList.dates"));
            s.append(": </td>");
            s.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
            s.append(BaseUIGlobals.processHTMLDisplayValue(cert.getValidDateString()));
            s.append("</td></tr>\n");
        }

        Certificate cf = null;
        String ssPubKeyAlg = null;
        PublicKey pubKey = null;
		// A failure reading the raw certificate or its key stops only the algorithm rows; usage,
		// issuer and subject are still written.
		try {
	        cf =  cert.getRawCertificate();
			pubKey = cf.getPublicKey();
			ssPubKeyAlg = pubKey.getAlgorithm();
			if (ssPubKeyAlg != null) {
				s.append("<tr><td valign='top' class='WizardInputRadio'>");
				s.append(langbean.getValue("wizard.CertCList.PublicKeyAlg"));
				s.append(": </td>");
				s.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
				s.append(BaseUIGlobals.processHTMLDisplayValue(ssPubKeyAlg));
				s.append("</td></tr>\n");

		        String ssKeyLen = null;
		        // Key length is the bit length of the RSA modulus. Example: a 2048-bit modulus
		        // prints 2048.
		        if (ssPubKeyAlg.compareToIgnoreCase("RSA") == 0) {
		            RSAKey rsaKey = (RSAKey)pubKey;
     		    	BigInteger theModulus = rsaKey.getModulus();
		            ssKeyLen = Integer.toString(theModulus.bitLength());
				}
		        else if ((ssPubKeyAlg.compareToIgnoreCase("DH") == 0) ||
			 	  	(ssPubKeyAlg.compareToIgnoreCase("Diffie-Hellman") == 0) ||
					(ssPubKeyAlg.compareToIgnoreCase("DiffieHellman") == 0)) {
		        	// For the Diffie-Hellman names, the length is the bit length of the prime p
		        	// from the key's parameters. Any other algorithm gets no length row.
		        	DHKey dhKey = (DHKey)pubKey;
					DHParameterSpec pSpec = dhKey.getParams();
		            BigInteger theModulus = pSpec.getP();
		            ssKeyLen = Integer.toString(theModulus.bitLength());
		        }
				if (ssKeyLen != null) {
					s.append("<tr><td valign='top' class='WizardInputRadio'>");
					s.append(langbean.getValue("wizard.CertCList.PublicKeyLen"));
					s.append(": </td>");
				    s.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
					s.append(BaseUIGlobals.processHTMLDisplayValue(ssKeyLen));
                    s.append("</td></tr>\n");
				}
			
				// The signing algorithm row sits inside the algorithm check, so it is skipped when
				// the key algorithm is null.
				String signingAlgorithm = ((X509Certificate)cf).getSigAlgName();
				if (signingAlgorithm != null) {
			        s.append("<tr><td valign='top' class='WizardInputRadio'>");
			        s.append(langbean.getValue("wizard.CertCList.CertSigningAlorithm"));
					s.append(": </td>");
					s.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
					s.append(BaseUIGlobals.processHTMLDisplayValue(signingAlgorithm));
                    s.append("</td></tr>\n");
				}
			}
        }
		catch (Exception e) {
    		BaseUIGlobals.out.logException("[DigiCertBean] (nonfatal) Exception getting raw certificate for key info", e);
		}

        s.append("<tr><td valign='top' class='WizardInputRadio'>");
        s.append(langbean.getValue("wizard.CertCList.usage"));
        s.append(": </td>");
        s.append("<td colspan=2 valign='top' class='WizardInputRadio'>");
        byte[] usage = cert.getKeyUsageBits();
        // Usage is rendered as in appendSystemCertData, with startPos limiting commas to between
        // names.
        int startPos = s.length();
        if (usage == null) {
            s.append(langbean.getValue("wizard.CertCList.usageAll"));
        }
        else {
            for (int i = 0; i < usage.length; i++) {
                String tmp = null;
                switch (i) {
                    case 0:
                        if (usage[i] != 0)
                            tmp = "wizard.CertCList.digitalSignature";
                        break;
                    case 1:
                        if (usage[i] != 0)
                            tmp = "wizard.CertCList.nonRepudiation";
                        break;
                    case 2:
                        if (usage[i] != 0)
                            tmp = "wizard.CertCList.keyEncipherment";
                        break;
                    case 3:
                        if (usage[i] != 0)
                            tmp = "wizard.CertCList.dataEncipherment";
                        break;
                    case 4:
                        if (usage[i] != 0)
                            tmp = "wizard.CertCList.keyAgreement";
                        break;
                    case 5:
                        if (usage[i] != 0)
                            tmp = "wizard.CertCList.keyCertSign";
                        break;
                    case 6:
                        if (usage[i] != 0)
                            tmp = "wizard.CertCList.keyCRLSign";
                        break;
                    case 7:
                        if (usage[i] != 0)
                            tmp = "wizard.CertCList.keyEncipherOnly";
                        break;
                    case 8:
                        if (usage[i] != 0)
                            tmp = "wizard.CertCList.keyDecipherOnly";
                        break;
                }
                if (tmp != null) {
                    if (s.length() > startPos)
                        s.append(", ");
                    s.append(langbean.getValue(tmp));
                }
            }
        }
		s.append("</td></tr>\n");


		// Part names are labelled as in appendSystemCertData, but a null value is written as an
		// empty string without escaping.
		NameValuePairs nvp = cert.getParsedIssuerData();
		if (nvp != null && nvp.size() > 0) {
	        s.append("<tr><td valign='top' class='WizardInputRadio'>");
	        s.append(langbean.getValue("wizard.CertCList.issuer"));
	        s.append(": </td>");
			for (int i = 0; i < nvp.size(); i++) {
				if (i > 0) {
					s.append("<tr><td valign='top' class='WizardInputRadio'>");
					s.append("&nbsp;</td>\n");
				}
	            s.append("<TD class='bullet'>&#149;</TD>");
				s.append("<td valign='top' class='WizardInputRadio'>");
				NameValue nv = nvp.elementAt(i);
				String displayLabel = "Label.Certificate." + nv.name;
                	if (displayLabel.equals(langbean.getValue(displayLabel)))
		                	s.append(nv.name);
		            else
		                	s.append(langbean.getValue(displayLabel));
				s.append(": ");
                s.append( (nv.value==null) ? "" : BaseUIGlobals.processHTMLDisplayValue(nv.value.toString()) );
				s.append("</td></tr>");
			}
		}
        nvp = cert.getParsedSubjectData();
        if (nvp != null && nvp.size() > 0) {
            s.append("<tr><td valign='top' class='WizardInputRadio'>");
            s.append(langbean.getValue("wizard.CertCList.subject"));
            s.append(": </td>");
			for (int i = 0; i < nvp.size(); i++) {
				if (i > 0) {
					s.append("<tr><td valign='top' class='WizardInputRadio'>");
					s.append("&nbsp;</td>\n");
				}
	            s.append(" <TD class='bullet'>&#149;</TD>");
				s.append("<td valign='top' class='WizardInputRadio'>");
				NameValue nv = nvp.elementAt(i);
				String displayLabel = "Label.Certificate." + nv.name;
                	if (displayLabel.equals(langbean.getValue(displayLabel)))
		               	s.append(nv.name);
		            else
		                	s.append(langbean.getValue(displayLabel));
				s.append(": ");
                s.append( (nv.value==null) ? "" : BaseUIGlobals.processHTMLDisplayValue(nv.value.toString()) );
				s.append("</td></tr>");
			}
		}

        s.append("</table>\n");
     }

     /**
      * Returns extra content for the commit page, but only in a removal wizard with a stored
      * private key; in every other case it returns an empty string.
      */
     public String getCommitDisplay() {
         // offer the exported key for download after deleting a system certificate
         if (editor.privatekeyinfo() != null && wiz.wizType.equals("RemoveDigiCert")) {

        	  StringBuffer buf = new StringBuffer();
        	  byte[] expFile = editor.getPKDeleteExport();
        	  String fileName = editor.getExpFileName();

             // A null wizard or language bean yields an empty string even on the removal path.
             if (wiz != null && 
                 langbean != null)
             {
				String className = "whiteStripe";
				// While an update is in progress, nothing is written.
				if (!updateInProgress)
				{
				    buf.append("<table cellpadding=0 cellspacing=0 border=0 width=340>\n");
				    if (BaseUIGlobals.out.debug) BaseUIGlobals.out.logDebug("[DigiCertBean:getCommitDisplay] building export commit page");

					buf.append("<tr><td class='whiteStripe' colspan=4>\n");

					spacerLine2(buf);

					// With no exported bytes, only the empty frame table is returned.
					if (expFile != null && expFile.length > 0) {
						buf.append("<tr><td colspan='3' class='whiteStripe' align='left' >");
			            buf.append(langbean.getValue("Label.DownLoadKeyExportMsg"));
			            buf.append("</td></tr>");
						buf.append("<tr>");

			            // The link requests the export through UpdateDigiCert with action
			            // deleteexp and file type pfx, using the file name exactly as the editor
			            // gives it.
			            buf.append("<td class='whiteStripe' align='right' >"
			               + "<a href=\"./UpdateDigiCert?wizType=RemoveDigiCert&wizObjType=50"
			               +"&action=deleteexp&filename="+fileName+"&filetype=pfx"
										+"&bad=page.systemcerts&dosearch=true\"> ");

						makeImage(buf, langbean.getValue("images.download"), null, null, null, "align='center' ");
						buf.append("</a></td>");
						addVSpace(buf, className, "5", null);
			            buf.append("<td class='whiteStripe' width='70%' align='bottom'>");
			            buf.append(langbean.getValue("Label.DownLoadExportPFX"));
			            buf.append("</td>\n");
						buf.append("</tr>");
					}
					spacerLine2(buf);
					buf.append("</table>");
				}
             }
             return buf.toString();
         }
         return "";
     }


/*
 *    Append toString:
 */
    public DigiCertEditor getEditor()
    {
        return editor;
    }
    /**
     * Returns a fixed label only; no editor or page state is included.
     */
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        s.append("DigiCertBean Object:\n");
        return s.toString();
    }

    /**
     * Writes a hidden enableexport0 field and a click handler that toggles it between onVal and
     * offVal. Turning it on swaps in the on image and enables the two export password fields and
     * their labels. Turning it off disables them and greys the labels. The labels are found by
     * their _id ids, the form buildReqSpecificPasswordInputBox produces.
     */
    private void defineExportScript(StringBuffer buf, String selectedValue)
    {
        buf.append("<input type='hidden' name='enableexport0' value='");
        if (selectedValue != null)
            buf.append(selectedValue);
        buf.append("'>\n");
        buf.append("<SCRIPT LANGUAGE='JavaScript1.1'>\n");
        /* BUILD THE ONOFFBUTTONS */
        buf.append("enableexportdown= new Image();\n");
        buf.append("enableexportdown.src= \"");
        // The on image is chosen per wizard location; the off image is shared.
        buf.append(langbean.getValue("images." + wiz.location + ".onbutton"));
        buf.append("\";\n");
        buf.append("enableexportup= new Image();\n");
        buf.append("enableexportup.src= \"");
        buf.append(langbean.getValue("images.offbutton"));
        buf.append("\";\n");
        buf.append("function clickenableexport");
        buf.append("(form, which, onVal, offVal) {\n");
        buf.append(" var item = \"form.enableexport\"+");
        buf.append("which;\n");
        // The toggle compares with offVal, so any other starting value, an empty one included, is
        // switched off on the first click.
        buf.append("  if (eval(item).value == offVal) {\n");
        buf.append("     eval(item).value = onVal;\n");
        buf.append("     document.images['enableexportCheckbox'+which].src = enableexportdown.src;\n");
        buf.append("     form.expprivatepwd.disabled = 0;\n");
        buf.append("     form.expkeystorepwd.disabled = 0;\n");
        buf.append("     document.all.expkeystorepwd_id.className = \"WizardInputText\"; \n");
        buf.append("     document.all.expprivatepwd_id.className = \"WizardInputText\"; \n");
        buf.append("   }\n");
        buf.append("   else {\n");
        buf.append("     eval(item).value = offVal;\n");
        buf.append("     document.images['enableexportCheckbox'+which].src = enableexportup.src;\n");
        buf.append("     form.expprivatepwd.disabled = 1;\n");
        buf.append("     form.expkeystorepwd.disabled = 1;\n");
        buf.append("     document.all.expkeystorepwd_id.className = \"WizardDisabledInputText\"; \n");
        buf.append("     document.all.expprivatepwd_id.className = \"WizardDisabledInputText\"; \n");
        buf.append("   }\n");
        buf.append("}\n");
        buf.append("//-->\n");
        buf.append("</SCRIPT>\n");
    }
    /**
     * Builds custom Back, Next, Cancel and Save or Delete buttons for the upload page only; every
     * other page type gets the base buttons. Back is active except on the wizard's first active
     * page. Save is live only while navigation links are active and the wizard action is not 1;
     * otherwise disabled buttons stand in.
     */
    public String getActionButtons() {
        StringBuffer buffer = new StringBuffer();
        // A null page also falls through to the base buttons.
        if (page == null || !page.pageType.equals("CHECKIN")) {
            return super.getActionButtons();
        }
        // The page number travels as a hidden field and is also passed to each isReady call.
        buffer.append("<input type='hidden' name='pageno' value='");
        buffer.append(pageno);
        buffer.append("'>\n");
        if (page == null || page.pageType == null || langbean == null || wiz == null)
            return buffer.toString();
        // On the first active page a disabled Back button takes the enabled one's place.
        if (wiz.currentPage != wiz.firstActivePage()) {
            buffer.append("<input type='submit' ");
            buffer.append("onClick=\"return isReady(document.wizform,'Back',");
            buffer.append(pageno);
            buffer.append(",'");
            // With wizard action 3 and links inactive, Back passes "no" as isReady's last
            // argument; otherwise it passes an empty string.
            if (wiz.action == 3 && !wiz.linksActive) {
                buffer.append("no");
            }
            buffer.append("');\"");

            buffer.append(" onMouseover=\"this.style.cursor='pointer'; window.status='");
            // Apostrophes in labels become &#39;. Inside the status script the entity decodes to
            // an apostrophe that the backslash escapes, so the label cannot end the quoted string
            // or attribute early.
            buffer.append(langbean.getValue("wizard.Back")
           .replace("'", "\\&#39;"));
            buffer.append("'; return true;\"");

            buffer.append(" onMouseout=\"window.status=''; ");
            buffer.append("return true;\"");
            buffer.append(" onMouseDown=\"return true;\"");
            buffer.append(" onMouseUp=\"return true;\" value='");
            buffer.append(langbean.getValue("wizard.Back").replace("'", "&#39;"));
            buffer.append("' name='wizback'/>\n");
        } else {
            makeDisabledButton(buffer, "wizard.Back", "wizback");
            buffer.append("\n");
        }
        // Next always passes an empty last argument.
        buffer.append("<input type='submit' ");
        buffer.append("onClick=\"return isReady(document.wizform,'Next',");
        buffer.append(pageno);
        buffer.append(",'");
        buffer.append("');\"");

        buffer.append(" onMouseover=\"this.style.cursor='pointer'; window.status='");
        buffer.append(langbean.getValue("wizard.Next")
        .replace("'", "\\&#39;"));
        buffer.append("'; return true;\"");

        buffer.append(" onMouseout=\"window.status=''; ");
        buffer.append("return true;\"");
        buffer.append(" onMouseDown=\"return true;\"");
        buffer.append(" onMouseUp=\"return true;\" value='");
        buffer.append(langbean.getValue("wizard.Next").replace("'", "&#39;"));
        buffer.append("' name='wiznext'/>\n");

        buffer.append("<input type='button' ");
        // Cancel is a plain button. It submits the form only when isReadySpecial, given "no" as
        // its last argument, returns true.
        buffer.append("onClick=\"if (isReadySpecial(document.wizform,'Cancel',");
        buffer.append(pageno);
        buffer.append(",'no')) { javascript:document.wizform.submit(); }\"");


        buffer.append(" onMouseover=\"this.style.cursor='pointer'; window.status='");
        buffer.append(langbean.getValue("wizard.Cancel")
        .replace("'", "\\&#39;"));
        buffer.append("'; return true;\"");

        buffer.append(" onMouseout=\"window.status=''; ");
        buffer.append("return true;\"");
        buffer.append(" onMouseDown=\"return true;\"");
        buffer.append(" onMouseUp=\"return true;\" value='");
        buffer.append(langbean.getValue("wizard.Cancel").replace("'", "&#39;"));
        buffer.append("' name='wizcancel'/>\n");
        // buildSysCertOption and buildDERCheckin turn links off in some cases and buildCertList
        // turns them on in edit mode, which decides which branch runs here.
        if (wiz.linksActive) {
            if (wiz.action == 1) {
                /* DELETE */
                makeDisabledButton(buffer, "wizard.Delete", "wizdelete");
            } else {
                // Save passes 0 instead of the current page number to isReady.
                buffer.append("<input type='submit' ");
                /* SAVE - SUBMIT FORM */
                buffer.append("onClick=\"return isReady(document.wizform,'Save',0,'");
                buffer.append("')\"");
        
                buffer.append(" onMouseover=\"this.style.cursor='pointer'; window.status='");
                buffer.append(langbean.getValue("wizard.Save")
                .replace("'", "\\&#39;"));
                buffer.append("'; return true;\"");

                buffer.append(" onMouseout=\"window.status=''; ");
                buffer.append("return true;\"");
                buffer.append(" onMouseDown=\"return true;\"");
                buffer.append(" onMouseUp=\"return true;\" value='");
                buffer.append(langbean.getValue("wizard.Save").replace("'", "&#39;"));
                buffer.append("' name='wizsave'/>\n");
            }
        } else {
            if (wiz.action == 1) {
                /* DELETE */
                makeDisabledButton(buffer, "wizard.Delete", "wizdelete");
            } else {
                /* SAVE - SUBMIT FORM */
                makeDisabledButton(buffer, "wizard.Save", "wizsave");
            }
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /**
     * Emits a check that calls the page function verifyListOfIPs with the field value and
     * requiredField. On false it alerts, focuses the field and returns false.
     */
    private void addIPListValidation(StringBuffer buffer, String variable1, String message, String requiredField)
    {
        buffer.append("  if (verifyListOfIPs(form.");
        buffer.append(variable1);
        buffer.append(".value,'");
        buffer.append(requiredField);
        buffer.append("') == false) {\n");
        buffer.append("  alert(\"");

        // Single quotes in the message are escaped with a backslash before the message goes into
        // the double-quoted alert.
        buffer.append(Util.replaceString(message, "'", "\\'"));
        buffer.append("\");\n");
        buffer.append("   form.");
        buffer.append(variable1);
        buffer.append(".focus();\n");
        buffer.append(" return false;\n");
        buffer.append("}\n");
    }
    /**
     * Same as addIPListValidation, but calls verifyListOfDNSNames.
     */
    private void addDNSNameListValidation(StringBuffer buffer, String variable1, String message, String requiredField)
    {
        buffer.append("  if (verifyListOfDNSNames(form.");
        buffer.append(variable1);
        buffer.append(".value,'");
        buffer.append(requiredField);
        buffer.append("') == false) {\n");
        buffer.append("  alert(\"");

        buffer.append(Util.replaceString(message, "'", "\\'"));
        buffer.append("\");\n");
        buffer.append("   form.");
        buffer.append(variable1);
        buffer.append(".focus();\n");
        buffer.append(" return false;\n");
        buffer.append("}\n");
    }

	/**
	 * Parses a comma-separated list into addresses. Each part is trimmed, empty parts are skipped,
	 * and the rest are resolved with InetAddress.getByName, which accepts literal addresses and
	 * may look up host names. A part that fails is logged and left out. Example: "a, ,b" yields at
	 * most two entries.
	 */
	private InetAddress[] getIPs(String str)
	{
		Vector v = new Vector();
		// Null or empty input gives an empty array rather than null.
		if (str == null || str.length() == 0)
			return new InetAddress[0];
		String[] ips = str.split(",");
		for (int i = 0; i < ips.length; i++)
		{
			String tmp = ips[i].trim();
			if (tmp.length() > 0)
			{
			    try {
			    	// The host address is read only for its side effect; the resolved object is
			    	// what gets kept.
			    	InetAddress adr = InetAddress.getByName(tmp);
			    	adr.getHostAddress();
			    	v.add(adr);
			    }
			    catch (Exception e) {
			    	BaseUIGlobals.out.logException("[DigiCertBean:getIPs] invalid ip address " + ips[i], e);
			    }
			}
		}
		return (InetAddress[])v.toArray(new InetAddress[0]);
	}

	/**
	 * Splits a comma-separated list into trimmed, non-empty names without checking them. Null or
	 * empty input gives an empty array. Example: "host1, ,host2" gives host1 and host2.
	 */
	private String[] getDNSs(String str)
	{
		Vector v = new Vector();
		if (str == null || str.length() == 0)
			return new String[0];
		String[] dnss = str.split(",");
		for (int i = 0; i < dnss.length; i++) {
			String tmp = dnss[i].trim();
			if (tmp.length() > 0) {
				v.add(tmp);
			}
		}
		return (String[])v.toArray(new String[0]);
	}
	/**
	 * Wraps buildPasswordInputBox so the label cell gets the id name + "_id", which page scripts
	 * can use to find and restyle it. With a title the label uses the wizard location's text
	 * class; without one it uses the plain input-data class.
	 */
	public void buildReqSpecificPasswordInputBox(
            StringBuffer buffer,
            String title,
            String name,
            Object value,
            String size,
            String maxsize,
            boolean disabled)
	    {
	        // Example: the name keystorepwd gives the id keystorepwd_id, which is the id
	        // buildDERCheckin's password row ends up with.
	        String nameID = name+"_id";
	        if (title != null)
	        {
	            buildPasswordInputBox(buffer, title, name, value, size, maxsize,
	            "<td nowrap id='"+ nameID + "' valign=\"bottom\" class=\"Wizard" + wiz.location + "Text\">",
	            "</td><td valign=\"bottom\" class=\"WizardInputData\">", "</td>", disabled);
	        }
	        else
	        {
	            buildPasswordInputBox(buffer, title, name, value, size, maxsize,
	            "<td nowrap id='"+ nameID + "' valign=\"bottom\" class=\"WizardInputData\">",
	            "</td><td valign=\"bottom\" class=\"WizardInputData\">", "</td>", disabled);
	        }
    }
}
