package com.obbenor.woodstock.util.io;

public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {

    // Returns the internal buffer itself, without copying, when it is exactly full.
    public synchronized byte[] toByteArray() {
        // Not copied: after reset(), new writes overwrite the returned array.
        if ( buf.length == count ) {
            return(buf);
        }
        return(super.toByteArray());
    }

}
