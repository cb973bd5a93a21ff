package com.obbenor.woodstock.ui.jspbean;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.util.NameValue;
import com.obbenor.woodstock.util.NameValuePairs;

import java.util.Vector;

/**
 * Base of the admin page beans: the session's language strings and the HTML pieces the pages
 * are built from (spacer cells and rows, striped cells, images, the image check boxes and radio
 * buttons with their hidden fields, input boxes, select lists, the two-list picker, and the
 * JavaScript form checks of the wizard pages, which read the variable form).
 * <p>
 * Image keys ("images.spacer") are looked up in the language strings; a key with no string is
 * used as it stands.
 */
public class UIBeanBase implements java.io.Serializable {

	/** The language strings of the session (set by setLang). */
	protected LangBean langbean;

	public void setLang(LangBean langbean) {
		this.langbean = langbean;
	}

	public LangBean getLangbean() {
		return langbean;
	}

	/** A value unique in this JVM, put in links to keep browsers from caching them. */
	public String uniqueKey() {
		return "stamp=" + (langbean == null ? new LangBean() : langbean).uniqueKey();
	}

	/** The language string of the key (the key itself when there is none). */
	protected String text(String key) {
		return langbean == null ? key : langbean.getValue(key);
	}

	/** The text as a value inside a single- or double-quoted HTML attribute. */
	protected static String attr(String s) {
		return BaseUIGlobals.processHTMLDisplayValue(s);
	}

	// ---------------------------------------------------------------- spacers and cells

	/** A one-pixel spacer cell. */
	public void addVSpace(StringBuffer s) {
		addVSpace(s, null, "1", "1");
	}

	/** A spacer cell of the class, width and height (null: none given). */
	public void addVSpace(StringBuffer s, String className, String width, String height) {
		s.append("<td");
		if (className != null)
			s.append(" class='").append(className).append('\'');
		if (width != null)
			s.append(" width='").append(width).append('\'');
		if (height != null)
			s.append(" height='").append(height).append('\'');
		s.append('>');
		makeImage(s, "images.spacer", width == null ? "1" : width, height == null ? "1" : height, null);
		s.append("</td>");
	}

	/** A spacer row across the number of columns. */
	public void addHSpace(StringBuffer s, String colspan) {
		addHSpace(s, colspan, null, "1");
	}

	public void addHSpace(StringBuffer s, int colspan) {
		addHSpace(s, Integer.toString(colspan));
	}

	/** A spacer row across the number of columns, of the class and height (null: none given). */
	public void addHSpace(StringBuffer s, String colspan, String className, String height) {
		s.append("<tr><td colspan='").append(colspan).append('\'');
		if (className != null)
			s.append(" class='").append(className).append('\'');
		if (height != null)
			s.append(" height='").append(height).append('\'');
		s.append('>');
		makeImage(s, "images.spacer", "1", height == null ? "1" : height, null);
		s.append("</td></tr>\n");
	}

	/**
	 * A spacer row of table cells: one cell a width, the first and the last of the border class,
	 * the others of the class, all of the height.
	 */
	public void addTblSpacer(StringBuffer s, String[] widths, String borderClass, String className, String height) {
		s.append("<tr>");
		for (int i = 0; i < widths.length; i++) {
			boolean border = i == 0 || i == widths.length - 1;
			addVSpace(s, border ? borderClass : className, widths[i], height);
		}
		s.append("</tr>\n");
	}

	/** Opens a table cell of the class, with the further attributes (null: none). */
	public void startStripeCell(StringBuffer s, String className, String attributes) {
		s.append("<td");
		if (className != null)
			s.append(" class='").append(className).append('\'');
		if (attributes != null)
			s.append(' ').append(attributes.trim());
		s.append('>');
	}

	/** A thin line across a four-column form. */
	public void spacerLine(StringBuffer s) {
		line(s, "4", "ltspacer");
	}

	/** A white line across a four-column form. */
	public void spacerLine2(StringBuffer s) {
		line(s, "4", "whitespacer");
	}

	/** A thin line across a list of any width. */
	public void spacerLine3(StringBuffer s) {
		line(s, "20", "ltspacer");
	}

