/*
 * Static entry point for booking storage. Every call goes through one BookingDAO created lazily
 * from the app's SQLite helper, and its inserts are upserts that also write the booking's sum,
 * client info, trajets and messages. bookingDTOToBooking turns a received BookingDTO into a
 * Booking entity. It builds the trajets and tags the messages so the DAO can store them under the
 * dossier number.
 */
package fr.valretro.model.dao;

import android.content.Context;

import fr.valretro.enumeration.EnumDvLevelType;
import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.InfoBilletDTO;
import fr.valretro.model.dto.TrajetDTO;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.BookingSum;
import fr.valretro.model.entity.BookingTrajet;
import fr.valretro.model.entity.ClientInfo;
import fr.valretro.model.entity.MessageToDisplay;

import java.util.ArrayList;
import java.util.List;

public class BookingProcessor {

    /**
     * Cached DAO shared by all the static methods. It is created on the first call and then reused
     * whatever Context is passed later.
     */
    private static BookingDAO bookingDAO = null;

    private static BookingDAO getDAO(Context context) {

        if (bookingDAO == null) {
            MySQLiteHelper dbHelper = MySQLiteHelper.getInstance(context);
            bookingDAO  = new BookingDAO(dbHelper.getReadableDatabase());
        }

        return bookingDAO;

    }

    public static Booking get(Context context, String idBooking) {

        return getDAO(context).get(idBooking);

    }

    public static boolean insert(Context context, Booking booking) {

        return getDAO(context).insert(booking);

    }

    /**
     * Converts the DTO, then upserts the result. The DTO must meet the preconditions of
     * bookingDTOToBooking.
     */
    public static boolean insert(Context context, BookingDTO bookingDTO) {

        return getDAO(context).insert(bookingDTOToBooking(bookingDTO));

    }

    public static boolean delete(Context context, Booking booking) {

        return getDAO(context).delete(booking);

    }

    public static boolean deleteCascade(Context context, String numeroDossier) {

        return false;

    }

    /**
     * The DTO must have non-null trajets and client info, and each trajet needs at least one
     * passenger, since the ambiance is read from the first one.
     */
    public static Booking bookingDTOToBooking(BookingDTO bookingDTO) {

        BookingSum bookingSum = BookingSumProcessor.bookingDTOToBooking(
                bookingDTO.getBookingSum(),
                bookingDTO.getNumeroDV()
        );

        List<BookingTrajet> listBookingTrajet = new ArrayList<>();

        for (TrajetDTO trajetDTO : bookingDTO.getTrajets()) {

            int bookingNumberAdult = 0;
            int bookingNumberChilds = 0;

            // ADT and BAB count as adults and any other type as a child. For example, passengers
            // ADT, BAB and CHD give 2 adults and 1 child.
            for (InfoBilletDTO infoPassagerDTO : trajetDTO.getInfoPassagers()) {
                if ((infoPassagerDTO.getPassengerType().equals("ADT")) ||
                    (infoPassagerDTO.getPassengerType().equals("BAB")))
                    bookingNumberAdult++;
                else
                    bookingNumberChilds++;
            }

            // Direction 0 maps to true and any other value to false. A class code of exactly
            // "first" gives 1, and anything else gives 2.
            BookingTrajet bookingTrajet = new BookingTrajet(
                    bookingDTO.getNumeroDV(),
                    (trajetDTO.getTrajetDirection() == 0 ? true : false),
                    trajetDTO.getInfoPassagers().get(0).getAmbiance(),
                    ((trajetDTO.getTravelClassCodeTrans().equals("first")) ? 1 : 2),
                    bookingNumberAdult,
                    bookingNumberChilds
            );

            listBookingTrajet.add(bookingTrajet);

        }

        List<MessageToDisplay> listMessageToDisplays = bookingDTO.getMessageToDisplays();

        if (listMessageToDisplays != null) {

            // Messages are changed in place and the same list is passed to the Booking below. Each
            // stored message therefore carries the dossier number and the BOOKING level that
            // BookingDAO uses to clear them.
            for (MessageToDisplay message: listMessageToDisplays) {
                message.setBookingId(bookingDTO.getNumeroDV());
                message.setDvLevel(EnumDvLevelType.BOOKING);
            }

        }

        ClientInfo clientInfo = new ClientInfo(
                bookingDTO.getClientInfo(),
                bookingDTO.getNumeroDV()
        );

        Booking booking = new Booking(
                clientInfo,
                bookingDTO.getNumeroDV(),
                bookingDTO.getDossierConfirme(),
                bookingDTO.getDateCreated(),
                bookingDTO.getDateModification(),
                bookingDTO.getDateObselete(),
                bookingDTO.getDateFinPeriodeGrace(),
                bookingDTO.isExternalPaymentAuthorized(),
                bookingDTO.getHasNegativeBalance(),
                bookingDTO.getPersonalisable(),
                bookingSum,
                bookingDTO.getClientInfo().getPrenom(),
                listBookingTrajet, bookingDTO.getMessageToDisplays(),
                bookingDTO.getExchangeFee()
        );

        return booking;

    }

    /**
     * A null booking gives false; otherwise this is the same upsert as insert.
     */
    public static boolean updateData(Context context, Booking booking) {

        if (booking != null)
            return insert(context, booking);
        else
            return false;

    }

}
