/*
 * Builds the account screen as a stack of blocks added to one LinearLayout, and refreshes their
 * content on every resume. When a stored account exists it fills the info and bank card blocks,
 * and the credit block when the credit amount is non-zero. It then starts an async travelers
 * request whose result comes back through loadView to fill the travelers block. With no account it
 * shows a no-account block instead. The block fields outlive each resume, so a block is usually
 * built once and then re-initialised.
 */
package fr.valretro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.block.BankCardBlock;
import fr.valretro.block.CreditShellBlock;
import fr.valretro.block.FavoritesTravelersBlock;
import fr.valretro.block.InfosBlock;
import fr.valretro.block.NoAccountBlock;
import fr.valretro.block.NotificationsBlock;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dto.GetVoyageurSendDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.rest.asynctask.AsyncTaskGetVoyageur;

/**
 * Account fragment
 */
public class AccountFragment extends DrawerFragment implements ListenerContentWebService {

	// Block
	private GenericBlock info;
	private GenericBlock voyageurs;
	private GenericBlock creditShell;
	private GenericBlock notifications;
	private GenericBlock bankCard;
	// Layout
	private LinearLayout layoutParent;
	/**
	 * Cast from the host activity in onCreateView, so the host must implement
	 * NavigationDrawerCallbacks or the cast throws ClassCastException.
	 */
	private NavigationDrawerFragment.NavigationDrawerCallbacks activityCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		layoutParent = (LinearLayout) view.findViewById(R.id.linearLayoutMain);
		activityCallback = (NavigationDrawerFragment.NavigationDrawerCallbacks) getActivity();
		//Progress
		initProgressBar(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		Account account = AccountProcessor.get(getActivity());
		if (account != null) {
			// Info block
			if (!(info instanceof InfosBlock)) {
				// Checked with instanceof rather than null, so a NoAccountBlock built on an
				// earlier resume without an account is replaced once an account exists.
				info = new InfosBlock(this, layoutParent, progressBarView);
			}
			info.init(account);
			// Traveler block
			if (voyageurs == null) {
				voyageurs = new FavoritesTravelersBlock(getActivity(), layoutParent);
			}
			// Bank card block
			if (bankCard == null) {
				bankCard = new BankCardBlock(getActivity(), layoutParent);
			}
			bankCard.init(null);
			// Credit shell block
			if (account.getCreditShellAmount() != 0) {
				if (creditShell == null) {
					creditShell = new CreditShellBlock(getActivity(), layoutParent);
				}
				creditShell.init(account);
			}

			// Webservice to get travelers - launch async task
			AsyncTaskGetVoyageur asyncTaskGetVoyageur = new AsyncTaskGetVoyageur(getActivity().getApplicationContext(), this);
			// This fragment is passed as the listener, so the result arrives in loadView;
			// voyageurs is assigned above before the task starts.
			asyncTaskGetVoyageur.execute(new GetVoyageurSendDTO(account.getEmail(), account.getCustomerId()));
		} else {
			// No account
			if (info == null) {
				// Built only when info is null, so an InfosBlock kept from an earlier resume stays
				// and is not re-initialised in this branch.
				info = new NoAccountBlock(getActivity(), layoutParent, this, progressBarView);
				info.init(null);
			}
		}
		// Notifications block
		if (notifications == null) {
			notifications = new NotificationsBlock(getActivity(), layoutParent);
		}
		notifications.init(null);
		EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "mon_compte", null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1) {
			if(resultCode == Activity.RESULT_OK) {
				// The two flags are checked separately, so when both are true showNewFragment runs
				// twice and the help fragment is shown last.
				if(data.getExtras().containsKey("result_add_account") && data.getExtras().getBoolean("result_add_account")) {
					activityCallback.showNewFragment(AccountFragment.class);
				}
				if(data.getExtras().containsKey("RESULT_TO_HELP") && data.getExtras().getBoolean("RESULT_TO_HELP")) {
					activityCallback.showNewFragment(HelpFragment.class);
				}
			}
		}
	}

	@Override
	public void loadView(Object data) {
		// Reached only from the travelers task, which is started only in the account branch of
		// onResume, after voyageurs has been set.
		voyageurs.init(data);
	}
	
}