	/**
	 * A row of a summary page: a line, then the label and the value (escaped) in cells of the
	 * class.
	 */
	public void buildSummaryPageRow(StringBuffer s, String label, String value, String className) {
		spacerLine3(s);
		addHSpace(s, "4", "whitespacer", "1");
		spacerLine3(s);
		s.append("<tr>");
		startStripeCell(s, className, null);
		s.append(label);
		s.append("</td>\n");
		addVSpace(s, "whitespacer", "1", null);
		addVSpace(s, className, "5", null);
		startStripeCell(s, className, null);
		s.append(BaseUIGlobals.processHTMLDisplayValue(value));
		s.append("</td>");
		s.append("</tr>\n");
	}

	/** XML text made fit to show inside a pre element (null gives ""). */
	public String fixupXML(String xml) {
		return xml == null ? "" : BaseUIGlobals.processHTMLDisplayValue(xml);
	}

	private void line(StringBuffer s, String colspan, String className) {
		s.append("<tr><td colspan='").append(colspan).append("' class='").append(className).append("' height='1'>");
		makeImage(s, "images.spacer", "1", "1", null);
		s.append("</td></tr>\n");
	}

	// ---------------------------------------------------------------- images and buttons

	/** An image of the key, of the width, height and alternative text (null: none given). */
	public void makeImage(StringBuffer s, String key, String width, String height, String alt) {
		makeImage(s, key, width, height, alt, null);
	}

	/** An image of the key, with the further attributes (null: none). */
	public void makeImage(StringBuffer s, String key, String width, String height, String alt, String attributes) {
		s.append("<img src='").append(attr(text(key))).append("' border='0'");
		if (width != null)
			s.append(" width='").append(width).append('\'');
		if (height != null)
			s.append(" height='").append(height).append('\'');
		s.append(" alt='").append(alt == null ? "" : attr(alt)).append('\'');
		if (attributes != null)
			s.append(' ').append(attributes.trim());
		s.append('>');
	}

	/** A button that shows the label of the key and does nothing. */
	public void makeDisabledButton(StringBuffer s, String key, String name) {
		s.append("<input type='button' disabled value='").append(attr(text(key))).append("' name='")
				.append(name).append("'/>");
	}

	/**
	 * A check box drawn as an image, number index of the boxes called name: a click sets the
	 * hidden field name+index (written by imageCheckboxJavascript) to onValue or offValue. The
	 * box shows checked when value is onValue.
	 */
	public void buildImgCheckbox(StringBuffer s, int index, String name, String label, String onValue,
			String offValue, String value, String className) {
		boolean on = onValue != null && onValue.equals(value);
		s.append("<a href=\"javascript:click").append(name).append("(document.wizform, ").append(index)
				.append(", '").append(BaseUIGlobals.processJavaScriptEncode(onValue)).append("', '")
				.append(BaseUIGlobals.processJavaScriptEncode(offValue)).append("')\">");
		s.append("<img name='").append(name).append("Checkbox").append(index).append("' src='")
				.append(attr(text(on ? "images.onbutton" : "images.offbutton"))).append("' border='0' alt='")
				.append(on ? "[x]" : "[ ]").append("'></a>");
		if (label != null) {
			s.append("<span class='").append(className == null ? "WizardInputText" : className).append("'>&nbsp;")
					.append(label).append("</span>");
		}
	}

	/** imageCheckboxJavascript with the usual "on" image. */
	public void imageCheckboxJavascript(StringBuffer s, String name, Vector values, int count) {
		imageCheckboxJavascript(s, name, values, count, "images.onbutton");
	}

	/**
	 * The hidden fields name+0 ... name+(count-1) holding the values of the image check boxes
	 * called name (values: their present values), and the click function that switches one.
	 */
	public void imageCheckboxJavascript(StringBuffer s, String name, Vector values, int count, String onImageKey) {
		for (int i = 0; i < count; i++) {
			Object v = values != null && i < values.size() ? values.elementAt(i) : null;
			s.append("<input type='hidden' name='").append(name).append(i).append("' value='")
					.append(v == null ? "" : attr(v.toString())).append("'>\n");
		}
		s.append("<script language='JavaScript1.1'>\n<!--\n");
		s.append(name).append("down = new Image();\n");
		s.append(name).append("down.src = \"").append(BaseUIGlobals.processJavaScriptEncode(text(onImageKey))).append("\";\n");
		s.append(name).append("up = new Image();\n");
		s.append(name).append("up.src = \"").append(BaseUIGlobals.processJavaScriptEncode(text("images.offbutton"))).append("\";\n");
		s.append("function click").append(name).append("(form, which, onVal, offVal) {\n");
		s.append(" var item = form.elements['").append(name).append("' + which];\n");
		s.append(" if (item.value == onVal) {\n  item.value = offVal;\n");
		s.append("  document.images['").append(name).append("Checkbox' + which].src = ").append(name).append("up.src;\n");
		s.append(" } else {\n  item.value = onVal;\n");
		s.append("  document.images['").append(name).append("Checkbox' + which].src = ").append(name).append("down.src;\n");
		s.append(" }\n}\n//-->\n</script>\n");
	}

