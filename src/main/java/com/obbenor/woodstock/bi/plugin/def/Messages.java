/*
 * Looks up localized strings from one shared resource bundle. The bundle comes either from the
 * default "plugin" bundle for the current locale or from a properties file at a URL. Both lookups
 * load the default lazily on first use, and the formatting overload first translates string
 * arguments that are themselves keys.
 */
package com.obbenor.woodstock.bi.plugin.def;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class Messages
{
  public static ResourceBundle bundle;

  public static Messages instance = null;

  private Messages()
  {
  }

  public static void configureDefault()
  {
    bundle = ResourceBundle.getBundle("plugin");
  }

  /**
   * Replaces the shared bundle; every later lookup uses the one read from this URL.
   */
  public static void configure(URL url)
    throws IOException
  {
    try (InputStream in = url.openStream())
    {
      bundle = new PropertyResourceBundle(in);
    }
  }

  public static String getString(String key) {
    if (bundle == null)
    {
      configureDefault();
    }
    if (bundle == null)
    {
      throw new IllegalStateException("Messages have not been configured.");
    }

    try
    {
      return bundle.getString(key);
    }
    catch (MissingResourceException e) {
    }
    // A missing key yields null rather than an exception, and the formatting overload relies on
    // this to keep untranslated arguments.
    return null;
  }

  public static String getString(String key, Object[] args)
  {
    if (bundle == null)
    {
      configureDefault();
    }
    if (bundle == null)
    {
      throw new IllegalStateException("Messages have not been configured.");
    }

    // Each String argument is looked up as a key first. For example, {"total", 5} with an entry
    // total=Sum becomes {"Sum", 5}, while unknown strings pass through unchanged.
    Object[] formattedArgs = new Object[args.length];
    for (int i = 0; i < args.length; i++)
    {
      if ((args[i] instanceof String))
      {
        String translated = getString((String)args[i]);
        if (translated == null)
        {
          formattedArgs[i] = args[i];
        }
        else formattedArgs[i] = translated;
      }
      else {
        formattedArgs[i] = args[i];
      }
    }try
    {
      // Shield apostrophes from MessageFormat's quoting rules and restore them afterwards
      String pattern = bundle.getString(key).replace("'", "&#39;");
      return MessageFormat.format(pattern, formattedArgs).replace("&#39;", "'");
    }
    catch (MissingResourceException e) {
    }
    return null;
  }

  public static void main(String[] args)
  {
    if (args.length == 2) {
      // The second argument is a locale such as "fr_CA", which becomes language "fr" and country
      // "CA". It must contain an underscore.
      String[] localeParts = args[1].split("_");
      Locale.setDefault(new Locale(localeParts[0], localeParts[1]));
    }
    System.out.println(Locale.getDefault());
    configureDefault();
    System.out.println(getString("GISPageView.1"));
  }
}
