package com.obbenor.woodstock.event.schema;

import com.obbenor.woodstock.event.ExceptionLevel;
import com.obbenor.woodstock.event.InvalidEventException;

import java.util.HashMap;
import java.util.List;

/**
 * The attributes an event must carry and the levels it may have (property set eventSchema:
 * scope.subsystem.name.attributes, scope.subsystem.name.levels).
 */
public class EventSchema {

	private final String key;
	private final List required;
	private final List levels;

	EventSchema(String key, List required, List levels) {
		this.key = key;
		this.required = required;
		this.levels = levels;
	}

	/**
	 * @throws InvalidEventException when a required attribute is missing or the level is not
	 *         one the schema allows
	 */
	public boolean isValid(HashMap attributes, ExceptionLevel level) throws InvalidEventException {
		for (int i = 0; i < required.size(); i++) {
			if (attributes == null || attributes.get(required.get(i)) == null) {
				throw new InvalidEventException("Event " + key + " lacks attribute " + required.get(i));
			}
		}
		if (!levels.isEmpty() && (level == null || !levels.contains(level.toString()))) {
			throw new InvalidEventException("Event " + key + " may not have level " + level);
		}
		return true;
	}
}
