/*
 * Checked exception that carries either a message or an underlying cause.
 */
package com.quararen.yum.laigao;

/**
 * 网络请求异常: 连接失败或服务器没有回应 200
 */
public class AppException extends Exception {
    private static final long serialVersionUID = 1L;

    public AppException(String message) {
        super(message);
    }

    public AppException(Throwable cause) {
        super(cause);
    }
}
