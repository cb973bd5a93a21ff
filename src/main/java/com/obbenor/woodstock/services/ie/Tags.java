package com.obbenor.woodstock.services.ie;

import com.obbenor.refactor.export.ResourceTAGObject;
import com.obbenor.refactor.export.ResourceTAGProxy;
import com.obbenor.woodstock.profile.ie.Export;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.query.BaseCommand;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The &lt;Tags&gt; of an export job: each &lt;Tag&gt; selects the resources carrying that resource
 * tag (TAG_RESOURCE_ASSOC).
 */
public class Tags extends BaseCommand {

	public Tags(BaseCommand parent) {
		super("Tags", parent);
	}

	public Object execute(BaseCommand cfg) throws Exception {
		return null;
	}

	/**
	 * Adds the resources of each tag to the export's selection, with every version when the tag
	 * says so (EXPORT_TAGS DEF_VER_ONLY).
	 *
	 * @return whether a resource was selected
	 */
	public boolean selectResourcesBasedOnTagName(Export export) throws SQLException {
		boolean selected = false;
		Connection conn = JDBCService.getConnection(ResourceTAGProxy.getDBPool());
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT A.RES_NAME, A.TYPE, T.DEF_VER_ONLY FROM TAG_RESOURCE_ASSOC A, EXPORT_TAGS T"
					+ " WHERE A.TAG_NAME = T.TAG_NAME AND T.TAG_NAME = ? ORDER BY A.TYPE, A.RES_NAME");
			try {
				for (String tag : getStrings("Tag")) {
					ps.setString(1, tag);
					ResultSet rs = ps.executeQuery();
					while (rs.next()) {
						String type = ResourceTAGProxy.getStringType(rs.getInt(2));
						if (type == null) {
							continue;
						}
						export.addToSelectedListForResource(type, rs.getString(1));
						if (rs.getInt(3) == ResourceTAGObject.EXPORT_ALL_VERSIONS) {
							export.setExportAllVersions(type, true);
						}
						export.setResourceTag(tag);
						selected = true;
					}
					rs.close();
				}
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
		return selected;
	}
}
