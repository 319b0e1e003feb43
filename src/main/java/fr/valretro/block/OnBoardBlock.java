/*
 * Looks up events for the relevant leg of a reservation and shows the first one in this block.
 * init chooses the outbound or return leg, then starts AsyncTaskGetEvents with the leg's station
 * codes, departure time and train number, passing itself as the listener. The task's result comes
 * back through loadView, which passes the first event to setEvent to fill or hide the views. The
 * asyncTaskGetEvents field marks a pending request: loadView ignores results while it is null and
 * clears it once a result is handled.
 */
package fr.valretro.block;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.EventDTO;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.Trajet;
import fr.valretro.rest.asynctask.AsyncTaskGetEvents;
import fr.valretro.utility.DateUtils;

import java.util.List;

public class OnBoardBlock extends GenericBlock implements ListenerContentWebService {

	private AsyncTaskGetEvents asyncTaskGetEvents;

	public OnBoardBlock(Context context, LinearLayout layoutParent) {
		super(context, layoutParent, R.layout.layout_block_on_board);

		addBlockInParentLayout();
	}

	@Override
	public void init(Object obj) {
		Reservation reservation = (Reservation) obj;

		// The current time in the French time zone, in milliseconds since the epoch, is compared
		// with the outbound arrival below.
		long today = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();

		// Determine that we must use the go or return journey
		Trajet trajet;
		// The outbound arrival plus its delay, in minutes, is compared with now. For example, a
		// delay of 10 adds 600000 ms. The 60000L keeps the product in long arithmetic.
		if (reservation.isAllerRetour()
				&& reservation.getAller().getDateArrivee()
						+ (reservation.getAller().getRetard() * 60000L) <= today) {
			// The return leg is used only for a round trip whose outbound, including its delay,
			// has already arrived. One-way trips and outbound legs still under way use the
			// outbound.
			trajet = reservation.getRetour();
		} else {
			trajet = reservation.getAller();
		}

		String departure = trajet.getCodeGareDepart();
		String arrival = trajet.getCodeGareArrivee();
		String dateStart = String.valueOf(trajet.getDateDepart());
		String dateEnd = String.valueOf(trajet.getDateDepart());
		String trainNumber = String.valueOf(trajet.getNumeroTrain());
		// The task receives its arguments by position, so this order must match what
		// AsyncTaskGetEvents reads. The last three are sent empty.
		String category = "";
		String includePastEvents = "";
		String includeNonPublicsEvent = "";

		asyncTaskGetEvents = new AsyncTaskGetEvents(context, this);
		asyncTaskGetEvents.execute(departure, arrival, dateStart, dateEnd, trainNumber, category,
				includePastEvents, includeNonPublicsEvent);
	}

	public void setEvent(EventDTO eventDTO) {
		if (eventDTO != null) {
			String title = eventDTO.getShortTitle();
			// A null title becomes empty, so the toUpperCase call below cannot throw.
			if (title == null) {
				title = "";
			}

			SpannableString content = new SpannableString(title.toUpperCase());
			// The underline spans the whole uppercased title, from index 0 to its length.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

			findViewById(R.id.linearLayoutBlockOnBoard).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textViewOnBoardTitle)).setText(content);
			((TextView) findViewById(R.id.textViewOnBoardSubTitle)).setText(Html.fromHtml(eventDTO.getShortDescription()));

			// Without an image URL no load is started, and the image view keeps whatever it
			// already showed.
			if (eventDTO.getMobileImage() != null) {
				ImageView imageViewOnBoard = (ImageView) findViewById(R.id.imageViewOnBoard);
				Glide.with(context).load(eventDTO.getMobileImage()).into(imageViewOnBoard);
			}

			findViewById(R.id.linearLayoutBlockOnBoard).setVisibility(View.VISIBLE);
		} else {
			// A null event hides the whole block.
			findViewById(R.id.linearLayoutBlockOnBoard).setVisibility(View.GONE);
		}
	}

	@Override
	public void loadView(Object receivedObject) {
		// A null task means no request is pending, so a late or repeated result is dropped.
		if (asyncTaskGetEvents != null) {
			@SuppressWarnings("unchecked")
			List<EventDTO> listEvents = (List<EventDTO>) receivedObject;

			// A null or empty result leaves the block's visibility unchanged, and setEvent is not
			// called.
			if (listEvents != null && listEvents.size() > 0) {
				setEvent(listEvents.get(0));
			}

			asyncTaskGetEvents = null;
		}
	}
}