	/** buildImgRadio with the usual "on" image. */
	public void buildImgRadio(StringBuffer s, int index, String name, String label, String value, String current,
			String className) {
		buildImgRadio(s, index, name, label, value, current, className, "images.radio_button_on");
	}

	/**
	 * Radio button number index of the group called name, drawn as an image (onImageKey when
	 * chosen), its label of the class (null: none given): a click sets the group's hidden field
	 * (written by imageRadioJavascript) to value. It shows chosen when current is value.
	 */
	public void buildImgRadio(StringBuffer s, int index, String name, String label, String value, String current,
			String className, String onImageKey) {
		boolean on = value != null && value.equals(current);
		s.append("<a href=\"javascript:radio").append(name).append("(document.wizform, ").append(index)
				.append(", '").append(BaseUIGlobals.processJavaScriptEncode(value)).append("')\">");
		s.append("<img name='").append(name).append("Radio").append(index).append("' src='")
				.append(attr(text(on ? onImageKey : "images.radio_button_off")))
				.append("' border='0' alt='").append(on ? "(o)" : "( )").append("'></a>");
		if (label != null) {
			s.append("<span");
			if (className != null)
				s.append(" class='").append(className).append('\'');
			s.append(">&nbsp;").append(label).append("</span>");
		}
	}

	/** imageRadioJavascript with the usual "on" image. */
	public void imageRadioJavascript(StringBuffer s, String name, String value, int count) {
		imageRadioJavascript(s, name, value, count, "images.radio_button_on");
	}

	/**
	 * The hidden field name holding the chosen value of the count image radio buttons called name,
	 * and the function that chooses one.
	 */
	public void imageRadioJavascript(StringBuffer s, String name, String value, int count, String onImageKey) {
		s.append("<input type='hidden' name='").append(name).append("' value='")
				.append(value == null ? "" : attr(value)).append("'>\n");
		s.append("<script language='JavaScript1.1'>\n<!--\n");
		s.append("function radio").append(name).append("(form, which, val) {\n");
		s.append(" form.elements['").append(name).append("'].value = val;\n");
		s.append(" for (var i = 0; i < ").append(count).append("; i++) {\n");
		s.append("  var img = document.images['").append(name).append("Radio' + i];\n");
		s.append("  if (img) img.src = (i == which) ? \"")
				.append(BaseUIGlobals.processJavaScriptEncode(text(onImageKey))).append("\" : \"")
				.append(BaseUIGlobals.processJavaScriptEncode(text("images.radio_button_off"))).append("\";\n");
		s.append(" }\n}\n//-->\n</script>\n");
	}

	// ---------------------------------------------------------------- input fields

	/** A labelled text box (two cells). */
	public void buildInputBox(StringBuffer s, String title, String name, Object value, String size, String maxsize) {
		buildInputBoxWithSript(s, null, title, name, value, size, maxsize, false, null, null);
	}

	/** A labelled text box that must be filled (the label is marked). */
	public void buildReqInputBox(StringBuffer s, String title, String name, Object value, String size, String maxsize) {
		buildInputBoxWithSript(s, "*", title, name, value, size, maxsize, false, null, null);
	}

	/**
	 * A labelled text box: mark before the label (null: none), disabled or not, of the class
	 * (null: WizardInputData), with the script attributes (onChange=... ; null: none).
	 */
	public void buildInputBoxWithSript(StringBuffer s, String mark, String title, String name, Object value,
			String size, String maxsize, boolean disabled, String className, String script) {
		s.append("<td nowrap valign='bottom' class='WizardInputText'>");
		if (mark != null && mark.length() > 0)
			s.append(mark).append("&nbsp;");
		if (title != null)
			s.append(title);
		s.append("</td><td valign='bottom' class='").append(className == null ? "WizardInputData" : className)
				.append("'>");
		s.append("<input type='text' name='").append(name).append("' id='").append(name).append("' value='")
				.append(value == null ? "" : attr(value.toString())).append("' size='").append(size)
				.append("' maxlength='").append(maxsize).append('\'');
		if (disabled)
			s.append(" disabled");
		if (script != null)
			s.append(' ').append(script.trim());
		s.append("></td>");
	}

