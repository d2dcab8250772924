// Stand-in for the SMS billing client: no message is sent, and every send is answered unpaid.
package billing.sms.client.api;

public class SmsSender {
	SmsListener listener;

	public SmsSender(SmsListener listener) {
		this.listener = listener;
	}

	public void open(String url) throws ClassNotFoundException {
	}

	/**
	 * Answers like a send that was not paid for: the listener hears onSmsResult(..., false) a
	 * moment later, on its own thread, as a real reply would arrive.
	 */
	public void send(final String address, final String message, Object data) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				listener.onSmsResult(address, message, null, false);
			}
		}.start();
	}
}
