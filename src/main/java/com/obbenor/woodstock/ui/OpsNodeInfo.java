/*
 * A plain holder for one ops node's details: name, URLs, token, statuses, role, type, IP and
 * several port numbers, each kept as a String. It has no constructor logic, validation or shared
 * state. Callers fill it through the setters and read it back through the getters.
 */
package com.obbenor.woodstock.ui;

/**
 * OpsNodeInfo class holds the ops nodes information
 */
public class OpsNodeInfo {
    /**
     * Every field starts null, so a getter returns null until its setter runs. Each setter stores
     * its argument as given, null included.
     */
    private String nodeName;
    private String opsUrl;
    private String nodeUrl;
    private String token;
    private String nodeStatus;
    private String jndiUrl;
    private String extendedStatus;
    private String role;
    private String nodeType;
    /**
     * Port values are strings, not numbers, and nothing here checks their format, so any parsing
     * is up to the caller.
     */
    private String basePort;
    private String jgroupWfcPort;
    private String jgroupNotBusPort;
    private String jgroupLockPort;
    private String nodeIp;

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getOpsUrl() {
        return opsUrl;
    }

    public void setOpsUrl(String opsUrl) {
        this.opsUrl = opsUrl;
    }

    public String getNodeUrl() {
        return nodeUrl;
    }

    public void setNodeUrl(String nodeUrl) {
        this.nodeUrl = nodeUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNodeStatus() {
        return nodeStatus;
    }

    /**
     * The parameter name differs from the field, but this sets nodeStatus.
     */
    public void setNodeStatus(String status) {
        this.nodeStatus = status;
    }

    public String getJndiUrl() {
        return jndiUrl;
    }

    public void setJndiUrl(String jndiUrl) {
        this.jndiUrl = jndiUrl;
    }

    public String getExtendedStatus() {
        return extendedStatus;
    }

    /**
     * This sets extendedStatus from stat.
     */
    public void setExtendedStatus(String stat) {
        this.extendedStatus = stat;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getBasePort() {
        return basePort;
    }

    public void setBasePort(String basePort) {
        this.basePort = basePort;
    }

    public String getJgroupWfcPort() {
        return jgroupWfcPort;
    }

    public void setJgroupWfcPort(String jgroupWfcPort) {
        this.jgroupWfcPort = jgroupWfcPort;
    }

    public String getJgroupNotBusPort() {
        return jgroupNotBusPort;
    }

    public void setJgroupNotBusPort(String jgroupNotBusPort) {
        this.jgroupNotBusPort = jgroupNotBusPort;
    }

    public String getJgroupLockPort() {
        return jgroupLockPort;
    }

    public void setJgroupLockPort(String jgroupLockPort) {
        this.jgroupLockPort = jgroupLockPort;
    }

    public String getNodeIp() {
        return nodeIp;
    }

    public void setNodeIp(String nodeIp) {
        this.nodeIp = nodeIp;
    }
}
