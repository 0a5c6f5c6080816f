/*
 * Holds the fields of a password form and turns them into an ordered request parameter map whose
 * extra entries depend on a one-letter operation code. getBaseParams always writes six common
 * entries first, then adds password fields by code, and getSecurityCode joins two identifiers into
 * one string. The class is Serializable and Gson-mapped, so its field names and serialVersionUID
 * shape the stored and JSON forms.
 */
package com.pingan.bank.libs.fundverify.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class FormData implements Serializable {

    private static final long serialVersionUID = 6544043160263904383L;
    private String orderid;
    private String type;

    /**
     * Gson reads and writes this field under the key P2PCode, the same key getBaseParams uses.
     */
    @SerializedName("P2PCode")
    private String p2PCode;
    private String thirdCustId;
    private String custAccId;
    private String mobile;
    private String oldPassword;
    private String newPassword;
    private String checkCode;
    private String orig;

    /**
     * The char parameter hides the type field, so the map's type entry comes only from the
     * argument, and unset fields go in as null values. For 'C' the keys come out in this order:
     * orderid, type, P2PCode, thirdCustId, custAccId, mobile, newPassword, oldPassword, checkCode.
     */
    public LinkedHashMap<String, String> getBaseParams(char type) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("orderid", orderid);
        params.put("type", type + "");
        params.put("P2PCode", p2PCode);
        params.put("thirdCustId", thirdCustId);
        params.put("custAccId", custAccId);
        params.put("mobile", mobile);
        switch (type) {
            case 'R':// 重置密码
            case 'S':// 设置密码
                params.put("newPassword", newPassword);
                params.put("checkCode", checkCode);
                break;
            case 'V':
                params.put("newPassword", newPassword);
                params.put("checkCode", checkCode);
                params.put("orig", orig);
                break;
            case 'C':// 修改密码
                params.put("newPassword", newPassword);
                params.put("oldPassword", oldPassword);
                params.put("checkCode", checkCode);
                break;
            default:
                // Overwriting an existing key keeps its first slot in the LinkedHashMap. For 'X'
                // the entry becomes SX, and no password fields are added.
                params.put("type", "S" + type);
                break;
        }
        return params;
    }

    /**
     * String.valueOf and append both write a null field as the text null, so the result is never
     * null; P2PCode AB and thirdCustId 12 give AB12.
     */
    public String getSecurityCode() {
        return new StringBuilder(String.valueOf(p2PCode)).append(thirdCustId).toString();
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getP2PCode() {
        return p2PCode;
    }

    public void setP2PCode(String p2pCode) {
        p2PCode = p2pCode;
    }

    public String getThirdCustId() {
        return thirdCustId;
    }

    public void setThirdCustId(String thirdCustId) {
        this.thirdCustId = thirdCustId;
    }

    public String getCustAccId() {
        return custAccId;
    }

    public void setCustAccId(String custAccId) {
        this.custAccId = custAccId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getOrig() {
        return orig;
    }

    public void setOrig(String orig) {
        this.orig = orig;
    }
}
