/*
 * Drives the admin web app end to end to restore a saved tuning setting. It keeps the bytes of the
 * tuning file and writes a previous-settings file holding one queue's pool size. It then walks the
 * home page, the restore page and the wizard's Finish, and checks the live thread pool of queue 3.
 * The finally block writes the tuning file back, removes the previous-settings file and deletes
 * rows, so later tests start from the same state.
 */
package com.obbenor.woodstock.adminui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenor.woodstock.ui.RecalculateTuningDefaultsTest;
import com.obbenor.woodstock.ui.servlet.AdminWebApp;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.workflow.queue.WorkFlowThreadPoolManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The tuning restore of the admin web app: its wizard shows a previous setting beside the
 * current one, and Finish puts it back into the work queue.
 */
public class RestoreTuningWebAppTest {

	@Test
	public void thePreviousTuningSettingsAreRestoredFromTheAdminApp() throws Exception {
		File tuning = new File(Manager.getProperty("vendorFile", "tuning"));
		File previous = new File(Manager.getProperty("vendorFile", "tuning_previous_settings"));
		byte[] original = Files.readAllBytes(tuning.toPath());
		// The single line sets key MaxPoolSize.3 to 5. The page is then expected to show it as
		// Queue 3 MaxPoolSize with the value 5, and the pool of queue 3 to end up with MaxPoolSize
		// 5.
		Files.write(previous.toPath(), "MaxPoolSize.3=5\n".getBytes("ISO-8859-1"));
		AdminWebApp app = new AdminWebApp();
		try {
			assertTrue(app.post("Page?next=page.home", null).contains("./GetRestoreTuning"));
			String page = app.post("GetRestoreTuning", null);
			assertTrue(page, page.contains("Queue 3 MaxPoolSize</td>") && page.contains("<td class='WizardInputData'>5</td></tr>"));
			assertTrue(app.post("RestoreTuningWizard?activity=Finish&pageno=0", "").contains("Saved."));
			assertEquals(5, WorkFlowThreadPoolManager.getThreadPool("3").MaxPoolSize);
		} finally {
			app.stop();
			Files.write(tuning.toPath(), original);
			previous.delete();
			RecalculateTuningDefaultsTest.deleteRows();
		}
	}
}
