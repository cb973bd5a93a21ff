package com.obbenor.woodstock.adminui;

/**
 *  Masks the content of principal elements in matching documents so the
 *  principal credential is not shown.
 */
public class PrincipalFilter extends StringDocFilter {
    private static final String DOC_NAME_PATTERN = "PsHttpDocument";
    private static final String DOC_CONTENT_PATTERN = "mesa:SterlingControlCenterService";
    private static final String MASK = "******";

    private static final String TAG_PRINCIPAL_S = "<principal>";
    private static final String TAG_PRINCIPAL_E = "</principal>";
    
    public PrincipalFilter() {
        super();
        
        // The arguments are start tag, end tag, replacement and encoding. The replacement keeps
        // the opening tag and follows it with the mask.
        this.setFilterElements(TAG_PRINCIPAL_S, TAG_PRINCIPAL_E, TAG_PRINCIPAL_S + MASK, "UTF8");
    }

    public String getNamePattern() {
        return DOC_NAME_PATTERN;
    }

    public String getContentPattern() {
        return DOC_CONTENT_PATTERN;
    }

}
