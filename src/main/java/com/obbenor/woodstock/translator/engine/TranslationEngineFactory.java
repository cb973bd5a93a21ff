package com.obbenor.woodstock.translator.engine;

import com.obbenor.woodstock.translator.interfaces.ITranslationEngine;
import com.obbenor.woodstock.translator.util.Manager;

import java.util.Properties;

/**
 * This class maintains a lookup table between map types and the class name of the
 * <code>ITranslationEngine</code> which is responsible for performing 
 * translation of that map type.  The information for this lookup table is taken from
 * the translator resources
 */
public final class TranslationEngineFactory
{
		/**
		 * Made once on first use. initialize is synchronized so that only one factory is built.
		 */
		private static volatile TranslationEngineFactory factory = null;
    
		private static final String KEY_PREFIX = "EngineForMapType";
		private static final int PREFIX_LEN = KEY_PREFIX.length();
    
    private String defaultEngine =
        "com.obbenor.woodstock.translator.engine.TranslationEngine";

		private Properties engines;
    
    /**
     * Copies the EngineForMapType<n> keys with the prefix removed, so "EngineForMapType5" is
     * stored as "5". If there are no properties, the table stays empty and the built-in default is
     * kept.
     */
    private TranslationEngineFactory()
    {        
    		engines = new Properties();
    		
    		Properties props = Manager.getProperties("translator");
    		if (props != null) {
		    defaultEngine = props.getProperty("defaultEngine", defaultEngine);
    		for (String key : props.stringPropertyNames())
    		{
    			if (key.startsWith(KEY_PREFIX)) {
                engines.setProperty(key.substring(PREFIX_LEN),
    								props.getProperty(key));
    		}
    		}
    		} 
    }

    private static synchronized void initialize()
    {
        if (factory == null)
            factory = new TranslationEngineFactory();
    }

	/**
	 * Return an engine object suitable for processing the given map type.
	 * This method looks up the Class name of the engine configured for the 
	 * mapType by looking up the key 
	 * <code>EngineForMapType</code><var>x</var> 
	 * in resources. If that 
	 * lookup fails the default engine is returned
	 * @param mapType
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static ITranslationEngine getEngine (int mapType)
		throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		// Always switches the calling thread to the SI context, replacing an SPE setting.
		if (TranslationEngine.getExecutionContext() != TranslationEngine.SI_CONTEXT) {
			TranslationEngine.setExecutionContext(TranslationEngine.SI_CONTEXT);
		}

		if (factory == null)
			initialize();
			
		String type = String.valueOf(mapType);
		String engine = null;
		
		// Keys here have the prefix removed, so they are compared with the bare map type number.
		for (String key : factory.engines.stringPropertyNames())
		{
			if (key.equals(type))
			{
				engine = factory.engines.getProperty(key);
				break;
			}
		}

		if (engine == null) {
			Properties props = Manager.getProperties("translator");
			if (props != null) {
				String key = KEY_PREFIX + mapType;
				if ((engine = props.getProperty(key)) != null) {
					factory.engines.setProperty(type, engine);
				}
			}

			if (engine == null) {
				engine = factory.defaultEngine;
		}
		}

		// Makes a new engine on every call. The class must have an accessible no-argument
		// constructor.
		return (ITranslationEngine) (Class.forName(engine).newInstance());
	}


	/**
	 * Returns the default TranslationEngine
	 */
	public static ITranslationEngine getEngine ()
		throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		// Forces SI on this thread, as in the map-type version.
		if (TranslationEngine.getExecutionContext() != TranslationEngine.SI_CONTEXT) {
			TranslationEngine.setExecutionContext(TranslationEngine.SI_CONTEXT);
		}

		if (factory == null)
			initialize();

		return (ITranslationEngine) (Class.forName(factory.defaultEngine).newInstance());
	}
}
