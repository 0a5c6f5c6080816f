/*
 * Holds the SDK's shared constants: server endpoints, the Bundle keys and type codes that pages
 * and FundVerifyActivity exchange, status strings and result codes. The endpoints and a platform
 * key are picked between test and live values by PAFundVerify.isDebug(), once, when the class is
 * first initialized.
 */
package com.pingan.bank.libs.fundverify;

public class Common {
    
    /**
     * This value comes from a method call, so it isn't a compile-time constant; the URL fields
     * built from it must stay declared after it to see it set rather than null.
     */
    final static String Url_Base = PAFundVerify.isDebug() ? "https://testebank.bank.example/corporbank/" : "https://ebank.bank.example/corporbank/";
    public final static String URL_Xieyi = "file:///android_asset/xieyi.html";

    final static int versionCode = 1;
    final static String versionName = "1.0";

    /**
     * Separate from PAFundVerify.isDebug(); FundVerifyActivity reads this flag to decide whether
     * to block screenshots.
     */
    static boolean isDebug = false;

    private static final String test_encryptionPlatform = "C979990C2EB208766DD25E450F1ADBEBDAB9F1BD77D6EAFCC6CE801DED11AE37C0C90C93FCE2D0ADC04CB006FFC4EF561DE00B7CB24487861CB835304AADDEB5C6AF2FCBDD829EDFB9F822CFC2D8042F7179E2D96075F42B3787C864983B16B06C7A0085FE319B52877CEEB82A3EEDAF362319698B6E203BD4A4F41E253DA7C3";
    private static final String real_encryptionPlatform = "D34E8935D58322F7D26F9F234F32367C4ABE364DFA0476D1711FD46DF7326FA86B94D728858377AA967CC2C1778AA2ED738F1F9FB91B0E7E8CD02671B033204330FB074C6E32F41B8AC6AE8EE0F0BCFDCBC820982BB477D4DF43C18B5005BFE8770A5353075C357107535ACB39AF95156349D6F705E770181A0034B1D2393F1B";

    /**
     * Picks one of the two key strings above by the same debug test as Url_Base.
     */
    public final static String encryptionPlatform = PAFundVerify.isDebug() ? test_encryptionPlatform : real_encryptionPlatform;

    public final static String URL_AppServerAgent = Url_Base + "KH0007.do";
    public final static String URL_Verify_Default = Url_Base + "nonpartyVerify_sdk_V.do";
    public final static String URL_Verify_SetPwd = Url_Base + "nonpartyVerify_sdk_S.do";
    public final static String URL_Verify_ForgetPwd = Url_Base + "nonpartyVerify_sdk_R.do";
    public final static String URL_Verify_ModifyPwd = Url_Base + "nonpartyVerify_sdk_C.do";
    public final static String URL_Verify_OTP = Url_Base + "nonpartyVerify_sdk_T.do";

    public final static int CODE_Verify = 256;

    /**
     * The lock codes come from BaseFragment.showLock and hideLock. The page codes below pick which
     * fragment FundVerifyActivity.callback shows, and TYPE_UNDEFINE is the fallback when no type
     * is present; it matches no case.
     */
    public final static int TYPE_Hide_Lock = 408;
    public final static int TYPE_Show_Lock = 409;

    public final static int TYPE_DEFAULT = 512;
    public final static int TYPE_SETPWD = 513;
    public final static int TYPE_MODIFYPWD = 514;
    public final static int TYPE_FORGETPWD = 515;
    public final static int TYPE_BACK = 516;
    public final static int TYPE_UNDEFINE = -1;

    /**
     * TYPE carries one of the codes above, and TYPE_FROM holds the code of the page a request came
     * from.
     */
    public final static String TYPE = "type";
    public final static String TYPE_FROM = "type_from";
    public final static String STATUS = "status";
    public final static String STATUS_SUCCESS = "1";
    public final static String STATUS_FAILED = "2";
    public final static String STATUS_UNKOWN = "3";
    public final static String REMARK = "remark";

    public final static String FORM = "form_data";

    public final static String PAYRESULT = "pay_result_data";

    public final static String PAY_RESULT_BACK = "pay_result_data_back";

    /**
     * Result codes for the caller; FundVerifyActivity sets Result_CheckFailed when the launch
     * extras fail the sign check.
     */
    public final static int Result_Cancel = 0x1000;
    public final static int Result_Failed = 0x1001;
    public final static int Result_CheckFailed = 0x1002;
    public final static int Result_Order_CheckFailed = 0x1003;
    public final static int Result_Failed_Other = 0x1004;
    public final static int Result_OK = 0x1005;

}
