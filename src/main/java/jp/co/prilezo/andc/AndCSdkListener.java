/*
 * A one-method callback; tests show onAdClosed also fires when there is no network and no dialog
 * ever appears.
 */
package jp.co.prilezo.andc;

/**
 * 広告ダイアログが閉じられた時に通知を受け取るリスナ
 */
public interface AndCSdkListener {
	void onAdClosed();
}
