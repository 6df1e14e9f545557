/*
 * Prints the stack trace of the given exception as soon as the logger is constructed, by throwing
 * and catching it.
 */
package com.talbetix.datacollector;

/**
 * 打印异常堆栈
 */

public class ExceptionLogger {

    private Exception exception;
    public ExceptionLogger(Exception e) {
        this.exception = e;
        logException();
    }

    private void logException() {
        try {
            throw exception;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
