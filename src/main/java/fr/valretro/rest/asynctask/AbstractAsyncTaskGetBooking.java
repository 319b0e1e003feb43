/*
 * Base for tasks that fetch one booking and, once the result arrives, reconcile it with the
 * locally stored booking, billets and trips before handing it to the listener. A BookingDTO result
 * is merged with the stored billets so that QR codes already saved are kept, and then the booking
 * and each trip with its billets are written back. A String result clears the trips stored for the
 * record locator. recordLocator is never assigned here, so subclasses must set it before
 * onPostExecute runs. After the view is updated, QR codes are loaded in the background when any is
 * missing, the booking is new, its modification time changed, or a reload is forced.
 */
package fr.valretro.rest.asynctask;

import android.content.Context;

import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.BilletProcessor;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.InfoBilletDTO;
import fr.valretro.model.dto.TrajetDTO;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.Trajet;
import fr.valretro.rest.asynctask.generic.GenericAsyncTask;
import fr.valretro.utility.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

abstract public class AbstractAsyncTaskGetBooking<Params, Progress, Result> extends GenericAsyncTask<Params, Progress, Result> {

    protected Context context;
    protected ListenerContentWebService listenerWebService;
    /**
     * Key for every local lookup, delete and save below. When it is null, saveTrajet falls back to
     * the booking's NumeroDV.
     */
    protected String recordLocator;
    /**
     * When true, QR codes are reloaded even if the booking looks unchanged.
     */
    protected boolean forceQrCodeRetrieve = false;

    public AbstractAsyncTaskGetBooking(Context _context, ListenerContentWebService _listenerWebService) {
        this.context = _context;
        this.listenerWebService = _listenerWebService;
    }

    /**
     * Any result, including null or an unexpected type, still reaches loadView. Only BookingDTO
     * and String trigger database work.
     */
    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        BookingDTO bookingDTO;
        Booking oldBooking;
        List<Billet> tmp;
        boolean needQrcode = false;

