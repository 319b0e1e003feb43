/*
 * Drives four notification toggles backed by the default SharedPreferences. Each click flips that
 * toggle's in-memory flag, swaps its on/off icon and stores the value. For toggles 1 to 3 it also
 * reports an opt-in flag to the Engagement agent. The constructor only adds the block to its
 * parent. init then finds the views and preferences, loads each stored value inverted, wires the
 * listeners and clicks each toggle once. That click flips the value back to what was stored, draws
 * the icon and sends the value again. Clicks before init would hit null views and preferences.
 */
package fr.valretro.block;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.app.ApplicationContext;
import fr.valretro.block.generic.GenericBlock;

public class NotificationsBlock extends GenericBlock {

	public static final String PREF_SWITCH_1 = "pref_switch_1";
	public static final String PREF_SWITCH_4 = "pref_switch_4";
	private static final String PREF_SWITCH_2 = "pref_switch_2";
	private static final String PREF_SWITCH_3 = "pref_switch_3";
	private ImageView imageViewNotificationsBlockSwitch1;
	private ImageView imageViewNotificationsBlockSwitch2;
	private ImageView imageViewNotificationsBlockSwitch3;
	private ImageView imageViewNotificationsBlockSwitch4;

	/**
	 * These initial values are overwritten in init before any toggle is drawn.
	 */
	private boolean switch1 = true;
	private boolean switch2 = true;
	private boolean switch3 = true;
	private boolean switch4 = true;
	private SharedPreferences sp;

	public NotificationsBlock(Context context, LinearLayout layoutParent) {

		super(context, layoutParent, R.layout.layout_block_notifications);
		addBlockInParentLayout();
	}

	@Override
	public void init(Object obj) {

		imageViewNotificationsBlockSwitch1 = (ImageView) findViewById(R.id.imageViewNotificationsBlockSwitch1);
		imageViewNotificationsBlockSwitch2 = (ImageView) findViewById(R.id.imageViewNotificationsBlockSwitch2);
		imageViewNotificationsBlockSwitch3 = (ImageView) findViewById(R.id.imageViewNotificationsBlockSwitch3);
		imageViewNotificationsBlockSwitch4 = (ImageView) findViewById(R.id.imageViewNotificationsBlockSwitch4);

		sp = PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext());

		// The stored value is negated so that the click in init restores it. For example, stored
		// false gives a field of true, and the click flips it back to false, shows the off icon
		// and writes false. A missing key counts as true.
		this.switch1 = !sp.getBoolean(PREF_SWITCH_1, true);
		this.switch2 = !sp.getBoolean(PREF_SWITCH_2, true);
		this.switch3 = !sp.getBoolean(PREF_SWITCH_3, true);
		this.switch4 = !sp.getBoolean(PREF_SWITCH_4, true);

		// Listeners must be attached before the performClick calls, or those clicks would do
		// nothing and the icons would stay as in the layout.
		setClickListeners();

		// performClick invokes each listener synchronously. Every init therefore rewrites all four
		// preferences and re-sends the opt-ins for toggles 1 to 3.
		imageViewNotificationsBlockSwitch1.performClick();
		imageViewNotificationsBlockSwitch2.performClick();
		imageViewNotificationsBlockSwitch3.performClick();
		imageViewNotificationsBlockSwitch4.performClick();
	}

	private void setClickListeners() {

		imageViewNotificationsBlockSwitch1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setClickListener(1);
			}
		});

		imageViewNotificationsBlockSwitch2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setClickListener(2);
			}
		});

		imageViewNotificationsBlockSwitch3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setClickListener(3);
			}
		});

		imageViewNotificationsBlockSwitch4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setClickListener(4);
			}
		});
	}

	/**
	 * blockNumber 1 to 4 selects the icon, flag, preference key and opt-in name. Any other number
	 * falls to the default branch and behaves exactly like 1.
	 */
	private void setClickListener(int blockNumber) {

		boolean switcher;
		ImageView imageViewNotificationsBlockSwitch;
		String PREF_SWITCH, optin;

		switch (blockNumber) {
		case 1:
			imageViewNotificationsBlockSwitch = imageViewNotificationsBlockSwitch1;
			switch1 = !switch1;
			switcher = switch1;
			PREF_SWITCH = PREF_SWITCH_1;
			optin = "OPTIN_BONSPLANS";
			break;
		case 2:
			imageViewNotificationsBlockSwitch = imageViewNotificationsBlockSwitch2;
			switch2 = !switch2;
			switcher = switch2;
			PREF_SWITCH = PREF_SWITCH_2;
			optin = "OPTIN_ANNONCE";
			break;
		case 3:
			imageViewNotificationsBlockSwitch = imageViewNotificationsBlockSwitch3;
			switch3 = !switch3;
			switcher = switch3;
			PREF_SWITCH = PREF_SWITCH_3;
			optin = "OPTIN_RETARD";
			break;
		case 4:
			imageViewNotificationsBlockSwitch = imageViewNotificationsBlockSwitch4;
			switch4 = !switch4;
			switcher = switch4;
			PREF_SWITCH = PREF_SWITCH_4;
			optin = "OPTIN_CHAT";
			break;
		default:
			imageViewNotificationsBlockSwitch = imageViewNotificationsBlockSwitch1;
			switch1 = !switch1;
			switcher = switch1;
			PREF_SWITCH = PREF_SWITCH_1;
			optin = "OPTIN_BONSPLANS";
			break;
		}

		if (switcher) {
			imageViewNotificationsBlockSwitch.setImageResource(R.drawable.ic_switch_oui);
		} else {
			imageViewNotificationsBlockSwitch.setImageResource(R.drawable.ic_switch_non);
		}

		// apply() commits to disk in the background. The in-memory flag already holds the new
		// value.
		sp.edit().putBoolean(PREF_SWITCH, switcher).apply();

		Bundle bundleAppInfos = new Bundle();
		bundleAppInfos.putBoolean(optin, switcher);

		// Toggle 4 is only stored locally, and its opt-in bundle is built but never sent.
		if (blockNumber != 4) {
			EngagementAgent.getInstance(context).sendAppInfo(bundleAppInfos);
		}
	}
}
