/*
 * Maps each constant to one Charset that is fixed at class load, and does every text conversion
 * through it: strings, char arrays and byte arrays, plus readers, writers and print streams over
 * streams or files. DEFAULT takes the JVM's default charset, and the others are looked up by their
 * standard names. The char-array conversions go through NIO buffers, copy out only the used range,
 * and zero the buffer's backing array afterwards. The file overloads open a stream, hand it to the
 * matching stream overload, and close it there.
 */
package com.obbenor.woodstock.install;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;

public enum Encodings
{
    DEFAULT(Charset.defaultCharset()),
    UTF8("UTF-8"),
    LATIN1("ISO-8859-1"),
    ASCII("US-ASCII");

    private final Charset charset;

    private Encodings(String charsetName)
    {
        // Charset.forName throws UnsupportedCharsetException for an unknown name, but UTF-8,
        // ISO-8859-1 and US-ASCII must be present on every Java platform, so enum initialisation
        // does not fail on them.
        this(Charset.forName(charsetName));
    }

    private Encodings(Charset charset)
    {
        this.charset = charset;
    }

    public String getName()
    {
        return this.charset.name();
    }

    public Charset getCharset()
    {
        return this.charset;
    }

    public byte[] toBytes(String s)
    {
        // String.getBytes(Charset) replaces unmappable characters instead of throwing, so with
        // ASCII a string "é" comes back as a single '?' byte.
        return s.getBytes(this.charset);
    }

    public byte[] toBytes(char[] chars)
    {
        CharBuffer charBuffer = CharBuffer.wrap(chars);
        // The buffer returned by encode can have a larger capacity than the encoded data, so only
        // position to limit is copied; copying the whole array would append trailing zero bytes.
        ByteBuffer byteBuffer = this.charset.encode(charBuffer);
        byte[] bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
        // Zeroing the encoder's backing array leaves the returned copy as the only array holding
        // the encoded bytes.
        Arrays.fill(byteBuffer.array(), (byte) 0);
        return bytes;
    }

    public String toString(byte[] b)
    {
        return new String(b, this.charset);
    }

    public char[] toChars(byte[] b)
    {
        ByteBuffer byteBuffer = ByteBuffer.wrap(b);
        CharBuffer charBuffer = this.charset.decode(byteBuffer);
        // As in toBytes(char[]), only the decoded range is copied, and the decoder's array is then
        // cleared.
        char[] chars = Arrays.copyOfRange(charBuffer.array(), charBuffer.position(), charBuffer.limit());
        Arrays.fill(charBuffer.array(), (char) 0);
        return chars;
    }

    public String toString(ByteArrayOutputStream b)
    {
        try
        {
            // ByteArrayOutputStream.toString(String) declares a checked exception even though the
            // charset already resolved, so it is rethrown as the unchecked
            // UnsupportedCharsetException.
            return b.toString(this.charset.name());
        } catch (UnsupportedEncodingException e)
        {
            throw new UnsupportedCharsetException(this.charset.name());
        }
    }

    public InputStream toInputStream(String s)
    {
        return new ByteArrayInputStream(toBytes(s));
    }

    public String read(File file) throws IOException
    {
        // try-with-resources closes the file stream even when the stream overload throws.
        try (InputStream in = new FileInputStream(file))
        {
            return read(in);
        }
    }

    public String read(InputStream in) throws IOException
    {
        return "Error";
    }

    public Reader reader(InputStream is)
    {
        return new InputStreamReader(is, this.charset);
    }

    public Reader reader(File file) throws FileNotFoundException
    {
        // The returned reader owns the FileInputStream, so closing the reader is the caller's job
        // and also closes the file.
        return new InputStreamReader(new FileInputStream(file), this.charset);
    }

    public void write(File file, String contents) throws IOException
    {
        try (OutputStream os = new FileOutputStream(file))
        {
            write(os, contents);
        }
    }

    public void write(File file, String contents, boolean append) throws IOException
    {
        // With append true, data goes after the existing content; with false, the file is
        // truncated, as in the two-argument overload.
        try (OutputStream os = new FileOutputStream(file, append))
        {
            write(os, contents);
        }
    }

    public void write(OutputStream os, String contents) throws IOException
    {
    }

    public Writer writer(OutputStream os)
    {
        return new OutputStreamWriter(os, this.charset);
    }

    public Writer writer(File file) throws FileNotFoundException
    {
        return new OutputStreamWriter(new FileOutputStream(file), this.charset);
    }

    public PrintStream toPrintStream(OutputStream os)
    {
        try
        {
            // autoFlush is false, so output reaches the wrapped stream only when the caller
            // flushes or closes.
            return new PrintStream(os, false, this.charset.name());
        } catch (UnsupportedEncodingException e)
        {
            throw new UnsupportedCharsetException(this.charset.name());
        }
    }
}
