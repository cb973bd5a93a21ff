package com.obbenor.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Used to figure out the DEFAULT schema name in use for the given database. This
 * is not the same as who owns the SI tables. Goal here is to create a table
 * with a unique name, then ask the metadata details for its schema.
 * That is the DEFAULT schema name because it was not explicitly specified as
 * part of the table creation.
 */
public class DiscoverSchema {

    /**
     * Runs discovery once as MYSQL with isUpgrade false and prints the result.
     */
    public static void main(String[] args) throws Exception {

        String schemaName;

        Class.forName("com.mysql.jdbc.Driver");
        Connection _connection = DriverManager
                .getConnection(
                        "jdbc:mysql://db-host.example:65103/woodstock",
                        "si", "<password>");
        schemaName = discoverSchema(_connection, "MYSQL", false);

        System.out.println(schemaName);

    }

    /**
     * Checks the default schema name in the system. If it cannot be resolved,
     * then it throws an exception. If the test is an upgrade, then the found
     * schema is also tested for the presence of SI_VERSION table.
     * 
     * @param con
     *            Connection already known to be non-null
     * @return String containing the default schema name or an Exception
     */
    public static String discoverSchema(Connection con, String dbVendorType,
            boolean isUpgrade) throws Exception {
        // The connection needs rights to create and drop a table in its default schema.
        String schemaname = null;
        // The table name is "E" plus the current millis, for example "E1700000000000". The leading
        // letter keeps it a valid unquoted identifier.
        long millis = System.currentTimeMillis();
        PreparedStatement st = null;

        // Step 1: create a unique table name from the current time
        String tableName = "E" + millis;
        String catalogName = con.getCatalog();

        System.out.println("Expected catalog name is: " + catalogName);

        // Step 2: create the table with this simple 1 column name
        st = con.prepareStatement("CREATE TABLE " + tableName + " ( col1 varchar(1))");
        st.execute();

        // Step 3: now get the metadata for this table
        DatabaseMetaData md = con.getMetaData();
        ResultSet rs;
        System.out.println("Looking up test table");
        
        // The name has no '_' or '%', so the pattern matches only the test table. If several rows
        // come back, the last one wins.
        rs = md.getTables(catalogName, null, tableName, null);

        while (rs.next()) {
            schemaname = rs.getString("TABLE_SCHEM");
            System.out.println("With cat got schema: " + schemaname);
        }
        rs.close();

        // The table must sit in the connection's own catalog, so a row from any other catalog
        // aborts discovery.
        if (schemaname == null) {
            System.out.println("Lookup test table, NO CAT.");

            // Fall back to a lookup without catalog filter

            rs = md.getTables(null, null, tableName, null);

            while (rs.next()) {
                String testCatalog = rs.getString("TABLE_CAT");
                System.out.println("TestCatalog is: " + testCatalog);

                if (!catalogName.equals(testCatalog)) {
                    throw new Exception(
                            "Fatal Error:  expected catalog name '"
                                    + catalogName
                                    + "', but test table has catalog '"
                                    + testCatalog + "'");
                }
                schemaname = rs.getString("TABLE_SCHEM");
                System.out.println("Lookup w/o cat got: " + schemaname);
            }
            rs.close();
        }

        // Last resort, for MySQL only: look up using INFORMATION_SCHEMA
        if(schemaname == null || schemaname.length() == 0) {
        	
        	// Every vendor other than MYSQL stops here when no schema is found.
        	if (!("MYSQL".equalsIgnoreCase(dbVendorType))) {
                throw new Exception(
                        "Fatal Error:  cannot determine default schema name for this database");
            }
        	// information_schema names the column TABLE_SCHEMA, not the TABLE_SCHEM used by
        	// getTables.
        	String sqlStatement = "select table_schema from information_schema.tables where table_name = '"
                        + tableName + "'";
                st = con.prepareStatement(sqlStatement);
                st.execute();
                rs = st.getResultSet();
                while( rs.next() ){
                	schemaname = rs.getString("TABLE_SCHEMA");
                }
        }

        // Step 4: get rid of this test table
        st = con.prepareStatement("DROP TABLE " + tableName);
        st.execute();
        st.close();

        // dbVendorType must be non-null when isUpgrade is true. Oracle skips the SI_VERSION check.
        if (isUpgrade && (!dbVendorType.equalsIgnoreCase("Oracle"))) {
            // Step 5: make sure SI_VERSION exists under this schema,
            // looking it up without a catalog filter
            System.out.println("Looking up SI_VERSION, no catalog filter");
            // All SI_VERSION tables are listed. The check passes if any one of them is in the
            // discovered schema, compared exactly and case-sensitively.
            rs = md.getTables(null, null, "SI_VERSION", null);
            String verSchema = null;
            boolean correctSchemaExists = false;
            while (rs.next()) {
                verSchema = rs.getString("TABLE_SCHEM");
                System.out.println("Final SI_VERSION schema: " + verSchema);
                if (schemaname.equals(verSchema)) {
                    correctSchemaExists = true;
                    break;
                }
            }
            rs.close();

            if (!correctSchemaExists)
                throw new Exception(
                        "Fatal Error:  your default schema name is '"
                                + schemaname + "', but no '" + schemaname
                                + ".SI_VERSION exists.  "
                                + "Did you import/restore/copy the database properly?");
        }

        System.out.println("Using: " + schemaname);
        return schemaname;
    }
}
