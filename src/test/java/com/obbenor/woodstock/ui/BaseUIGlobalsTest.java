package com.obbenor.woodstock.ui;

import static org.junit.Assert.assertEquals;

import com.obbenor.woodstock.util.frame.Manager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The admin pages send their ops commands to the ops server whose URL it wrote to its url file,
 * the opsserver.txt of the install folder (noapp opsURLFile), where SendOpsCommand reads it too.
 */
public class BaseUIGlobalsTest {

	@Test
	public void theOpsUrlIsReadFromTheFileTheOpsServerWrites() throws Exception {
		File f = new File(Manager.getProperty("install_dir"), "opsserver.txt");
		Files.write(f.toPath(), "http://127.0.0.1:18471\n".getBytes("US-ASCII"));
		try {
			assertEquals("http://127.0.0.1:18471", BaseUIGlobals.getOpsUrl());
		} finally {
			f.delete();
		}
	}
}
