package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

/** An assign: copies the value of "from" (an XPath expression, or its text) to "to". */
public class AssignActivity extends SimpleActivity {
    private String to;

    private String from;

    private boolean append;

    private StringBuffer text = new StringBuffer();

    public String getTo() {
	return to;
    }

    public void setTo(String to) {
	this.to = to;
    }

    public String getFrom() {
	return from;
    }

    public void setFrom(String from) {
	this.from = from;
    }

    public boolean getAppend() {
	return append;
    }

    public void setAppend(boolean append) {
	this.append = append;
    }

    public void appendText(String s) {
	text.append(s);
    }

    /** The literal value between the tags, used when there is no "from". */
    public String getText() {
	return text.toString();
    }

    public void accept(BaseActivityVisitor visitor) throws Exception {
	visitor.visit(this);
    }
}
