/*
 * Reports one payment outcome as an integer code and its message.
 */
package cn.mirero.processor;

/**
 * One payment outcome: a result code and its message.
 */
public interface PayResult {
    int getResult();

    String getErrMsg();
}
