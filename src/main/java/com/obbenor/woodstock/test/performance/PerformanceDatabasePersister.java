/*
 * Writes one run's performance statistics to the PERF_WF_STATS, PERF_ENG_STATS and PERF_SVC_STATS
 * tables in a single transaction, tagging every row with the stat id read when the persister is
 * built. persist borrows a pooled connection, turns off auto-commit and calls wrappedPersist, then
 * commits, or rolls back on any exception. wrappedPersist handles workflows, then engines, then
 * services. For each kind it runs one DatabaseHandler query to find rows that already exist, then
 * updates those rows in a batch and inserts the rest one at a time. When an insert fails,
 * insertStat polls for the row and falls back to a single update.
 */
package com.obbenor.woodstock.test.performance;

import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Instances are not shared state between runs: the prepared statements, connection and stat id
 * live in instance fields that persist and wrappedPersist overwrite on each call.
 */
public class PerformanceDatabasePersister {
    private static boolean initialized = false;
    /**
     * Name of the pool that persist borrows its connection from and returns it to.
     */
    private static String jdbcPool = "dbNoTransPool";
    private static String dbDriver = null;
    private static String dbUser = null;
    private static String dbHost = null;
    private static String dbPort = null;
    private static String dbPassword = null;
    private static String database = null;
    private static String dbName = null;
    private static String hostname = null;
    private static String architecture = null;
    private static String appServer = null;
    private static String dbURL = null;

    /**
     * Parameter order in each SQL string must match the setLong/setString/setDouble index order in
     * insertStat and updateStat for the same type code; reordering columns here without changing
     * those calls writes values into the wrong columns.
     */
    private static final String insertWfStr = "insert into PERF_WF_STATS ( STAT_ID, WF_DEF_ID, STAT_NAME, " + "MIN_STAT, MAX_STAT, AVG_STAT, TOTAL_STAT, NUM_INVOCS, START_TIME, END_TIME ) " + "values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";
    private static final String updateWfStr = "update PERF_WF_STATS " + "set MIN_STAT=?, MAX_STAT=?, AVG_STAT=?, TOTAL_STAT=?, NUM_INVOCS=?, START_TIME=?, END_TIME=? " + "where STAT_ID = ? and  WF_DEF_ID = ?";
    private static final String insertSvcStr = "insert into PERF_SVC_STATS ( STAT_ID, WF_DEF_ID, STAT_NAME, " + "MIN_STAT, MAX_STAT, AVG_STAT, TOTAL_STAT, NUM_INVOCS, PRE_AVG_STAT, POST_AVG_STAT, " + "WF_STEP_ID, WF_ACTIVITYINFO_ID ) " + "values  ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";
    /**
     * Service rows are keyed by stat id, workflow definition, activity-info id and step id, so one
     * workflow can hold many service rows.
     */
    private static final String updateSvcStr = "update PERF_SVC_STATS " + "set  MIN_STAT=?, MAX_STAT=?, AVG_STAT=?, TOTAL_STAT=?, NUM_INVOCS=?, " + "PRE_AVG_STAT=?, POST_AVG_STAT=? where STAT_ID = ? and WF_DEF_ID = ? and WF_ACTIVITYINFO_ID = ?  and WF_STEP_ID = ?";
    private static final String insertEngStr = "insert into PERF_ENG_STATS ( STAT_ID, STAT_NAME, " + "MIN_STAT, MAX_STAT, AVG_STAT, TOTAL_STAT, NUM_INVOCS ) " + "values ( ?, ?, ?, ?, ?, ?, ? ) ";
    /**
     * Engine rows are keyed by stat id and section name rather than by a numeric id.
     */
    private static final String updateEngStr = "update PERF_ENG_STATS " + "set MIN_STAT=?, MAX_STAT=?, AVG_STAT=?, TOTAL_STAT=?, NUM_INVOCS=? " + "where STAT_ID = ? and STAT_NAME = ?";
    /**
     * Six statements built by createStatements on the current connection and closed in
     * wrappedPersist's finally block, so they are only valid during one wrappedPersist call.
     */
    private PreparedStatement insertSvcStmt;
    private PreparedStatement insertWfStmt;
    private PreparedStatement insertEngStmt;
    private PreparedStatement updateSvcStmt;
    private PreparedStatement updateWfStmt;
    private PreparedStatement updateEngStmt;
    /**
     * Source of the in-memory service, workflow and engine maps that wrappedPersist reads.
     */
    private RunStatsCollector collector;
    private Connection conn;
    /**
     * Stat id stamped on every inserted row and used in every WHERE clause, fixed for the life of
     * this instance.
     */
    private long statId;
    /**
     * Upper bound on sleeps while waiting for a row to become visible after an insert fails; with
     * WAIT_INTERVAL this gives about 20 × 50 ms = 1 second of waiting.
     */
    private static final int MAX_INSERT_FAILURE_UPDATE_RETRIES = 20;
    /**
     * Milliseconds slept between lookups in insertStat's retry loops.
     */
    private static final long WAIT_INTERVAL = 50L;

