/*
 * Shows the signed-in account's details and drives a chain of web-service calls that refresh them.
 * The constructor adds the block to its parent; init finds the views and, when online and not yet
 * refreshed, requests the account, otherwise it displays the given account at once. Each async
 * result returns through loadView, which tells the steps apart by the result's type and by which
 * task field is still set: the account is stored locally, then the country list is fetched and the
 * details shown, then the booking list is fetched and check-in alarms are scheduled. Three buttons
 * log out, open the details editor with the country list, and open the password screen.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.AccountInfosActivity;
import fr.valretro.activity.AccountPasswordActivity;
import fr.valretro.app.ApplicationContext;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.fragment.AccountFragment;
import fr.valretro.fragment.NavigationDrawerFragment;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dto.AccountDTO;
import fr.valretro.model.dto.GetCountriesDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.receiver.WingitAlarmReceiver;
import fr.valretro.rest.asynctask.AsyncTaskGetAccount;
import fr.valretro.rest.asynctask.AsyncTaskGetBookingListByAccount;
import fr.valretro.rest.asynctask.AsyncTaskGetCountries;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.MapUtils;
import fr.valretro.view.ProgressBarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InfosBlock extends GenericBlock implements ListenerContentWebService
{

	/**
	 * Set at the start of every loadView, so a later init skips the network fetch and shows the
	 * account it is given.
	 */
	protected boolean isUpdated = false;
	/**
	 * Kept from init because the account DTO returned by the service is turned back into an entity
	 * with this password.
	 */
	protected String pwd;
    private Activity activity;
    private Fragment fragment;

	private NavigationDrawerFragment.NavigationDrawerCallbacks mCallback;

    private ProgressBarView progressBarView;

	private LinearLayout linearLayoutBlockInfos, linearLayoutBlockInfosMobile, linearLayoutBlockInfosCountry, linearLayoutBlockInfosAddress, linearLayoutBlockInfosPostalCode, linearLayoutBlockInfosCity;
    private TextView textViewInfosName, textViewInfosDateOfBirth, textViewInfosMobile, textViewInfosEmail, textViewInfosCountry, textViewInfosAddress, textViewInfosPostalCode, textViewInfosCity;

    /**
     * Set only while the country request is pending; loadView relies on it to recognise the
     * country result.
     */
    private AsyncTaskGetCountries asyncTaskGetCountries;
	public static final String EXTRA_COUNTRIES = "extra_countries";

	/**
	 * Same role for the booking request; loadView reaches its last branch only because the country
	 * task is cleared first.
	 */
	private AsyncTaskGetBookingListByAccount asyncTaskGetBookingListByAccount;

    private Account account;
	/**
	 * Null until the country step or a button press fills it; setInformation then shows the raw
	 * country code.
	 */
	private List<GetCountriesDTO> countriesList;

    public InfosBlock(Fragment fragment, LinearLayout layoutParent, ProgressBarView progressBarView)
    {
        // The fragment's activity serves as context here and, in init, as the navigation callback.
        super(fragment.getActivity(), layoutParent, R.layout.layout_block_infos);

        this.activity = fragment.getActivity();
        this.fragment = fragment;

        this.progressBarView = progressBarView;

        this.addBlockInParentLayout();
    }
    
    @Override
	public void init(Object object)
	{
        findViews();
	     
	    // The activity must implement NavigationDrawerCallbacks, or this cast throws
	    // ClassCastException.
	    mCallback = (NavigationDrawerFragment.NavigationDrawerCallbacks)this.activity;

        Account account = (Account) object;

        // Offline, or once a refresh has happened, the account passed in is shown directly and no
        // request is sent.
        if(ConnectionUtils.isConnected(this.context) && !isUpdated)
        {
            pwd = account.getPassword();
            AsyncTaskGetAccount asyncTaskGetAccountWebService = new AsyncTaskGetAccount(this.context, this);
            // Email then password are the task parameters; the result comes back through loadView.
            asyncTaskGetAccountWebService.execute(new String[]{account.getEmail(), account.getPassword()});
        }
        else
        {
            this.setInformation(account);
        }

		// Déconnexion
		this.setDisconnectButtonListener(account);
		
		// Modication données
		this.setChangeInfoButtonListener();

		// Modification mot de passe
		this.setChangePasswordButtonListener(account);
    }

    private void setInformation(Account account)
    {
        linearLayoutBlockInfos.setVisibility(View.VISIBLE);
        // Title, first name and last name are upper-cased and joined, e.g. title "mme", first name
        // "ab", last name "cd" gives "MME. AB CD".
        String sTitle = account.getTitle().toUpperCase() + ". ";
        textViewInfosName.setText(sTitle + account.getPrenom().toUpperCase() + " " + account.getNom().toUpperCase());
        // getdOB is in seconds; multiplying by the long 1000L gives milliseconds without int
        // overflow (86400 becomes 86400000), which is shifted from UTC to French local time and
        // formatted as dd/MM/yyyy.
        textViewInfosDateOfBirth.setText(DateUtils.dateToString(new Date(DateUtils.timestampUTCToLocal(account.getdOB()*1000L, DateUtils.TIME_ZONE_FRANCE)), "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE));
        textViewInfosEmail.setText(account.getEmail());

        // Each optional row shows only for a non-null, non-empty value and is hidden otherwise, so
        // a row left over from an earlier display disappears.
        if(account.getMobileNumber() != null && !account.getMobileNumber().equals(""))
        {
            linearLayoutBlockInfosMobile.setVisibility(View.VISIBLE);
            textViewInfosMobile.setText(account.getMobileNumber());
        }
        else
        {
            linearLayoutBlockInfosMobile.setVisibility(View.GONE);
        }

        if(account.getCountryCode() != null && !account.getCountryCode().equals(""))
        {
            linearLayoutBlockInfosCountry.setVisibility(View.VISIBLE);
            if (countriesList == null)
            {
                // Par sécurité
                textViewInfosCountry.setText(account.getCountryCode());
            }
            else
            {
                // Uses the fetched or default list to turn the code into a country name.
                textViewInfosCountry
                        .setText(MapUtils.getCountryNameFromCode(countriesList, account.getCountryCode()));
            }
        }
        else
        {
            linearLayoutBlockInfosCountry.setVisibility(View.GONE);
        }

        if(account.getAddress() != null && !account.getAddress().equals(""))
        {
            linearLayoutBlockInfosAddress.setVisibility(View.VISIBLE);
            textViewInfosAddress.setText(account.getAddress());
        }
        else
        {
            linearLayoutBlockInfosAddress.setVisibility(View.GONE);
        }

        if(account.getPostalCode() != null && !account.getPostalCode().equals(""))
        {
            linearLayoutBlockInfosPostalCode.setVisibility(View.VISIBLE);
            textViewInfosPostalCode.setText(account.getPostalCode());
        }
        else
        {
            linearLayoutBlockInfosPostalCode.setVisibility(View.GONE);
        }

        if(account.getCity() != null && !account.getCity().equals(""))
        {
            linearLayoutBlockInfosCity.setVisibility(View.VISIBLE);
            textViewInfosCity.setText(account.getCity());
        }
        else
        {
            linearLayoutBlockInfosCity.setVisibility(View.GONE);
        }
    }

    private void findViews()
    {
        linearLayoutBlockInfos = (LinearLayout) findViewById(R.id.linearLayoutBlockInfos);
        linearLayoutBlockInfosMobile = (LinearLayout) findViewById(R.id.linearLayoutBlockInfosMobile);
        linearLayoutBlockInfosCountry = (LinearLayout) findViewById(R.id.linearLayoutBlockInfosCountry);
        linearLayoutBlockInfosAddress = (LinearLayout) findViewById(R.id.linearLayoutBlockInfosAddress);
        linearLayoutBlockInfosPostalCode = (LinearLayout) findViewById(R.id.linearLayoutBlockInfosPostalCode);
        linearLayoutBlockInfosCity = (LinearLayout) findViewById(R.id.linearLayoutBlockInfosCity);
        textViewInfosName = (TextView) findViewById(R.id.textViewInfosName);
        textViewInfosDateOfBirth = (TextView) findViewById(R.id.textViewInfosDateOfBirth);
        textViewInfosMobile = (TextView) findViewById(R.id.textViewInfosMobile);
        textViewInfosEmail = (TextView) findViewById(R.id.textViewInfosEmail);
        textViewInfosCountry = (TextView) findViewById(R.id.textViewInfosCountry);
        textViewInfosAddress = (TextView) findViewById(R.id.textViewInfosAddress);
        textViewInfosPostalCode = (TextView) findViewById(R.id.textViewInfosPostalCode);
        textViewInfosCity = (TextView) findViewById(R.id.textViewInfosCity);
    }

    private void setDisconnectButtonListener(final Account account)
    {
        findViewById(R.id.buttonInfoDeconnexion).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ApplicationContext.getInstance().getSession().logout(account.getEmail());
                mCallback.showNewFragment(AccountFragment.class);
            }
        });
    }

    private void setChangeInfoButtonListener()
    {
        findViewById(R.id.buttonInfoChangeData).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Ensures the editor always receives a non-null list, falling back to a
                        // single France entry.
                        if (countriesList == null)
                        {
                            setDefaultCountry();
                        }
                        Intent intentMonCompteInformationsPerso = new Intent(context, AccountInfosActivity.class);
                        intentMonCompteInformationsPerso.putExtra(EXTRA_COUNTRIES, (ArrayList) countriesList);
                        // Started from the fragment with request code 1, so the fragment's own
                        // result callback receives the outcome.
                        fragment.startActivityForResult(intentMonCompteInformationsPerso, 1);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
                    }
                });
    }

	private void setChangePasswordButtonListener(final Account account)
	{
		findViewById(R.id.buttonInfoChangePassword).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intentMonCompteMonMDP = new Intent(context, AccountPasswordActivity.class);
                // The password screen receives the account's current email and password as extras.
                intentMonCompteMonMDP.putExtra("extra_email", account.getEmail());
                intentMonCompteMonMDP.putExtra("extra_password", account.getPassword());
                ActivityAnimationUtils.start(activity, intentMonCompteMonMDP);
            }
        });
	}
	
	/**
	 * Replaces countriesList with a one-element list holding code "FR" and name "France".
	 */
	private void setDefaultCountry() 
	{
		this.countriesList = new ArrayList<GetCountriesDTO>();
		GetCountriesDTO getCountriesDTO = new GetCountriesDTO();
		getCountriesDTO.setCode("FR");
		getCountriesDTO.setName("France");
		this.countriesList.add(getCountriesDTO);
	}

    @Override
    public void loadView(Object object)
    {
        isUpdated = true;

        if(object != null && object instanceof AccountDTO)
        {
            // On enregistre en base et on continue
            progressBarView.setVisibility(View.VISIBLE);
            // First step: an account DTO means the account request has finished; the progress bar
            // stays up until the last step.
            AccountDTO accountDTO = (AccountDTO) object;

            // Converted with the password kept in init, since the DTO alone is not used for it.
            account = AccountProcessor.DTOtoEntity(accountDTO, pwd);

            // On supprime tous les comptes présents (sécurité, il ne devrait y en avoir qu'un seul)
            AccountProcessor.deleteAll(context);
            // Runs after deleteAll, so the local store holds exactly this account.
            AccountProcessor.insert(context, account);

            // Pays
            // Proposer la liste de pays
            asyncTaskGetCountries = new AsyncTaskGetCountries(this.activity, this);
            // Sent with no parameters; its result re-enters loadView while asyncTaskGetCountries
            // is still set.
            asyncTaskGetCountries.execute(new String[]{});
        }
        else if(object != null && asyncTaskGetCountries != null)
        {
            // Second step: any other non-null result while the country task is set is taken as the
            // country list.
            List<GetCountriesDTO> list = (List<GetCountriesDTO>) object;
            // A null or empty list falls back to the default France entry, so setInformation
            // always has a list here.
            if(list != null && list.size() > 0)
            {
                this.countriesList = list;
            }
            else
            {
                setDefaultCountry();
            }
            // Details are first displayed here, after both the account and the country list are
            // known.
            this.setInformation(account);

            // Cleared before the booking request starts, so its result goes to the next branch
            // rather than this one.
            asyncTaskGetCountries = null;

            // Prochain appel : Réservations
            asyncTaskGetBookingListByAccount = new AsyncTaskGetBookingListByAccount(this.activity, this, true);
            // Uses the freshly stored account's credentials.
            asyncTaskGetBookingListByAccount.execute(new String[]{account.getEmail(), account.getPassword(), "true"});
        }
        else if(object != null && asyncTaskGetBookingListByAccount != null)
        {
            // On ajoute les alarmes pour les relances checkin
            WingitAlarmReceiver.addAlarm(this.activity);

            // Third step: the booking result itself is not read; only the alarms are scheduled,
            // the task is cleared and the progress bar hidden.
            asyncTaskGetBookingListByAccount = null;

            // A null result at any step falls through every branch, so the progress bar stays
            // visible in that case.
            progressBarView.setVisibility(View.GONE);
        }
    }
}
