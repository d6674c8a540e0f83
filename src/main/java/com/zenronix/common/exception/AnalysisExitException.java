/*
 * Unchecked exception with no message or state, thrown to interrupt file parsing early.
 */
package com.zenronix.common.exception;

/**
 * 文件分析中断标识异常
 **/
public class AnalysisExitException extends RuntimeException {
    public AnalysisExitException() {
        super();
    }
}
