/*
 * Serializable record with content, message_type, type, create_time and read_flg, each with a
 * getter and setter. The numeric fields are Integer rather than int, so each reads null until set,
 * and unboxing a null one into an int throws NullPointerException. create_time is kept as a plain
 * string, and no date parsing happens here.
 */
package com.renterix.dotop.ddkz.model;

import java.io.Serializable;

/**
 * 我的消息
 */
public class Mail implements Serializable {
    private String content;
    private Integer message_type;
    private Integer type;
    private String create_time;
    private Integer read_flg;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getMessage_type() {
        return message_type;
    }

    public void setMessage_type(Integer message_type) {
        this.message_type = message_type;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public Integer getRead_flg() {
        return read_flg;
    }

    public void setRead_flg(Integer read_flg) {
        this.read_flg = read_flg;
    }
}
