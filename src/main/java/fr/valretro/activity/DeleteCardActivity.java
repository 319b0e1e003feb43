/*
 * Shows a web page that removes the stored account's payment card, then returns to the account
 * screen. onCreate builds the address from three stored parameters. It fills the query template's
 * {0} and {1} with the account email and password, and loads the result with JavaScript on. The
 * WebViewClient checks each navigation and each finished page against the success parameter's
 * value. On a match, finishWithAnimation restarts MainActivity on a fresh task before finishing
 * this screen.
 */
package fr.valretro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.Parameter;

/**
 * Class delete a card
 */
public class DeleteCardActivity extends GenericBackActivity
{
	private WebView	webViewBlockBankCard;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_delete_card);

		// back button
		this.setupActionBar("MA CARTE");

		this.webViewBlockBankCard = (WebView) this.findViewById(R.id.webViewDeleteCard);

		Account account = AccountProcessor.get(this);

		// A missing parameter leaves its part as an empty string, so the address is still built,
		// just without that part.
		Parameter parameterTemp = ParameterProcessor.get(this, "url_base_for_payment");
		String urlPayment = "";
		if (parameterTemp != null)
		{
			urlPayment = parameterTemp.getValue();
		}

		parameterTemp = ParameterProcessor.get(this, "delete_payment_card");
		String deletePaymentCard = "";
		if (parameterTemp != null)
		{
			deletePaymentCard = parameterTemp.getValue();
		}

		parameterTemp = ParameterProcessor.get(this, "param_delete_payment_card");
		String paramDeletePaymentCard = "";
		if (parameterTemp != null)
		{
			paramDeletePaymentCard = parameterTemp.getValue();
		}
		// Construction of the url
		paramDeletePaymentCard = paramDeletePaymentCard.replace("{0}", Uri.encode(account.getEmail()));
		paramDeletePaymentCard = paramDeletePaymentCard.replace("{1}", Uri.encode(account.getPassword()));

		final Parameter successPaymentParameter = ParameterProcessor.get(this, "success_payment");

		// Integration of the url in the WebView
		this.webViewBlockBankCard.getSettings().setJavaScriptEnabled(true);
		// No separator is added between base and path, so the stored values must already join
		// correctly.
		String url = urlPayment + deletePaymentCard + "?" + paramDeletePaymentCard;
		this.webViewBlockBankCard.loadUrl(url);

		this.webViewBlockBankCard.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// On a load error the WebView itself is hidden, leaving the screen behind it
				// visible.
				DeleteCardActivity.this.findViewById(R.id.webViewDeleteCard).setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				super.onLoadResource(view, url);

				// Returning true keeps the WebView from loading the success page; false lets it
				// follow every other link itself.
				if (url.contains(successPaymentParameter.getValue()))
				{
					// Card deleted: back to the account screen
					DeleteCardActivity.this.finishWithAnimation();
					return true;
				}

				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// hidden progress bar
				DeleteCardActivity.this.progressBarView.setVisibility(View.GONE);
				// Loads started by loadUrl don't pass through shouldOverrideUrlLoading, so the
				// success check is repeated here.
				if (url.contains(successPaymentParameter.getValue()))
				{
					// Card deleted: back to the account screen
					DeleteCardActivity.this.finishWithAnimation();
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		EngagementAgent e = EngagementAgent.getInstance(this);
		e.startActivity(this, "mon_compte_cb", null);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		EngagementAgent e = EngagementAgent.getInstance(this);
		e.endActivity();
	}

	@Override
	protected void finishWithAnimation()
	{
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With NEW_TASK, CLEAR_TASK drops the whole current task, so back cannot return to this
		// page.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("extra_show_account", true);
		intent.putExtra("extra_is_connection_error", false);
		intent.putExtra("extra_is_first_use", false);
		intent.putExtra("extra_is_tuto_launched", true);
		this.startActivity(intent);

		super.finishWithAnimation();
	}

}
