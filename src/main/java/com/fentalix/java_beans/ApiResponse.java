package com.fentalix.java_beans;

/** Result of a synchronous service call: the parsed reply, or an error message and HTTP code. */
public class ApiResponse<T> {
    private T apiResponse;
    private String errorMessage;
    private int errorCode;

    public T getApiResponse() { return apiResponse; }
    public void setApiResponse(T apiResponse) { this.apiResponse = apiResponse; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
}
