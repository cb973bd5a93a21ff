package com.obbenor.woodstock.util.frame;

import com.obbenor.woodstock.util.frame.interfaces.IProperty;

import java.util.Properties;

public abstract class PropertyFactory
{
	private static final PropertyFactory pltInstance;
	private static final PropertyFactory overrideInstance;

	private static String PLT_FACTORY = "plt";
	protected static String OVERRIDE_FACTORY = "override";

	/**
	 * Each factory is loaded by name. If loading fails, the default is used, so both fields are
	 * never null.
	 */
	static
	{
		PropertyFactory instance = null;
		try
		{
			instance = (PropertyFactory) Class.forName(
					"com.pelmevel.ycp.propmgmt.helper.PLTPropertyFactoryImpl").newInstance();
		}
		catch (Exception e)
		{
		}
		if (null == instance)
		{
			instance = getDefaultInstance();
		}
		pltInstance = instance;

		PropertyFactory overrideFactory = null;
		try
		{
			overrideFactory = (PropertyFactory) Class.forName(
					"com.pelmevel.ycp.customoverride.property.CustomOverridePropertyFactory").newInstance();
		}
		catch (Exception e)
		{
		}
		if (null == overrideFactory)
		{
			overrideFactory = getDefaultInstance();
		}
		overrideInstance = overrideFactory;
	}

	/**
	 * Function to return a static instance of the default implementation
	 */
	public static PropertyFactory getInstance()
	{
		return pltInstance;
	}

	/**
	 * Function to return a static instance of PropertyFactory
	 * 
	 * @param factoryType
	 */
	public static PropertyFactory getInstance(String factoryType)
	{
		// Only the exact string "override" selects the override factory. Anything else, including
		// null, gives the plt factory.
		if (OVERRIDE_FACTORY.equals(factoryType))
			return overrideInstance;
		else
			return pltInstance;
	}

	/**
	 * This method returns the Default instance of PropertyFactory
	 */
	private static PropertyFactory getDefaultInstance()
	{
		return new PropertyFactory()
		{
			public IProperty getPropertyImpl()
			{
				return new IProperty()
				{
					public String getPropertyFromDB(final String cfgPath,
							final String basePropertyName)
					{
						return null;
					}

					public Properties getPropertiesFromDB(final String cfgPath)
					{
						return new Properties();
					}
				};
			}
		};
	}

	/**
	 * This method when overidden provides the Property Impl For a Product
	 */
	public abstract IProperty getPropertyImpl();
}
