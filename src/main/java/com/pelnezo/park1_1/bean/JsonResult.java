/*
 * Plain holder for a request's outcome: success flag, status code, description and params.
 */
package com.pelnezo.park1_1.bean;

/**
 * 接口结果：是否成功、状态码、描述、参数
 */
public class JsonResult {

    private boolean success;
    private int status;
    private String description;
    /**
     * Params stays raw text and is not parsed here.
     */
    private String params;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Joins all four fields into one line; a null description or params prints as "null".
        return "JsonResult{success=" + success + ", status=" + status + ", description=" + description
                + ", params=" + params + "}";
    }
}