    /**
     * Private so a persister cannot exist without a collector.
     */
    private PerformanceDatabasePersister() {}

    /**
     * Reads the stat id once, so every persist call on this instance writes under the same id and
     * updates rows an earlier call inserted.
     */
    PerformanceDatabasePersister(final RunStatsCollector collector) throws Exception {
        this.collector = collector;
        this.statId = PerformanceStatId.getMaxStatId();
    }

    /**
     * Always returns normally: failures are logged and rolled back, never thrown to the caller.
     */
    public void persist() {
        long start = 0;
        // Elapsed time is reported only in debug mode; start stays 0 otherwise.
        if (LogService.out.debug) {
            start = System.currentTimeMillis();
        }

        // Default used by the finally block if getting the connection fails before the real
        // setting is read.
        boolean autocommit = true;
        try {
            this.conn = null;
            this.conn = Conn.getConnection(jdbcPool);
            autocommit = this.conn.getAutoCommit();
            // A pooled connection already in manual-commit mode may carry uncommitted work, which
            // is committed here so it does not become part of this transaction or get lost in a
            // rollback.
            if (!autocommit) {

                this.conn.commit();
            } else {
                // Auto-commit must be off so that every insert, batched update and fallback update
                // in wrappedPersist commits or rolls back together.
                this.conn.setAutoCommit(false);
            }
            // Passes the same connection that wrappedPersist also stores into the prepared
            // statements and fallback queries, so all work shares this transaction.
            wrappedPersist(conn);
            conn.commit();
            if (LogService.out.debug) {
                LogService.out.logDebug("[PerformanceDatabasePersister.persist()]: Committed transaction");
            }
        } catch (Exception e) {
            LogService.out.logException(e);
            e.printStackTrace();
            // conn is null when Conn.getConnection itself failed, and then there is nothing to
            // roll back.
            if (conn != null) {
                try {
                    LogService.out.logError("[PerformanceDatabasePersister.persist()]: Rolling back transaction");
                    conn.rollback();
                } catch (Exception ex) {
                    LogService.out.logException("[PerformanceDatabasePersister.persist()]: Exception rolling back transaction", ex);
                }
            }
            // The finally block still runs after this return, so the connection is restored and
            // released on the failure path too.
            return;
        } finally {
            if (conn != null) {
                try {
                    try {
                        // Restores the auto-commit mode the pool handed out. The nested finally
                        // frees the connection even if this call throws.
                        conn.setAutoCommit(autocommit);
                    } finally {
                        Conn.freeConnection(conn, jdbcPool);
                    }
                } catch (Exception e) {
                    LogService.out.logException("[PerformanceDatabasePersister.persist()]:  Error cleaning up resources", e);
                    e.printStackTrace();
                }
            }
            // On the failure path the same timing line is still logged, so it covers failed
            // attempts as well.
            if (LogService.out.debug) {
                LogService.out.logDebug("[PerformanceDatabasePersister.persist()]:  Time to persist: " + (System.currentTimeMillis() - start));
            }
        }

    }

