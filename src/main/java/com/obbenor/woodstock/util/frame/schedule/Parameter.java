/*
 * Holds a name, a value and an optional append flag, and converts itself to and from XML through
 * Castor. Setting append also records that it was set, and validation and marshalling are handed
 * to Castor's Validator and Marshaller.
 */
package com.obbenor.woodstock.util.frame.schedule;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class Parameter
    implements Serializable
{


      private String _name;
      private String _value;
      private boolean _append;
      /**
       * Records whether setAppend was called, so an unset append can be told apart from false;
       * deleteAppend clears only this flag and leaves _append as it was.
       */
      private boolean _has_append;
      /**
       * Transient, so it is null after Java deserialization; getMarshaller rebuilds it on first
       * use.
       */
      transient Marshaller marshaller = new Marshaller();

      public Parameter()
      {
      }

      private Marshaller getMarshaller()
      {
        if (marshaller == null)
        {
          marshaller = new Marshaller();
        }
        return marshaller;
      }

      public void deleteAppend()
      {
        _has_append= false;
      }

      public boolean getAppend()
      {
        return _append;
      }

      public String getName()
      {
        return _name;
      }

      public String getValue()
      {
        return _value;
      }

      public boolean hasAppend()
      {
        return _has_append;
      }

      /**
       * Maps a ValidationException from validate to false; runtime exceptions still propagate to
       * the caller.
       */
      public boolean isValid()
      {
        try
        {
          validate();
        }
        catch(ValidationException vex)
        {
          return false;
        }
        return true;
      }

      public void marshal(Writer out)
          throws MarshalException, ValidationException
      {
          Marshaller m = getMarshaller();
          // Selects the Xerces-based serializer factory on this instance's marshaller before the
          // writer is attached.
          m.setProperty("org.exolab.castor.xml.serializer.factory", "org.exolab.castor.xml.XercesXMLSerializerFactory");
          try
          {
            m.setWriter(out);
          }
          catch (IOException e)
          {
            // The IOException from setWriter is wrapped so callers only handle the Castor
            // exceptions this method declares.
            throw new MarshalException(e);
          }
          m.marshal(this);
      }

      public void marshal(ContentHandler handler)
          throws IOException, MarshalException, ValidationException
      {
          getMarshaller().setProperty("org.exolab.castor.xml.serializer.factory", "org.exolab.castor.xml.XercesXMLSerializerFactory");
          Marshaller.marshal(this, handler);
      }

      public void setAppend(boolean append)
      {
        _append = append;
        _has_append= true;
      }

      public void setName(String name)
      {
        _name = name;
      }

      public void setValue(String value)
      {
        _value = value;
      }

      public static Parameter unmarshal(Reader reader)
          throws MarshalException, ValidationException
      {
          // Castor builds a new Parameter from the XML read from reader, and the class argument is
          // what makes the cast hold.
          return (Parameter)Unmarshaller.unmarshal(com.obbenor.woodstock.util.frame.schedule.Parameter.class, reader);
      }

      public void validate()
          throws ValidationException
      {
          // A new Validator is created on each call, so no validator state is shared between
          // objects.
          Validator validator = new Validator();
          validator.validate(this);
      }
  }
