package com.obbenor.woodstock.util.frame.schedule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A schedule that runs a service: a row of table SCHEDULE (SCHEDULEID, SERVICENAME, STATUS).
 */
public class Schedule {

	private String scheduleId;
	private String serviceName;
	private String status;

	private Schedule(String scheduleId, String serviceName, String status) {
		this.scheduleId = scheduleId;
		this.serviceName = serviceName;
		this.status = status;
	}

	/**
	 * The schedule of the service, read over the given connection; null when the service has none.
	 */
	public static Schedule getScheduleByServiceName(String serviceName, Connection conn) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT SCHEDULEID, SERVICENAME, STATUS FROM SCHEDULE WHERE SERVICENAME = ?");
		try {
			ps.setString(1, serviceName);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? new Schedule(rs.getString(1), rs.getString(2), rs.getString(3)) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getStatus() {
		return status;
	}
}
