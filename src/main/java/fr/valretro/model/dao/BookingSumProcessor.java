/*
 * Converts booking-summary DTOs into BookingSum entities and stores, reads or deletes them through
 * one BookingSumDAO shared by all calls. getDAO builds that DAO on first use from MySQLiteHelper's
 * database, and every later call reuses it. bookingDTOToBooking copies each charge and payment DTO
 * into entity lists stamped with the booking id, then wraps them with the DTO's totals. updateData
 * turns a null summary into false and otherwise stores it through insert.
 */
package fr.valretro.model.dao;

import android.content.Context;

import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.dto.BookingSumDTO;
import fr.valretro.model.dto.ChargeDTO;
import fr.valretro.model.dto.PaymentGenerateCreditShellDTO;
import fr.valretro.model.entity.BookingPayment;
import fr.valretro.model.entity.BookingSum;
import fr.valretro.model.entity.Charge;

import java.util.ArrayList;
import java.util.List;

public class BookingSumProcessor {

    /**
     * Shared by every static method; once set, the Context passed to later calls is no longer used
     * to reach the database.
     */
    private static BookingSumDAO bookingSumDAO;

    private static BookingSumDAO getDAO(Context context)
    {
        if(bookingSumDAO == null)
        {
            MySQLiteHelper  dbHelper = MySQLiteHelper.getInstance(context);
            // The DAO keeps this database handle for all later get, insert and delete calls.
            bookingSumDAO = new BookingSumDAO(dbHelper.getReadableDatabase());
        }

        return bookingSumDAO;
    }

    public static BookingSum get(Context context, String idBooking) {
        return getDAO(context).get(idBooking);
    }
    public static boolean insert(Context context, BookingSum obj)
    {
        return getDAO(context).insert(obj);
    }
    public static boolean delete(Context context, BookingSum obj)
    {
        return getDAO(context).delete(obj);
    }

    /**
     * The charge list may be null and then gives an empty charge list, but the payment list is
     * iterated without a check, so it must be non-null.
     */
    public static BookingSum bookingDTOToBooking(BookingSumDTO bookingSumDTO, String idBooking)
    {
        List<PaymentGenerateCreditShellDTO> paymentListDTO = bookingSumDTO.getPaymentList();
        List<BookingPayment> paymentList = new ArrayList<>();
        List<ChargeDTO> chargeListDTO = bookingSumDTO.getCharges();
        List<Charge> chargeList = new ArrayList<>();

        // Parse des charges
        if(chargeListDTO != null)
        {
            for(ChargeDTO chDTO : chargeListDTO)
            {
                chargeList.add(new Charge(idBooking, chDTO.getAmount(), chDTO.getDescription(), chDTO.getDetails(),
                        chDTO.getFeeCode(), chDTO.getPassengerNumber()));
            }
        }

        // Parse des payements
        for(int i = 0; i< paymentListDTO.size(); i++)
        {
            // The list index becomes the payment's sequence number, so three payment DTOs become
            // payments 0, 1 and 2 in the DTO's order.
            paymentList.add(new BookingPayment(idBooking, i, paymentListDTO.get(i).getAmount(), paymentListDTO.get(i).getType(),
                    paymentListDTO.get(i).getCode(), paymentListDTO.get(i).getDate(), paymentListDTO.get(i).getLibelle()));
        }

        return new BookingSum(idBooking, bookingSumDTO.getBalanceDue(), bookingSumDTO.getCreditShellAmount(),
                bookingSumDTO.getPaymentByCard(), bookingSumDTO.getPaymentByCreditShell(), bookingSumDTO.getPaymentByOthers(),
                bookingSumDTO.getPaymentByVoucher(), bookingSumDTO.getRefundByCard(), bookingSumDTO.getRefundByCreditShell(),
                bookingSumDTO.getRefundByOthers(), bookingSumDTO.getRefundByVoucher(), bookingSumDTO.getTotalCost(),
                paymentList, chargeList);
    }

    /**
     * A null summary returns false without touching the database; otherwise the result is whatever
     * insert reports.
     */
    public static boolean updateData(Context context, BookingSum bookingSum)
    {
        if(bookingSum != null)
            return insert(context, bookingSum);
        else
            return false;
    }
}
