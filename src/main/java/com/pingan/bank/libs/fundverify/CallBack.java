package com.pingan.bank.libs.fundverify;

import android.os.Bundle;

/**
 * Implemented by the host activity; the pages hand it a Bundle whose "type" says what to do.
 */
public interface CallBack {

    Bundle callback(Bundle data);

}
