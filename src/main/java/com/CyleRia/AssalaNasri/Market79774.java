package com.CyleRia.AssalaNasri;

import android.content.Context;
import android.widget.Toast;

/**
 * Opens the store page named by the Market79774_sublink string resource, choosing Amazon, an
 * alternate store or Google Play.
 */
public class Market79774 {
	public void runIntent(Context context) {
		// The sublink is read through the application context.
		String sublink = context.getApplicationContext().getResources()
				.getString(R.string.Market79774_sublink);

		if (MarketUtils.isAmazonMarket()) {
			// Open the page in Amazon's app store.
			String amazonId = MarketUtils.getAmazonId(sublink);
			// An empty Amazon id means no page can be opened, so only a short toast is shown.
			if (amazonId.length() > 0)
				MarketUtils.openLink(context, "amzn://apps/" + amazonId,
							  "http://www.amazon.com/gp/mas/dl/" + amazonId);
			else
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
		} else if (MarketUtils.isAlternateMarket()) {
			// The alternate store resolves the sublink to a full link of its own.
			String alternateLink = MarketUtils.getAlternateMarketLink(context, sublink);
			// A null or empty alternate link is silently ignored; no toast is shown here.
			if (alternateLink != null && !alternateLink.equals(""))
				MarketUtils.openLink(context, alternateLink, alternateLink);
		} else {
			// App pages ("details?" / "developer?") live under the "apps/" path on the web store.
			MarketUtils.openLink(context, "market://" + sublink,
						  !sublink.startsWith("details?") && !sublink.startsWith("developer?")
						  ? "http://play.google.com/store/" + sublink
						  : "http://play.google.com/store/apps/" + sublink);
		}
	}
}
