/*
 * Test host that implements the kit's callback interface and appends one entry per call to calls.
 */
package com.pingan.bank.libs.fundverify;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The caller's part: a host Activity that records what the kit reports. */
public class HostActivity extends Activity implements FundVerifyBack {

    final List<String> calls = new ArrayList<String>();

    @Override
    public void startCheck() {
        calls.add("start");
    }

    @Override
    public void processCheck() {
        calls.add("process");
    }

    @Override
    public void finishCheck() {
        calls.add("finish");
    }

    @Override
    public void failedCheck(String msg) {
        // The message is kept in the entry, so tests can compare the whole ordered list at once.
        calls.add("failed:" + msg);
    }
}
