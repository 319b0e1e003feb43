/*
 * Adapter of strings using a spinner item layout; it reports one item fewer than its list holds,
 * so the last entry is never shown as a row.
 */
package fr.valretro.library;

import android.content.Context;
import android.widget.ArrayAdapter;

import fr.valretro.R;

import java.util.List;

public class HintAdapter extends ArrayAdapter<String> {

	public HintAdapter(Context context, List<String> objects) {
		super(context, R.layout.item_spinner_email_object, objects);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// An empty list stays at zero instead of going negative.
		return count > 0 ? count - 1 : count;
	}

}
