/*
 * Immutable value that holds one recorded web operation as four strings: type, operation, an extra
 * parameter and the operation time.
 */
package com.lanrato.riversdk.core.monitor.model;

/**
 * 网页操作记录
 */
public class WebOperationNode {
    private final String type;
    private final String operation;
    private final String extentParam;
    /**
     * The time is kept as text in whatever format the creator supplies; nothing parses it here.
     */
    private final String oprationTime;

    public WebOperationNode(String type, String operation, String extentParam, String oprationTime) {
        this.type = type;
        this.operation = operation;
        this.extentParam = extentParam;
        this.oprationTime = oprationTime;
    }

    public String getType() {
        return type;
    }

    public String getOperation() {
        return operation;
    }

    public String getExtentParam() {
        return extentParam;
    }

    public String getOprationTime() {
        return oprationTime;
    }
}
