/*
 * Login screen block for users without a stored account. init wires three actions: login, account
 * creation and password reset. Login and reset each check connectivity and input before starting a
 * web-service task with this block as listener. Both tasks report to loadView, which tells the
 * results apart by type and by which task field is still non-null, then clears that field. A
 * successful login replaces the stored account and leaves through one of three paths: a fragment
 * switch, a restart of MainActivity, or a result returned to the caller.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.AddAccountActivity;
import fr.valretro.activity.ChangePasswordAccountActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.fragment.AccountFragment;
import fr.valretro.fragment.NavigationDrawerFragment;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dto.AccountDTO;
import fr.valretro.model.dto.AccountResetPasswordDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.rest.asynctask.AsyncTaskGetAccount;
import fr.valretro.rest.asynctask.AsyncTaskResetAccountPassword;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.CustomDialogUtils;
import fr.valretro.utility.FormatStringUtils;
import fr.valretro.utility.KeyboardUtils;
import fr.valretro.utility.ServiceUtils;
import fr.valretro.view.ProgressBarView;

public class NoAccountBlock extends GenericBlock implements ListenerContentWebService {
	
	private Activity activity;
	private Fragment fragment;
	private ProgressBarView progressBarView;
	/**
	 * Cast from the activity at the end of init, so the host activity must implement
	 * NavigationDrawerCallbacks or the cast throws.
	 */
	private NavigationDrawerFragment.NavigationDrawerCallbacks mCallback;
	
	/**
	 * Non-null only while a login is pending; loadView uses it to recognise a null login result.
	 */
	private AsyncTaskGetAccount asyncTaskGetAccountWebService;
	private AsyncTaskResetAccountPassword asyncTaskResetAccountPassword;
	
	/**
	 * Kept between the click and loadView because the stored account is built from the DTO plus
	 * this typed password.
	 */
	private String password;
	
	/**
	 * When true, a successful login outside a fragment restarts MainActivity instead of returning
	 * a result.
	 */
	private boolean isTutoViewed;
	
	public NoAccountBlock(Activity activity, LinearLayout layoutParent, Fragment fragment, ProgressBarView progressBarView) {
		super(activity, layoutParent, R.layout.layout_block_no_account);
		
		this.activity = activity;
		this.fragment = fragment;
		this.progressBarView = progressBarView;
		this.isTutoViewed = false;
	}
	
	public NoAccountBlock(Activity activity, LinearLayout layoutParent, Fragment fragment, ProgressBarView progressBarView,
			boolean isTutoViewed) {
		super(activity, layoutParent, R.layout.layout_block_no_account);
		
		this.activity = activity;
		this.fragment = fragment;
		this.progressBarView = progressBarView;
		this.isTutoViewed = isTutoViewed;
	}

	@Override
	public void init(Object obj) {		
		addBlockInParentLayout();
		
		final EditText editTextNoCompteEmail = (EditText) findViewById(R.id.editTextNoCompteEmail);
		final EditText editTextNoComptePassword = (EditText) findViewById(R.id.editTextNoComptePassword);
		
		findViewById(R.id.buttonNoCompteConnexion).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(activity);
				
				// Checks run in order: connectivity, then empty fields, then email format. Each
				// failure shows one dialog and stops.
				if (!ConnectionUtils.isConnected(context)) {
					View view = LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
					
					((TextView) view.findViewById(R.id.textViewDialogMessage)).setText("Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion.");
					CustomDialogUtils.showDialog(context, view, "OK", null , null, null);
				} else {
					String email = editTextNoCompteEmail.getText().toString();
					password = editTextNoComptePassword.getText().toString();
					
					if (email.isEmpty() || password.isEmpty()) {
						View view = LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
						
						((TextView) view.findViewById(R.id.textViewDialogMessage)).setText("Vos identifiants sont incomplets. Veuillez les vérifier.");
						CustomDialogUtils.showDialog(context, view, "OK", null, null, null);
					} else if (!FormatStringUtils.checkRegex(email, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
						View view = LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
						
						((TextView) view.findViewById(R.id.textViewDialogMessage)).setText("Votre adresse email est incorrecte. Veuillez la vérifier.");
						CustomDialogUtils.showDialog(context, view, "OK", null, null, null);
					} else {
						// Hidden again as the first step of loadView, whatever the result.
						progressBarView.setVisibility(View.VISIBLE);
						asyncTaskGetAccountWebService = new AsyncTaskGetAccount(context, NoAccountBlock.this);
						asyncTaskGetAccountWebService.execute(email, password);
					}
				}
			}
		});
		
		findViewById(R.id.buttonNoCompteNoCompte).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(activity);
				
				if (fragment != null) {
					// Starting from the fragment when there is one sends the request code 1 result
					// to the fragment's onActivityResult rather than the activity's.
					fragment.startActivityForResult(new Intent(context, AddAccountActivity.class), 1);
				} else {
					activity.startActivityForResult(new Intent(context, AddAccountActivity.class), 1);
				}
				
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
			}
		});
		
		findViewById(R.id.textViewNoCompteMdpForget).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(activity);
				
				if (!ConnectionUtils.isConnected(context)) {
					View view = LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
					
					((TextView) view.findViewById(R.id.textViewDialogMessage)).
						setText("Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion.");
					
					CustomDialogUtils.showDialog(context, view, "OK", null, null, null);
				} else {
					String email = editTextNoCompteEmail.getText().toString();

					// Only the email is needed here; the password field is ignored.
					if (email.isEmpty()) {
						View view = LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
						
						((TextView) view.findViewById(R.id.textViewDialogMessage)).setText("Veuillez saisir votre adresse email.");
						CustomDialogUtils.showDialog(context, view, "OK", null, null, null);
					} else if (!FormatStringUtils.checkRegex(email, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-\\+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
						View view = LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
						
						((TextView) view.findViewById(R.id.textViewDialogMessage)).setText("Votre adresse email est incorrecte. Veuillez la vérifier.");
						CustomDialogUtils.showDialog(context, view, "OK", null, null, null);
					} else {
						progressBarView.setVisibility(View.VISIBLE);
						// Leaves asyncTaskGetAccountWebService untouched, so loadView relies on
						// that field being null to treat this result as a reset.
						asyncTaskResetAccountPassword = new AsyncTaskResetAccountPassword(context, NoAccountBlock.this);
						asyncTaskResetAccountPassword.execute(email);
					}
				}
			}
		});
		
		mCallback = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
	}

	@Override
	public void loadView(Object obj) {
		progressBarView.setVisibility(View.GONE);
		
		// A result is read as a login result when it is an AccountDTO, or when it is null while a
		// login is pending.
		if (obj instanceof AccountDTO || (obj == null && asyncTaskGetAccountWebService != null)) {
			// Casting null succeeds, so a failed login reaches the else branch below.
			AccountDTO accountDTO = (AccountDTO) obj;
			
			if (accountDTO != null) {
				Account account = AccountProcessor.DTOtoEntity(accountDTO, password);
				// Deleting before inserting leaves exactly one stored account, the new one.
				AccountProcessor.deleteAll(context);
				AccountProcessor.insert(context, account);
				
				// Cleared so that ServiceUtils.firstBookingLoadDone reads false for the newly
				// stored account.
				ServiceUtils.firstBookingLoadDone = false;
				
				if (fragment != null) {
					// Inside a fragment, the drawer host switches to the account screen and the
					// activity stays open.
					mCallback.showNewFragment(AccountFragment.class);
				}
				else if(isTutoViewed) {
					
					// Intent à push vers l'activité de retour
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("result_add_account", true);
					
					// CLEAR NEW TASK
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

					intent.putExtra("extra_show_main", true);
					intent.putExtra("extra_is_connection_error", false);
					intent.putExtra("extra_is_first_use", false);
					intent.putExtra("extra_is_tuto_launched", true);
					
					activity.setResult(activity.RESULT_OK, intent);
					activity.startActivity(intent);
					activity.finish();
					
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_down_out);	
				}
				else {
					// Otherwise the caller gets RESULT_OK with "result_add_account" set, and this
					// activity closes.
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result_add_account", true);
					activity.setResult(activity.RESULT_OK, returnIntent);
					
					activity.finish();
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_down_out);					
				}
			} else {
				// On failure the dialog shows the login task's own error message.
				View view = LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
				
				((TextView) view.findViewById(R.id.textViewDialogMessage)).setText(
						asyncTaskGetAccountWebService.getError().getMessage());
				
				CustomDialogUtils.showDialog(context, view, "OK", null, null, null);
			}
			
			// Cleared so a later null result is not taken for a login result.
			asyncTaskGetAccountWebService = null;
		} else if (asyncTaskResetAccountPassword != null) {
			AccountResetPasswordDTO accountResetPasswordDTO = (AccountResetPasswordDTO) obj;
			
			if (accountResetPasswordDTO != null) {
				Intent intent = new Intent(context, ChangePasswordAccountActivity.class);
				// The email passed on comes from the DTO's agent name, not from the text field.
				intent.putExtra("extra_email", accountResetPasswordDTO.getAgentName());
				ActivityAnimationUtils.start(activity, intent);
			} else {
				View view = LayoutInflater.from(context).inflate(R.layout.dialog_generic, null);
				
				((TextView) view.findViewById(R.id.textViewDialogMessage)).setText(
						asyncTaskResetAccountPassword.getError().getMessage());
				
				CustomDialogUtils.showDialog(context, view, "OK", null, null, null);
			}
			
			// Cleared whatever the outcome, so the next null result with no pending task is
			// ignored.
			asyncTaskResetAccountPassword = null;
		}
	}
}
