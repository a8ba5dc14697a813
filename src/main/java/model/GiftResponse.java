package model;

/**
 * The gift server's answer: a result code and message.
 */
public class GiftResponse {
    /**
     * Gson fills these from the JSON keys "code" and "msg", so renaming a field changes the key
     * read.
     */
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