        if (result != null) {

            // only process if success
            if (result instanceof BookingDTO) {
                bookingDTO = (BookingDTO) result;
                List<List<Billet>> listListBillet = new ArrayList<>();
                List<List<Billet>> listListNewBillet = new ArrayList<>();
                List<TrajetDTO> listTrajetsDTO = bookingDTO.getTrajets();

                // Read before BookingProcessor.insert overwrites the stored booking, so the old
                // modification date can be compared with the new one.
                oldBooking = BookingProcessor.get(context, recordLocator);

                // Dealing with trajectory one
                tmp = BilletProcessor.getList(context, recordLocator, false);
                // Stored billets with the false direction flag come first. Empty lists are not
                // added, so index 0 may end up holding the true-flag billets.
                if (!tmp.isEmpty()) {
                    listListBillet.add(tmp);
                }

                // Dealing with trajectory two
                if (listTrajetsDTO != null && listTrajetsDTO.size() > 1) {
                    // The true-flag billets are read only when the booking has more than one trip.
                    tmp = BilletProcessor.getList(context, recordLocator, true);
                    if (!tmp.isEmpty()) {
                        listListBillet.add(tmp);
                    }
                }

                // New billets are built only when the first trip carries passenger info. Otherwise
                // listListNewBillet stays empty and the stored billets are kept.
                if (listTrajetsDTO != null && listTrajetsDTO.size() > 0) {
                    List<InfoBilletDTO> listInfoPassager = listTrajetsDTO.get(0).getInfoPassagers();

                    if (listInfoPassager != null && listInfoPassager.size() > 0) {
                        for (TrajetDTO trajetDTO : bookingDTO.getTrajets()) {
                            // Direction-1 lists are appended and all other lists are inserted at
                            // the front. Trips ordered [direction 1, direction 0] therefore give
                            // [direction 0 list, direction 1 list], which matches the
                            // false-then-true order of the stored lists.
                            if (trajetDTO.getTrajetDirection() == 1) {
                                listListNewBillet.add(BilletProcessor.trajetDTOListBillet(trajetDTO, recordLocator, trajetDTO.getTrajetDirection() == 1 ? true : false));
                            } else {
                                listListNewBillet.add(0, BilletProcessor.trajetDTOListBillet(trajetDTO, recordLocator, trajetDTO.getTrajetDirection() == 1 ? true : false));
                            }
                        }
                    }
                }

                // With nothing stored locally, the new lists are used directly and nothing is
                // deleted.
                if (listListBillet.isEmpty()) {
                    listListBillet = listListNewBillet;
                } else {
                    if (!listListNewBillet.isEmpty()) {
                        // Old and new billets are paired by list index and position, up to the
                        // shorter length of each. A new billet without a QR code inherits the old
                        // one's, so a refresh that lacks codes keeps the saved ones.
                        for (int i = 0; i < listListBillet.size() && i < listListNewBillet.size(); i++) {
                            List<Billet> oldListBillet = listListBillet.get(i);
                            List<Billet> newListBillet = listListNewBillet.get(i);

                            for (int j = 0; j < oldListBillet.size() && j < newListBillet.size(); j++) {
                                Billet oldBillet = oldListBillet.get(j);
                                Billet newBillet = newListBillet.get(j);

                                if (newBillet.getBilletQRCode() == null || newBillet.getBilletQRCode().isEmpty()) {
                                    newBillet.setBilletQRCode(oldBillet.getBilletQRCode());
                                }
                                if (newBillet.getIdBookingParent() == null && bookingDTO.getNumeroDV() != null) {
                                    newBillet.setIdBookingParent(bookingDTO.getNumeroDV());
                                }
                            }
                        }
                        // Stored billets are deleted only after their QR codes have been copied,
                        // and are then replaced by the new lists.
                        BilletProcessor.deleteBilletsReservation(context, recordLocator);
                        listListBillet = listListNewBillet;
                    }
                }

                // Also fills a missing parent id on each billet it reaches. Because the loop stops
                // at the first billet without a QR code, later billets may keep a null parent.
                boolean oneEmpty = false;
                // stops at the first billet without QRCode
                outer:
                for (List<Billet> lst : listListBillet) {
                    for (Billet b : lst) {
                        if (b.getIdBookingParent() == null && bookingDTO.getNumeroDV() != null) {
                            b.setIdBookingParent(bookingDTO.getNumeroDV());
                        }

                        if (b.getBilletQRCode() == null || b.getBilletQRCode().isEmpty()) {
                            oneEmpty = true;
                            break outer;
                        }
                    }
                }

                // Saves the booking before its trips. The check below still compares against
                // oldBooking as it was before this insert.
                BookingProcessor.insert(context, bookingDTO);

                saveTrajets(listTrajetsDTO, listListBillet, bookingDTO);

                //we need to reload QRCode if:
                // - forceQrCodeRetrieve is true
                // - Booking is not saved in local database
                // - At least one billet has no QRCode
                // - Data has changed: last modification time is different
                if (forceQrCodeRetrieve || oldBooking == null || oneEmpty || oldBooking.getDateModification().longValue() != bookingDTO.getDateModification()) {
                    // oldBooking is tested for null before its date is read, so
                    // getDateModification() is only called on a booking that was already stored.
                    needQrcode = true;
                }
            } else if (result instanceof String) {
                // Something wrong happened. Need to delete data
                TrajetProcessor.deleteAllTrajetForIdBooking(context, recordLocator);
            }
        }

        // update the view and start loading QRCodes
        listenerWebService.loadView(result);

        if (needQrcode) {
            // The cast holds because needQrcode is set only in the BookingDTO branch.
            bookingDTO = (BookingDTO) result;
            ServiceUtils.loadBilletAsync(context, recordLocator, bookingDTO.getEmailAssocie());
        }
    }

    /**
     * Expects one billet list per trip; a trip without a matching list is saved with an
     * empty billet list.
     */
    private void saveTrajets(List<TrajetDTO> listTrajetsDTO, List<List<Billet>> listListBillet, BookingDTO bookingDTO) {
        // With no trips nothing more is saved, although the booking itself has already been
        // inserted.
        if (listTrajetsDTO == null) {
            return;
        }
        for (int i = 0; i < listTrajetsDTO.size(); i++) {
            saveTrajet(listTrajetsDTO.get(i), i < listListBillet.size() ? listListBillet.get(i) : new ArrayList<Billet>(), bookingDTO);
        }
    }

    private boolean saveTrajet(TrajetDTO trajetDTO, List<Billet> listBillet, BookingDTO bookingDTO) {
        boolean result;
        Trajet trajet;

        // The trip is keyed by recordLocator when it is set, and otherwise by the booking's
        // NumeroDV.
        if (recordLocator != null) {
            trajet = TrajetProcessor.trajetDTOToTrajet(bookingDTO, trajetDTO, listBillet, recordLocator, bookingDTO.getEmailAssocie());
        } else {
            trajet = TrajetProcessor.trajetDTOToTrajet(bookingDTO, trajetDTO, listBillet, bookingDTO.getNumeroDV(), bookingDTO.getEmailAssocie());
        }

        // Returns what updateData reports. saveTrajets ignores this value.
        result = TrajetProcessor.updateData(context, trajet);
        return result;
    }
}
