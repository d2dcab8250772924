// Stand-in for the SMS billing client's listener interface (the billing service is not part of this project).
package billing.sms.client.api;

public interface SmsListener {
	void onSmsResult(String address, String message, String reply, boolean success);
}
