package jp.co.prilezo.andc;

public class AdLeadLocation$AdWebViewClient extends AdLocation$AdWebViewClient {
	protected AdLeadLocation$AdWebViewClient(AdLeadLocation location) {
		super(location);
	}
}
