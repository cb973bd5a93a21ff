package com.obbenor.woodstock.install.custom;

import com.obbenor.woodstock.install.custom.exception.InstallCustomizationException;
import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.ldr.DynamicClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Installs the customisations of one kind: the files of INSTALL_DIR/customization/&lt;folder&gt;,
 * then those of its subfolder for the node (which win). Jars go to JAR_DIR/customization and
 * onto the class path file PROP_DIR/dynamicclasspath.cfg.in (as VENDOR_JAR), which is then to be
 * munged; property files go to PROP_DIR, their templates (.in) to be munged.
 */
public class CustomInstaller {

	private final CustomType type;
	private final Properties sandboxCfgProps;
	private final String nodeName;
	private final List<String> filesToMunge = new ArrayList<String>();

	CustomInstaller(CustomType type, Properties sandboxCfgProps, String nodeName) {
		this.type = type;
		this.sandboxCfgProps = sandboxCfgProps;
		this.nodeName = nodeName;
	}

	public void install() throws InstallCustomizationException {
		File dir = new File(CommonUtils.AddDirSeparator(required("INSTALL_DIR")) + "customization", type.getFolder());
		installFrom(dir);
		if (nodeName != null && nodeName.length() > 0) {
			installFrom(new File(dir, nodeName));
		}
	}

	/**
	 * The templates the install left to munge (paths ending in ".in").
	 */
	public List<String> getFilesToMunge() {
		return filesToMunge;
	}

	private void installFrom(File dir) throws InstallCustomizationException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		String propDir = CommonUtils.AddDirSeparator(required("PROP_DIR"));
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isFile()) {
				continue;
			}
			if (type == CustomType.JAR) {
				if (!files[i].getName().endsWith(".jar")) {
					continue;
				}
				String target = CommonUtils.AddDirSeparator(required("JAR_DIR")) + "customization" + File.separator
						+ files[i].getName();
				copy(files[i], target);
				String dclCfg = propDir + "dynamicclasspath.cfg.in";
				if (!DynamicClassLoader.appendToSearchPathAndFile(target, dclCfg, 3)) {
					throw new InstallCustomizationException("Cannot add " + target + " to " + dclCfg);
				}
				addToMunge(dclCfg);
			} else {
				String target = propDir + files[i].getName();
				copy(files[i], target);
				if (target.endsWith(".in")) {
					addToMunge(target);
				}
			}
			System.out.println("InstallSICustomization: installed " + type + " " + files[i].getPath());
		}
	}

	private void addToMunge(String file) {
		if (!filesToMunge.contains(file)) {
			filesToMunge.add(file);
		}
	}

	private void copy(File source, String target) throws InstallCustomizationException {
		if (CommonUtils.copyFile(source.getPath(), target) != 0) {
			throw new InstallCustomizationException("Cannot copy " + source + " to " + target);
		}
	}

	private String required(String key) throws InstallCustomizationException {
		String value = sandboxCfgProps.getProperty(key);
		if (value == null || value.length() == 0) {
			throw new InstallCustomizationException(key + " is not set in sandbox.cfg");
		}
		return value;
	}
}
