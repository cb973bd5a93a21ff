package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response wrapper that changes 403 forbidden to 404 missing resource and
 * disables caching for content types that are not cacheable.
 */
public class SecurityServletResponseWrapper extends HttpServletResponseWrapper {

    /** Set to the name of the current class name */
    private static final String     CLASS_NAME              = "[SecurityServletResponseWrapper]";

    /** forbidden */
    private static final int STATUS_403 = 403;
    /** resource not found */
    private static final int STATUS_404 = 404;

    public static final String[] CACHEABLE_CONTENT_TYPES = new String[] {
      "text/css",
      "text/javascript",
      "image/png",
      "image/jpeg",
      "image/gif",
      "image/jpg"
    };

    /**
     * Wraps the response object
     *
     * @param response
     *            HttpServletResponse
     */
    public SecurityServletResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    /**
     * Sends an error status, reporting 403 as 404.
     *
     * @param sc
     *            HttpStatus
     * @throws IOException
     *             IOException
     */
    @Override
    public void sendError(int sc) throws IOException {
        if (sc == STATUS_403) {
            super.sendError(STATUS_404);
            if (LogService.out.debug)
                LogService.out
                        .logDebug(CLASS_NAME
                                + ".sendError(int) : Status changed from 403 to 404");
        } else {
            super.sendError(sc);
        }
    }

    /**
     * Sends an error status with a message, reporting 403 as 404.
     *
     * @param sc
     *            HttpStatus
     * @param msg
     *            text message
     * @throws IOException
     *             IOException
     */
    @Override
    public void sendError(int sc, String msg) throws IOException {
        if (sc == STATUS_403) {
            super.sendError(STATUS_404, msg);
            if (LogService.out.debug)
                LogService.out
                        .logDebug(CLASS_NAME
                                + ".sendError(int,string) : Status changed from 403 to 404");
        } else {
            super.sendError(sc, msg);
        }
    }

    /**
     * Sets the status, reporting 403 as 404.
     *
     * @param sc
     *            HttpStatus
     */
    @Override
    public void setStatus(int sc) {
        if (sc == STATUS_403) {
            super.setStatus(STATUS_404);
            if (LogService.out.debug)
                LogService.out
                        .logDebug(CLASS_NAME
                                + ".setStatus(int) : Status changed from 403 to 404");
        } else {
            super.setStatus(sc);
        }
    }

    @Override
    public void setContentType(String contentType){
      if(!cacheableContent(contentType)){
        super.setHeader("Cache-Control", "no-cache, no-store, private, must-revalidate, max-age=0");  
      }
      super.setContentType(contentType);
    }

    private boolean cacheableContent(String contentType) {
      boolean cacheable = false;

      for(int i=0;i<CACHEABLE_CONTENT_TYPES.length;i++){
        if( contentType != null && contentType.startsWith(CACHEABLE_CONTENT_TYPES[i]) ){
          cacheable = true;
          break;
        }
      }
      return cacheable;

    }
}