    /**
     * Expects the caller to own the transaction: it never commits or rolls back, and it only
     * closes the statements it created. Each section updates in-memory stats that already have a
     * row in the database and inserts the others. Updates are batched and run once per section,
     * while inserts run at once so a failing insert can be caught and retried as an update.
     */
    public void wrappedPersist(final Connection conn) throws SQLException, Exception {
        Map serviceStats = this.collector.getServiceStats();
        Map workflowStats = this.collector.getWorkflowStats();
        Map engineStats = this.collector.getEngineStats();
        EngineRunStats engStat = null;
        int wfSize, engSize;
        int svcSize2, svcSize1;
        WorkflowRunStats wfStat;
        Map service = null;
        try {
            boolean inserted = false, updated = false;
            // Statements are prepared on the passed-in connection, so they must be rebuilt for
            // each call and not reused across connections.
            this.createStatements(conn);
            wfSize = 0;
            wfSize = workflowStats.size();
            // An empty map skips the lookup query and leaves the batch statements unused.
            if (wfSize > 0) {
                Iterator wfKeyIter = workflowStats.keySet().iterator();
                // Copies the workflow definition ids so one query can fetch all stored rows for
                // this stat id.
                int[] wfDefIds = new int[wfSize];
                for (int i = 0; i < wfSize; i++) {
                    Integer key = (Integer)wfKeyIter.next();
                    wfDefIds[i] = key.intValue();
                }
                // Result maps Integer workflow definition id to the stored WorkflowRunStats; ids
                // with no row are absent.
                Map dbWorkflowStats = DatabaseHandler.getWorkflowStats(this.statId, wfDefIds, conn);
                WorkflowRunStats dbStat = null;
                Iterator wfStatIter = workflowStats.values().iterator();
                // Looks up by the stat's own getWFDefId, not by the map key, so the two must agree
                // for an existing row to be found.
                for (int i = 0; i < wfSize; i++) {
                    wfStat = (WorkflowRunStats)wfStatIter.next();
                    Integer wfDefId = new Integer(wfStat.getWFDefId());
                    dbStat = null;
                    if ((dbStat = (WorkflowRunStats)dbWorkflowStats.get(wfDefId)) != null) {
                        if (LogService.out.debug) {
                            LogService.out.logDebug("[PerformanceDatabasePersister. wrappedPersist]: update workflow: " + wfDefId + " statId: " + this.statId);
                        }
                        // The stored row is passed to updateStats before binding, so the UPDATE
                        // writes whatever the in-memory stat holds after that call.
                        wfStat.updateStats(dbStat);
                        // Type 3 selects the workflow column layout; true queues the row in the
                        // batch instead of executing it now.
                        updateStat(wfStat, 3, updateWfStmt, true);
                        updated = true;
                    } else {
                        if (LogService.out.debug) {
                            LogService.out.logDebug("[PerformanceDatabasePersister. wrappedPersist]: insert workflow: " + wfDefId + " statId: " + this.statId);
                        }
                        insertStat(wfStat, 3, insertWfStmt, conn);
                    }
                }
                // Runs the batch only if at least one row was queued, since executing an empty
                // batch is not needed.
                if (updated) {
                    updateWfStmt.executeBatch();
                }
                // Reset so the engine section does not run its batch because of workflow updates.
                updated = false;
            }
            engSize = 0;

            engSize = engineStats.size();
            // Same lookup-then-update-or-insert pattern as workflows, keyed by section name (the
            // String map key) instead of an integer id.
            if (engSize > 0) {
                Iterator engKeyIter = engineStats.keySet().iterator();
                String[] sections = new String[engSize];
                for (int i = 0; i < engSize; i++) {
                    sections[i] = (String)engKeyIter.next();
                }
                // Result maps section name to the stored EngineRunStats.
                Map dbEngineStats = DatabaseHandler.getEngineStats(this.statId, sections, conn);
                String section = null;
                Iterator engStatIter = engineStats.values().iterator();
                for (int i = 0; i < engSize; i++) {
                    engStat = (EngineRunStats)engStatIter.next();
                    section = engStat.getName();
                    EngineRunStats dbStat = null;
                    // Matches on engStat.getName(), which must equal the key used in the database
                    // lookup for the update branch to be taken.
                    if ((dbStat = (EngineRunStats)dbEngineStats.get(section)) != null) {
                        if (LogService.out.debug) {
                            LogService.out.logDebug("[PerformanceDatabasePersister. wrappedPersist]: update engine: " + section + " statId: " + this.statId);
                        }
                        engStat.updateStats(dbStat);
                        // Type 2 binds the engine layout, whose WHERE clause matches on stat id
                        // and name.
                        updateStat(engStat, 2, updateEngStmt, true);
                        updated = true;
                    } else {
                        if (LogService.out.debug) {
                            LogService.out.logDebug("[PerformanceDatabasePersister. wrappedPersist]: insert engine: " + section + " statId: " + this.statId);
                        }
                        insertStat(engStat, 2, insertEngStmt, conn);
                    }
                }
                if (updated) {
                    updateEngStmt.executeBatch();
                }
                // Reset so the service section runs its batch only because of its own updates.
                updated = false;

            }
            svcSize1 = 0;
            svcSize1 = serviceStats.size();
            // serviceStats is two-level: Integer workflow definition id to a map of String step
            // keys to ServiceRunStats.
            if (svcSize1 > 0) {
                Iterator svcKeyIter = serviceStats.keySet().iterator();
                int[] wfdefids = new int[svcSize1];
                // Gathers the inner keys of every workflow into one flat list; the lookup receives
                // all workflow ids and all step keys together.
                ArrayList wfStepKeys = new ArrayList();
                String wfStepKey = null;
                for (int i = 0; i < svcSize1; i++) {
                    Integer key = (Integer)svcKeyIter.next();
                    Map svcMap = (Map)serviceStats.get(key);
                    wfdefids[i] = key.intValue();
                    Iterator svcKeyIter2 = svcMap.keySet().iterator();
                    svcSize2 = svcMap.size();
                    for (int j = 0; j < svcSize2; j++) {
                        String key2 = (String)svcKeyIter2.next();
                        wfStepKeys.add(key2);
                    }
                }
                int size = wfStepKeys.size();
                int[] wfaiidsArr = new int[size];
                String[] wfStepKeysArr = new String[size];
                // Copies the list into an array because DatabaseHandler.getServiceStats takes a
                // String array.
                for (int i = 0; i < size; i++) {
                    wfStepKeysArr[i] = (String)wfStepKeys.get(i);
                }
                // Result is two-level like serviceStats: Integer workflow id to a map of step key
                // to the stored ServiceRunStats.
                Map dbServiceStats = DatabaseHandler.getServiceStats(this.statId, wfdefids, wfStepKeysArr, conn);
                ServiceRunStats svcStat = null;
                Iterator svcStatIter = null;
                // Second pass over the same map, now reading values, since the first pass only
                // collected keys for the lookup.
                Iterator newSvcKeyIter = serviceStats.keySet().iterator();
                for (int i = 0; i < svcSize1; i++) {
                    Integer key = (Integer)newSvcKeyIter.next();
                    Map svcMap = (Map)serviceStats.get(key);
                    svcSize2 = svcMap.size();
                    svcStatIter = svcMap.values().iterator();
                    for (int j = 0; j < svcSize2; j++) {
                        svcStat = (ServiceRunStats)svcStatIter.next();
                        // Key format used to match a stored row, step id and activity-info id
                        // joined by a dash, e.g. step 7 and activity 12 give "7-12".
                        wfStepKey = new String(svcStat.getStepId() + "-" + svcStat.getActivityInfoId());
                        service = null;
                        // No stored rows for this workflow id means every service in it is
                        // inserted.
                        if ((service = (Map)dbServiceStats.get(key)) != null) {
                            ServiceRunStats dbStat = null;
                            // The workflow has stored rows, but only a matching step key selects
                            // the update branch; otherwise this service is inserted.
                            if ((dbStat = (ServiceRunStats)service.get(wfStepKey)) != null) {
                                if (LogService.out.debug) {
                                    LogService.out.logDebug("[PerformanceDatabasePersister. wrappedPersist]: update service " + wfStepKey + " statId: " + this.statId);
                                }
                                svcStat.updateStats(dbStat);
                                updateStat(svcStat, 1, updateSvcStmt, true);
                                updated = true;
                            } else {
                                // Insert of a new step under a workflow that already has rows;
                                // unlike the other insert branch it writes no debug line.
                                insertStat(svcStat, 1, insertSvcStmt, conn);
                            }
                        } else {
                            if (LogService.out.debug) {
                                LogService.out.logDebug("[PerformanceDatabasePersister. wrappedPersist]: insert service " + wfStepKey + " statId: " + this.statId);
                            }
                            insertStat(svcStat, 1, insertSvcStmt, conn);
                        }
                    }
                }
                // updated is not reset before this section, but the engine section already cleared
                // it, so only service updates trigger this batch.
                if (updated) {
                    updateSvcStmt.executeBatch();
                }
            }
        } finally {
            // Closes each statement that was created, on success or failure; an SQLException here
            // is logged and not rethrown.
            try {
                if (this.insertSvcStmt != null) {
                    this.insertSvcStmt.close();
                }
                if (this.insertWfStmt != null) {
                    this.insertWfStmt.close();
                }
                if (this.insertEngStmt != null) {
                    this.insertEngStmt.close();
                }
                if (this.updateSvcStmt != null) {
                    this.updateSvcStmt.close();
                }
                if (this.updateWfStmt != null) {
                    this.updateWfStmt.close();
                }
                if (this.updateEngStmt != null) {
                    this.updateEngStmt.close();
                }
            } catch (SQLException e) {
                LogService.out.logException("[PerformanceDatabasePersister.wrappedPersist] SQLException: Error closing the connection ", e);
            }

        }
    }

