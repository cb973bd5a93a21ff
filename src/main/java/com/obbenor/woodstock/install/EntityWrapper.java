package com.obbenor.woodstock.install;

import com.obbenor.woodstock.install.module_loader.ServiceInstallException;

import java.io.File;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs the entity deployer: one target of the Ant build file PROP_DIR/entityDeployer.xml on a
 * directory (its basedir), with the installation's configuration as Ant properties.
 */
public class EntityWrapper {

	private static final EntityWrapper instance = new EntityWrapper();

	private EntityWrapper() {
	}

	public static EntityWrapper getInstance() {
		return instance;
	}

	/**
	 * Runs target of entityDeployer.xml with directory as basedir, made first when missing.
	 */
	public void processEntities(Properties cfgProps, String directory, String target) throws ServiceInstallException {
		File buildFile = new File(cfgProps.getProperty("PROP_DIR"), "entityDeployer.xml");
		Project project = new Project();
		DefaultLogger logger = new DefaultLogger();
		logger.setOutputPrintStream(System.out);
		logger.setErrorPrintStream(System.err);
		logger.setMessageOutputLevel(Project.MSG_INFO);
		project.addBuildListener(logger);
		try {
			project.init();
			for (String name : cfgProps.stringPropertyNames())
				project.setUserProperty(name, cfgProps.getProperty(name));
			project.setUserProperty("ant.file", buildFile.getAbsolutePath());
			ProjectHelper.configureProject(project, buildFile);
			new File(directory).mkdirs();
			project.setBaseDir(new File(directory));
			project.fireBuildStarted();
			project.executeTarget(target);
			project.fireBuildFinished(null);
		} catch (BuildException e) {
			project.fireBuildFinished(e);
			throw new ServiceInstallException("EntityWrapper: target " + target + " on " + directory + " failed: " + e.getMessage(), e);
		}
	}
}
