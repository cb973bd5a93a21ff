/*
 * Starts a second JVM with the same classpath and vendorFile to run this class's main. That JVM
 * takes clusterResource, holds it for 4000 ms, and prints LOCKED and then RELEASING with its
 * clock. The test reads the child's merged output line by line: after LOCKED a 500 ms try must
 * time out, and an unbounded lock must then succeed. The moment this JVM got the lock must not be
 * earlier than the release time the child printed. A second test checks that lock names are
 * compared whole, within one JVM.
 */
package com.obbenor.woodstock.util.frame.lock.impl.jgroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenor.woodstock.util.frame.lock.impl.LockException;
import com.obbenor.woodstock.util.frame.lock.impl.LockTimeoutException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

/**
 * A lock held in another JVM of the cluster makes this one wait until it is released.
 */
public class DistributedLockManagerImplTest {

	/** The other JVM: takes the lock, says so, holds it for args[0] ms. */
	public static void main(String[] args) throws Exception {
		DistributedLockManagerImpl m = new DistributedLockManagerImpl();
		// The tests pass -1 wherever they wait until the lock is granted.
		m.lock("clusterResource", "other", -1);
		System.out.println("LOCKED");
		Thread.sleep(Long.parseLong(args[0]));
		System.out.println("RELEASING " + System.currentTimeMillis());
		m.unlock("clusterResource", "other");
		m.close();
		System.exit(0);
	}

	@Test
	public void lockHeldInAnotherJvmIsWaitedFor() throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-DvendorFile=" + System.getProperty("vendorFile"), "-Djava.net.preferIPv4Stack=true",
				"-cp", System.getProperty("java.class.path"), DistributedLockManagerImplTest.class.getName(), "4000");
		pb.redirectErrorStream(true);
		Process other = pb.start();
		BufferedReader r = new BufferedReader(new InputStreamReader(other.getInputStream()));
		String line;
		// Other output lines are skipped; if the child ends before LOCKED, line is null and the
		// assert below fails.
		while ((line = r.readLine()) != null && !line.equals("LOCKED")) {
		}
		assertEquals("LOCKED", line);

		DistributedLockManagerImpl m = new DistributedLockManagerImpl();
		try {
			try {
				m.lock("clusterResource", "me", 500);
				fail("got the lock that the other JVM holds");
			} catch (LockTimeoutException expected) {
			}
			m.lock("clusterResource", "me", -1);
			long got = System.currentTimeMillis();
			while ((line = r.readLine()) != null && !line.startsWith("RELEASING")) {
			}
			// The time follows the RELEASING prefix; for example, RELEASING 1000 with got 1003
			// passes, and got 990 fails.
			assertTrue(line, got >= Long.parseLong(line.substring("RELEASING ".length())));
			m.unlock("clusterResource", "me");
			try {
				// Unlocking again for the same owner must throw LockException.
				m.unlock("clusterResource", "me");
				fail("released a lock not held");
			} catch (LockException expected) {
			}
		} finally {
			m.close();
			// The child is destroyed in finally, so a failed test does not leave it running.
			other.destroy();
		}
	}

	@Test
	public void aNameThatBeginsAHeldNameIsNotTakenForIt() throws Exception {
		DistributedLockManagerImpl m = new DistributedLockManagerImpl();
		try {
			// prefixResource begins prefixResourceLong, yet owner two gets it within 2000 ms while
			// one holds the longer name.
			m.lock("prefixResourceLong", "one", -1);
			m.lock("prefixResource", "two", 2000);
			m.unlock("prefixResource", "two");
			m.unlock("prefixResourceLong", "one");
		} finally {
			m.close();
		}
	}
}