	/** A labelled password box that must be filled. */
	public void buildReqPasswordInputBox(StringBuffer s, String title, String name, Object value, String size,
			String maxsize, boolean disabled) {
		buildPasswordInputBox(s, title == null ? null : "*&nbsp;" + title, name, value, size, maxsize,
				"<td nowrap valign='bottom' class='WizardInputText'>",
				"</td><td valign='bottom' class='WizardInputData'>", "</td>", disabled);
	}

	/**
	 * A password box: before, the title, between, the box, after. The value is not sent back to
	 * the browser; a value that is set shows as a mask the servlet leaves unchanged.
	 */
	public void buildPasswordInputBox(StringBuffer s, String title, String name, Object value, String size,
			String maxsize, String before, String between, String after, boolean disabled) {
		s.append(before);
		if (title != null)
			s.append(title);
		s.append(between);
		s.append("<input type='password' name='").append(name).append("' id='").append(name).append("' value='")
				.append(value == null || value.toString().length() == 0 ? "" : "******").append("' size='").append(size)
				.append("' maxlength='").append(maxsize).append('\'');
		if (disabled)
			s.append(" disabled");
		s.append('>');
		s.append(after);
	}

	/**
	 * A select list of the pairs (name: language key of the text shown, value: what is posted),
	 * selected: the value chosen; translate: whether the names are language keys; size: rows shown
	 * (0: a drop-down); tabs: indent of the list in tab stops.
	 */
	public void buildSelectList(StringBuffer s, String name, NameValuePairs list, String selected, boolean translate,
			int size, int tabs) {
		for (int t = 0; t < tabs; t++)
			s.append('\t');
		s.append("<select name='").append(name).append("' id='").append(name).append('\'');
		if (size > 0)
			s.append(" size='").append(size).append('\'');
		s.append(">\n");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				NameValue nv = list.elementAt(i);
				String v = nv.value == null ? "" : nv.value.toString();
				s.append("<option value='").append(attr(v)).append('\'');
				if (v.equals(selected))
					s.append(" selected");
				s.append('>');
				s.append(translate && nv.name != null && nv.name.length() > 0 ? text(nv.name) : attr(nv.name));
				s.append("</option>\n");
			}
		}
		s.append("</select>");
	}

	/** buildMultiPicker whose lists leave an apply-to-all box alone. */
	public void buildMultiPicker(StringBuffer s, NameValuePairs available, NameValuePairs selected, int size,
			String a1, String a2, String a3, String a4, String a5, String availableKey, String selectedKey,
			String availableName, String selectedName) {
		buildMultiPicker(false, s, available, selected, size, a1, a2, a3, a4, a5, availableKey, selectedKey,
				availableName, selectedName);
	}

	/**
	 * Two lists, the available pairs and the selected ones, with buttons moving the chosen entries
	 * from one to the other; the selected list (selectedName) posts every entry it holds
	 * (multiPickerValidator selects them). size: rows shown (at least 4); the five texts, when
	 * given, are the labels of the add, add-all, remove and remove-all buttons and a note under
	 * the lists. clearApplyAll: a change unticks the form's checkglobal box.
	 */
	public void buildMultiPicker(boolean clearApplyAll, StringBuffer s, NameValuePairs available,
			NameValuePairs selected, int size, String addLabel, String addAllLabel, String removeLabel,
			String removeAllLabel, String note, String availableKey, String selectedKey, String availableName,
			String selectedName) {
		int rows = Math.max(4, Math.min(size, 10));
		String change = clearApplyAll ? "if (form.checkglobal) form.checkglobal.checked=false; " : "";
		s.append("<table cellpadding=0 cellspacing=2 border=0>\n<tr><td class='WizardInputText'>")
				.append(text(availableKey)).append("</td><td></td><td class='WizardInputText'>")
				.append(text(selectedKey)).append("</td></tr>\n<tr><td>");
		pickerList(s, availableName, available, rows);
		s.append("</td><td align='center' valign='middle'>");
		pickerButton(s, addLabel == null ? "&gt;" : addLabel, change + "multiPickerMove(form, '" + availableName
				+ "', '" + selectedName + "', false)");
		pickerButton(s, addAllLabel == null ? "&gt;&gt;" : addAllLabel, change + "multiPickerMove(form, '"
				+ availableName + "', '" + selectedName + "', true)");
		pickerButton(s, removeLabel == null ? "&lt;" : removeLabel, change + "multiPickerMove(form, '"
				+ selectedName + "', '" + availableName + "', false)");
		pickerButton(s, removeAllLabel == null ? "&lt;&lt;" : removeAllLabel, change + "multiPickerMove(form, '"
				+ selectedName + "', '" + availableName + "', true)");
		s.append("</td><td>");
		pickerList(s, selectedName, selected, rows);
		s.append("</td></tr>\n");
		if (note != null)
			s.append("<tr><td colspan='3' class='WizardInputText'>").append(note).append("</td></tr>\n");
		s.append("</table>\n");
	}

	private void pickerList(StringBuffer s, String name, NameValuePairs list, int rows) {
		s.append("<select multiple name='").append(name).append("' id='").append(name).append("' size='")
				.append(rows).append("' style='min-width:12em'>\n");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				NameValue nv = list.elementAt(i);
				s.append("<option value='").append(nv.value == null ? "" : attr(nv.value.toString())).append("'>")
						.append(attr(nv.name)).append("</option>\n");
			}
		}
		s.append("</select>");
	}

	private void pickerButton(StringBuffer s, String label, String script) {
		s.append("<input type='button' value='").append(label).append("' onClick=\"var form = this.form; ")
				.append(script).append(";\"><br>\n");
	}

	/** The function that moves entries between the lists of buildMultiPicker. */
	public void buildMultiPickerJScript(StringBuffer s) {
		s.append("<script language='JavaScript1.2'>\n<!--\n");
		s.append("function multiPickerMove(form, from, to, all) {\n");
		s.append(" var f = form.elements[from], t = form.elements[to];\n");
		s.append(" for (var i = 0; i < f.options.length; i++) {\n");
		s.append("  var o = f.options[i];\n");
		s.append("  if (all || o.selected) {\n");
		s.append("   t.options[t.options.length] = new Option(o.text, o.value);\n");
		s.append("   f.options[i] = null; i--;\n");
		s.append("  }\n }\n}\n//-->\n</script>\n");
	}

	/** Form check statement: selects every entry of the picker's selected list so that all post. */
	public void multiPickerValidator(StringBuffer s, String selectedName) {
		s.append("if (form.elements['").append(selectedName).append("']) {\n");
		s.append(" var sel = form.elements['").append(selectedName).append("'];\n");
		s.append(" for (var i = 0; i < sel.options.length; i++) sel.options[i].selected = true;\n}\n");
	}

	// ---------------------------------------------------------------- form checks

	private void alert(StringBuffer s, String field, String message) {
		s.append(" alert(\"").append(BaseUIGlobals.processJavaScriptEncode(message)).append("\");\n");
		s.append(" if (form.elements['").append(field).append("'].focus) form.elements['").append(field)
				.append("'].focus();\n return false;\n");
	}

	private void alertAt(StringBuffer s, String element, String message) {
		s.append(" alert(\"").append(BaseUIGlobals.processJavaScriptEncode(message)).append("\");\n");
		s.append(" if (").append(element).append(".focus) ").append(element).append(".focus();\n return false;\n");
	}

	private String format(String key, String label) {
		return text(key).replace("{0}", label == null ? "" : label);
	}

	/** Form check: the field holds at least minLength characters. */
	public void addFilledTest(StringBuffer s, String field, String label, String minLength) {
		s.append("if (form.elements['").append(field).append("'] && form.elements['").append(field)
				.append("'].value.length < ").append(minLength).append(") {\n");
		alert(s, field, format("Msg.FieldRequired", label));
		s.append("}\n");
	}

	/** Form check: the field is filled and holds none of the characters < > & " ' % ; \. */
	public void addValidCharsTest(StringBuffer s, String field, String label, String minLength) {
		addFilledTest(s, field, label, minLength);
		s.append("if (form.elements['").append(field).append("'] && /[<>&\"'%;\\\\]/.test(form.elements['")
				.append(field).append("'].value)) {\n");
		alert(s, field, format("Msg.FieldInvalidChars", label));
		s.append("}\n");
	}

	/** Form check: the field holds a whole number (at least minLength digits). */
	public void addIntTest(StringBuffer s, String field, String label, String minLength) {
		addIntTest(s, field, label, minLength, true, null);
	}

	/**
	 * Form check: the field holds a whole number of at least minLength digits, negative ones only
	 * when allowNegative, and not below minValue (null: no lower limit).
	 */
	public void addIntTest(StringBuffer s, String field, String label, String minLength, boolean allowNegative,
			String minValue) {
		if (!"0".equals(minLength))
			addFilledTest(s, field, label, minLength);
		String v = "form.elements['" + field + "'].value";
		s.append("if (form.elements['").append(field).append("'] && ").append(v).append(".length > 0 && !/^")
				.append(allowNegative ? "-?" : "").append("[0-9]+$/.test(").append(v).append(")) {\n");
		alert(s, field, format("Msg.FieldNotNumber", label));
		s.append("}\n");
		if (minValue != null) {
			s.append("if (form.elements['").append(field).append("'] && ").append(v).append(".length > 0 && parseInt(")
					.append(v).append(", 10) < ").append(minValue).append(") {\n");
			alert(s, field, format("Msg.FieldTooSmall", label).replace("{1}", minValue));
			s.append("}\n");
		}
	}

	/**
	 * Form check: the field of the form (formName, null: the checked form) is filled when required
	 * (at least minLength characters) and holds only characters of the set (ALPHANUMERIC,
	 * ALPHANUMERIC_SPACE, ALPHANUMERIC_SPACE_DOT); message when it does not, requiredMessage (null:
	 * the usual one) when it is empty; trim: surrounding blanks are dropped first.
	 */
	public void evaluateCharacters(StringBuffer s, String field, String formName, String label,
			String requiredMessage, String message, boolean required, int minLength, String charSet, boolean trim) {
		String f = (formName == null ? "form" : "document." + formName) + ".elements['" + field + "']";
		String re;
		if ("ALPHANUMERIC_SPACE_DOT".equals(charSet))
			re = "^[A-Za-z0-9 .]*$";
		else if ("ALPHANUMERIC_SPACE".equals(charSet))
			re = "^[A-Za-z0-9 ]*$";
		else
			re = "^[A-Za-z0-9]*$";
		s.append("if (").append(f).append(") {\n var v = ").append(f).append(".value;\n");
		if (trim)
			s.append(" v = v.replace(/^\\s+|\\s+$/g, '');\n");
		if (required) {
			s.append(" if (v.length < ").append(Math.max(1, minLength)).append(") {\n");
			alertAt(s, f, requiredMessage != null ? requiredMessage : format("Msg.FieldRequired", label));
			s.append(" }\n");
		}
		s.append(" if (!/").append(re).append("/.test(v)) {\n");
		alertAt(s, f, message != null ? message : format("Msg.FieldInvalidChars", label));
		s.append(" }\n}\n");
	}

	/**
	 * The page links of a long list: label, then a link a page of step entries (the shown page,
	 * that of pos, not linked), with previous and next links; each link is url plus
	 * "&dosearch=true&pos=<first entry>&num=<step>" (the last search again, from that entry).
	 * Empty when everything fits on one page.
	 */
	public String jumpbar(String url, String label, int total, int step, int pos) {
		if (step <= 0 || total <= step)
			return "";
		StringBuffer s = new StringBuffer();
		s.append(BaseUIGlobals.processHTMLDisplayValue(label)).append(": ");
		if (pos > 0)
			appendJump(s, url, Math.max(0, pos - step), step, "&lt;&lt;");
		for (int start = 0, page = 1; start < total; start += step, page++) {
			if (pos >= start && pos < start + step)
				s.append("<b>").append(page).append("</b> ");
			else
				appendJump(s, url, start, step, Integer.toString(page));
		}
		if (pos + step < total)
			appendJump(s, url, pos + step, step, "&gt;&gt;");
		return s.toString();
	}

	private static void appendJump(StringBuffer s, String url, int start, int step, String text) {
		s.append("<a href=\"").append(url).append("&dosearch=true&pos=").append(start).append("&num=").append(step).append("\">")
				.append(text).append("</a> ");
	}
}