    /**
     * Binds one stat into the insert layout chosen by type (1 service, 2 engine, 3 workflow) and
     * runs it at once. If it fails with an SQLException, it polls the database until the row can
     * be read, then calls updateStats with that row and updates it through a new non-batched
     * statement. Any other type throws.
     */
    private void insertStat(final RunStats stat, final int type, final PreparedStatement insertStmt, final Connection conn) throws Exception {
        String scope = "bi";
        String subsystem = "perfstat";
        long numTag = 0;

        HashMap attributes = new HashMap();
        // The attributes map and the scope, subsystem and numTag locals are only filled in, never
        // passed to the statement or returned.
        switch (type) {
        case 1:
            // Cast is valid only for type 1; passing another RunStats subclass with type 1 throws
            // ClassCastException.
            ServiceRunStats svcStat = (ServiceRunStats)stat;
            String name = "PerfServStat";

            long attrstatId = this.statId;
            attributes.put("StatID", new Long(attrstatId));

            long attrWFDefId = svcStat.getWFDefId();
            attributes.put("WF_Def_ID", new Long(attrWFDefId));

            long attrWFStepId = svcStat.getStepId();
            attributes.put("WF_Step_ID", new Long(attrWFStepId));

            long attrActivityInfoId = svcStat.getActivityInfoId();
            attributes.put("Serv_ID", new Long(attrActivityInfoId));

            String attrName = stat.getName();
            attributes.put("Serv_Name", attrName);

            long attrMinTime = stat.getMinTime();
            attributes.put("Min_Stat", new Long(attrMinTime));

            long attrMaxTime = stat.getMaxTime();
            attributes.put("Max_Stat", new Long(attrMaxTime));

            // The average is truncated toward zero for the long column, e.g. 12.7 is stored as 12.
            long attrAverageTime = (long)stat.getAverageTime();
            attributes.put("Avg_Stat", new Long(attrAverageTime));

            long attrTotalTime = stat.getTotalTime();
            attributes.put("Total_Stat", new Long(attrTotalTime));

            long attrNumberOfInvocations = stat.getNumberOfInvocations();
            attributes.put("Num_Invoks", new Long(attrNumberOfInvocations));

            // Pre- and post-invoke averages keep their fractions because they are bound with
            // setDouble.
            double attrPreInvoke = svcStat.getPreInvoke().getAverageTime();
            attributes.put("Pre_Avg_Stat", new Double(attrPreInvoke));

            double attrPostInvoke = svcStat.getPostInvoke().getAverageTime();
            attributes.put("Post_Avg_Stat", new Double(attrPostInvoke));
            // Indexes 1 to 12 follow insertSvcStr: step id goes to 11 and activity-info id to 12,
            // after the two doubles.
            insertStmt.setLong(1, attrstatId);

            insertStmt.setLong(2, attrWFDefId);

            insertStmt.setString(3, attrName);

            insertStmt.setLong(4, attrMinTime);

            insertStmt.setLong(5, attrMaxTime);

            insertStmt.setLong(6, attrAverageTime);

            insertStmt.setLong(7, attrTotalTime);

            insertStmt.setLong(8, attrNumberOfInvocations);

            insertStmt.setDouble(9, attrPreInvoke);

            insertStmt.setDouble(10, attrPostInvoke);

            insertStmt.setLong(11, attrWFStepId);

            insertStmt.setLong(12, attrActivityInfoId);
            // Only SQLException triggers the fallback below; other exceptions from executeUpdate
            // propagate to persist, which rolls back.
            try {
                insertStmt.executeUpdate();
            } catch (SQLException e) {
                if (LogService.out.debug) {
                    LogService.logException("[PerformanceDatabasePersister.insertStat]: Error" + "inserting service statistic", e);
                }
                // Insert failed: poll until the existing row is readable, then update it instead
                int[] wfDefIds = new int[1];
                // One-element arrays so the same bulk lookup used in wrappedPersist can fetch just
                // this row.
                int wfDefId = svcStat.getWFDefId();
                wfDefIds[0] = wfDefId;
                String[] wfStepKeys = new String[1];
                // Must be built the same way as the key in wrappedPersist, or the lookup result is
                // read with a key it does not contain.
                String wfStepKey = svcStat.getStepId() + "-" + svcStat.getActivityInfoId();
                wfStepKeys[0] = wfStepKey;
                Map stats = null;
                boolean wait = false;
                PreparedStatement ps = null;
                // Countdown of sleeps: the first lookup runs without sleeping, and each later one
                // sleeps WAIT_INTERVAL first. Starting at 20 this gives 21 lookups and 20 sleeps
                // before giving up.
                int retry = MAX_INSERT_FAILURE_UPDATE_RETRIES;
                try {
                    // Stops as soon as the lookup returns a row, or when the countdown reaches
                    // zero after the last sleep and lookup.
                    do {
                        if (wait) {
                            Thread.sleep(WAIT_INTERVAL);
                            retry--;
                        }
                        stats = DatabaseHandler.getServiceStats(this.statId, wfDefIds, wfStepKeys, conn);
                        wait = true;
                    } while (retry != 0 && stats.isEmpty());
                    // Still empty after all retries: the exception propagates through
                    // wrappedPersist to persist, which rolls back the whole transaction.
                    if (stats.isEmpty()) {
                        throw new Exception("[PerformanceDatabasePersister.insertStat]: " + "Error finished retrying update on insert failure ");
                    }
                    // Unwraps the two-level result, first by workflow id and then by step key, and
                    // passes the stored row to updateStats before writing.
                    svcStat.updateStats((RunStats)((Map)stats.get(new Integer(wfDefId))).get(wfStepKey));
                    // A separate statement is used so the shared batch statement's pending updates
                    // are not mixed with this immediate update.
                    ps = conn.prepareStatement(updateSvcStr);
                    // false runs the update at once instead of adding it to a batch.
                    updateStat(svcStat, 1, ps, false);
                } finally {
                    if (ps != null) {
                        ps.close();
                    }
                }
            }
            break;
        // Engine layout: no workflow or step ids, and the name is both a column value and part of
        // the row key.
        case 2:
            name = "PerfEngStat";

            attrstatId = this.statId;
            attributes.put("StatID", new Long(attrstatId));

            attrName = stat.getName();
            attributes.put("Name", attrName);

            attrMinTime = stat.getMinTime();
            attributes.put("Min_Stat", new Long(attrMinTime));

            attrMaxTime = stat.getMaxTime();
            attributes.put("Max_Stat", new Long(attrMaxTime));

            attrAverageTime = (long)stat.getAverageTime();
            attributes.put("Avg_Stat", new Long(attrAverageTime));

            attrTotalTime = stat.getTotalTime();
            attributes.put("Total_Stat", new Long(attrTotalTime));

            attrNumberOfInvocations = stat.getNumberOfInvocations();
            attributes.put("Num_Invoks", new Long(attrNumberOfInvocations));

            // Indexes 1 to 7 follow insertEngStr: stat id, name, then the five timing and count
            // values.
            insertStmt.setLong(1, attrstatId);

            insertStmt.setString(2, attrName);

            insertStmt.setLong(3, attrMinTime);

            insertStmt.setLong(4, attrMaxTime);

            insertStmt.setLong(5, attrAverageTime);

            insertStmt.setLong(6, attrTotalTime);

            insertStmt.setLong(7, attrNumberOfInvocations);
            // On failure, falls back to the same poll-then-update sequence as the service case,
            // keyed by section name.
            try {
                insertStmt.executeUpdate();
            } catch (SQLException e) {
                if (LogService.out.debug) {
                    LogService.logException("[PerformanceDatabasePersister.insertStat]: Error" + "inserting service statistic, will retry update", e);
                }

                // One-element section array so getEngineStats returns at most this stat's row.
                String[] sections = new String[1];
                String section = stat.getName();
                sections[0] = section;
                Map stats = null;
                boolean wait = false;
                PreparedStatement ps = null;
                int retry = MAX_INSERT_FAILURE_UPDATE_RETRIES;
                try {
                    do {
                        if (wait) {
                            Thread.sleep(WAIT_INTERVAL);
                            retry--;
                        }
                        // Returns a map keyed by section name; empty until a row for this stat id
                        // and name can be read.
                        stats = DatabaseHandler.getEngineStats(this.statId, sections, conn);
                        wait = true;
                    } while (retry != 0 && stats.isEmpty());

                    if (stats.isEmpty()) {
                        throw new Exception("[PerformanceDatabasePersister.insertStat]: " + "Error finished retrying update on insert failure ");
                    }
                    // The result is single-level, so the stored row is found directly by section
                    // name.
                    stat.updateStats((RunStats)stats.get(section));
                    ps = conn.prepareStatement(updateEngStr);
                    updateStat(stat, 2, ps, false);
                } finally {
                    if (ps != null) {
                        ps.close();
                    }
                }
            }
            break;
        // Workflow layout: the only type that also stores start and end times.
        case 3:
            WorkflowRunStats wfStat = (WorkflowRunStats)stat;
            name = "PerfWFStat";

            attrstatId = this.statId;
            attributes.put("StatID", new Long(attrstatId));

            attrWFDefId = wfStat.getWFDefId();
            attributes.put("WF_Def_ID", new Long(attrWFDefId));

            attrName = stat.getName();
            attributes.put("WF_Def_Name", attrName);

            attrMinTime = stat.getMinTime();
            attributes.put("Min_Stat", new Long(attrMinTime));

            attrMaxTime = stat.getMaxTime();
            attributes.put("Max_Stat", new Long(attrMaxTime));

            attrAverageTime = (long)stat.getAverageTime();
            attributes.put("Avg_Stat", new Long(attrAverageTime));

            attrTotalTime = stat.getTotalTime();
            attributes.put("Total_Stat", new Long(attrTotalTime));

            attrNumberOfInvocations = stat.getNumberOfInvocations();
            attributes.put("Num_Invoks", new Long(attrNumberOfInvocations));

            // Start and end times come from the base RunStats getters and are bound as long
            // values.
            long attrStartTime = stat.getStartTime();
            attributes.put("StartTime", new Long(attrStartTime));

            long attrEndTime = stat.getEndTime();
            attributes.put("EndTime", new Long(attrEndTime));

            // Indexes 1 to 10 follow insertWfStr, with start and end times at 9 and 10.
            insertStmt.setLong(1, attrstatId);

            insertStmt.setLong(2, attrWFDefId);

            insertStmt.setString(3, attrName);

            insertStmt.setLong(4, attrMinTime);

            insertStmt.setLong(5, attrMaxTime);

            insertStmt.setLong(6, attrAverageTime);

            insertStmt.setLong(7, attrTotalTime);

            insertStmt.setLong(8, attrNumberOfInvocations);

            insertStmt.setLong(9, attrStartTime);

            insertStmt.setLong(10, attrEndTime);
            // On failure, the fallback polls getWorkflowStats for this workflow id and then
            // updates that row.
            try {
                insertStmt.executeUpdate();
            } catch (SQLException e) {
                if (LogService.out.debug) {
                    LogService.logException("[PerformanceDatabasePersister.insertStat]: Error" + "inserting workflow statistic", e);
                }
                // One-element id array so the lookup returns at most this workflow's stored row.
                int[] wfDefIds = new int[1];
                int wfDefId = wfStat.getWFDefId();
                wfDefIds[0] = wfDefId;
                Map stats = null;
                boolean wait = false;
                PreparedStatement ps = null;
                int retry = MAX_INSERT_FAILURE_UPDATE_RETRIES;
                try {
                    do {
                        if (wait) {
                            Thread.sleep(WAIT_INTERVAL);
                            retry--;
                        }
                        stats = DatabaseHandler.getWorkflowStats(this.statId, wfDefIds, conn);
                        wait = true;
                    } while (retry != 0 && stats.isEmpty());
                    if (stats.isEmpty()) {
                        throw new Exception("[PerformanceDatabasePersister.insertStat]: " + "Error finished retrying update on insert failure ");
                    }
                    // The result is keyed by Integer workflow id, so the lookup boxes the int id
                    // the same way wrappedPersist does.
                    stat.updateStats((RunStats)stats.get(new Integer(wfDefId)));
                    ps = conn.prepareStatement(updateWfStr);
                    updateStat(stat, 3, ps, false);
                } finally {
                    if (ps != null) {
                        ps.close();
                    }
                }
            }
            break;
        // Reached for any type other than 1, 2 or 3; the exception rolls back the transaction in
        // persist.
        default:
            throw new Exception("Error: invalid type " + type);
        }

    }

