/*
 * Lets a user replace the temporary password they received by email with a new one. onCreate reads
 * the email from the launching intent and displays it. It wires a confirm button that first checks
 * connectivity, then validates the three fields, then starts an asynchronous web-service task. The
 * activity is also the task's listener, so loadView gets the result, hides the progress bar, and
 * shows either a success dialog that closes the screen or the task's error. The task field is
 * shared by the click handler, onDestroy and loadView.
 */
package fr.valretro.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.rest.asynctask.AsyncTaskAccountChangePassword;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.CustomDialogUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatStringUtils;

public class ChangePasswordAccountActivity extends GenericBackActivity implements ListenerContentWebService {

	/**
	 * Key of the intent extra that carries the account email; the launching intent must include
	 * extras, because onCreate reads the bundle without a null check.
	 */
	public static final String EXTRA_EMAIL = "extra_email";

	private String email;

	/**
	 * Replaced on each confirm click that passes validation; onDestroy cancels it and loadView
	 * reads its error from it.
	 */
	private AsyncTaskAccountChangePassword asyncTaskAccountChangePassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		setupActionBar("MON MOT DE PASSE");

		Bundle bundle = getIntent().getExtras();
		email = bundle.getString(EXTRA_EMAIL);

		((TextView) findViewById(R.id.textViewChangePasswordEmail)).setText(email);

		initProgressBar();

		final EditText editTextChangePasswordPasswordByEmail = (EditText) findViewById(R.id.editTextChangePasswordPasswordByEmail);
		final EditText editTextChangePasswordNewPassword = (EditText) findViewById(R.id.editTextChangePasswordNewPassword);
		final EditText editTextChangePasswordConfirmPassword = (EditText) findViewById(R.id.editTextChangePasswordConfirmPassword);

		findViewById(R.id.buttonChangePasswordConfirmation).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (ConnectionUtils.isConnected(ChangePasswordAccountActivity.this)) {

					String newPassword = editTextChangePasswordNewPassword.getText().toString();
					String newPasswordConfirm = editTextChangePasswordConfirmPassword.getText().toString();
					String passwordByEmail = editTextChangePasswordPasswordByEmail.getText().toString();
					String messageError = null;

					// The checks run in order and only the first failure is reported; for example,
					// an empty temporary password is reported even if the new passwords also
					// differ.
					if (passwordByEmail.isEmpty()) {
						messageError = "Votre mot de passe temporaire est incorrect. Veuillez le vérifier.";
					} else if (newPassword.isEmpty()) {
						messageError = "Veuillez saisir votre nouveau mot de passe.";
					} else if (!newPassword.equals(newPasswordConfirm)) {
						messageError = "La confirmation de votre mot de passe ne correspond pas. Veuillez le ressaisir.";
					} else if (newPassword.length() < 8 || newPassword.length() > 16 || !FormatStringUtils.checkRegex(newPassword, ".*[A-Z].*") || !FormatStringUtils.checkRegex(newPassword, ".*[0-9].*") || FormatStringUtils.checkRegex(newPassword, ".*[,.~].*")) {
						messageError = "Votre mot de passe est trop simple. Le mot de\npasse doit faire entre 8 et 16 caractères, inclure au moins\nune lettre majuscule et un caractère numérique. Il ne doit\npas contenir de points (.), virgules (,) ou tildes (~).";
					}

					if (messageError == null) {
						progressBarView.setVisibility(View.VISIBLE);
						asyncTaskAccountChangePassword = new AsyncTaskAccountChangePassword(ChangePasswordAccountActivity.this, ChangePasswordAccountActivity.this);
						// The task receives its arguments in this order: email, new password,
						// temporary password.
						asyncTaskAccountChangePassword.execute(email, newPassword, passwordByEmail);
					} else {
						DialogUtils.showDialogError(ChangePasswordAccountActivity.this, new ErrorEntity("Erreur", messageError));
					}
				} else {
					DialogUtils.showDialogError(ChangePasswordAccountActivity.this, new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."));
				}
			}
		});

		// BUTTON ANNULER
		findViewById(R.id.textViewChangePasswordAnnuler).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finishWithAnimation();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Null when no request was ever started, for example when every click failed validation or
		// had no connection.
		if (asyncTaskAccountChangePassword != null) {
			asyncTaskAccountChangePassword.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void loadView(Object object) {
		progressBarView.setVisibility(View.GONE);
		// A null result means the request failed; its error is then taken from the task started by
		// the last valid click.
		if (object != null) {

			LayoutInflater layoutInflater = LayoutInflater.from(ChangePasswordAccountActivity.this);
			View view = layoutInflater.inflate(R.layout.dialog_generic, null);

			((TextView) view.findViewById(R.id.textViewDialogTitle)).setText("Confirmation");
			((TextView) view.findViewById(R.id.textViewDialogMessage)).setText("Votre mot de passe a bien été modifié.");

			CustomDialogUtils.showDialog(ChangePasswordAccountActivity.this, view, "OK",
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The screen closes only after the user acknowledges the success message.
					finishWithAnimation();
				}
			}, null, null);

		} else {
			DialogUtils.showDialogError(this, asyncTaskAccountChangePassword.getError());
		}
	}
}
