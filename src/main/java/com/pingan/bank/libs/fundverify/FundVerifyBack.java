/*
 * Declares start, progress, finish and failure callbacks for a check.
 */
package com.pingan.bank.libs.fundverify;

public interface FundVerifyBack {

	public void startCheck();
	
	public void processCheck();
	
	public void finishCheck();
	
	public void failedCheck(String msg);
	
	
	
}