    /**
     * Binds one stat into the update layout chosen by type, with the SET values first and the key
     * values last. With batch true the row is queued for a later executeBatch by wrappedPersist;
     * with false it runs now, as the insert fallback needs.
     */
    private void updateStat(final RunStats stat, final int type, final PreparedStatement updateStmt, final boolean batch) throws SQLException, Exception {
        String scope = "bi";
        String subsystem = "perfstat";
        // The name, attributes and other locals are filled in here but never used to build or run
        // the statement.
        String name = new String();
        long numTag = 0;

        HashMap attributes = new HashMap();
        switch (type) {
        case 1:
            ServiceRunStats svcStat = (ServiceRunStats)stat;
            name = "PerfServStat";

            long attrstatId = this.statId;
            attributes.put("StatID", new Long(attrstatId));

            long attrWFDefId = svcStat.getWFDefId();
            attributes.put("WF_Def_ID", new Long(attrWFDefId));

            long attrWFStepId = svcStat.getStepId();
            attributes.put("WF_Step_ID", new Long(attrWFStepId));

            long attrActivityInfoId = svcStat.getActivityInfoId();
            attributes.put("Serv_ID", new Long(attrActivityInfoId));

            String attrName = stat.getName();
            attributes.put("Serv_Name", attrName);

            long attrMinTime = stat.getMinTime();
            attributes.put("Min_Stat", new Long(attrMinTime));

            long attrMaxTime = stat.getMaxTime();
            attributes.put("Max_Stat", new Long(attrMaxTime));

            // Same truncation to long as on insert, so an updated average loses its fraction just
            // as an inserted one does.
            long attrAverageTime = (long)stat.getAverageTime();
            attributes.put("Avg_Stat", new Long(attrAverageTime));

            long attrTotalTime = stat.getTotalTime();
            attributes.put("Total_Stat", new Long(attrTotalTime));

            long attrNumberOfInvocations = stat.getNumberOfInvocations();
            attributes.put("Num_Invoks", new Long(attrNumberOfInvocations));

            double attrPreInvoke = svcStat.getPreInvoke().getAverageTime();
            attributes.put("Pre_Avg_Stat", new Double(attrPreInvoke));

            double attrPostInvoke = svcStat.getPostInvoke().getAverageTime();
            attributes.put("Post_Avg_Stat", new Double(attrPostInvoke));

            // Indexes 1 to 7 are the SET values in updateSvcStr order, with the two averages as
            // doubles at 6 and 7.
            updateStmt.setLong(1, attrMinTime);

            updateStmt.setLong(2, attrMaxTime);

            updateStmt.setLong(3, attrAverageTime);

            updateStmt.setLong(4, attrTotalTime);

            updateStmt.setLong(5, attrNumberOfInvocations);

            updateStmt.setDouble(6, attrPreInvoke);

            updateStmt.setDouble(7, attrPostInvoke);

            // Indexes 8 to 11 are the WHERE keys: stat id, workflow id, then activity-info id
            // before step id, matching updateSvcStr.
            updateStmt.setLong(8, attrstatId);

            updateStmt.setLong(9, attrWFDefId);

            updateStmt.setLong(10, attrActivityInfoId);

            updateStmt.setLong(11, attrWFStepId);

            break;
        case 2:
            name = "PerfEngStat";

            attrstatId = this.statId;
            attributes.put("StatID", new Long(attrstatId));

            attrName = stat.getName();
            attributes.put("Name", attrName);

            attrMinTime = stat.getMinTime();
            attributes.put("Min_Stat", new Long(attrMinTime));

            attrMaxTime = stat.getMaxTime();
            attributes.put("Max_Stat", new Long(attrMaxTime));

            attrAverageTime = (long)stat.getAverageTime();
            attributes.put("Avg_Stat", new Long(attrAverageTime));

            attrTotalTime = stat.getTotalTime();
            attributes.put("Total_Stat", new Long(attrTotalTime));

            attrNumberOfInvocations = stat.getNumberOfInvocations();
            attributes.put("Num_Invoks", new Long(attrNumberOfInvocations));

            // Indexes 1 to 5 are the SET values; stat id and name at 6 and 7 select the row.
            updateStmt.setLong(1, attrMinTime);

            updateStmt.setLong(2, attrMaxTime);

            updateStmt.setLong(3, attrAverageTime);

            updateStmt.setLong(4, attrTotalTime);

            updateStmt.setLong(5, attrNumberOfInvocations);

            // The engine row is matched by stat id and name only, so the name must equal the one
            // stored when the row was inserted.
            updateStmt.setLong(6, attrstatId);

            updateStmt.setString(7, attrName);
            break;
        case 3:
            WorkflowRunStats wfStat = (WorkflowRunStats)stat;
            name = "PerfWFStat";

            attrstatId = this.statId;
            attributes.put("StatID", new Long(attrstatId));

            attrWFDefId = wfStat.getWFDefId();
            attributes.put("WF_Def_ID", new Long(attrWFDefId));

            attrName = stat.getName();
            attributes.put("WF_Def_Name", attrName);

            attrMinTime = stat.getMinTime();
            attributes.put("Min_Stat", new Long(attrMinTime));

            attrMaxTime = stat.getMaxTime();
            attributes.put("Max_Stat", new Long(attrMaxTime));

            attrAverageTime = (long)stat.getAverageTime();
            attributes.put("Avg_Stat", new Long(attrAverageTime));

            attrTotalTime = stat.getTotalTime();
            attributes.put("Total_Stat", new Long(attrTotalTime));

            attrNumberOfInvocations = stat.getNumberOfInvocations();
            attributes.put("Num_Invoks", new Long(attrNumberOfInvocations));

            long attrStartTime = stat.getStartTime();
            attributes.put("StartTime", new Long(attrStartTime));

            long attrEndTime = stat.getEndTime();
            attributes.put("EndTime", new Long(attrEndTime));

            // Indexes 1 to 7 set the timing, count, start and end values, and 8 and 9 select the
            // row by stat id and workflow id.
            updateStmt.setLong(1, attrMinTime);

            updateStmt.setLong(2, attrMaxTime);

            updateStmt.setLong(3, attrAverageTime);

            updateStmt.setLong(4, attrTotalTime);

            updateStmt.setLong(5, attrNumberOfInvocations);

            updateStmt.setLong(6, attrStartTime);

            updateStmt.setLong(7, attrEndTime);

            // The workflow name is not written on update; only the values in updateWfStr's SET
            // list change.
            updateStmt.setLong(8, attrstatId);

            updateStmt.setLong(9, attrWFDefId);
            break;
        default:
            throw new Exception("Error: invalid type " + type);
        }
        // Batched updates are only sent when wrappedPersist calls executeBatch; until then the
        // database row is unchanged.
        if (batch) {
            updateStmt.addBatch();
        } else {
            updateStmt.executeUpdate();
        }
    }

    /**
     * Prepares all six statements on the given connection and overwrites the fields, so this must
     * run before any insertStat or updateStat call in wrappedPersist.
     */
    private void createStatements(final Connection conn) throws SQLException {
        this.insertSvcStmt = conn.prepareStatement(insertSvcStr);
        this.insertWfStmt = conn.prepareStatement(insertWfStr);
        this.insertEngStmt = conn.prepareStatement(insertEngStr);
        this.updateSvcStmt = conn.prepareStatement(updateSvcStr);
        this.updateWfStmt = conn.prepareStatement(updateWfStr);
        this.updateEngStmt = conn.prepareStatement(updateEngStr);
    }
}
