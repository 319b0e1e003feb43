/*
 * Lets the signed-in user change their password. onCreate reads the stored account, and the button
 * handler checks the old, new and confirmation fields against it before starting
 * AsyncTaskAccountChangePassword. The task reports back through loadView. On a non-null result,
 * loadView rewrites the stored account with the new password and shows a success dialog that
 * closes the screen; on null, it shows the task's error. newPassword and the task instance are set
 * by the click handler and read in loadView, so a click must come before the callback.
 */
package fr.valretro.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.library.typefaced.TypefacedEditText;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.rest.asynctask.AsyncTaskAccountChangePassword;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.CustomDialogUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatStringUtils;

public class AccountPasswordActivity extends GenericBackActivity implements ListenerContentWebService{

    public static final String EXTRA_PASSWORD= "extra_password";
    public static final String EXTRA_EMAIL = "extra_email";

    /**
     * Copied from the stored account in onCreate; password is what the "old password" field is
     * compared with.
     */
    private String email;
    private String password;

    /**
     * Kept as a field so loadView saves exactly the value that was sent to the server.
     */
    private String newPassword;
    private Account account;

    /**
     * Kept so loadView can read the error of the most recent request when the result is null.
     */
    private AsyncTaskAccountChangePassword asyncTaskAccountChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_password);

        setupActionBar("MON MOT DE PASSE");

        //get account from bdd
        account = AccountProcessor.get(this);
        this.email = account.getEmail();
        this.password = account.getPassword();

        //init button
        findViewById(R.id.buttonAccountPassword).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Connectivity is checked first, so when offline no field is read and only the
                // offline dialog appears.
                if(ConnectionUtils.isConnected(AccountPasswordActivity.this)) {

                    String actualPassword = ((TypefacedEditText)findViewById(R.id.editTextAccountPasswordAncien)).getText().toString();
                    newPassword = ((TypefacedEditText)findViewById(R.id.editTextAccountPasswordNouveau)).getText().toString();
                    String confirmPassword = ((TypefacedEditText)findViewById(R.id.editTextAccountPasswordConfirmer)).getText().toString();

                    // Stays null only if every check passes; the checks run in order and only the
                    // first failure is reported. For example, "abcdefg1" fails for lacking an
                    // uppercase letter, "Abcdefg1" (8 chars, uppercase, digit) passes, and
                    // "Abcdefg1." fails because of the dot.
                    String errorMessage = null;
                    // CHECK PASSWORD ENTERED IS STRAIGHT
                    if(!actualPassword.equals(AccountPasswordActivity.this.password)){
                        errorMessage = "Votre ancien mot de passe est incorrecte. Veuillez le vérifier.";
                    }else if(!newPassword.equals(confirmPassword)){
                        errorMessage = "La confirmation de votre mot de passe ne correspond pas. Veuillez le ressaisir.";
                    }else if(newPassword.length() < 8 || newPassword.length() > 16
                            || !FormatStringUtils.checkRegex(newPassword, ".*[A-Z].*")
                            || !FormatStringUtils.checkRegex(newPassword, ".*[0-9].*")
                            || FormatStringUtils.checkRegex(newPassword, ".*[,.~].*")
                            ){
                        errorMessage = "Votre mot de passe est trop simple. Le mot de\npasse doit faire entre 8 et 16 caractères, inclure au moins\nune lettre majuscule et un caractère numérique. Il ne doit\npas contenir de points (.), virgules (,) ou tildes (~).";
                    }
                    if(errorMessage == null){
                        //loading dialog show
                        progressBarView.setVisibility(View.VISIBLE);
                        // call web service
                        asyncTaskAccountChangePassword = new AsyncTaskAccountChangePassword(AccountPasswordActivity.this, AccountPasswordActivity.this);
                        // Arguments go in the order email, new password, current password.
                        asyncTaskAccountChangePassword.execute(email,newPassword,actualPassword);
                    }else{
                        DialogUtils.showDialogError(AccountPasswordActivity.this, new ErrorEntity("Erreur", errorMessage));
                    }
                }else{
                    DialogUtils.showDialogError(AccountPasswordActivity.this, new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Vos modifications n’ont pas été prises en compte. Veuillez vérifier votre connexion."));
                }
            }
        });
    }

    @Override
    public void loadView(Object result) {
        // The progress view is hidden for both success and failure.
        progressBarView.setVisibility(View.GONE);
        if (result != null) {// IF NO ERROR
            // SAVE NEW PASSWORD
            account.setPassword(newPassword);
            // Deleting before inserting leaves a single stored account that carries the new
            // password.
            AccountProcessor.deleteAll(this);
            AccountProcessor.insert(this, account);
            //success dialog
            View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_generic, null);
            ((TextView) viewDialog.findViewById(R.id.textViewDialogTitle)).setText("Félicitations");
            ((TextView) viewDialog.findViewById(R.id.textViewDialogMessage)).setText("Votre mot de passe a bien été modifié. Conservez le précieusement.");
            // Only a positive button is given; pressing OK finishes the activity.
            CustomDialogUtils.showDialog(AccountPasswordActivity.this, viewDialog,"OK", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {finishWithAnimation();}}, null, null);
        }//ELSE ERROR DIALOG
        else {
            DialogUtils.showDialogError(AccountPasswordActivity.this, asyncTaskAccountChangePassword.getError());
        }
    }


}
