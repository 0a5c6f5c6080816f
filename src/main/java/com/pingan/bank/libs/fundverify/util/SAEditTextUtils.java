/*
 * Configures SAEditText secure password fields. Each initializer fills an attribute set and
 * initializes the field with it, then sets the public key modulus from Common.encryptionPlatform
 * and an algorithm code. check turns the field's verify result into a pass or a fail. Naming draws
 * on static state shared by every caller.
 */
package com.pingan.bank.libs.fundverify.util;

import android.content.Context;
import android.graphics.Color;

import com.pingan.bank.libs.fundverify.Common;
import com.sa.isecurity.plugin.SAEditText;
import com.sa.isecurity.plugin.SAEditTextAttrSet;

public class SAEditTextUtils {

    /**
     * Every call to a static initializer overwrites this, so it holds only the attribute set of
     * the most recently initialized field.
     */
    public static SAEditTextAttrSet attrSet;
    public static int EditTextNameSeq = 0;
    public static String Account_Mode = "100";
    public static String FundVerify_Mode = "101";

    /**
     * Accepts passwords of 6 to 20 characters and returns the same field it was given, so calls
     * can be chained.
     */
    public static SAEditText initSAEditTextForAccount(final SAEditText password) {
        attrSet = new SAEditTextAttrSet();
        attrSet.name = getAttrSetName();
        attrSet.contentType = 0;
        attrSet.softkbdType = 0;
        attrSet.softkbdView = 1;
        attrSet.clearWhenOpenKbd = true;
        attrSet.minLength = 6;
        attrSet.maxLength = 20;
        attrSet.kbdVibrator = true;
        attrSet.kbdRandom = false;
        attrSet.softkbdMode = 1;
        password.initialize(attrSet);
        password.publicKeyModulus(Common.encryptionPlatform);
        password.setAlgorithmCode(FundVerify_Mode);
        return password;
    }

    /**
     * Follows the same steps as the account setup, but requires at least 8 characters, uses
     * keyboard view 0 and leaves softkbdMode unset.
     */
    public static SAEditText initSAEditTextForFundVerify(final SAEditText password) {
        attrSet = new SAEditTextAttrSet();
        attrSet.name = getAttrSetName();
        attrSet.contentType = 0;
        attrSet.softkbdType = 0;
        attrSet.softkbdView = 0;
        attrSet.clearWhenOpenKbd = true;
        attrSet.minLength = 8;
        attrSet.maxLength = 20;
        attrSet.kbdVibrator = true;
        attrSet.kbdRandom=false;
        password.initialize(attrSet);
        password.publicKeyModulus(Common.encryptionPlatform);
        password.setAlgorithmCode(FundVerify_Mode);
        return password;
    }

    /**
     * Each call increments the counter, so two fields created within the same millisecond still
     * get different names.
     */
    private static String getAttrSetName() {
        EditTextNameSeq++;
        return MD5Util.getMD5String("FniancialMall" + System.currentTimeMillis() + 99 + EditTextNameSeq);
    }

    public static boolean check(SAEditText password, Context mContext) {
        // verify is called afresh for each comparison. Results -1, -2 and -3 fail, and any other
        // value passes, including other negatives.
        if (password.verify() == -1) {
            return false;
        } else if (password.verify() == -2) {
            return false;
        } else if (password.verify() == -3) {
            return false;
        }
        return true;
    }

    protected void initSAEditText(SAEditText input_passwd) {
        SAEditTextAttrSet attrs = new SAEditTextAttrSet();
        // Uses the runtime class's simple name, so every field set up by the same class gets the
        // same name, unlike the hashed names from the static initializers.
        attrs.name = this.getClass().getSimpleName();
        attrs.contentType = 0;// 内容类型
        attrs.softkbdType = 0; // 键盘类型
        attrs.softkbdView = 1;
        attrs.textColor = Color.parseColor("#000000");
        attrs.maxLength = 20;// 最大长度
        attrs.minLength = 6;// 最小长度
        attrs.clearWhenOpenKbd = true;
        attrs.kbdRandom = false;
        attrs.kbdVibrator = true;
        input_passwd.initialize(attrs);
        /*************** 密码输入框要设置公钥和algorithmCode ***************/
        input_passwd.publicKeyModulus(Common.encryptionPlatform);
        input_passwd.setAlgorithmCode("101");// 密码输入框为101
    }
}
