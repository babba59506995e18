package com.qisi.plugin.request.model;

/**
 * The envelope of the config server's answers.
 */
public class ResultData<T> {
    /**
     * Gson fills this from the answer's data field. It stays null when that field is absent.
     */
    private T data;

    public T getData() {
        return data;
    }
}
