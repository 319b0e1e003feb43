/*
 * Shows one tutorial page. onCreateView inflates the layout, then onActivityCreated reads the
 * fragment arguments. The rank picks one of four messages, each styled with bold and blue spans at
 * fixed offsets. The arguments can also give an image to decode at full size and turn on two
 * buttons that leave the tutorial. The decoded bitmap stays in bm so onDestroyView can recycle it.
 */
package fr.valretro.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.ConnexionActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.utility.StyleUtils;

public class TutorielFragment extends Fragment {

	public final static String BUNDLE_RANG = "rang";
	public final static String BUNDLE_ID_IMAGE = "id_image";
	public final static String BUNDLE_DISPLAY_BUTTONS = "display_buttons";

	private TextView textViewDescription;
	private ImageView imageViewToy;
	/**
	 * Kept only so onDestroyView can recycle it; stays null when no image id was given, and is set
	 * back to null after recycling.
	 */
	private Bitmap bm;
	/**
	 * Page index from the arguments: 0 to 3 pick a message, while any other value, such as the
	 * default 4, leaves the description empty.
	 */
	private int rang;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tutoriel, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		textViewDescription = (TextView) getView().findViewById(R.id.textViewDescription);
		imageViewToy = (ImageView) getView().findViewById(R.id.imageViewToy);

		int idImage = 0;
		boolean displayButtons = false;

		Bundle args = getArguments();

		// Without arguments no message is built, and idImage and displayButtons keep their
		// defaults, so neither the image nor the buttons appear.
		if (args != null) {
			idImage = args.getInt(BUNDLE_ID_IMAGE, 0);
			displayButtons = args.getBoolean(BUNDLE_DISPLAY_BUTTONS, false);
			// A missing rank falls back to 4, which matches no case in displayMessage, so the text
			// is set to an empty string.
			rang = args.getInt(BUNDLE_RANG, 4);

			displayMessage();
		}

		if (idImage != 0) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 1 decodes the resource at its full resolution.
			options.inSampleSize = 1;
			bm = BitmapFactory.decodeResource(getResources(), idImage, options);
			((ImageView) getView().findViewById(R.id.imageViewFragmentTutoriel)).setImageBitmap(bm);

		}

		if (displayButtons) {
			getView().findViewById(R.id.relativeLayoutFragmentTutorielButtons).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.buttonFragmentTutorielSkip).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Skip opens the main screen flagged both as launched from the tutorial and as
					// a first use, and finishing the host activity takes the tutorial off the back
					// stack.
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.putExtra("extra_is_tuto_launched", true);
					intent.putExtra("extra_is_first_use", true);
					startActivity(intent);
					getActivity().finish();
				}

			});
			getView().findViewById(R.id.buttonFragmentTutorielConnection).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Connection passes only the tutorial flag, not the first-use flag, then also
					// finishes the host activity.
					Intent intent = new Intent(getActivity(), ConnexionActivity.class);
					intent.putExtra("extra_is_tuto_launched", true);
					startActivity(intent);
					getActivity().finish();
				}
			});
		}


	}

	private void displayMessage() {

		SpannableString ss = new SpannableString("");

		// Ranks 0 to 3 map to pages 1 to 4. Only page 2 shows the toy image, and only pages 1, 3
		// and 4 set a spoken description for the text.
		switch (rang) {
			case 0: {
				ss = getPage1Message();
				textViewDescription.setContentDescription(getString(R.string.accessibility_tuto_page_1, getString(R.string.accessibility_valretro)));
				break;
			}
			case 1: {
				imageViewToy.setVisibility(View.VISIBLE);
				ss = getPage2Message();
				break;
			}
			case 2: {
				ss = getPage3Message();
				textViewDescription.setContentDescription(getString(R.string.accessibility_tuto_page_3));
				break;
			}
			case 3: {
				ss = getPage4Message();
				textViewDescription.setContentDescription(getString(R.string.accessibility_tuto_page_4, getString(R.string.accessibility_valretro)));
				break;
			}

		}

		textViewDescription.setText(ss);
	}

	private SpannableString getPage1Message() {
		String description = getString(R.string.tuto_page_1);
		SpannableString ss = new SpannableString(description);

		// last 5 characters in blue and bold
		StyleUtils.changeTextPartColor(ss, description.length() - 5, description.length(), getContext(), R.color.Blue);
		StyleUtils.changeTextPartStyle(ss, description.length() - 5, description.length(), Typeface.BOLD);
		// Offsets 6 to 34 are fixed positions in the tuto_page_1 text, so rewording that string
		// means moving them too.
		StyleUtils.changeTextPartStyle(ss, 6, 34, Typeface.BOLD);

		return ss;
	}

	private SpannableString getPage2Message() {
		String description = getString(R.string.tuto_page_2);
		SpannableString ss = new SpannableString(description);

		// Bolds the first 28 characters; like every offset here, this count is tied to the wording
		// of the string resource.
		StyleUtils.changeTextPartStyle(ss, 0, 28, Typeface.BOLD);
		return ss;
	}

	private SpannableString getPage3Message() {
		String description = getString(R.string.tuto_page_3);
		SpannableString ss = new SpannableString(description);

		StyleUtils.changeTextPartStyle(ss, 0, 22, Typeface.BOLD);
		return ss;
	}

	private SpannableString getPage4Message() {
		String description = getString(R.string.tuto_page_4);
		SpannableString ss = new SpannableString(description);

		// last 5 characters in blue and bold
		StyleUtils.changeTextPartColor(ss, description.length() - 5, description.length(), getContext(), R.color.Blue);
		StyleUtils.changeTextPartStyle(ss, description.length() - 5, description.length(), Typeface.BOLD);

		return ss;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Recycling frees the bitmap's pixels, and nulling the field keeps a later onDestroyView
		// from recycling the same bitmap twice.
		if (bm != null) {
			bm.recycle();
			bm = null;
		}
	}

}
