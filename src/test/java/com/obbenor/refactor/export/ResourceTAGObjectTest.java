/*
 * Checks the millisecond form of a tag's creation date and that tagging under a tag with no stored
 * row is refused with InvalidResourceTAGException.
 */
package com.obbenor.refactor.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Timestamp;

import org.junit.Test;

/**
 * Resource tags: the creation time in milliseconds, and tagging under a tag that is not stored.
 */
public class ResourceTAGObjectTest {

	@Test
	public void millisCreateDateCountsTheMillisecondsOnce() {
		ResourceTAGObject tag = new ResourceTAGObject("batchTag");
		// Timestamp.getTime already includes the 987 ms that getNanos also holds, so adding the
		// nanos again would give 1700000001974 instead of 1700000000987.
		Timestamp ts = new Timestamp(1700000000987L);
		tag.setCreateDate(ts);
		assertEquals(1700000000987L, tag.getMillisCreateDate());
	}

	@Test
	public void taggingUnderAMissingTagIsRefused() throws Exception {
		try {
			new ResourceTAGObject("no-such-tag").tagResource("MyBP", 1);
			fail();
		} catch (InvalidResourceTAGException expected) {
		} catch (IllegalArgumentException typeUnknown) {
			fail("resource.type.1 of tp_import_export is not set: " + typeUnknown.getMessage());
		}
	}
}
